package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.NSCWakeLock;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessagePriorityComparator;
import com.zalvidor.nsc.common.common.ipc.types.MessageType;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;
import com.zalvidor.nsc.common.common.timer.TimeUtils;
import com.zalvidor.nsc.common.common.utils.Triple;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatcher, which dispatches the incoming IPC messages to the registered handlers in the dispatch table
 * from a prioritized queue, cf class {@link TLVMessagePriorityComparator}
 * A wake lock is acquired when a message whose opcode requires it is queued and released when all
 * such messages have been processed.
 */
public class MessageDispatcher implements Runnable {

    /**
     * Only the initial capacity. The queue is unbounded and grows as needed.
     */
    private static final int INIT_SIZE_OF_QUEUE = 11;

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageDispatcher.class);

    /**
     * States read and changed by isAlive. The dispatcher thread sets WAIT_ON_NEW_MSG before
     * blocking and INPROCESS_AND_ALIVE after each pop.
     */
    private static final int INPROCESS_AND_ALIVE = 1;

    private static final int INPROCESS_AND_NOTALIVE = 2;

    private static final int WAIT_ON_NEW_MSG = 3;

    private DispatchTable dispatchTable;

    /**
     * Sequence number stored with each queued message. It starts at 0 and is incremented under
     * this object's lock.
     */
    private long incomingMsgCount;

    private Thread msgDispatcherThread;

    private PriorityBlockingQueue<Triple<MessageType, Long, TLVMessage>> messageQueue;

    private TLVMessagePriorityComparator tlvMsgComparator;

    protected AtomicInteger dispatcherState = new AtomicInteger(WAIT_ON_NEW_MSG);

    private boolean stopThread;

    private TimeUtils timeUtils = null;

    private NSCWakeLock messageQueueWakeLock = null;

    /**
     * Number of queued or in-process messages whose OpCode requires a wake lock. One lock is held
     * while the count is above zero. Guarded by this.
     */
    private int numWakeLockMsgs;

    public MessageDispatcher(DispatchTable dispatchTable) {
        this.dispatchTable = dispatchTable;
        incomingMsgCount = 0;
        numWakeLockMsgs = 0;
        tlvMsgComparator = new TLVMessagePriorityComparator();
        messageQueue = new PriorityBlockingQueue<Triple<MessageType, Long, TLVMessage>>(INIT_SIZE_OF_QUEUE, tlvMsgComparator);
        msgDispatcherThread = new Thread(this, "NscMsgDispatch");
    }

    @Override
    public void run() {
        Triple<MessageType, Long, TLVMessage> popTriple;
        if (timeUtils == null && ServiceLocator.getLocator() != null) {
            timeUtils = ServiceLocator.getLocator().getTimeUtils();
        }
        
        // Reset on every start of the loop. Only the stop marker or an interrupt sets it true.
        stopThread = false;

        while (!stopThread) {
            dispatcherState.set(WAIT_ON_NEW_MSG);
            try {
                popTriple = popPriorityMessage();
                dispatcherState.set(INPROCESS_AND_ALIVE);
                // The stop marker releases the wake lock and zeroes the count regardless of
                // outstanding messages. Messages still queued are not processed.
                if (popTriple.getFirst() == MessageType.STOP_MESSAGE_DISPATCHER) {
                    synchronized (this) {
                        stopThread = true;
                        numWakeLockMsgs = 0;
                        if (messageQueueWakeLock != null) {
                            ServiceLocator.getLocator().getWakeLockManager().releaseWakeLock(messageQueueWakeLock);
                            messageQueueWakeLock = null;
                        }
                    }
                    continue;
                } else if (popTriple.getFirst() == MessageType.TLV_MESSAGE) {
                    TLVMessage popTLVMsg = popTriple.getThird();

                    IpcMessageHandler dispatchHnd = dispatchTable.getMessageHandler(popTLVMsg.getOpCode());
                    if (dispatchHnd != null) {
                        handleMessage(popTLVMsg, dispatchHnd);
                    } else {
                        LOGGER.error("No handler for this opcode = " + popTLVMsg.getOpCode().getOpCodeValue());
                    }

                    // if we acquired a wake lock for this message then
                    // release it now, whether or not a handler took it
                    if (popTLVMsg.getOpCode().isAcquireWakeLock() == true) {
                        // Pairs with the increment in addPriorityMessage. The last such
                        // message to finish releases the shared lock.
                        synchronized (this) {
                            numWakeLockMsgs--;
                            if (numWakeLockMsgs == 0) {
                                LOGGER.info("Message queue: releasing wake lock");
                                ServiceLocator.getLocator().getWakeLockManager().releaseWakeLock(messageQueueWakeLock);
                                messageQueueWakeLock = null;
                            }
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // An interrupt during take ends the loop, and a held wake lock is released.
                stopThread = true;
                if (messageQueueWakeLock != null) {
                    ServiceLocator.getLocator().getWakeLockManager().releaseWakeLock(messageQueueWakeLock);
                }
                LOGGER.error("Priority queue take() method has been interrupted.");
            }
        }
    }

    /**
     * Catching Exception keeps one failing handler from ending the dispatcher thread. Errors still
     * propagate.
     */
    private void handleMessage(TLVMessage popTLVMsg, IpcMessageHandler dispatchHnd) {
        try {
            dispatchHnd.handleMessage(popTLVMsg);
        } catch (Exception ex) {
            LOGGER.error("Failure while dispatching TLV message: " + popTLVMsg, ex);
        }
    }

    /**
     * Synchronized so the sequence number and the wake-lock count change atomically with the add,
     * and under the same monitor the dispatcher uses to release the lock.
     */
    public synchronized void addPriorityMessage(TLVMessage tlvMsg) {
        // A received message whose opcode this side does not know is dropped here, before the
        // dispatcher thread could fail on it.
        if (tlvMsg != null && tlvMsg.getOpCode() != null) {
            messageQueue.add(new Triple<MessageType, Long, TLVMessage>(MessageType.TLV_MESSAGE, incomingMsgCount, tlvMsg));
            incomingMsgCount++;

            // if this is a message that needs to run while the
            // phone is in sleep then grab a wake lock for this message
            if (tlvMsg.getOpCode().isAcquireWakeLock() == true) {
                // Only the first wake-lock message acquires the lock; later ones only raise the
                // count. The OpCode must be non-null here.
                if (numWakeLockMsgs == 0) {
                    messageQueueWakeLock = ServiceLocator.getLocator().getWakeLockManager().acquireWakeLock("MessageQueue Wake Lock");
                    LOGGER.info("Message queue: acquiring wake lock");
                }
                numWakeLockMsgs++;
            }
        } else {
            LOGGER.error("Null TLVMessage or unknown opcode received: " + tlvMsg);
        }
    }

    public Triple<MessageType, Long, TLVMessage> popPriorityMessage() throws InterruptedException {
        // take blocks until a message is available and throws InterruptedException if the thread
        // is interrupted.
        return messageQueue.take();
    }

    public void start() {
        msgDispatcherThread.start();
    }

    public void stop() {
        synchronized (this) {
            // The stop marker carries no message and the largest sequence number.
            messageQueue.add(new Triple<MessageType, Long, TLVMessage>(MessageType.STOP_MESSAGE_DISPATCHER, Long.MAX_VALUE, null));
        }

        try {
            // If start was never called, join returns at once. If the caller is interrupted, this
            // logs and returns without waiting, and the thread's interrupt status is left cleared.
            msgDispatcherThread.join();
        } catch (InterruptedException ex) {
            LOGGER.error("Stopping thread FAILED. " + ex.getMessage());
        }
    }

    public boolean isMessageDispatcherThreadAlive() {
        return msgDispatcherThread.isAlive();
    }

    /**
     * Watchdog check. Before start, the state is WAIT_ON_NEW_MSG, so this reports true. Example: a
     * message starts at t=0 and is checked at t=5 (true) and t=10 (false if still running).
     */
    public boolean isAlive() {
        boolean isAlive = false;
        int state = dispatcherState.get();

        switch (state) {
        case INPROCESS_AND_ALIVE:
            // A message is being processed; mark it as checked so that
            // the next check reports not alive if it is still in progress
            dispatcherState.compareAndSet(INPROCESS_AND_ALIVE, INPROCESS_AND_NOTALIVE);
            isAlive = true;
            break;
        case WAIT_ON_NEW_MSG:
            // in this state, MessageDispatcher is waiting
            // and is no longer on a process
            isAlive = true;
            break;
        case INPROCESS_AND_NOTALIVE:
            // fallthrough intended
        default:
            // the MessageDispatcher has already been tested, or a state that is
            // ignored.
            // return false
        }
        return isAlive;
    }

}
