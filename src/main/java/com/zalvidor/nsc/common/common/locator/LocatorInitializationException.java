/*
 * A checked exception carrying only a message, declared by Locator's platform-specific
 * initialization.
 */
package com.zalvidor.nsc.common.common.locator;

public class LocatorInitializationException extends Exception
{
	private static final long serialVersionUID = 7379390183410099600L;

	public LocatorInitializationException( String exceptionMess )
	{
		super( exceptionMess );
	}

}
