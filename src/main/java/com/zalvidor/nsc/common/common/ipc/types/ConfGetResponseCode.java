/*
 * Maps single-byte configuration get response codes to shared constant instances, so a received
 * byte can be turned back into SUCCESS or FAILURE and compared by value.
 */
package com.zalvidor.nsc.common.common.ipc.types;

import java.util.HashMap;
import java.util.Map;

public class ConfGetResponseCode {
	
	/**
	 * Declared before the constants because static fields initialize in textual order; placed
	 * below them, the constructor would find it null.
	 */
	private static Map<Byte, ConfGetResponseCode> responseCodeMap = new HashMap<Byte, ConfGetResponseCode>();
	
	public static final ConfGetResponseCode SUCCESS = new ConfGetResponseCode((byte)0);	
	public static final ConfGetResponseCode FAILURE = new ConfGetResponseCode((byte)1);	
	
    private byte responseCode;
    
    private ConfGetResponseCode(byte responseCode) {
    	this.responseCode = responseCode;
    	// Registering a byte that is already present fails class initialization instead of
    	// replacing the earlier instance.
    	if (responseCodeMap.containsKey(responseCode)){
    		throw new RuntimeException("NSC App: ResponseCodeMap already has entry for code: " + responseCode);    	
    	}
    	responseCodeMap.put(responseCode, this);
    }
    
    public byte getValue(){
    	return responseCode;
    }
    
    /**
     * Returns null for any unregistered byte, such as 2.
     */
    public static ConfGetResponseCode getResponseCode(byte value){
    	return responseCodeMap.get(value);
    }

	@Override
	public int hashCode() {
		return responseCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ConfGetResponseCode other = (ConfGetResponseCode) obj;
		if (responseCode != other.responseCode)
			return false;
		return true;
	}

}
