/*
 * Receives the alarm broadcast and hands the work to an AsyncTask so that onReceive returns at
 * once. In the background it holds a wake lock while passing the intent to the timers queue
 * registered with TimerManager, then releases the lock.
 */
package com.zalvidor.nsc.android.common.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zalvidor.nsc.common.common.NSCWakeLock;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;
import com.zalvidor.nsc.common.common.timer.TimerManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AlarmReceiver is a broadcast receiver that is used to receive notifications
 * from the Android OS when some AlarmManager has expired.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOGGER.debug("AlarmReceiver got onReceive"); //$NON-NLS-1$
        new AsyncTask<Object, Object, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                Thread.currentThread().setName("AlarmReceiver"); //$NON-NLS-1$

                // Index 1 holds the intent because execute is called with (context, intent), and
                // index 0 holds the context.
                Intent intent = (Intent) params[1];
                // The lock keeps the device awake until the timers queue has processed the alarm,
                // and the release call further down ends it.
                NSCWakeLock wl = ServiceLocator.getLocator().getWakeLockManager().acquireWakeLock("AlarmReceiver"); //$NON-NLS-1$
                AndroidTimersQueue tq = (AndroidTimersQueue) TimerManager.getTimersQueue();

                // Without a registered queue, the alarm is dropped and only an error is logged.
                if (null != tq) {
                    LOGGER.debug(String.format(
                            "AlarmReceiver Received Intent %s. Passing further to AndroidTimersQueue", intent.getAction())); //$NON-NLS-1$
                    tq.onAlarmReceived(intent);
                } else {
                    LOGGER.error("Error: AlarmReceiver got onReceive but can not pass it further to application. (TimersQueue is null).");
                }
                ServiceLocator.getLocator().getWakeLockManager().releaseWakeLock(wl);

                return null;
            }
        }.execute(context, intent);
    }
}
