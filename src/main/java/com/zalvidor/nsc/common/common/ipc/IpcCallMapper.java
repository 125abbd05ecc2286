/*
 * Tracks outstanding calls by integer call ID, keeping one IpcCallData per ID in a concurrent map,
 * and hands out IDs from a rolling counter. A call is registered with addCall, given a reply with
 * setCallMessage, read with getCallMessage, and dropped with removeCall.
 */
package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;

/**
 * Maps a CountDownLatch to a callId in order to implement a synchronized call 
 * 
 *
 */
public class IpcCallMapper {

    private ConcurrentMap<Integer, IpcCallData> ipcCalls = new ConcurrentHashMap<Integer, IpcCallData>();
    private int currID = 0;
    private static final int MAX_CALL_ID = 65535;

    public void addCall(int callId) {
        IpcCallData ipcCallData = new IpcCallData();
        // put replaces any entry already held for the same ID.
        ipcCalls.put(callId, ipcCallData);
    }

    public void addCall(int callId, CountDownLatch latch) {
        IpcCallData ipcCallData = new IpcCallData(latch);
        ipcCalls.put(callId, ipcCallData);
    }
    
    public IpcCallData checkCall(int callId) {
        return ipcCalls.get(callId);
    }

    public void removeCall(int callId) {
        ipcCalls.remove(callId);
    }
    
    public synchronized int generateCallID() {
        
        // IDs cycle from 1 to 65535: once 65535 has been returned the counter resets, so the next
        // ID is 1 and 0 is never returned. The method is synchronized, so concurrent callers each
        // get their own increment.
        if(currID == MAX_CALL_ID) {
            currID = 0;
        }
        
        return ++currID;
    }
    
    public TLVMessage getCallMessage(int callId) {
        IpcCallData ipcCallData = ipcCalls.get(callId);
        // Null both when the ID is unknown and when no reply has been set yet.
        return ipcCallData != null ? ipcCallData.getMessage() : null;

    }
    
    public void setCallMessage(int callId, TLVMessage tlvMessage) {
        IpcCallData ipcCallData = ipcCalls.get(callId);
        // A reply for an ID that was never registered, or was already removed, is dropped.
        if(ipcCallData != null) {
            ipcCallData.setMessage(tlvMessage);
        } 
    }
}
