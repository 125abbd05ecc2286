package com.zalvidor.nsc.android.common.timer;

import android.content.Intent;

/**
 * Interface that has be implemented by a class that might want to be notified
 * when Android AlarmManager will fire.
 * 
 */
public interface AlarmListener {

    /**
     * onAlarmReceived function is called by AlarmReceiver when scheduled Alarm has expired.
     * 
     * @param intent
     *            Intent passed to AlarmReceiver by the OS.
     */
    void onAlarmReceived(Intent intent);
}
