/*
 * Uses the same scheme for configuration set replies: each constant registers its byte in a static
 * lookup, so getResponseCode(1) yields FAILURE, and equality and hashing use only that byte.
 */
package com.zalvidor.nsc.common.common.ipc.types;

import java.util.HashMap;
import java.util.Map;

public class ConfSetResponseCode {
	
	/**
	 * Must stay above SUCCESS and FAILURE, since static initializers run top to bottom and the
	 * constructor writes into this map.
	 */
	private static Map<Byte, ConfSetResponseCode> responseCodeMap = new HashMap<Byte, ConfSetResponseCode>();
	
	public static final ConfSetResponseCode SUCCESS = new ConfSetResponseCode((byte)0);	
	public static final ConfSetResponseCode FAILURE = new ConfSetResponseCode((byte)1);	
	
    private byte responseCode;
    
    private ConfSetResponseCode(byte responseCode) {
    	this.responseCode = responseCode;
    	if (responseCodeMap.containsKey(responseCode)){
    		throw new RuntimeException("NSC App: ResponseCodeMap already has entry for code: " + responseCode);    	
    	}
    	responseCodeMap.put(responseCode, this);
    }
    
    public byte getValue(){
    	return responseCode;
    }
    
    /**
     * Unregistered bytes give null, so callers must check the result before using it.
     */
    public static ConfSetResponseCode getResponseCode(byte value){
    	return responseCodeMap.get(value);
    }

	@Override
	public int hashCode() {
		// The byte widens to int, so FAILURE hashes to 1, which is consistent with equals
		// comparing only the code.
		return responseCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConfSetResponseCode other = (ConfSetResponseCode) obj;
		if (responseCode != other.responseCode)
			return false;
		return true;
	}

}
