package com.zalvidor.nsc.common.common.network.exception;

/**
 * Exception thrown when an IP address can't be determined
 */
public class UnresolvableAddressException extends Exception {

	/** serialVersionUID */
	private static final long serialVersionUID = -4463372627913936201L;

	/**
	 * @param message
	 *            The message for the exception
	 */
	public UnresolvableAddressException(String message) {
		// Checked, so callers must catch or declare it; only a message is kept, with no cause.
		super(message);
	}

}
