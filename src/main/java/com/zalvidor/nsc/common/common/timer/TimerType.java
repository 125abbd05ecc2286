package com.zalvidor.nsc.common.common.timer;

/**
 * Place to register all possible timers for the system.
 */
public class TimerType  {

	/** Timeout for KeepAlive timer */
	public static final TimerType TIMER_TYPE_KEEP_ALIVE = new TimerType("TIMER_TYPE_KEEP_ALIVE", ClockType.CPU);

	/** Timeout for Async IPC Messages */
	public static final TimerType TIMER_TYPE_CALL_ASYNCH_IPC_MESSAGE = new TimerType("TIMER_TYPE_CALL_ASYNCH_IPC_MESSAGE", ClockType.CPU);
	
	/** Timeout for simulator process config update */
	public static final TimerType TIMER_TYPE_CONN_MGR_SIMULATOR_CONFIG_UPDATE = new TimerType("TIMER_TYPE_CONN_MGR_SIMULATOR_CONFIG_UPDATE", ClockType.CPU);
	
	/** Timeout for Connection Manager's IP resolution retry */
	public static final TimerType TIMER_TYPE_CONN_MGR_IP_RESOLUTION_RETRY = new TimerType("TIMER_TYPE_CONN_MGR_IP_RESOLUTION", ClockType.CPU);
	
	/** Timeout for Network State Monitor's check for local IP change */
	public static final TimerType TIMER_TYPE_NET_STATE_MONITOR_LOCAL_IP_CHECK = new TimerType("TIMER_TYPE_NET_STATE_MONITOR_LOCAL_IP_CHECK", ClockType.CPU);
	
	/** enum used just for knowing if the timer is based on the real clock or cpu ticks */
	public enum ClockType {
		REAL_TIME,
		CPU
	};
	
	/** Name of the timer */
	private String timerTypeName;
	
	/** Type of clock this timer needs */
	private ClockType clockType;
	
	/**
	 * Constructor for the timer types
	 * @param timerTypeName name of the timer type
	 * @param clockType type of clock this timer needs
	 */
	protected TimerType(String timerTypeName, ClockType clockType) {
		// Protected so subclasses can add types. equals is not overridden, so timers match a type
		// only by identity; each type must be one shared instance.
		this.timerTypeName = timerTypeName;
		this.clockType = clockType;
	}

	@Override
	public String toString() {
		// Prints the name given here, which can differ from the field name: the IP resolution
		// retry type prints TIMER_TYPE_CONN_MGR_IP_RESOLUTION.
		return timerTypeName;
	}
	
	/**
	 * Returns true if this timer needs to be based on the real time clock (accounting for
	 * any sleep time)
	 * @return true if this timer needs to be based on the real time clock
	 */
	public boolean isRealTime() {
		return ClockType.REAL_TIME.equals(clockType);
	}
	
	/**
	 * Returns true if this timer needs to be based on the CPU time clock (not accounting for
	 * any sleep time)
	 * @return true if this timer needs to be based on the CPU time clock
	 */
	public boolean isCpu() {
		return ClockType.CPU.equals(clockType);
	}
	
}
