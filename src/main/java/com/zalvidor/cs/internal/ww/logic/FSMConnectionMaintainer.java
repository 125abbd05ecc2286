package com.zalvidor.cs.internal.ww.logic;

import com.zalvidor.cs.internal.ww.connection.IFSMConnectionMaintainer;
import com.zalvidor.cs.internal.ww.utilities.FSMBasic;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMState;

import java.util.concurrent.locks.ReentrantLock;

/**
 * thread-safe FSM; should be used to operate Connection maintainer.
 */
public class FSMConnectionMaintainer extends FSMBasic< IFSMConnectionMaintainer > {

    /**
     * Reentrant, so a state handler running under handleEvent can call changeState or handleEvent
     * again on the same thread.
     */
    private ReentrantLock lock = new ReentrantLock();
    @Override
    public boolean handleEvent( final IFSMEvent event ){
        boolean isEventHandled = false;
        // Waits for the lock if another thread holds it, so no event is lost.
        lock.lock();
        try{
            isEventHandled = super.handleEvent(event);
        }finally {
            lock.unlock();
        }
        return isEventHandled;
    }

    @Override
    public void changeState( final IFSMState< IFSMConnectionMaintainer > newState ){
        // As in handleEvent, the state change waits when another thread holds the lock.
        lock.lock();
        try{
            super.changeState(newState);
        }finally {
            lock.unlock();
        }
    }
}
