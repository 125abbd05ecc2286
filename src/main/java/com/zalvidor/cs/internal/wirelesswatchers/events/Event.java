package com.zalvidor.cs.internal.wirelesswatchers.events;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;

/**
 * Event defines reasons of refresher's unsubscription.
 * Event is thrown by refresher, which info either about successful operation or failure.
 */
public class Event {
	/**
	 * Non-zero codes are failures; isSuccess compares resultCode with 0 and ignores the status.
	 */
	public static final int SUCCESS = 0;
	public static final int CONFIGURATION_ERROR = 4000;
	public static final int SUBSCRIPTION_TERMINATION = 4010;
	public static final int TOKEN_RESPONSE_ERROR = 4020;
	public final int resultCode;
	private String messageId = "unknown";
	private ConnectionStatus status;
	private Registration registration;
	private String resultDesc;

	/**
	 * @param resultCode
	 *            The reason of unregistration.
	 * @param status
	 *            The state of refresher subscriptions.
	 * @param resultDesc
	 */
	public Event(int resultCode, ConnectionStatus status, String resultDesc) {
		this.resultCode = resultCode;
		this.status = status;
		this.resultDesc = resultDesc;
	}

	/**
	 * This constructor leaves the status null and messageId as "unknown".
	 */
	public Event(int resultCode, String resultDesc) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
	}

	public Event(int resultCode, ConnectionStatus status, String resultDesc,
			String messageId) {
		this(resultCode, status, resultDesc);
		this.messageId = messageId;
	}

	public Event(Registration registration, int resultCode,
			ConnectionStatus status, String resultDesc, String messageId) {
		this(resultCode, status, resultDesc, messageId);
		this.registration = registration;
	}

	/**
	 * Returns a new Event with the same code, status, description and id, bound to the given
	 * registration; this event is unchanged.
	 */
	public Event obtain(Registration registration) {
		return new Event(registration, resultCode, status, resultDesc,
				messageId);
	}

	/**
	 * Check for successful result code int the Event
	 * 
	 * @return true - means event isn't an event about some error
	 */
	public boolean isSuccess() {
		return (resultCode == SUCCESS);
	}

	/**
	 * Return connection status
	 * 
	 * @return connection status
	 */
	public ConnectionStatus getStatus() {
		return status;
	}

	public void setStatus(ConnectionStatus status) {
		this.status = status;
	}

	public String getMessageId() {
		return messageId;
	}

	/**
	 * Provide String message based on info in the Event
	 */
	@Override
	public String toString() {
		return String.format(
				"ConnectionEvent {code: %d, status: %s, messageId: %s, descr: %s} ",
				resultCode, status, messageId, resultDesc);
	}

	/**
	 * Return description of the error
	 * 
	 * @return description of the error
	 */
	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	/**
	 * Returns resource id for this event
	 * @return resource id
	 */
	public String getRegistrationName()
	{
		// Null when the event was not created through obtain or the five-argument constructor.
		return (registration != null ? registration.id : null);
	}
}
