package com.zalvidor.nsc.common.common.timer;

import com.zalvidor.nsc.common.common.ipc.IpcMessageHandler;
import com.zalvidor.nsc.common.common.ipc.IpcMessageListener;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTag;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.Priority;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timer Queue class used to process timer objects for the current client. This class has a
 * TimersQueue used by the common library for timer handling. After initializing
 * this queue and registering timers, this class post a message in client's own queue to
 * be handled by this class. This class also helps sorting timers
 * in increasing order.
 * 
 */
public class TimersQueue implements Runnable, IpcMessageHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(TimersQueue.class);

	/** Monitor object to synchronize access to the queue */
	protected Object monitor = new Object();

	/** Running flag must be set to false for the timer thread to stop */
	private boolean runningFlag = true;

	/** Timer thread */
	private Thread thread = null;

	/** Index used to identify timers that have expired. 32 bits so it can be put into a TLV */
	private int pendingsIndex = Integer.MAX_VALUE;

	/**
	 * Queue of future timers to run sorted by the timeout which is an increase value based on the
	 * current time.
	 */
	private PriorityBlockingQueue<Timer<? extends TimerType>> timerQueue;

	/**
	 * Timers that have expired and are waiting to be run. The run method will be called on the
	 * specific timer runnable when received by the owning service IPC message queue.
	 */
	private Map<Integer, Timer<? extends TimerType>> pendingTimers;

	/** Common message listener used to post timer expired messages */
	protected IpcMessageListener messageListener;

	/** Common service Id */
	protected ServiceID serviceId;

	/**
	 * Creates an empty {@link TimersQueue}. The thread for this queue is not actually started until
	 * the first timer is added.
	 * 
	 * @param id the common ServiceID
	 * @param messageListener the commonlistener used to post timer expired messages
	 */
	public TimersQueue(ServiceID id, IpcMessageListener messageListener) {
		this.messageListener = messageListener;
		this.serviceId = id;
		pendingTimers = new HashMap<Integer, Timer<? extends TimerType>>();
		// Orders by deadline, earliest first. The sign of the long difference is used instead of
		// casting it to int, which would turn a difference of 2^32 into 0. Timers with equal
		// deadlines have no fixed order.
		timerQueue = new PriorityBlockingQueue<Timer<? extends TimerType>>(1,
				new Comparator<Timer<? extends TimerType>>() {

					@Override
					public int compare(Timer<? extends TimerType> t1, Timer<? extends TimerType> t2) {
						int result = 0;
						long timeDiff = t1.getTimeout() - t2.getTimeout();
						if (timeDiff < 0) {
							result = -1;
						} else if (timeDiff == 0) {
							result = 0;
						} else {
							result = 1;
						}
						return result;
					}
				});
		// The thread is only created here; registerTimer starts it with the first timer. A thread
		// can start only once, so after deinit clears runningFlag it is never started again.
		thread = new Thread(this, "NscTimersQueue");
	}

	/**
	 * Deinitializes timer queue thread
	 */
	public void deinit() {
		// The flag is cleared before notifying so the woken thread leaves its loop.
		runningFlag = false;
		synchronized (monitor) {
			monitor.notifyAll();
		}
		// Skipped if no timer was ever registered. Waits at most 2 s, then returns whether or not
		// the thread has ended.
		if (thread.isAlive()) {
			try {
				thread.join(2000l);
			} catch (InterruptedException e) {
				LOGGER.error("An error occurred during deinitialization.", e);
			}
		}
	}

	@Override
	public void run() {
		while (runningFlag) {
			long diff = 0l;
			synchronized (monitor) {
				// Dispatches every timer whose deadline has passed, then sleeps until the next
				// one.
				while (!timerQueue.isEmpty()) {
					TimeUtils timeUtils = ServiceLocator.getLocator().getTimeUtils();
					Timer<? extends TimerType> next = timerQueue.peek();
					// Negative means not yet due: CPU time 10000 against deadline 10500 gives
					// -500, a 500 ms wait.
					diff = timeUtils.getCPUTime() - next.getTimeout();
					if (diff < 0l) {
						/*
						 * This timer has not expired yet
						 */
						break;
					}

					Timer<? extends TimerType> expired = timerQueue.poll();
					// The index starts at Integer.MAX_VALUE and wraps to MIN_VALUE on the first
					// increment. Indexes repeat only after 2^32 expiries.
					int timerIdx = pendingsIndex;
					pendingsIndex++;
					// The timer is parked before posting so handleMessage can find it and
					// deleteTimer can still cancel it while the message is queued.
					pendingTimers.put(timerIdx, expired);
					TLVMessage msg = new TLVMessage(serviceId,
							OpCode.TIMER_EXPIRED_OPC, Priority.HIGH_PRIORITY);
					msg.addValue(TLVTag.TLV_TAG_TIMER_IDX, timerIdx);
					try {
						// If posting fails, the timer stays pending until it is deleted or
						// registered again.
						messageListener.onMessage(msg);
						LOGGER.trace(String.format(
								"Timeout message sent sucesfully for timer %s with index %d",
								expired.toString(), timerIdx));
					} catch (Exception e) {
						LOGGER.error("Unable to send IPC timeout message to itself", e);
					}

				}
				// diff is left from the last check and is negative only when a future timer
				// remains. Otherwise the queue is empty, and the thread waits until register,
				// delete or deinit notifies it.
				if (diff < 0l) {
					LOGGER.trace(String.format(
							"TIMER: Going to sleep. Next scheduled timer in %d miliseconds", -diff));
					try {
						// wait releases the monitor so registerTimer and deleteTimer can run;
						// their notify wakes the thread early to recompute.
						monitor.wait(-diff);
					} catch (InterruptedException e) {
						LOGGER.error("InterruptedException", e);
					}
				} else {
					LOGGER.trace("TIMER: Going to sleep. Waiting for any timer to be scheduled");
					try {
						monitor.wait();
					} catch (InterruptedException e) {
						LOGGER.error("InterruptedException", e);
					}
				}
				// wake up
				LOGGER.trace("TIMER: Ready to run");
			}
		}
	}

	/**
	 * Registers the timer and searches for the correct place on the queue for it.
	 * 
	 * @param timerType the type of timer to register
	 * @param value an optional value associated with the timer
	 * @param timeToFire an increase from the current time
	 * @param timerRunnable the timer runnable to run
	 */
	public <T extends TimerType> void registerTimer(T timerType, Object value, long timeToFire,
			TimerRunnable<T> timerRunnable) {
		// Delete and insert happen under one lock, so the timer thread never sees the old and new
		// timer together.
		synchronized (monitor) {
			if (runningFlag && !thread.isAlive()) {
				thread.start();
			}
			TimeUtils timeUtils = ServiceLocator.getLocator().getTimeUtils();
			// Removes a matching timer whether queued or already pending, so re-registering
			// restarts it. The monitor is re-entrant, so the nested lock is allowed.
			deleteTimer(timerType, value);
			// For example, CPU time 10000 with timeToFire 500 gives a deadline of 10500.
			long timeout = timeUtils.getCPUTime() + timeToFire;
			timerQueue.offer(new Timer<T>(timerType, value, timeout, timerRunnable));
			LOGGER.debug("Registering timer: " + timerType);
			LOGGER.trace("[" + timerType + "] is set with time = " + timeToFire + " ms  timeout "
					+ timeout + "ms and value = " + value + ".");
			// Wakes the timer thread in case the new deadline comes before the one it is waiting
			// for.
			monitor.notify();
		}
	}

	/**
	 * Deletes the timer with the given type and value from the timer queue, or from the
	 * expired timers waiting to be run.
	 * 
	 * @param timerType the type of timer to delete
	 * @param value value specific value of timer to remove
	 */
	public <T extends TimerType> void deleteTimer(T timerType, Object value) {
		LOGGER.trace("Deleting timer: " + timerType);
		synchronized (monitor) {
			// The probe's timeout and runnable do not matter, since Timer.equals compares only
			// type and value.
			Timer<T> timer = new Timer<T>(timerType, value, 0l, null);
			// Removes at most one match. registerTimer keeps at most one timer per type and value
			// across the queue and the pending map.
			if (!timerQueue.remove(timer)) {
				/*
				 * Timer was not found in the queue. Check if it has already expired and is
				 * waiting to be run, and remove it from the pending timers if it is present
				 */
				Set<Map.Entry<Integer, Timer<? extends TimerType>>> pendingSet = pendingTimers
						.entrySet();
				Iterator<Map.Entry<Integer, Timer<? extends TimerType>>> it = pendingSet.iterator();
				Integer key = null;
				while (it.hasNext()) {
					Map.Entry<Integer, Timer<? extends TimerType>> e = it.next();
					if (e.getValue().equals(timer)) {
						key = e.getKey();
						break;
					}
				}

				if (key != null) {
					Timer<? extends TimerType> removed = pendingTimers.remove(key);
					LOGGER.trace("Timer deleted from pending timers set. " + removed);
				} else {
					LOGGER.trace("Timer to delete was not found.");
				}
			} else {
				LOGGER.trace("Timer deleted from queue.");
			}
			monitor.notify();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(TLVMessage message) {
		if (message != null) {
			List<Integer> indexes = message.getValue(TLVTag.TLV_TAG_TIMER_IDX);
			if (!indexes.isEmpty()) {
				int idx = indexes.get(0);
				// Removing makes each expiry run at most once. Null means the timer was deleted or
				// registered again after it expired.
				Timer<TimerType> timer;
				synchronized (monitor) {
					timer = (Timer<TimerType>) pendingTimers.remove(idx);
				}
				if (timer != null) {
					LOGGER.info(String.format("Expired timer: %s", timer.getTimerType()));
					// Runs on the thread that delivers the message; an exception from the runnable
					// reaches that caller.
					timer.getRunnable().run(timer.getTimerType(), timer.getValue());
				} else {
					LOGGER.trace("There is no timer for the index specified. Timer might have been deleted when it was being processed by the IPC queue");
				}
			} else {
				LOGGER.trace("Empty message detected in timeout handler");
			}
		}
	}

	/**
	 * Returns true if the thread for the timer queue is still running. The queue will be
	 * automatically started when the first timer is scheduled and stopped by {@link #deinit()}
	 * 
	 * @return true if the thread for the timer queue is running
	 */
	public boolean isRunning() {
		// False before the first timer is registered, as well as after the thread ends.
		return thread.isAlive();
	}
}
