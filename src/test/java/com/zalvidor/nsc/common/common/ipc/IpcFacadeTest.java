/*
 * Tests IpcFacade as the message dispatcher of the location service, whose IpcSingleServiceFacade
 * gateway the harness binds under that service's ID. The constructor wires the gateway binder, the
 * service locator and the timer queue in that order, and sends TIMER_EXPIRED messages to the timer
 * queue, which is how asynchronous requests time out. Handlers are registered before start(). The
 * tests cover synchronous and asynchronous requests with their replies and timeouts, answers to an
 * outside client, priority order, dropping of unknown opcodes, and check-ins after the watchdog
 * restarts.
 */
package com.zalvidor.nsc.common.common.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.nsc.android.common.ipc.IpcProtocol;
import com.zalvidor.nsc.android.common.ipc.IpcServiceName;
import com.zalvidor.nsc.android.common.ipc.IpcSingleServiceFacade;
import com.zalvidor.nsc.android.common.locator.AndroidServiceLocator;
import com.zalvidor.nsc.android.common.properties.AndroidServiceProperties;
import com.zalvidor.nsc.android.host.WatchdogService;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTag;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.Priority;
import com.zalvidor.nsc.common.common.ipc.types.ResponseType;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;
import com.zalvidor.nsc.common.common.timer.TimerManager;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IpcFacadeTest {

    private static final ServiceID LOCATION = ServiceID.LOCATION_CLIENT_SERVICE_ID;

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceHarness harness = DeviceHarness.start();
    private final IpcSingleServiceFacade gateway = new IpcSingleServiceFacade(app);
    private final IpcFacade ipc = new IpcFacade(gateway, LOCATION);
    private final BlockingQueue<TLVMessage> handled = new LinkedBlockingQueue<>();

    /**
     * Field initializers run first, so the gateway already exists when its binder is bound here.
     */
    public IpcFacadeTest() {
        harness.bindNsc(LOCATION, gateway.getProtocolBinder());
        ServiceLocator.setLocator(new AndroidServiceLocator(app, LOCATION, new AndroidServiceProperties(app)));
        // The timer queue comes from the locator, so the locator must be set first.
        TimerManager.setTimersQueue(ServiceLocator.getLocator().getTimersQueue());
        ipc.registerMessageHandler(OpCode.TIMER_EXPIRED_OPC, TimerManager.getTimersQueue());
    }

    @After
    public void stop() {
        // Torn down in the reverse order of setup: dispatcher, timers, gateway, then the harness.
        ipc.stop();
        TimerManager.getTimersQueue().deinit();
        gateway.stop();
        harness.stop();
    }

    @Test
    public void servicesExchangeRequestsResponsesAndTimeouts() throws Exception {
        ipc.registerMessageHandler(OpCode.CONF_GET_OPC, handled::add);
        ipc.registerTimeoutHandler(OpCode.WATCHDOG_CHECKIN_OPC, handled::add);
        // Replies with status byte 1 through sendResponseMessage, which ties the reply to the
        // request; its checked exception is wrapped because the handler lambda cannot throw it.
        ipc.registerMessageHandler(OpCode.GET_CLIENT_STATUS_OPC, request -> {
            TLVMessage status = new TLVMessage(null, OpCode.GET_CLIENT_STATUS_OPC, Priority.LOW_PRIORITY);
            status.addValue(TLVTag.TLV_TAG_CLIENT_STATUS, (byte) 1);
            try {
                Ipc.sendResponseMessage(request, status);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ipc.start();

        TLVMessage set = new TLVMessage(ServiceID.UTILITY_SERVICE_ID, OpCode.CONF_SET_OPC, Priority.HIGH_PRIORITY);
        set.addValue(TLVTag.TLV_TAG_CONFIG_PARAM_VALUE, "common.DeviceName=radio-7");
        // sendSyncMessage blocks until the reply arrives or 2000 ms pass, so it runs off the main
        // thread while the looper delivers; response code 0 is the single value.
        assertEquals(Collections.singletonList((byte) 0),
                harness.callOffMain(() -> Ipc.sendSyncMessage(set, 2000)).getValue(TLVTag.TLV_TAG_CONFIG_SET_RESP_CODE));
        // A get replies with "key=value", here the value set just before.
        assertEquals(Collections.singletonList("common.DeviceName=radio-7"),
                harness.callOffMain(() -> Ipc.sendSyncMessage(get("common.DeviceName"), 2000))
                        .getValue(TLVTag.TLV_TAG_CONFIG_PARAM_VALUE));

        // An answer to an asynchronous request goes to the handler of its opcode; no answer, to the timeout handler.
        harness.callOffMain(() -> {
            Ipc.sendAsyncMessage(get("unssecurity.IsTls"), 1000);
            // The watchdog sends no reply to a check-in, so after the clock moves one second its
            // 1000 ms timeout fires and the timeout handler receives the original message.
            Ipc.sendAsyncMessage(new TLVMessage(ServiceID.WATCHDOG_SERVICE_ID, OpCode.WATCHDOG_CHECKIN_OPC, null), 1000);
            return null;
        });
        assertEquals(Collections.singletonList("unssecurity.IsTls=0"),
                handled.poll(5, TimeUnit.SECONDS).getValue(TLVTag.TLV_TAG_CONFIG_PARAM_VALUE));
        harness.advanceClock(Duration.ofSeconds(1));
        assertEquals(OpCode.WATCHDOG_CHECKIN_OPC, handled.poll(5, TimeUnit.SECONDS).getOpCode());
        assertEquals(Collections.singletonList(LOCATION), harness.watchdog().getCheckIns());

        // A third-party client asks this service, which answers it through the callback it registered.
        IpcSingleServiceFacade client = new IpcSingleServiceFacade(app);
        client.addMessageListener(handled::add);
        TLVMessage request = new TLVMessage(LOCATION, OpCode.GET_CLIENT_STATUS_OPC, Priority.LOW_PRIORITY);
        request.setSrcServiceID(ServiceID.getServiceID(0x02070042));
        // A response is required, and request ID 9 must come back on the answer.
        request.setResponseType(ResponseType.RESP_REQUIRED_TYPE);
        request.setRequestID(9);
        assertTrue(harness.callOffMain(() -> client.sendMessage(request)));
        TLVMessage answer = handled.poll(5, TimeUnit.SECONDS);
        assertEquals(ResponseType.IPC_IS_RESPONSE_TYPE, answer.getResponseType());
        assertEquals(9, answer.getRequestID());
        assertEquals(Collections.singletonList((byte) 1), answer.getValue(TLVTag.TLV_TAG_CLIENT_STATUS));
    }

    @Test
    public void dispatcherTakesHighPriorityMessagesFirstEachInArrivalOrder() throws Exception {
        // Handlers run on the dispatcher's thread while the test reads the list, hence a
        // thread-safe list.
        List<String> order = new CopyOnWriteArrayList<>();
        ipc.registerMessageHandler(OpCode.LOGGING_EVENT_OPC,
                message -> order.add(message.getValue(TLVTag.TLV_TAG_CLIENT_STATUS_DESCRIPTION).get(0)));
        for (String name : Arrays.asList("low 1", "high 1", "low 2", "high 2")) {
            TLVMessage message = new TLVMessage(null, OpCode.LOGGING_EVENT_OPC,
                    name.startsWith("high") ? Priority.HIGH_PRIORITY : Priority.LOW_PRIORITY);
            message.addValue(TLVTag.TLV_TAG_CLIENT_STATUS_DESCRIPTION, name);
            // All four are queued before start(), so the dispatcher sees them together: both high
            // ones first, then the low ones, each group in sending order.
            Ipc.sendAsyncMessage(message);
        }
        ipc.start();

        assertTrue(harness.runUntil(() -> order.size() == 4));
        assertEquals(Arrays.asList("high 1", "high 2", "low 1", "low 2"), order);
    }

    @Test
    public void messageWithAnUnknownOpcodeIsDroppedAndTheNextOneHandled() throws Exception {
        ipc.registerMessageHandler(OpCode.CONF_GET_OPC, handled::add);
        ipc.start();
        // Goes straight to the gateway's binder with raw bytes, skipping the Ipc send path.
        IpcProtocol peer = IpcProtocol.Stub.asInterface(gateway.getProtocolBinder());
        IpcServiceName from = new IpcServiceName(ServiceID.UTILITY_SERVICE_ID.getName());
        IpcServiceName to = new IpcServiceName(LOCATION.getName());
        TLVMessage known = get("unsgeored.ServerIP");
        known.setDstServiceID(LOCATION);
        known.setSrcServiceID(ServiceID.UTILITY_SERVICE_ID);
        known.setResponseType(ResponseType.RESP_NOT_REQUIRED_TYPE);
        byte[] unknown = known.getBytes();
        // The test relies on the opcode being encoded at byte offset 8, so writing 0x7777 there
        // gives an opcode that has no handler.
        ByteBuffer.wrap(unknown).putShort(8, (short) 0x7777);

        peer.sendMessage(from, to, unknown);
        peer.sendMessage(from, to, known.getBytes());

        // The known message is still handled after the unknown one is dropped, so the dispatcher
        // keeps running.
        assertEquals(Collections.singletonList("unsgeored.ServerIP"),
                handled.poll(5, TimeUnit.SECONDS).getValue(TLVTag.TLV_TAG_CONFIG_PARAM));
    }

    @Test
    public void checkInsReachTheWatchdogThatStartedAgainAfterItsProcessEnded() throws Exception {
        ipc.start();
        harness.callOffMain(() -> {
            Ipc.sendAsyncMessage(new TLVMessage(ServiceID.WATCHDOG_SERVICE_ID, OpCode.WATCHDOG_CHECKIN_OPC, null));
            return null;
        });
        assertTrue(harness.runUntil(() -> harness.watchdog().getCheckIns().size() == 1));

        WatchdogService restarted = Robolectric.buildService(WatchdogService.class).create().get();
        // The new watchdog instance is bound in place of the old one before the disconnect, so
        // rebinding finds it.
        harness.bindNsc(ServiceID.WATCHDOG_SERVICE_ID, restarted.onBind(new Intent()));
        ComponentName watchdog = new ComponentName(app.getPackageName(), ServiceID.WATCHDOG_SERVICE_ID.getName());
        // Iterates over a copy, so callbacks that rebind or unbind cannot change the list being
        // walked.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceDisconnected(watchdog);
        }
        harness.callOffMain(() -> {
            Ipc.sendAsyncMessage(new TLVMessage(ServiceID.WATCHDOG_SERVICE_ID, OpCode.WATCHDOG_CHECKIN_OPC, null));
            return null;
        });

        // The second check-in reaches the restarted watchdog, so the facade bound again after the
        // disconnect.
        assertTrue(harness.runUntil(() -> restarted.getCheckIns().size() == 1));
        assertEquals(Collections.singletonList(LOCATION), restarted.getCheckIns());
    }

    /**
     * Builds a high-priority CONF_GET to the utility service for the given key.
     */
    private static TLVMessage get(String key) {
        TLVMessage get = new TLVMessage(ServiceID.UTILITY_SERVICE_ID, OpCode.CONF_GET_OPC, Priority.HIGH_PRIORITY);
        get.addValue(TLVTag.TLV_TAG_CONFIG_PARAM, key);
        return get;
    }
}
