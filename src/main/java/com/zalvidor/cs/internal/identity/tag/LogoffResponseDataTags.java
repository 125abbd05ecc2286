/*
 * Key names for the two LogoffResponse fields, message and retcode.
 */
package com.zalvidor.cs.internal.identity.tag;

public final class LogoffResponseDataTags
{
	public static final String MESSAGE = "message";
    public static final String RETCODE = "retcode";
}
