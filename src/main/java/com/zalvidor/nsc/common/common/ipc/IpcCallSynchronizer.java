package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.exception.MessageNotSentException;
import com.zalvidor.nsc.common.common.ipc.exception.ResponseTimeoutException;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.types.ResponseType;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.timer.TimerManager;
import com.zalvidor.nsc.common.common.timer.TimerRunnable;
import com.zalvidor.nsc.common.common.timer.TimerType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * IpcCallSynchronizer is an implementation of {@link IpcCall}.
 * It is responsible for all aspects of the sending of the TLV-messages.
 * Internally it uses the {@link MessageDispatcher MessageDispatcher} for asynchronous handling of the received TLV-messages,
 * {@link IpcGateway IpcGateway} for TLV-messages exchange and a {@link DispatchTable DispatchTable} for retrieving
 * the timeout handlers. @see {@link IpcCall} for more documentation.
 */
public class IpcCallSynchronizer implements IpcCall, IpcMessageListener, TimerRunnable<TimerType> {
    private static final Logger LOGGER = LoggerFactory.getLogger(IpcCallSynchronizer.class);
    private IpcCallMapper ipcCallMapper;
    private IpcGateway ipcGateway;
    private MessageDispatcher msgDispatcher;
    private ServiceID serviceId;
    private DispatchTable dispatchTable;

    /**
     * Constructor of the IpcCallSynchronizer.
     * @param dispatchTable {@link DispatchTable} reference used for retrieving
     * handlers for timeouts of sent TLV-messages.
     */
    public IpcCallSynchronizer(DispatchTable dispatchTable) {
        this.dispatchTable = dispatchTable;
    }

    /**
     * IpcCallSynchronizer vents the received TLV-messages to {@link MessageDispatcher MessageDispatcher}.
     * The IpcCallSynchronizer only responsible for the correspondent processing of the asynchronous or synchronous receiving TLV-messages
     * and a following event generation.
     */
    @Override
    public void onMessage(TLVMessage message) {
        // Messages whose source and destination names match are only logged here, never
        // dispatched. Internal sends reach the dispatcher directly from sendAsyncMessage.
        if (!isMsgInternal(message)) {
            ResponseType type = message.getResponseType();
            // Both request kinds go to the dispatcher as they are. Only responses are matched
            // against pending calls by their request ID.
            if (type.equals(ResponseType.RESP_REQUIRED_TYPE) ||
                    type.equals(ResponseType.RESP_NOT_REQUIRED_TYPE)) {
                handleRequestMsg(message);
            } else if (type.equals(ResponseType.IPC_IS_RESPONSE_TYPE)) {
                handleResponseMsg(message);
            } else {
                LOGGER.info("Unknown message type");
            }
        } else {
            LOGGER.info("Message internal log");
        }
    }

    private void handleResponseMsg(TLVMessage message) {
        int id = message.getRequestID();
        // A response whose ID has no pending call (already timed out, already answered, or never
        // sent from here) is logged and dropped.
        IpcCallData ipcdata = ipcCallMapper.checkCall(id);
        if (ipcdata != null) {
            int type = ipcdata.getSyncType();
            switch (type) {
                // The timer is deleted before dispatching so the timeout handler does not also
                // fire for a call that got its answer.
                case IpcCallData.ASYNC_IPC:
                    // asynchronous call
                    TimerManager.deleteTimer(TimerType.TIMER_TYPE_CALL_ASYNCH_IPC_MESSAGE, Integer.valueOf(id));
                    msgDispatcher.addPriorityMessage(message);
                    ipcCallMapper.removeCall(id);
                    break;
                // The response must be stored before countDown: the waiting sender reads it as
                // soon as await returns. The entry stays mapped, and sendSyncMessage removes it in
                // its finally block.
                case IpcCallData.SYNC_IPC:
                    // synchronous call: hand over the response and wake the waiting sender
                    ipcCallMapper.setCallMessage(id, message);
                    ipcdata.getLatch().countDown();
                    break;
                default:
                    LOGGER.info("Unknown call type: " + type);
                    break;
            }
        } else {
            LOGGER.info("Unknown call id: " + id);
        }
    }

    /*
     * Forwards the request message to message dispatcher
     * for further processing.
     */
    private void handleRequestMsg(TLVMessage message) {
        msgDispatcher.addPriorityMessage(message);
    }

    /**
     * Like {@link IpcCall#sendAsyncMessage(TLVMessage reqTLVMessage, long respTimeout) IpcCall.sendAsyncMessage} interface
     * method but propagates {@link MessageNotSentException}.      
     * Notifies the registered timeout handler about a missing response
     * by calling {@link IpcTimeoutHandler#handleTimeout(TLVMessage) handleTimeout} with
     * corresponding request TLVMessage.
     */
    @Override
    public void sendAsyncMessage(TLVMessage message, long timeout) throws MessageNotSentException {
        // A new ID is drawn on every call, even if the send is then rejected for a missing OpCode.
        int id = ipcCallMapper.generateCallID();
        message.setRequestID(id);
        ServiceID srcId = message.getSrcServiceID();
        // Unlike sendSyncMessage, a source ID already set by the caller is kept. Only a missing
        // one is filled in.
        if (srcId == null) {
            message.setSrcServiceID(serviceId);
        }
        // Defaulting the destination to this service makes the message internal in the check
        // below.
        if (message.getDstServiceID() == null) {
            LOGGER.debug("About to send Async Message message without destination ID specified - Internal message will be send in this case");
            message.setDstServiceID(serviceId);
        }
        if (message.getOpCode() == null) {
            throw new MessageNotSentException("Asynchrououns message sending FAILED. OpCode is null. Message:\n" + message.toString());
        }
        // Internal messages skip the gateway, the call map and the timer. The timeout is ignored
        // and no response type is set.
        if (isMsgInternal(message)) {
            //send message internally
            msgDispatcher.addPriorityMessage(message);
        } else {
            // With a timeout above zero, the request is stored under its ID so run() can pass it
            // to the timeout handler. The timer is keyed by the same ID. A timeout of zero or less
            // sends without tracking.
            if (timeout > 0) {
                message.setResponseType(ResponseType.RESP_REQUIRED_TYPE);
                ipcCallMapper.addCall(id);
                ipcCallMapper.setCallMessage(id, message);

                // Start timer with the given requestId(timerId)
                TimerManager.registerTimer(TimerType.TIMER_TYPE_CALL_ASYNCH_IPC_MESSAGE, Integer.valueOf(id), timeout, this);
            } else {
                // Send unacknowledged packet. 
                message.setResponseType(ResponseType.RESP_NOT_REQUIRED_TYPE);
            }
            // On a failed send, the pending call entry is dropped before throwing.
            if (!ipcGateway.sendMessage(message)) {
                ipcCallMapper.removeCall(id);
                throw new MessageNotSentException("Asynchrououns message sending FAILED. Message:\n" + message.toString());
            }
        }
    }

    /**
     * Like {@link IpcCall#sendSyncMessage(TLVMessage reqTLVMessage, long timeout) IpcCall.sendSyncMessage}
     * interface method but propagates {@link InterruptedException}.
     * Blocks the calling thread until the response is received.
     * Throws {@link ResponseTimeoutException} if no response arrives in time.
     */
    @Override
    public TLVMessage sendSyncMessage(TLVMessage reqTLVMessage, long timeout)
            throws MessageNotSentException, ResponseTimeoutException, InterruptedException {
        int id = ipcCallMapper.generateCallID();
        reqTLVMessage.setRequestID(id);
        // A sync request always requires a response, and its source is always this service,
        // whatever the caller set.
        reqTLVMessage.setResponseType(ResponseType.RESP_REQUIRED_TYPE);
        reqTLVMessage.setSrcServiceID(serviceId);
        if (reqTLVMessage.getDstServiceID() == null) {
            LOGGER.debug("About to send Sync Message message without destination ID specified - Internal message will be send in this case");
            reqTLVMessage.setDstServiceID(serviceId);
        }
        if (reqTLVMessage.getOpCode() == null) {
            throw new MessageNotSentException("Synchrououns  message sending FAILED. OpCode is null. Message:\n" + reqTLVMessage.toString());
        }
        // The latch is registered before sending so that a response arriving before await is
        // called still finds its entry.
        CountDownLatch latch = new CountDownLatch(1);
        ipcCallMapper.addCall(id, latch);  // insert  in the map

        if (isMsgInternal(reqTLVMessage)) {
            //send message internally
            msgDispatcher.addPriorityMessage(reqTLVMessage);
        } else if (!ipcGateway.sendMessage(reqTLVMessage)) {
            ipcCallMapper.removeCall(id);
            throw new MessageNotSentException("Synchrououns message sending FAILED. Destination(" + reqTLVMessage.getDstServiceID().getName() + ")");
        }
        TLVMessage pTLVMsg;

        // await returns false after timeout milliseconds with no countDown. The finally block
        // removes the call on success, timeout and interrupt alike.
        try {
            // Waits until the latch counter is down to 0.
            if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
                throw new ResponseTimeoutException("Response on message(" + reqTLVMessage.getOpCode().toString()
                        + ") not received from " + reqTLVMessage.getDstServiceID().getName());
            }
            // response received, fetch it before the call is removed
            pTLVMsg = ipcCallMapper.getCallMessage(id);
        } finally {
            ipcCallMapper.removeCall(id);
        }
        return pTLVMsg;
    }

    /**
     * Like sendResponseMessage method of {@link IpcCall} but propagates
     * {@link MessageNotSentException}.
     * 
     */
    @Override
    public void sendResponseMessage(TLVMessage reqTLVMessage, TLVMessage respTLVMessage) throws MessageNotSentException {
        // The response goes back to the request's source.
        respTLVMessage.setSrcServiceID(serviceId);
        respTLVMessage.setDstServiceID(reqTLVMessage.getSrcServiceID());
        ResponseType type = reqTLVMessage.getResponseType();
        if (reqTLVMessage.getOpCode() == null) {
            throw new MessageNotSentException("Response message sending FAILED. OpCode is null. Message:\n" + reqTLVMessage.toString());
        }
        // Echoing the request ID lets the requester's handleResponseMsg match this response. For a
        // request that needs no response, a fresh ID is used and the message is not marked as a
        // response.
        if (type.equals(ResponseType.RESP_REQUIRED_TYPE)) {
            respTLVMessage.setRequestID(reqTLVMessage.getRequestID());
            respTLVMessage.setResponseType(ResponseType.IPC_IS_RESPONSE_TYPE);
        } else if (type.equals(ResponseType.RESP_NOT_REQUIRED_TYPE)) {
            // Generate new id in order that message must be unique within service
            respTLVMessage.setRequestID(ipcCallMapper.generateCallID());
            respTLVMessage.setResponseType(ResponseType.RESP_NOT_REQUIRED_TYPE);
        } else {
            throw new MessageNotSentException("Response has not been sent. Not valid ResponseType: " + type.getResponseTypeValue());
        }
        if (respTLVMessage.getResponseType().equals(ResponseType.IPC_IS_RESPONSE_TYPE) && isMsgInternal(respTLVMessage)) {
            // response to an internal request goes straight to the waiting call
            handleResponseMsg(respTLVMessage);
        } else if (!ipcGateway.sendMessage(respTLVMessage)) {
            throw new MessageNotSentException("Response message sending FAILED. Destination(" + reqTLVMessage.getDstServiceID().getName() + ")");
        }
    }

    public void setCallMapper(IpcCallMapper mapper) {
        ipcCallMapper = mapper;
    }

    public void setIPCGateway(IpcGateway ipcGateway) {
        this.ipcGateway = ipcGateway;
    }

    public void setMessageDispatcher(MessageDispatcher disp) {
        msgDispatcher = disp;
    }

    /**
     * Both service IDs and their names must be non-null, or this throws NullPointerException. So
     * does onMessage for a received message lacking either.
     */
    protected boolean isMsgInternal(TLVMessage msg) {
        return msg.getSrcServiceID().getName().compareTo(msg.getDstServiceID().getName()) == 0;
    }

    @Override
    public ServiceID getServiceID() {
        return serviceId;
    }

    public void setServiceID(ServiceID svcId) {
        serviceId = svcId;
    }

    /**
     * Timer callback. value is the Integer request ID registered in sendAsyncMessage.
     */
    @Override
    public void run(TimerType type, Object value) {
        if (type == TimerType.TIMER_TYPE_CALL_ASYNCH_IPC_MESSAGE) {
            // The call is removed even when no request is stored or no timeout handler is found
            // for its OpCode.
            int id = (Integer) value;
            TLVMessage tlvMsg = ipcCallMapper.getCallMessage((Integer) value);
            if (tlvMsg != null) {
                IpcTimeoutHandler timeoutHnd = dispatchTable.getTimeoutHandler(tlvMsg.getOpCode());
                if (timeoutHnd != null) {
                    timeoutHnd.handleTimeout(tlvMsg);
                }
            }
            ipcCallMapper.removeCall(id);
        }
    }
}
