package com.zalvidor.cs.internal.presenceold.model;

/**
 * This object is used to represent the response message.
 *
 */
public class StatusResponse {
	
	/**
	 * Until the three-argument constructor is used, the values are "0", "" and "404". There are no
	 * setters, so the values are fixed after construction.
	 */
	private String status = "0";
	private String message = "";					//The description of the error
	private String retcode = "404";		// Return code (404 by default (not set))
	
	public StatusResponse(){
		
	}
	
	/**
	 * 
	 * @param sStatus The status of this response.
	 */
	public StatusResponse(final String sStatus, final String sMessage, final String sRetcode) {
		status = sStatus;
		message = sMessage;
		retcode = sRetcode;
	}

	public final String getStatus() {
		return status;
	}
	
	public final String getMessage(){
		return message;
	}
	
	public final String getRetcode(){
		return retcode;
	}
}
