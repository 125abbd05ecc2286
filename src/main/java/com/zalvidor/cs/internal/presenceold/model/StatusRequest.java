/*
 * Carries the presence status string for a request; it starts as PresenceStatus.AVAILABLE unless
 * the constructor argument or setStatus replaces it.
 */
package com.zalvidor.cs.internal.presenceold.model;

import com.zalvidor.cs.internal.presenceold.tag.PresenceStatus;

public class StatusRequest {

	private String status = PresenceStatus.AVAILABLE;			

	public StatusRequest(){

	}

	/**
	 * 
	 * @param sStatus The status to use for this request.
	 */
	public StatusRequest(final String sStatus) {
		this.status = sStatus;
	}

	public void setStatus(final String sStatus){
		status = sStatus;
	}

	public final String getStatus() {
		return status;
	}
}
