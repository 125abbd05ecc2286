/*
 * Key names matching the three TokenResponse fields: token, message and retcode.
 */
package com.zalvidor.cs.internal.identity.tag;

public final class TokenResponseDataTags
{
	public static final String TOKEN = "token";
    public static final String MESSAGE = "message";
    public static final String RETCODE = "retcode";
}
