package com.zalvidor.nsc.common.common.utils;

/**
 * Interface for enabling {@link NSCStrings} retrieving actual resource strings which are locations specific.
 */
public interface StringsProvider
{
	/**
	 * Returns the resource string for the specified key
	 * 
	 * @param key
	 *            requested string key
	 * @return string for specified key
	 */
	public String getResourceString( NSCStrings key );
}
