package com.zalvidor.nsc.common.common.timer;

/**
 * Entry point to the common timer module. A NSC module, after setting the timer queue,
 * can register {@link TimerRunnable}'s to be ran after a given amount of time.
 * Each application only supports one instance of the Timer module.
 * 
 */
public class TimerManager {
	/** Timer queue */
	private static TimersQueue timerQueue = null;
	
	/**
	 * Private constructor
	 */
	private TimerManager() { }

	/**
	 * Sets the timer queue
	 * 
	 * @param queue the instance of the timer queue
	 * 
	 */
	public static void setTimersQueue(TimersQueue queue) {
		// One static queue serves every caller. Replacing it leaves timers already registered on
		// the old queue.
		timerQueue = queue;
	}
	
	/**
	 * Registers {@link TimerRunnable} to be fired later after timeToFire time. This is equivalent
	 * to calling {@link #registerTimer(TimerType, Object, long, TimerRunnable)} with a null value.
	 * 
	 * @param timerType Type of timer to be run
	 * @param timeToFire Time in milliseconds to fire timer from current time
	 * @param timerRunnable The object to be invoked when the timer expires.
	 */
	public static <T extends TimerType> void registerTimer(T timerType, long timeToFire, TimerRunnable<T> timerRunnable) {
		// setTimersQueue must be called first, since the field starts null.
		timerQueue.registerTimer(timerType, null, timeToFire, timerRunnable);
	}
	
	/**
	 * Registers {@link TimerRunnable} to be fired later after timeToFire time. 
	 * If a timer with the same timerType and value is in the queue it will be deleted
	 * and inserted back in the correct position. Each timer is also identified by its value
	 * 
	 * @param timerType Type of timer to be run
	 * @param value the value associated with the timer
	 * @param timeToFire Time in milliseconds to fire timer from current time
	 * @param runnable The object to be invoked when the timer expires.
	 */
	public static <T extends TimerType> void registerTimer(T timerType, Object value, long timeToFire, TimerRunnable<T> runnable) {
		// Registering the same type and value again replaces the earlier timer, restarting its
		// delay.
		timerQueue.registerTimer(timerType, value, timeToFire, runnable);
	}
	
	/**
	 * Deletes timer from timeQueue. This is equivalent
	 * to calling {@link #deleteTimer(TimerType, Object)} with a null value.
	 * 
	 * @param timerType type of timer to be deleted
	 */
	public static <T extends TimerType> void deleteTimer(T timerType) {
		// A null value only matches timers registered with a null value, not every timer of this
		// type.
		timerQueue.deleteTimer(timerType, null);
	}
	
	/**
	 * Deletes timer from the timer queue
	 * 
	 * @param timerType type of timer to be deleted
	 * @param value the value associated with the timer when it was registered (optional)
	 */
	public static <T extends TimerType> void deleteTimer(T timerType, Object value) {
		timerQueue.deleteTimer(timerType, value);
	}
	
	/**
	 * Returns TimersQueue used.
	 * 
	 * @return the timers queue being used
	 */
	public static TimersQueue getTimersQueue() {
		return timerQueue;
	}
}
