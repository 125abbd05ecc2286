package com.zalvidor.cs.internal.ww.connection;

/**
 *
 * Implementations of that class provide mechanisms to handle GeoRedundancy address change.
 *
 */
public interface GeoRedAddressChangedCallback
{
	/**
	 * Action initiated when GeoRedundancy address change occurs.
	 * @param newAddress - new GeoRedundancy address
	 */
	public void addressChanged(String newAddress);
}
