package com.zalvidor.nsc.android.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.CallSuper;

/**
 * The base class for creating services that have processing which can take too long to run in UI
 * main thread.
 */
public class HandlerThreadService extends Service implements Handler.Callback {
    private Handler mHandler;
    private final HandlerThread thread;

    /**
     * Constructor to create the HandlerThread instance.
     */
    public HandlerThreadService() {
        thread = new HandlerThread(this.getClass().getSimpleName() + "Thread");
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        thread.start();
        mHandler = new Handler(thread.getLooper(), this);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        thread.getLooper().quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Get the handler.
     * 
     * @return a handler referencing the HandlerThread.
     */
    protected Handler getHandler() {
        return mHandler;
    }
}
