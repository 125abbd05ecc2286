/*
 * Holds the single process-wide Locator behind synchronized static accessors; getLocator returns
 * null until setLocator runs.
 */
package com.zalvidor.nsc.common.common.locator;

public final class ServiceLocator
{
	public static final String SERVICES_PROPERTIES_FILE = "services.properties";
	private static Locator instance;
	
	private ServiceLocator()
	{
	  
	}
	
	/**
	 * The unchecked cast lets callers choose the concrete type. A mismatch fails with
	 * ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T extends Locator> T getLocator()
	{
		return (T) instance;  
	}

	public static synchronized <T extends Locator> void setLocator( Locator locator)
	{
		instance = locator;
	}
	
}
