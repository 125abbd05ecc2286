/*
 * Builds the URLs and form parameters for an OAuth 2.0 authorization server whose base URL is read
 * from SettingsStorage on every call. An authorization-code login uses a session id from
 * nextSessionId as the state and a CodeChallenge for the authorization URI. The returned code is
 * then exchanged through getPrimaryTokenRequestParams with that same challenge, so the verifier
 * matches. Separate builders cover password login, refresh and revocation, and each parameter
 * builder returns an unmodifiable list.
 */
package com.zalvidor.nsc.android.identity.contracts;

import com.zalvidor.nsc.android.identity.ReturnCodes;
import com.zalvidor.nsc.android.identity.SettingsStorage;
import com.zalvidor.nsc.android.identity.tools.RandomStringGenerator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A set of operations that customize identity provider interaction.
 */
public final class ServerContract {

    /**
     * Scope requested in the primary authorization and token requests.
     */
    public static final String PRIMARY_SCOPE = "napps";


    /**
     * Query keys and fixed values for the authorization URI; its redirect URI uses the napps
     * scheme, which matches AuthResponse.SCHEME.
     */
    public interface AuthQuery {
        String AUTH_PATH = "/as/authorization.oauth2";
        String RESPONSE_TYPE_KEY = "response_type";
        String RESPONSE_TYPE_VALUE = "code";
        String CLIENT_ID_KEY = "client_id";
        String CLIENT_ID_VALUE = "ssoclient";
        String REDIRECT_URI_KEY = "redirect_uri";
        /**
         * TokenQuery repeats this value; OAuth 2.0 requires the token request's redirect_uri to
         * equal the authorization request's, so both must change together.
         */
        String REDIRECT_URI_VALUE = "napps://localhost/";
        String SCOPE_KEY = "scope";
        String STATE_KEY = "state";
        String CODE_CHALLENGE = "code_challenge";
        String CODE_CHALLENGE_METHOD = "code_challenge_method";
    }

    /**
     * A set of expected keys that response from an authentication server should contain.
     */
    public interface AuthResponse {

        String SCHEME = "napps";
        String CODE = "code";
        String STATE = "state";
        String ERROR = "error";
    }

    /**
     * Kept private, so callers reach these keys only through the builder methods below.
     */
    private interface TokenQuery {
        String TOKEN_PATH = "/as/token.oauth2";
        String GRANT_TYPE_KEY = "grant_type";
        String GRANT_TYPE_VALUE_PRIMARY = "authorization_code";
        String GRANT_TYPE_VALUE_PASSWORD = "password";
        String GRANT_TYPE_VALUE_SECONDARY = "refresh_token";
        String REDIRECT_URI_KEY = "redirect_uri";
        String REDIRECT_URI_VALUE = "napps://localhost/";
        String CLIENT_ID_KEY = "client_id";
        String CLIENT_ID_VALUE = "ssoclient";
        String SCOPE_KEY = "scope";
        String REFRESH_TOKEN_KEY = "refresh_token";
        String CODE_KEY = "code";
        String USERNAME_KEY = "username";
        String PASSWORD_KEY = "password";
        String CODE_VERIFIER = "code_verifier";
    }

    private interface RevokeQuery {
        String REVOKE_PATH = "/as/revoke_token.oauth2";
        String CLIENT_ID_KEY = "client_id";
        String CLIENT_ID_VALUE = "ssoclient";
        String TOKEN_TYPE_HINT_KEY = "token_type_hint";
        String TOKEN_TYPE_HINT_VALUE = "refresh_token";
        String TOKEN_KEY = "token";
    }

    /**
     * PKCE code challenge request URI
     */
    public static String getAccessCodeRequestURI(String sessionId, ChallengeTypes.CodeChallenge codeChallenge) throws ReturnCodes.ReturnCode {
        // Parts are joined without URL encoding, so sessionId must hold only URL-safe characters;
        // an S256 challenge is base64url and fits. Computing the challenge here can throw
        // ReturnCode, and the same challenge object must later be passed to
        // getPrimaryTokenRequestParams.
        return SettingsStorage.getInstance().getIdmServerUrl() +
                AuthQuery.AUTH_PATH +
                "?" + AuthQuery.REDIRECT_URI_KEY + "=" + AuthQuery.REDIRECT_URI_VALUE +
                "&" + AuthQuery.RESPONSE_TYPE_KEY + "=" + AuthQuery.RESPONSE_TYPE_VALUE +
                "&" + AuthQuery.SCOPE_KEY + "=" + PRIMARY_SCOPE +
                "&" + AuthQuery.CLIENT_ID_KEY + "=" + AuthQuery.CLIENT_ID_VALUE+
                "&" + AuthQuery.STATE_KEY + "=" + sessionId +
                "&" + AuthQuery.CODE_CHALLENGE + "=" + codeChallenge.getChallenge() +
                "&" + AuthQuery.CODE_CHALLENGE_METHOD + "=" + codeChallenge.getMethod();
    }

    public static String getTokenRequestURI() {
        // Built from the current server URL at call time, so a changed setting applies to the next
        // request.
        return SettingsStorage.getInstance().getIdmServerUrl() + TokenQuery.TOKEN_PATH;
    }

    public static String getTokenRevokeURI() {
        return SettingsStorage.getInstance().getIdmServerUrl() + RevokeQuery.REVOKE_PATH;
    }

    public static List<NameValuePair> getPrimaryTokenRequestParams(String code, ChallengeTypes.CodeChallenge codeChallenge) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair(TokenQuery.GRANT_TYPE_KEY, TokenQuery.GRANT_TYPE_VALUE_PRIMARY));
        params.add(new BasicNameValuePair(TokenQuery.REDIRECT_URI_KEY, TokenQuery.REDIRECT_URI_VALUE));
        params.add(new BasicNameValuePair(TokenQuery.CLIENT_ID_KEY, TokenQuery.CLIENT_ID_VALUE));
        params.add(new BasicNameValuePair(TokenQuery.SCOPE_KEY, PRIMARY_SCOPE));
        params.add(new BasicNameValuePair(TokenQuery.CODE_KEY, code));
        // A verifier from any other CodeChallenge instance is a different random string and would
        // not match the challenge sent earlier, so the server would refuse the exchange.
        params.add(new BasicNameValuePair(TokenQuery.CODE_VERIFIER, codeChallenge.getVerifier()));

        // Read-only wrapper: adding to or removing from the returned list throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(params);
    }

    /**
     * Password grant: username and password replace the code and verifier, so no prior
     * authorization request or challenge is needed.
     */
    public static List<NameValuePair> getPasswordPrimaryTokenRequestParams(String username, String password) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair(TokenQuery.GRANT_TYPE_KEY, TokenQuery.GRANT_TYPE_VALUE_PASSWORD));
        params.add(new BasicNameValuePair(TokenQuery.REDIRECT_URI_KEY, TokenQuery.REDIRECT_URI_VALUE));
        params.add(new BasicNameValuePair(TokenQuery.CLIENT_ID_KEY, TokenQuery.CLIENT_ID_VALUE));
        params.add(new BasicNameValuePair(TokenQuery.SCOPE_KEY, PRIMARY_SCOPE));
        params.add(new BasicNameValuePair(TokenQuery.USERNAME_KEY, username));
        params.add(new BasicNameValuePair(TokenQuery.PASSWORD_KEY, password));

        return Collections.unmodifiableList(params);
    }

    public static List<NameValuePair> createSecondaryTokenRequestParams(String refreshToken, String scope) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair(TokenQuery.GRANT_TYPE_KEY, TokenQuery.GRANT_TYPE_VALUE_SECONDARY));
        params.add(new BasicNameValuePair(TokenQuery.REDIRECT_URI_KEY, TokenQuery.REDIRECT_URI_VALUE));
        params.add(new BasicNameValuePair(TokenQuery.CLIENT_ID_KEY, TokenQuery.CLIENT_ID_VALUE));
        // Unlike the primary requests, which always send PRIMARY_SCOPE, a refresh sends the
        // caller's scope, so it can request a different scope.
        params.add(new BasicNameValuePair(TokenQuery.SCOPE_KEY, scope));
        params.add(new BasicNameValuePair(TokenQuery.REFRESH_TOKEN_KEY, refreshToken));

        return Collections.unmodifiableList(params);
    }

    /**
     * Revocation sends no grant_type or redirect_uri; the token type hint marks the given token as
     * a refresh token.
     */
    public static List<NameValuePair> createRevokeRefreshTokenRequestParams(String refreshToken) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair(RevokeQuery.CLIENT_ID_KEY, RevokeQuery.CLIENT_ID_VALUE));
        params.add(new BasicNameValuePair(RevokeQuery.TOKEN_TYPE_HINT_KEY, RevokeQuery.TOKEN_TYPE_HINT_VALUE));
        params.add(new BasicNameValuePair(RevokeQuery.TOKEN_KEY, refreshToken));
        return Collections.unmodifiableList(params);
    }

    public static String nextSessionId() {
        // Sent as the OAuth state in the authorization URI; the caller must keep it to compare
        // with the state returned under AuthResponse.STATE.
        return RandomStringGenerator.getRandomString(128);
    }
}
