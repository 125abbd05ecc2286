package com.zalvidor.cs.internal.ww.network.socket;

import com.zalvidor.cs.internal.connectionsecurity.trustmanager.TrustManagerFactory;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationException;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationProvider;
import com.zalvidor.cs.internal.ww.utilities.NamedThreadFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONException;

/**
 * Unstrung Socket factory
 */
public class UnsSocketFactory {
    /**
     * Creates {@link UnsSocket} for specified server serverUrl.
     *
     * @param serverUrl             - server address.
     * @param jwt                   access token.
     * @param unsSocketCallback     - Callbacks to be fired on socket events.
     * @param configurationProvider - configuration provider.
     * @return {@link UnsSocket}.
     * @throws SocketException      - socket could not be created.
     * @throws JSONException        - malformed token.
     * @throws ConfigurationException - security module failed
     */
    public UnsSocket createSocket(URI serverUrl, String jwt, UnsSocket.Callback unsSocketCallback, ConfigurationProvider configurationProvider) throws SocketException, JSONException, ConfigurationException {
        // One scheduler per socket. The socket shuts it down on close or error, so it must never
        // be shared between sockets.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("PING"));
        KeepAliveNetworkSocket wsClient = new KeepAliveNetworkSocket(serverUrl, createHeader(jwt), unsSocketCallback, scheduler);
        if (configurationProvider.isTlsEnabled()) {
            // The transport socket is unconnected and must be set before connect() is called. The
            // client connects it to serverUrl itself.
            wsClient.setSocket(createTlsSocket(getTrustedManager(configurationProvider)));
        } else {
            wsClient.setSocket(createSocket());
        }

        return wsClient;
    }

    /**
     * getTrustedManager delegates trust management to {@link TrustManagerFactory} using the configured certificate
     * validation data.
     *
     * @param configurationProvider - configuration provider.
     * @return array of trusted managers, or null to use the platform's default trust managers.
     */
    private TrustManager[] getTrustedManager(ConfigurationProvider configurationProvider) {
        TrustManager[] trustedCerts;
        try {
            // A configuration error here does not fail socket creation. Validation silently uses
            // the platform defaults instead.
            trustedCerts = TrustManagerFactory.getInstance().createTrustManager(configurationProvider.getCertValidationData());
        } catch (ConfigurationException ex) {
            // fall back to the platform's default trust managers
            trustedCerts = null;
        }
        return trustedCerts;
    }

    /**
     * Creates {@link Map} of headers that shall be attached to the socket request.
     *
     * @param jwt access token.
     * @return {@link Map} of headers.
     * @throws JSONException - malformed token.
     */
    private Map<String, String> createHeader(String jwt) throws JSONException {
        Map<String, String> headers = new HashMap<>();
        // A token "abc" becomes the header value "Bearer abc". The token is sent as given.
        headers.put("Authorization", String.format("Bearer %s", jwt));
        return headers;
    }

    /**
     * Creates a {@link Socket} that is used for secure connections.
     *
     * @param trustManagers trust managers to validate the server with.
     * @return unconnected TLS {@link Socket}
     * @throws SocketException - the tls socket.
     */
    private Socket createTlsSocket(TrustManager[] trustManagers) throws SocketException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null trustManagers array makes SSLContext use the installed provider's default
            // trust managers.
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory factory = sslContext.getSocketFactory();
            // The no-argument createSocket returns an unconnected socket.
            return factory.createSocket();
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            // Only this message reaches the caller, because the underlying exception is not
            // attached.
            throw new SocketException("Can't create TLS socket.");
        }
    }

    private Socket createSocket() throws SocketException {
        try {
            return SocketFactory.getDefault().createSocket();
        } catch (IOException ignored) {
            throw new SocketException("Unable to create socket.");
        }
    }
}
