package com.zalvidor.nsc.common.common.timer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wrapper to store the timer information.
 * 
 * @param <T> the type of the timer
 */
public class Timer<T extends TimerType> {
	/** Type of timer */
	private T timerType;

	/** Value to propagate */
	private Object value;

	/** timeout calculated */
	private long timeout;

	/** timer runnable */
	private TimerRunnable<T> runnable;

	/**
	 * Create a timer wrapper to store it in the queue.
	 * 
	 * @param timerType
	 *            type of timer
	 * @param value
	 *            value to propagate
	 * @param timeout
	 *            timer time calculated from current time
	 * @param runnable
	 *            runnable to run
	 */
	public Timer(T timerType, Object value, long timeout,
			TimerRunnable<T> runnable) {
		super();
		this.timerType = timerType;
		this.value = value;
		this.timeout = timeout;
		this.runnable = runnable;
	}

	/**
	 * Two timers are equal when their type and value are equal.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		// Equality looks only at type and value; timeout and runnable are ignored. This lets
		// deleteTimer match a queued timer with a probe built with timeout 0 and no runnable.
		boolean result = true;
		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			Timer<T> other = (Timer<T>) obj;
			if (getTimerType() == null) {
				if (other.getTimerType() != null) {
					return false;
				}
			} else if (!getTimerType().equals(other.getTimerType())) {
				return false;
			}

			if (value == null) {
				if (other.value != null) {
					result = false;
				}
			} else if (!value.equals(other.value)) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		result += timerType != null ? timerType.hashCode() : 0;
		result *= prime;
		result += value != null ? value.hashCode() : 0;
		return result;
	}

	/**
	 * Overridden method to display the object for logging.
	 * 
	 * @return the information of the Timer object
	 */
	@Override
	public String toString() {
		// A new formatter is built on each call because SimpleDateFormat is not thread safe; kk
		// prints hours as 1 to 24.
		SimpleDateFormat dateForm = new SimpleDateFormat("kk:mm:ss");
		StringBuilder sb = new StringBuilder();
		sb.append("[Timer type: ").append(getTimerType()).append(" value: ")
				.append(value).append(" timeout: ")
				.append(dateForm.format(new Date(timeout)))
				.append(" timerRunnable: ").append(getRunnable()).append("]");
		return sb.toString();
	}

	/**
	 * Gets the runnable for the timer
	 * 
	 * @return the runnable
	 */
	public TimerRunnable<T> getRunnable() {
		return runnable;
	}

	/**
	 * Gets the timer type
	 * 
	 * @return the timer type
	 */
	public T getTimerType() {
		return timerType;
	}

	/**
	 * Gets the value associated with the timer
	 * 
	 * @return the timer's value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Gets the timeout of the timer calculated from the current time
	 * 
	 * @return the timer's timeout
	 */
	public long getTimeout() {
		// An absolute deadline on the queue's clock, not a delay: CPU time 10000 plus a 500 ms
		// delay gives 10500.
		return timeout;
	}
}
