/*
 * Key names for the two TokenRequest fields.
 */
package com.zalvidor.cs.internal.identity.tag;

public final class TokenRequestDataTags
{
	/**
	 * The scope key is "uns", not "scope".
	 */
	public static final String SCOPE = "uns";
    public static final String CREDENTIALS = "credentials";
}
