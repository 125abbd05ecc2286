/*
 * Defines three response-type singletons keyed by an integer value. Each registers itself in a
 * static map so a value read from a message can be mapped back to its shared instance;
 * getResponseType returns null for a value that was never registered.
 */
package com.zalvidor.nsc.common.common.ipc.types;

import java.util.HashMap;
import java.util.Map;

public class ResponseType
{
	/**
	 * This map must stay above the constants: static fields initialize top to bottom, and each
	 * constant's constructor puts itself here.
	 */
	protected static Map<Integer, ResponseType> responseTypeMap = new HashMap<Integer, ResponseType>();
	
	public final static ResponseType RESP_REQUIRED_TYPE = new ResponseType ( 0 );
	public final static ResponseType RESP_NOT_REQUIRED_TYPE = new ResponseType ( 1 );
	public final static ResponseType IPC_IS_RESPONSE_TYPE = new ResponseType ( 2 );
	
	private int responseTypeVal;
	
	protected ResponseType( int responseType ) 
	{
		responseTypeVal = responseType;
		// A second instance with an existing value fails here, so each value maps to exactly one
		// object.
		if (responseTypeMap.containsKey(responseType))
		{
			throw new RuntimeException("NSC App: ResponseType map already has entry for response type: " + responseType);
		}
		responseTypeMap.put(responseType, this);
	}
	
	public int getResponseTypeValue(){ return responseTypeVal; }
	
	public static ResponseType getResponseType( int responseTypeParam )
	{
		return responseTypeMap.get(responseTypeParam);
	}
	
	@Override
	public int hashCode()
	{
		return responseTypeVal;
	}

	@Override
	public boolean equals( Object obj )
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		ResponseType other = (ResponseType) obj;
		if (responseTypeVal != other.responseTypeVal)
		{
			return false;
		}
		return true;
	}
}
