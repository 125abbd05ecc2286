/*
 * Sends form-encoded HTTP POST requests to the identity server and turns the outcome into a
 * ServerResponse or a ReturnCodes.ReturnCode exception. A static initializer runs before any
 * request. It installs a TLS socket factory backed by the Android CA store, sets strict hostname
 * checking and turns off keep-alive. The public httpPost first posts to the URL as given; if that
 * throws any ReturnCode, it resolves the host and posts to each address in turn, checking the
 * certificate against the original host name through HostBasedHostnameVerifier. Callers then pass
 * the returned response to extractTokenFromResponse, which yields a token or throws a coded error.
 */
package com.zalvidor.nsc.android.identity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvidor.nsc.android.identity.tools.ISLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtils {

    // The error ID which identifies an invalid/expired token
    private static final String INVALID_GRANT = "invalid_grant";
    private static final String TAG = "IdentityClient." + NetworkUtils.class.getSimpleName();

    /**
     * Limit in bytes on a response body read by extractString; a longer body is rejected rather
     * than truncated.
     */
    private static final int MAX_INPUT_SIZE = 16384;

    /**
     * Used only by the private httpPost to log non-200 responses; other messages go through
     * ISLogger with TAG.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkUtils.class.getSimpleName());

    static {
        // Runs once at class load, and the defaults it sets apply to every HttpsURLConnection
        // opened afterwards in the process, not only to requests made here.
        configureCertificateValidation();
        // Disable the Keep-Alive feature
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Configures certificate validations.
     */
    public static void configureCertificateValidation(){
        // Any exception is logged and swallowed, so defaults not yet replaced when it occurs stay
        // as they were.
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            KeyStore ks = KeyStore.getInstance("AndroidCAStore");
            tmf.init(ks);
            TrustManager[] tms = tmf.getTrustManagers();

            SSLContext sc = SSLContext.getInstance( "TLS" );
            // A null key manager array means the connection offers no client certificate.
            sc.init( null, tms, new SecureRandom() );

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            // Apache's strict verifier requires the certificate name to match the host, with a
            // wildcard covering only one label.
            HttpsURLConnection.setDefaultHostnameVerifier(new StrictHostnameVerifier());
        } catch (Exception e) {
            ISLogger.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Extracts valid token from the ServerResponse object
     *
     * @param response retrieved server response
     * @return valid token
     * @throws ReturnCodes.ReturnCode exception with an apropriate code, providing reason why the token could not be acquired
     */
    public static ServerResponse.Token extractTokenFromResponse(ServerResponse response)
            throws ReturnCodes.ReturnCode
    {
        ISLogger.v(TAG, "Parsing response as valid token");
        // A Token is returned as is, an ErrorResponse becomes an exception, and anything else,
        // including null, reaches the final throw.
        if (response instanceof ServerResponse.Token) {
            return (ServerResponse.Token) response;
        } else if (response instanceof ServerResponse.ErrorResponse) {
            ServerResponse.ErrorResponse error = (ServerResponse.ErrorResponse) response;
            // For error "invalid_grant" with description "Token expired" this gives "Token
            // expired(invalid_grant)"; only the invalid-grant exception uses it.
            String errorMsg = error.errorDescription + "(" + error.error + ")";
            if (INVALID_GRANT.equals(error.error)) {
                throw ReturnCodes.createInvalidOrExpiredTokenException("2001", errorMsg);
            } else {
                throw ReturnCodes.createCodeErrorException("Unexpected response from server received: " + response);
            }
        }
        throw ReturnCodes.createCodeErrorException("Unexpected response from server received: " + response);
    }

    /**
     * Performs HTTP POST request with the help of URLConnection.
     * If the request by host name fails, the function resolves the host name and tries to connect to every resolved address,
     * verifying the certificate against the original host name.
     *
     * @param uri - URI to which one to send request
     * @param parameters - data to send in request body
     * @return parsed server response
     * @throws ReturnCodes.ReturnCode
     */
    public static ServerResponse httpPost(String uri, List<NameValuePair> parameters)
            throws ReturnCodes.ReturnCode
    {

        URL fqdnBasedUrl;
        // Encoded once and reused by every attempt; pairs a=1 and b="x y" become "a=1&b=x+y".
        String postBody = URLEncodedUtils.format(parameters, StandardCharsets.UTF_8.name());
        try {
            fqdnBasedUrl = new URL(uri);
        } catch (MalformedURLException e) {
            throw ReturnCodes.createCodeErrorException(e, null);
        }

        //Try using fqdn - it will perform hostname verification
        try {
            // Any ReturnCode leads to the per-address retry below. That includes an HTTP error
            // without an OAuth error body, not only connection failures.
            return httpPost(fqdnBasedUrl, postBody, null);
        } catch (ReturnCodes.ReturnCode e) {
            //Try ip-based approach
        }

        InetAddress[] addresses;
        try {
            // Only a resolution failure ends the call here, with a DNS code; the error from the
            // first attempt is dropped.
            addresses = InetAddress.getAllByName(fqdnBasedUrl.getHost());
        } catch (UnknownHostException e) {
            //DNS error - rethrow not retrying
            throw ReturnCodes.createDNSErrorException(e.getMessage());
        }

        for (InetAddress address : addresses) {
            URL ipBasedUrl;
            try {
                ipBasedUrl = new URL(fqdnBasedUrl.getProtocol(), address.getHostAddress(), fqdnBasedUrl.getPort(), fqdnBasedUrl.getFile());
            } catch (MalformedURLException e) {
                throw ReturnCodes.createCodeErrorException(e, null);
            }
            try {
                // The connection's host is now the IP, so the custom verifier checks the
                // certificate against the original host name instead.
                return httpPost(ipBasedUrl, postBody, new HostBasedHostnameVerifier(fqdnBasedUrl.getHost()));
            } catch (ReturnCodes.ReturnCode ignored) {
                //Try next address
            }
        }
        // Reached after every resolved address failed; the per-address errors are not kept.
        throw ReturnCodes.createGenericNetworkErrorException("Could perform HTTP POST");
    }

    /**
     * Performs one POST and maps every outcome. A 200 body is parsed and returned, a non-200 OAuth
     * error body is returned, and all other results become ReturnCode exceptions. A given
     * hostnameVerifier replaces the default only on this HTTPS connection.
     */
    private static ServerResponse httpPost(URL url, String postBody, @Nullable HostnameVerifier hostnameVerifier) throws ReturnCodes.ReturnCode {
        HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw ReturnCodes.createCodeErrorException(e, null);
        }
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);

        if (hostnameVerifier != null && urlConnection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
        }
        // URL encoding leaves only ASCII characters, so the character count equals the byte count
        // written below.
        urlConnection.setFixedLengthStreamingMode(postBody.length());
        try {
            urlConnection.setRequestMethod("POST");
            urlConnection.getOutputStream().write(postBody.getBytes());
            // The status comes first: on an HTTP error the body is the error stream, and getInputStream
            // would throw.
            int responseCode = urlConnection.getResponseCode();
            InputStream body = responseCode == HttpURLConnection.HTTP_OK ? urlConnection.getInputStream()
                    : urlConnection.getErrorStream();
            // A missing error stream becomes an empty string, which the branch below treats as
            // having no error body.
            String responseRawBody = body == null ? "" : extractString(body);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (TextUtils.isEmpty(responseRawBody)) {
                    LOGGER.error("Received body doesn't contain specific error info, throwing ordinal HTTP error");
                    // A 503 with no body gives code "3503" with the server's status message.
                    throw ReturnCodes.createHttpErrorException(Integer.toString(responseCode), urlConnection.getResponseMessage());
                } else {
                    LOGGER.error("Non-200 OK response received, trying to parse as JSON");
                    ServerResponse serverResponse = ServerResponse.parse(responseRawBody);
                    if (serverResponse instanceof ServerResponse.ErrorResponse) {
                        // The server's OAuth error goes to extractTokenFromResponse, which tells an
                        // invalid or expired grant apart.
                        return serverResponse;
                    } else {
                        throw ReturnCodes.createCodeErrorException("Unexpected response from server received: " + serverResponse);
                    }
                }
            } else {
                return ServerResponse.parse(responseRawBody);
            }
        } catch (SocketTimeoutException e) {
            throw ReturnCodes.createConnectionTimeoutException();
        } catch(ProtocolException e){
            throw ReturnCodes.createCodeErrorException(e, null);
        } catch (UnsupportedEncodingException e) {
            throw ReturnCodes.createCodeErrorException(e, null);
        } catch(SSLException e){
            throw ReturnCodes.createSSLErrorException(e.getMessage());
        } catch (IOException e){
            // Catches the remaining IOExceptions, such as a refused connection, as code 1004; the
            // subclasses above must stay before it to keep their own codes.
            throw ReturnCodes.createIOStreamErrorException(e);
        } finally {
            // Runs on every path, returns included, so each attempt releases its connection before
            // the next address is tried.
            urlConnection.disconnect();
        }
    }

    /**
     * Reads at most MAX_INPUT_SIZE bytes and decodes them as UTF-8; a stream with even one more
     * byte is closed and rejected as invalid JSON.
     */
    private static String extractString(InputStream inputStream) throws ReturnCodes.ReturnCode {
        byte[] data = new byte[MAX_INPUT_SIZE];

        try {
            int totalRead = 0;
            int read = 0;
            while (totalRead < data.length) {
                // read may return fewer bytes than asked, so the loop advances totalRead until the
                // buffer fills or the stream ends.
                read = inputStream.read(data, totalRead, data.length - totalRead);
                if (read == -1)
                    break;

                totalRead += read;
            }

            // A full buffer is ambiguous, so one extra read tells a body of exactly 16384 bytes,
            // where read returns -1, from a longer one.
            if (totalRead == data.length) {
                read = inputStream.read();
                if (read != -1) {
                    inputStream.close();
                    throw ReturnCodes.createInvalidJSONException("Input stream is too big");
                }
            }

            // Decoding once over all collected bytes keeps multi-byte characters intact even when
            // they were split across reads.
            String rc = new String(data, 0, totalRead, "UTF-8");
            inputStream.close();
            return rc;
        } catch (IOException e) {
            throw ReturnCodes.createIOStreamErrorException(e);
        }
    }

    /**
     * Ignores the host name the connection reports, which is the IP literal on per-address
     * retries, and checks the session's certificate against the host fixed at construction.
     */
    private static final class HostBasedHostnameVerifier implements HostnameVerifier {
        private final String host;
        private final StrictHostnameVerifier verifier;

        public HostBasedHostnameVerifier(String host) {
            this.host = host;
            verifier = new StrictHostnameVerifier();
        }

        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return verifier.verify(host, sslSession);
        }
    }

}
