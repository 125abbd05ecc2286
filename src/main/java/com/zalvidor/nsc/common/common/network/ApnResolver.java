package com.zalvidor.nsc.common.common.network;

/**
 * Supplies the APN name; no rule is set here for null or empty results.
 */
public interface ApnResolver {

	/**
	 * Get the Apn Name
	 * @return the Apn Name
	 */
	public String getApn();
}
