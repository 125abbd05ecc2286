package com.zalvidor.nsc.android.identity;

import android.text.TextUtils;

import com.zalvidor.nsc.android.identity.tools.ISLogger;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a response from an authentication server
 */
public class ServerResponse {
	/**
	 * Keys in the token endpoint's JSON body; expires_at is used only by serialize and
	 * deserialize.
	 */
	private static final String ACCESS_TOKEN_KEY = "access_token";
	private static final String REFRESH_TOKEN_KEY = "refresh_token";
	private static final String EXPIRES_IN_KEY = "expires_in";
	private static final String EXPIRES_AT_KEY = "expires_at";
	private static final String ERROR_KEY = "error";
	private static final String ERROR_DESCRIPTION_KEY = "error_description";

	private static final String TAG = "IdentityClient." + Token.class.getSimpleName();
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ServerResponse.class);
	/**
	 * Factory method for getting an instance of {@link ServerResponse} or any of its derivative classes
	 * 
	 * @param serverResponseString the string representation of server response 
	 * @return instance of {@link Token} or {@link ErrorResponse}
	 * @throws ReturnCodes.ReturnCode if the server has provided invalid JSON
	 */
	public static ServerResponse parse(String serverResponseString) throws ReturnCodes.ReturnCode {
		ServerResponse serverResponse;
		
		try {
			JSONObject json = new JSONObject(serverResponseString);
			// The error key is checked first, so a body carrying both error and access_token is
			// parsed as an ErrorResponse.
			if (json.has(ERROR_KEY)) {
				String error = json.getString(ERROR_KEY);
				// error_description is required here; if it is absent, getString throws and the
				// whole body is reported as invalid JSON.
				String errorDescription = json.getString(ERROR_DESCRIPTION_KEY);
				ISLogger.v(TAG, "parse(): error: " + error + ", error_description: " + errorDescription);
				serverResponse = new ErrorResponse(error, errorDescription);
			} else {
				// A token needs both access_token and expires_in; refresh_token alone is not
				// enough.
				if (json.has(ACCESS_TOKEN_KEY) && json.has(EXPIRES_IN_KEY)) {
					String refreshToken = null;
					// The refresh token is optional in the response
					if (json.has(REFRESH_TOKEN_KEY)) {
						refreshToken = json.getString(REFRESH_TOKEN_KEY);
					}
					// expires_in is in seconds and is turned into an absolute time in
					// milliseconds. For example, expires_in 3600 read at 1,000,000 ms gives
					// expiresAtMs 4,600,000.
					serverResponse = new Token(json.getString(ACCESS_TOKEN_KEY), refreshToken, System.currentTimeMillis() + json.getLong(EXPIRES_IN_KEY) * 1000);
				} else {
					// A parsable body with neither an error nor the two token fields is reported
					// as incomplete rather than invalid.
					throw ReturnCodes.createIncompleteJSONException(serverResponseString);	
				}
			}
		} catch (JSONException e) {
			// Unparsable text, missing error_description and a non-numeric expires_in all end up
			// here.
			throw ReturnCodes.createInvalidJSONException(serverResponseString);
		}
		
		return serverResponse;
	}

	/**
	 * Represents an authentication token in the server response
	 */
	public static class Token extends ServerResponse {
		/**
		 * The gap in milliseconds before the reported expiration time within which
		 * the token is already considered expired.
		 */
		private static final int EXPIRATION_GAP_MS = 120000;

		/**
		 * The access token issued by the authorization server
		 */		
		public final String accessToken;
		/**
		 * The refresh token, which can be used to obtain new access tokens using the same authorization grant.
		 * May be null if the server didn't supply one.
		 */		
		public final String refreshToken;
		/**
		 * Time in milliseconds when the token expires, in Java format
		 */
		public final long expiresAtMs;
		
		/**
		 * The third argument is an absolute expiry time in milliseconds, not a duration.
		 */
		private Token(String accessToken, String refreshToken, long expiresInMs) {
			this.accessToken = accessToken;
			this.refreshToken = refreshToken;
			this.expiresAtMs = expiresInMs;
		}
		
		private Token(String accessToken, long expiresInMs) {
			// Tokens made this way carry "" as the refresh token, not null.
			this(accessToken, "", expiresInMs);
		}
		
		/**
		 * Create a String representation of the instance that may be later transformed back into an instance with {@link #deserialize(String)}.
		 * Only the access token and the expiration time are serialized.
		 * @return a string representation of the instance that may be later transformed back into an instance with {@link #deserialize(String)}
		 * @throws ReturnCodes.ReturnCode if serialization has failed
		 */
		public String serialize() throws ReturnCodes.ReturnCode {
			try {
				JSONObject json = new JSONObject();
				json.put(ACCESS_TOKEN_KEY, accessToken);
				// The refresh token is never written, so a round trip through deserialize drops
				// it.
				json.put(EXPIRES_AT_KEY, expiresAtMs);
				return json.toString();
			} catch (JSONException e) {
				throw ReturnCodes.createCodeErrorException(e);
			}
		}
		
		/**
		 * Transforms back a {@link String} produced with {@link #serialize()} into an instance of {@link Token}.
		 * The resulting token has an empty refresh token.
		 * @param serializedToken the string produced by {@link #serialize()}
		 * @return an instance of {@link Token}
		 * @throws ReturnCodes.ReturnCode if the JSON doesn't contain at least an access token and an expiration time
		 */
		public static Token deserialize(String serializedToken) throws ReturnCodes.ReturnCode {
			try {
				JSONObject json = new JSONObject(serializedToken);
				// expires_at is already absolute, so the expiry is not moved relative to the
				// current time.
				return new Token(json.getString(ACCESS_TOKEN_KEY), json.getLong(EXPIRES_AT_KEY));
			} catch (JSONException e) {
				throw ReturnCodes.createInvalidJSONException(serializedToken);
			}
		}

        /**
         * Indicates if the token is expired now, according to its {@link #expiresAtMs value}
         * @return true if the token is expired, false is otherwise
         */
		public boolean isExpired() {
			long validFor = expiresAtMs - System.currentTimeMillis();
			// The token counts as expired from two minutes before its real expiry. With 120,000 or
			// 119,999 ms left it reports expired; with 120,001 ms left it does not.
			boolean isExpired = validFor <= EXPIRATION_GAP_MS;
			ISLogger.v(TAG, "Token valid for " + validFor + " ms; Token lifetime is: " + expiresAtMs + " ms; Token is expired: " + isExpired);
			return isExpired;
		}
		
		@Override
		public boolean equals(Object other) {
			// Only an exact Token class matches. The refresh token is ignored, so a deserialized
			// token equals the original it came from.
			return other != null && other.getClass() == Token.class &&
					TextUtils.equals(((Token)other).accessToken,  accessToken) && ((Token)other).expiresAtMs == expiresAtMs;
		}
		
		@Override
		public int hashCode() {
			// Uses the same two fields as equals. The long product may wrap, and the cast keeps
			// only its low 32 bits.
			return (int) (expiresAtMs * accessToken.hashCode());
		}

		@Override
		public String toString() {
			return "Token: " + accessToken + ", expires at " + expiresAtMs;
		}
	}

	/**
	 * Represents an error in the server response
	 */	
	public static class ErrorResponse extends ServerResponse {
		/**
		 * The error message provided by the authorization server
		 */
		final String error;
		/**
		 * The description of the error provided by the authorization server
		 */
		final String errorDescription;
		
		private ErrorResponse(String error, String errorDescription) {
			this.error = error;
			this.errorDescription = errorDescription;
		}
	}
}
