// Stand-in for the sign-in (OAuth 2.0 authorization) server of the identity app's TokenService, reached through
// the settings identity.IsHttps, identity.IdmServerAddress and identity.ServerPort: a plain HTTP server on the
// loopback address with /as/authorization.oauth2 (a login page; its form redirects to the client's redirect_uri
// with a code and the same state), /as/token.oauth2 (authorization_code with a plain PKCE verifier, password and
// refresh_token grants; access tokens are unsigned JWTs with "sub", "exp" and a "scope" array) and
// /as/revoke_token.oauth2. It accepts the users that it is given (DeviceHarness takes them from its data file).
package com.zalvidor.nsc.android.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.jose4j.lang.JoseException;
import org.json.JSONException;
import org.json.JSONObject;

public final class SignInServer {

    private final HttpServer mServer;
    private final Map<String, String> mPasswords = new ConcurrentHashMap<>();
    /** Refresh token to user. */
    private final Map<String, String> mRefreshTokens = new ConcurrentHashMap<>();
    /** Authorization code to its user and PKCE challenge. */
    private final Map<String, String[]> mCodes = new ConcurrentHashMap<>();
    private volatile long mLifetimeSeconds = 3600;

    public SignInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/as/authorization.oauth2", this::authorize);
        mServer.createContext("/as/token.oauth2", this::token);
        mServer.createContext("/as/revoke_token.oauth2", this::revoke);
        mServer.start();
    }

    public String getAddress() {
        return mServer.getAddress().getAddress().getHostAddress();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void addUser(String user, String password) {
        mPasswords.put(user, password);
    }

    /** The expires_in of the tokens issued from now on. */
    public void setTokenLifetime(long seconds) {
        mLifetimeSeconds = seconds;
    }

    public void stop() {
        mServer.stop(0);
    }

    private boolean accepts(Map<String, String> form) {
        String password = mPasswords.get(String.valueOf(form.get("username")));
        return password != null && password.equals(form.get("password"));
    }

    /** GET: the login page. POST (its form): a redirect with a code, or with error=access_denied. */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if ("GET".equals(exchange.getRequestMethod())) {
            StringBuilder page = new StringBuilder("<html><body><form method=\"post\" action=\"/as/authorization.oauth2\">");
            for (Map.Entry<String, String> hidden : form.entrySet()) {
                page.append("<input type=\"hidden\" name=\"").append(hidden.getKey()).append("\" value=\"")
                        .append(hidden.getValue()).append("\">");
            }
            page.append("User name <input id=\"username\" name=\"username\"> Password <input type=\"password\""
                    + " id=\"password\" name=\"password\"> <input type=\"submit\" value=\"Sign in\"></form></body></html>");
            reply(exchange, 200, "text/html", page.toString());
            return;
        }
        String location = form.get("redirect_uri") + "?";
        if (accepts(form)) {
            String code = UUID.randomUUID().toString();
            mCodes.put(code, new String[] {form.get("username"), form.get("code_challenge"), form.get("code_challenge_method")});
            location += "code=" + code;
        } else {
            location += "error=access_denied";
        }
        exchange.getResponseHeaders().set("Location", location + "&state=" + form.get("state"));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String user = null;
        boolean withRefreshToken = true;
        switch (String.valueOf(form.get("grant_type"))) {
            case "authorization_code":
                String[] grant = mCodes.remove(String.valueOf(form.get("code")));
                if (grant != null && "plain".equals(grant[2]) && grant[1].equals(form.get("code_verifier"))) {
                    user = grant[0];
                }
                break;
            case "password":
                user = accepts(form) ? form.get("username") : null;
                break;
            case "refresh_token":
                user = mRefreshTokens.get(String.valueOf(form.get("refresh_token")));
                withRefreshToken = false;
                break;
            default:
                error(exchange, "unsupported_grant_type", "Unsupported grant type " + form.get("grant_type"));
                return;
        }
        if (user == null) {
            error(exchange, "invalid_grant", "The credentials, code or refresh token are not valid");
            return;
        }
        try {
            JSONObject json = new JSONObject().put("access_token", accessToken(user, String.valueOf(form.get("scope"))))
                    .put("token_type", "Bearer").put("expires_in", mLifetimeSeconds);
            if (withRefreshToken) {
                String refreshToken = UUID.randomUUID().toString();
                mRefreshTokens.put(refreshToken, user);
                json.put("refresh_token", refreshToken);
            }
            reply(exchange, 200, "application/json", json.toString());
        } catch (JSONException | JoseException e) {
            throw new IOException(e);
        }
    }

    /** An unsigned JWT for the user with the scopes of the request. */
    private String accessToken(String user, String scope) throws JoseException {
        JwtClaims claims = new JwtClaims();
        claims.setSubject(user);
        claims.setExpirationTime(NumericDate.fromSeconds(NumericDate.now().getValue() + mLifetimeSeconds));
        claims.setStringListClaim("scope", Arrays.asList(scope.trim().split("\\s+")));
        claims.setJwtId(UUID.randomUUID().toString());
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.NONE);
        jws.setAlgorithmConstraints(AlgorithmConstraints.NO_CONSTRAINTS);
        return jws.getCompactSerialization();
    }

    /** RFC 7009: the token is no longer valid, and the answer is an empty 200 either way. */
    private void revoke(HttpExchange exchange) throws IOException {
        mRefreshTokens.remove(String.valueOf(form(exchange).get("token")));
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static void error(HttpExchange exchange, String error, String description) throws IOException {
        try {
            reply(exchange, 400, "application/json",
                    new JSONObject().put("error", error).put("error_description", description).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The query of a GET, the url-encoded body of a POST. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String encoded = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (NameValuePair pair : URLEncodedUtils.parse(encoded == null ? "" : encoded, StandardCharsets.UTF_8)) {
            form.put(pair.getName(), pair.getValue());
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
