package com.zalvidor.nsc.common.common.utils;

public interface UniqueIDGenerator
{
	/**
	 * Generates unique id based on specified pattern.
	 * 
	 * @param pattern
	 *            pattern used for generating the id
	 * @return unique id generated based on input parameters
	 */
	public String generateUUID( String pattern );

	/**
	 * Returns hardware identificator.
	 * 
	 * @return hardware identificator.
	 */
	public String getHardwareIdentificator( );
}
