package com.zalvidor.cs.internal.presenceold;

import com.zalvidor.cs.internal.presenceold.model.StatusResponse;

/*
 * These are the responses for different requests The client must implement this
 * interface, the PresenceAPI will in a asynchronous callback provide the answer
 * to earlier requests.
 * 
 * <p>The model status response is used for all request.
 * The answer to the response is delivered using this method parameter.
 * 
 * @see StatusResponse @see IPresenceService
 */
public interface IPresenceClient {
	
	public void statusResponse(StatusResponse statusResponse);	
}
