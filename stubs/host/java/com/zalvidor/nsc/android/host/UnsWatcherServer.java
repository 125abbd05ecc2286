// Stand-in for the UNS watcher server that the watcher client (cs.internal.ww) subscribes to, reached through the
// settings unsgeored.ServerIP and unsgeored.RedundantServerIP, watcher.LocServerPort and watcher.PresServerPort, and
// unssecurity.IsTls "0": two WebSocket servers (Java-WebSocket) on the loopback address, one for location and one for
// presence, each accepting /unsapi/<kind>/1/<org>/<id> with an "Authorization: Bearer" JWT whose "scope" claim holds
// msi_unsapi_<kind>.watch (the library answers pings). It pushes to the subscribers of a resource the JSON
// notifications of the data that its caller feeds it, ends a subscription with subscriptionTerminated or a close
// code, and stands for a server address that is down: a handshake sent to that host name is refused, and the
// subscriptions open through it drop.
package com.zalvidor.nsc.android.host;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnsWatcherServer {

    private static final Pattern PATH = Pattern.compile("/unsapi/(location|presence)/1/([^/]+)/([^/]+)");

    private final Endpoint mLocation;
    private final Endpoint mPresence;
    /** Host names (as the client addresses the server) that stand for a server that is down. */
    private final Set<String> mDown = ConcurrentHashMap.newKeySet();
    /** The host name of each handshake, in order, refused ones included. */
    private final List<String> mAttempts = new CopyOnWriteArrayList<>();

    public UnsWatcherServer() throws InterruptedException {
        mLocation = new Endpoint("location");
        mPresence = new Endpoint("presence");
        mLocation.mStarted.await();
        mPresence.mStarted.await();
    }

    public String getAddress() {
        return mLocation.getAddress().getAddress().getHostAddress();
    }

    public int getLocationPort() {
        return mLocation.getPort();
    }

    public int getPresencePort() {
        return mPresence.getPort();
    }

    /** The host names of the handshakes so far, in order. */
    public List<String> attempts() {
        return mAttempts;
    }

    /** The server at that host name goes down (its subscriptions drop, handshakes are refused), or comes back. */
    public void setDown(String host, boolean down) {
        if (down) {
            mDown.add(host);
            for (Endpoint endpoint : new Endpoint[] {mLocation, mPresence}) {
                for (Map.Entry<WebSocket, String[]> subscription : endpoint.mSubscriptions.entrySet()) {
                    if (subscription.getValue()[1].equals(host)) {
                        ((WebSocketImpl) subscription.getKey()).closeConnection(CloseFrame.ABNORMAL_CLOSE, "Server down");
                    }
                }
            }
        } else {
            mDown.remove(host);
        }
    }

    /** Pushes the current location of the resource to its location subscribers. */
    public void location(String id, double latitude, double longitude, double accuracy) throws JSONException {
        JSONObject location = new JSONObject().put("latitude", latitude).put("longitude", longitude)
                .put("accuracy", accuracy).put("timestamp", ISODateTimeFormat.dateTime().print(System.currentTimeMillis()));
        mLocation.send(id, new JSONObject().put("subscriptionNotification", new JSONObject().put("terminalLocation",
                new JSONArray().put(new JSONObject().put("address", id).put("currentLocation", location)))));
    }

    /** Pushes the person's presence (display name and activities) to the resource's presence subscribers. */
    public void presence(String id, String displayName, String... activities) throws JSONException {
        JSONObject person = new JSONObject().put("displayName", displayName)
                .put("timestamp", ISODateTimeFormat.dateTime().print(System.currentTimeMillis()))
                .put("activities", new JSONObject().put("activityValue", new JSONArray(activities)));
        mPresence.send(id, new JSONObject().put("w-presenceNotification", new JSONObject().put("presenceContact",
                new JSONObject().put("presentityUserId", id).put("presence", new JSONObject().put("person", person)))));
    }

    /** Ends the resource's subscriptions with subscriptionTerminated; the text's %1 is the resource. */
    public void terminate(String id, String messageId, String text) throws JSONException {
        JSONObject terminated = new JSONObject().put("subscriptionTerminated", new JSONObject().put("reason",
                new JSONObject().put("messageId", messageId).put("text", text).put("variables", new JSONArray().put(id))));
        mLocation.send(id, terminated);
        mPresence.send(id, terminated);
    }

    /** Closes the resource's subscriptions with that close code. */
    public void close(String id, int code, String reason) {
        for (Endpoint endpoint : new Endpoint[] {mLocation, mPresence}) {
            for (Map.Entry<WebSocket, String[]> subscription : endpoint.mSubscriptions.entrySet()) {
                if (subscription.getValue()[0].equals(id)) {
                    subscription.getKey().close(code, reason);
                }
            }
        }
    }

    public void stop() {
        try {
            mLocation.stop(1000);
            mPresence.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whether a Bearer JWT (its signature is not checked) has that scope. */
    private static boolean hasScope(String authorization, String scope) {
        String[] parts = authorization == null || !authorization.startsWith("Bearer ") ? new String[0]
                : authorization.substring(7).split("\\.");
        try {
            JSONArray scopes = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                    .getJSONArray("scope");
            for (int i = 0; i < scopes.length(); i++) {
                if (scope.equals(scopes.getString(i))) {
                    return true;
                }
            }
        } catch (RuntimeException | JSONException e) {
            // not a JWT with a scope array
        }
        return false;
    }

    private final class Endpoint extends WebSocketServer {

        private final String mKind;
        private final CountDownLatch mStarted = new CountDownLatch(1);
        /** Each open subscription: its resource id and the host name it came through. */
        private final Map<WebSocket, String[]> mSubscriptions = new ConcurrentHashMap<>();

        Endpoint(String kind) {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            mKind = kind;
            start();
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            String host = request.getFieldValue("Host").replaceFirst(":\\d+$", "");
            mAttempts.add(host);
            Matcher path = PATH.matcher(request.getResourceDescriptor());
            String refusal = mDown.contains(host) ? "Server down"
                    : !path.matches() || !path.group(1).equals(mKind) ? "No such subscription"
                    : !hasScope(request.getFieldValue("Authorization"), "msi_unsapi_" + mKind + ".watch") ? "Not authorized"
                    : null;
            if (refusal != null) {
                // The connection ends before the handshake's answer (the library would otherwise keep it open).
                ((WebSocketImpl) conn).closeConnection(CloseFrame.NEVER_CONNECTED, refusal);
                throw new InvalidDataException(CloseFrame.NEVER_CONNECTED, refusal);
            }
            mSubscriptions.put(conn, new String[] {path.group(3), host});
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        void send(String id, JSONObject notification) {
            for (Map.Entry<WebSocket, String[]> subscription : mSubscriptions.entrySet()) {
                if (subscription.getValue()[0].equals(id) && subscription.getKey().isOpen()) {
                    subscription.getKey().send(notification.toString());
                }
            }
        }

        @Override
        public void onStart() {
            mStarted.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            mSubscriptions.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                mStarted.countDown();
            }
        }
    }
}
