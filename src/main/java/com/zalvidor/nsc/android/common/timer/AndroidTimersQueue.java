package com.zalvidor.nsc.android.common.timer;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zalvidor.nsc.common.common.ipc.Ipc;
import com.zalvidor.nsc.common.common.ipc.IpcMessageListener;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTag;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.Priority;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;
import com.zalvidor.nsc.common.common.timer.TimeUtils;
import com.zalvidor.nsc.common.common.timer.Timer;
import com.zalvidor.nsc.common.common.timer.TimerRunnable;
import com.zalvidor.nsc.common.common.timer.TimerType;
import com.zalvidor.nsc.common.common.timer.TimersQueue;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TimersQueue class is similar to TimerQueues, but it will use Alarm Manager in the background
 * for real time timers.
 */
public class AndroidTimersQueue extends TimersQueue implements AlarmListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidTimersQueue.class);

    // has the reference to the android app context
    private Context context;

    // Receiver for the alarm intents.
    private final AlarmReceiver alarmReceiver;

    // Android alarm intent descriptor
    private final String intentAction;

    // Timers that were passed to Ipc, waiting for the IPC message to come back
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Timer<? extends TimerType>> pendingAlarms = new HashMap<Integer, Timer<? extends TimerType>>();

    // Indexer for pendingAlarms
    private int pendingsIndex = 1;

    // Timers are kept on the next firing deadline order priorityqueue/blockingqueue
    private PriorityBlockingQueue<Timer<? extends TimerType>> alarmQueue;

    /**
     * TimersQueue constructor.
     * All parameters passed to this constructor will be saved.
     *
     * @param sid    The service ID of the application where timer services has been
     *               created
     * @param ctx    The application Context
     */
    public AndroidTimersQueue(ServiceID sid, Context ctx) {
        // Expired real-time alarms are sent back through this listener as IPC messages. Their
        // runnables therefore run later from handleMessage, not inside the alarm callback.
        super(sid, new IpcMessageListener() {
            @Override
            public void onMessage(TLVMessage message) throws Exception {
                Ipc.sendAsyncMessage(message);
            }
        });

        context = ctx;
        alarmReceiver = new AlarmReceiver();
        // The intent action is built from the service name, so each service's queue only receives
        // its own alarm broadcasts.
        intentAction = sid.getName() + ":Alarm"; //$NON-NLS-1$

        IntentFilter receiversFilter = new IntentFilter();
        receiversFilter.addAction(intentAction);

        context.registerReceiver(alarmReceiver, receiversFilter);

        // timer that shall fire first is on a head of the queue
        alarmQueue = new PriorityBlockingQueue<Timer<? extends TimerType>>(16,
                new Comparator<Timer<? extends TimerType>>() {
                    @Override
                    public int compare(Timer<? extends TimerType> t, Timer<? extends TimerType> other) {
                        // Orders timers by absolute deadline, so the head is always the earliest
                        // one. Timers with equal deadlines compare as 0, and their order among
                        // themselves is not fixed.
                        long timeDiff = t.getTimeout() - other.getTimeout();

                        if (timeDiff < 0) {
                            return -1;
                        }
                        else if (timeDiff == 0) {
                            return 0;
                        }
                        else {
                            return 1;
                        }
                    }
                });
    }

    /**
     * Register timer in the queue.
     * For cpu type timers, functionality of the parent TimersQueue is re-used.
     * For real time timers, Android AlarmManager is used, so such Timer may
     * timeout when device is in suspend mode.
     * Timer is identified by its type and value.
     * 
     * @param timerType
     *            Timer type to associate with aTimer
     * @param aValue
     *            Data to associate with the timer.
     * @param timeToFire
     *            Relative time in milliseconds for firing the timer.
     * @param tr
     *            TimerRunnable to execute for this timer.
     */
    @Override
    public synchronized <T extends TimerType> void registerTimer(T timerType, Object aValue, long timeToFire,
                                                                 TimerRunnable<T> tr) {
        // CPU timers go to the parent queue. Real-time timers are first deleted, so registering
        // the same type and value again replaces the old timer. This also drops it from
        // pendingAlarms, so an expiry already in flight will not run it.
        if (timerType.isCpu()) {
            // CPU type timer
            super.registerTimer(timerType, aValue, timeToFire, tr);
        }
        else {
            // real time timer, use Alarm Manager
            TimeUtils timeUtils = ServiceLocator.getLocator().getTimeUtils();

            // need to delete this alarm if it has already been scheduled
            deleteTimer(timerType, aValue);

            // Get current time, need it for calculation next expiration point
            long timeout = timeUtils.getRealTime() + timeToFire;

            // timer with absolute realtime (in ms) for expiration
            @SuppressWarnings("unchecked") Timer<T> alarmTimer = new Timer<T>(timerType, aValue, timeout, tr);

            // The timeout is an absolute realtime value, for example 10000 ms now plus timeToFire
            // 5000 gives 15000, which is later handed to AlarmManager.
            alarmQueue.offer(alarmTimer);

            LOGGER.debug(String.format("Scheduling alarm Timer %s.", alarmTimer)); //$NON-NLS-1$
            LOGGER.debug(String.format("Current time is %d, AlarmTimout scheduled in %d.", //$NON-NLS-1$
                    timeUtils.getRealTime(), alarmTimer.getTimeout()));

            // Rescheduling is needed because the new timer may now be at the head of the queue.
            scheduleAlarm();
        }
    }

    /**
     * Delete a timer from the queue.
     * When a Timer is deleted from the queue, it is no longer valid and will not
     * timeout.
     * Timer is identified by its type and value.
     * 
     * @param timerType
     *            type associated with the timer to delete.
     * @param aValue
     *            Data associated with the timer to delete.
     */
    @Override
    public synchronized <T extends TimerType> void deleteTimer(T timerType, Object aValue) {
        if (timerType.isCpu()) {
            // CPU type timer
            super.deleteTimer(timerType, aValue);
        }
        else {
            // real time timer, use Alarm Manager
            Timer<T> timer = new Timer<T>(timerType, aValue, 0, null);

            LOGGER.debug(String.format("Deleting timer: %s.", timer)); //$NON-NLS-1$
            // If we find this timer in a queue, just remove it
            if (!alarmQueue.remove(timer)) {
                // otherwise, if this timer is pending for the IPC message to arive back, we need to break the
                // corellation.
                if (pendingAlarms.containsValue(timer)) {
                    // Removing through the map instead of the iterator only works because the loop
                    // breaks right after the removal.
                    Map.Entry<Integer, Timer<? extends TimerType>> e;
                    for (Iterator<Map.Entry<Integer, Timer<? extends TimerType>>> i = pendingAlarms.entrySet().iterator(); i.hasNext(); ) {
                        e = i.next();
                        if (e.getValue().equals(timer)) {
                            pendingAlarms.remove(e.getKey());
                            break;
                        }
                    }
                }
            }
            else {
                LOGGER.debug("Timer deleted from queue."); //$NON-NLS-1$
            }
            // Always rescheduled, because the deleted timer may have been the head that was set in
            // AlarmManager.
            scheduleAlarm();
        }
    }

    /**
     * De-initialise the timer queue, release any resource allocated.
     * De-initialisation include the following operations:
     * - de-initialise the parent TimersQueue
     * - cancel the scheduled alarm in the Alarm Manager
     * 
     * @see TimersQueue#registerTimer
     * @see TimersQueue#deleteTimer
     */
    @Override
    public void deinit() {
        // Only the OS alarm is cancelled. Timers still in alarmQueue stay there, and a later
        // registerTimer or deleteTimer schedules the head again.
        super.deinit();

        cancelAlarm();
    }

    /**
     * Overridden function to handle both, Timer timeout respond message and
     * AlarmManager
     * timeout respond message.
     * 
     * @param message
     *            The received timeout message.
     */
    @Override
    public void handleMessage(TLVMessage message) {
        // Every opcode other than TIMER_EXPIRED goes to the alarm branch and is identified by
        // TLV_TAG_TIMER_IDX.
        if (OpCode.TIMER_EXPIRED_OPC.equals(message.getOpCode())) {
            // normal TIMER_EXPIRED_OPC, pass to super-class
            // Note: These timers are generated by the CPU TimersQueue.
            super.handleMessage(message);
        }
        else {
            // Get the timer index
            List<Integer> indexL = message.getValue(TLVTag.TLV_TAG_TIMER_IDX);
            if (!indexL.isEmpty()) {
                // Message containing Alarm timer index is handled here
                Integer index = indexL.get(0);
                // remove, rather than get, makes each index fire at most once. The result is null
                // if the timer was deleted or replaced in the meantime.
                Timer<TimerType> t;
                synchronized (this) {
                    @SuppressWarnings("unchecked") Timer<TimerType> removed = (Timer<TimerType>) pendingAlarms.remove(index);
                    t = removed;
                }
                if (null != t) {
                    // The runnable runs on the thread that delivers the IPC message, not on the
                    // AlarmReceiver thread.
                    t.getRunnable().run(t.getTimerType(), t.getValue());
                }
                else {
                    // this may happen if someone did stopped the timer while it was already being processed by the IPC
                    // queue. In this case the pendings registry was already cleaned up. Remaining message, coming
                    // back via IPC has no other effect but to cause a log message.
                    LOGGER.debug("There is no timer for the index specified. "
                            + "Timer might have been deleted when it was being processed by the IPC queue");
                }
            }
            else {
                LOGGER.debug("Empty message detected in timeout handler");
            }
        }
    }

    /**
     * Function extracts the expired Timers from the queue and puts them on the pending list.
     * For each of them, a message carrying the pending list index is sent through the
     * message listener.
     * This function will also set up the next timer, handling multiple Alarms that
     * expire
     * at the same time.
     * 
     * @param intent
     *            intent passed by the Android AlarmManager when the alarm firs
     */
    @Override
    public synchronized void onAlarmReceived(Intent intent) {
        // Drains every timer whose deadline has passed, so alarms with equal or nearby deadlines
        // all fire from one broadcast.
        boolean haveSomeAlarms = true;
        while (haveSomeAlarms) {
            if (!alarmQueue.isEmpty()) {
                Timer<? extends TimerType> t = alarmQueue.peek();

                LOGGER.debug(String.format("Processing Alarm %s", t.getTimerType())); //$NON-NLS-1$

                TimeUtils timeUtils = ServiceLocator.getLocator().getTimeUtils();

                LOGGER.debug(String.format(
                        "Comparing alarm's timeout with current time. CurrentRealTime: %d, Alarm expiration timestamp: %d", //$NON-NLS-1$
                        timeUtils.getRealTime(), t.getTimeout()));

                // Expired when now is at or past the deadline, for example now 15002 and timeout
                // 15000 gives 2, which is at least 0.
                if ((timeUtils.getRealTime() - t.getTimeout()) >= 0)
                {
                    // alarm expired, remove it from the head of the queue
                    t = alarmQueue.poll();

                    // store timer on pending list
                    int timerIdx = pendingsIndex++;
                    // Indexes start at 1 and grow by one for each fired alarm, so a still-pending
                    // index is not handed out again.
                    pendingAlarms.put(timerIdx, t);

                    // create IPC message carrying the pending list index
                    TLVMessage msg = new TLVMessage(serviceId, OpCode.ALARM_GOES_OFF_OPC, Priority.HIGH_PRIORITY);
                    msg.addValue(TLVTag.TLV_TAG_TIMER_IDX, timerIdx);

                    // send the message to queue - where it will be by queue sent by IPC layer
                    try {
                        // If the listener fails, the error is only logged. The timer stays in
                        // pendingAlarms and does not run.
                        messageListener.onMessage(msg);
                    }
                    catch (Exception e) {
                        LOGGER.error("Exception while calling messageListener.onMessage", e); //$NON-NLS-1$
                    }
                }
                else {
                    // The very last handled alarm is in the future, there is no
                    // more alarms in the alarmQueue to process.
                    haveSomeAlarms = false;
                }
            }
            else {
                haveSomeAlarms = false;
            }
        }
        // Sets up the next head, or leaves no alarm at all if the queue is now empty.
        scheduleAlarm();
    }

    /**
     * Function to schedule the internal alarms using the OS AlarmManager.
     *
     * This function cancels the current alarm, and set up a new Pending Intent to fire to schedule more timers on the
     * system AlarmManager.
     */
    private void scheduleAlarm() {
        // cancel the current alarm, it may not be scheduled
        cancelAlarm();

        // Cancelling first ensures that an empty queue leaves no alarm set in AlarmManager.
        scheduleNextAlarm();
    }

    /**
     * Internal helper function, schedule next timer that will fire from the local TimerQueue into the system
     * AlarmManager.
     *
     * Function internally takes the priority timer from the specific TimerQueue and then schedules a PendingIntent
     * inside of the Android AlarmManager, which will be fired at the expiration time.
     */
    private void scheduleNextAlarm() {
        if (!alarmQueue.isEmpty()) {
            Timer<? extends TimerType> t = alarmQueue.peek();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(intentAction);
            // Same action, request code 0 and flags 0 always produce a matching PendingIntent.
            // Setting it replaces any earlier alarm, so at most one OS alarm exists per queue.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

            LOGGER.debug(String.format("" +
                            "Scheduling next alarm: %s, which expires at %d, currentRealTime %d", t.getTimerType().toString(),
                    t.getTimeout(), ServiceLocator.getLocator().getTimeUtils().getRealTime()));

            // From API 19 on, set() may be batched and delivered late, so setExact is used to fire
            // at the deadline. ELAPSED_REALTIME_WAKEUP uses the same clock as getRealTime and
            // wakes the device.
            if (Build.VERSION.SDK_INT >= 19) {
                LOGGER.debug("Calling setExact() on AlarmManager.");
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, t.getTimeout(), pi);
            }
            else {
                LOGGER.debug("Calling set() on AlarmManager.");
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, t.getTimeout(), pi);
            }
        }
    }

    /**
     * Cancel the alarm scheduled in the alarm manager.
     */
    private void cancelAlarm() {
        Intent intent = new Intent(intentAction);
        // Built the same way as in scheduleNextAlarm so that cancel matches the scheduled
        // PendingIntent.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
    }
}
