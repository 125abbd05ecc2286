package com.zalvidor.cs.internal.identity.interfaces;

import com.zalvidor.cs.internal.identity.model.LogoffResponse;
import com.zalvidor.cs.internal.identity.model.TokenResponse;

/**
 * This interface MUST be implemented by the applications requesting identity.
 */
public interface IIdentityClient
{
	/**
	 * Callbacks from the identity service. tokenResponse and logOffResponse answer the async
	 * requests; loggedOn and loggedOff report state changes.
	 */
	public void loggedOn();
	public void loggedOff();
	public void tokenResponse(TokenResponse oResp);
	public void logOffResponse(LogoffResponse oResp);
}
