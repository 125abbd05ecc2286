/*
 * Per-call record that marks whether a call waits for its reply and carries the latch and reply
 * message for that call. Constructors that take a latch mark the call synchronous. The no-argument
 * one leaves latch and message null and marks the call asynchronous.
 */
package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

import java.util.concurrent.CountDownLatch;

/**
 * Data class that holds the data associated with a unique callId
 *
 *
 */
public class IpcCallData {

    public static final int ASYNC_IPC = 0;
    public static final int SYNC_IPC = 1;

    private CountDownLatch latch = null;
    private TLVMessage message = null;
    /**
     * Holds ASYNC_IPC or SYNC_IPC, fixed by the constructor used.
     */
    private int type = ASYNC_IPC;

    public IpcCallData() {
        latch = null;
        message = null;
        type = ASYNC_IPC;
    }

    public IpcCallData(CountDownLatch latch) {
        this.latch = latch;
        this.message = null;
        type = SYNC_IPC;
    }

    public IpcCallData(CountDownLatch latch, TLVMessage message) {
        this.latch = latch;
        this.message = message;
        type = SYNC_IPC;
    }

    public CountDownLatch getLatch() {
        return latch;
    }
    
    public TLVMessage getMessage() {
        return message;
    }
    
    /**
     * Fills the reply slot after construction, so a later getMessage returns it.
     */
    public void setMessage(TLVMessage message) {
        this.message = message;
    }

    public int getSyncType() {
        return type;
    }
}
