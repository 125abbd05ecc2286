/*
 * Runs an Android service that hands out access tokens to client apps, either through start
 * intents that are checked and queued on the service's handler, or through a bound binder that
 * answers synchronously. Both paths end in getToken, which uses the requested credentials mode to
 * decide whether to fetch a new refresh token, a new app token for the scope, or a cached one, and
 * writes the results to TokenStorage. Logoff revokes the refresh token and clears storage. Any
 * change in login state is pushed to the registered callbacks, the status notification and sticky
 * broadcasts. handleMessage and the binder's getToken lock the same monitor, so queued and bound
 * token requests never overlap.
 */
package com.zalvidor.nsc.android.identity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvidor.cs.identity.TokenResponse;
import com.zalvidor.cs.internal.identity.IIdentityCallback;
import com.zalvidor.cs.internal.identity.ITokenService;
import com.zalvidor.nsc.android.common.HandlerThreadService;
import com.zalvidor.nsc.android.common.ipc.IpcSingleServiceFacade;
import com.zalvidor.nsc.android.common.notifications.handlers.IPCnotificationHandler;
import com.zalvidor.nsc.android.identity.adapters.AppTokenAdapter;
import com.zalvidor.nsc.android.identity.adapters.RefreshTokenAdapter;
import com.zalvidor.nsc.android.identity.adapters.RevokeTokenAdapter;
import com.zalvidor.nsc.android.identity.tools.ISLogger;
import com.zalvidor.nsc.android.identity.tools.RandomStringGenerator;
import com.zalvidor.nsc.android.identity.ui.Notifications;
import com.zalvidor.nsc.common.common.ipc.IpcFacade;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.notification.NSCNotificationService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenService extends HandlerThreadService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TokenService.class.getSimpleName());

    /**
     * Static and not final: initializeTokenStorage replaces it with a no-UI adapter when a stored
     * username and password are both non-empty, and that choice then applies to every later token
     * request.
     */
    private static RefreshTokenAdapter.RefreshTokenAdapterInterface mRefreshTokenAdapter = new RefreshTokenAdapter.DefaultRefreshTokenAdapter();
    private static final AppTokenAdapter.AppTokenAdapterInterface APP_TOKEN_ADAPTER = new AppTokenAdapter.DefaultAppTokenAdapter();
    private static final RevokeTokenAdapter.RevokeTokenAdapterInterface REVOKE_TOKEN_ADAPTER = new RevokeTokenAdapter.DefaultRevokeTokenAdapter();
    /**
     * Delay of 30 seconds between showing an error notification and the UPDATE_NOTIFICATION start
     * that replaces it with the current login state.
     */
    private static final int NOTIFICATION_REFRESH_MS = 30000;
    
    /** Flag for a pending credentials:always request; dropped on logoff. */
    private static volatile boolean pendingAlwaysCredentialsWhenLoggedIn;

    /**
     * Copy-on-write, so notifyListeners can iterate while binderDied removes a holder from a
     * binder thread. The holder does not override equals, so registering the same callback twice
     * stores two entries and both are notified.
     */
    private Set<IdentityCallbackHolder> mIdentityCallbacks = new CopyOnWriteArraySet<IdentityCallbackHolder>();
    private IpcSingleServiceFacade mServiceIpcFacade;
    private IpcFacade mIpcFacade;

    /**
     * Message codes 0 to 3 for the handler. Every message except INIT_STORAGE carries a DataHolder
     * in obj and its start id in arg1.
     */
    private static final int INIT_STORAGE = 0;
    private static final int GET_TOKEN = INIT_STORAGE + 1;
    private static final int LOGOFF = GET_TOKEN + 1;
    private static final int INTERNAL_LOGIN = LOGOFF + 1;

    /**
     * Binder calls arrive on binder threads rather than on the handler.
     */
    private final ITokenService.Stub binder = new ITokenService.Stub() {
        @Override
        public TokenResponse getToken(final String scope) throws RemoteException {
            // Locks the same monitor as the synchronized handleMessage, so a bound request waits
            // for the queued message being processed and sees its storage writes.
            synchronized (TokenService.this) {
                // Bound clients cannot pick a credentials mode; they always get the "default"
                // behaviour.
                return getTokenWithDefaultCredentials(scope);
            }
        }

        @Override
        public boolean isUserLoggedIn() {
            return isLoggedIn();
        }

        @Override
        public boolean registerIdentityCallback(final IIdentityCallback callback) {
            boolean result = false;
            try {
                // linkToDeath in the holder's constructor throws RemoteException if the caller's
                // process has already died; the holder is then never added and false is returned.
                result = mIdentityCallbacks.add(new IdentityCallbackHolder(callback));
            } catch (final RemoteException e) {
                // Ignore
            }
            return result;
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        LOGGER.info("onCreate()");

        mServiceIpcFacade = new IpcSingleServiceFacade(this);
        mIpcFacade = new IpcFacade(mServiceIpcFacade, ServiceID.IDENTITY_SERVICE_ID);

        NSCNotificationService.getInstance().configure(new IPCnotificationHandler(ServiceID.IDENTITY_SERVICE_ID));
        // Storage setup is queued on the handler rather than done here, so it runs off the main
        // thread and before any token message queued after it.
        if (!TokenStorage.getInstance().isInitialized()) {
            getHandler().sendEmptyMessage(INIT_STORAGE);
        }
    }

    @Override
    public void onDestroy() {
        mServiceIpcFacade.stop();
        mIpcFacade.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        LOGGER.info("onStartCommand(): Intent = " + intent + "; flags = " + flags + "; startID = " + startId);

        // Read before any check so the catch block below can still send the error response to the
        // caller.
        String clientPackage = null;
        try {
            clientPackage = intent.getStringExtra("package");
            // This check comes before the action is read, so while no server URL is configured
            // every action fails, including UPDATE_NOTIFICATION and INTERNAL_INIT.
            if (TextUtils.isEmpty(SettingsStorage.getInstance().getIdmServerUrl()))
                throw ReturnCodes.createISNotConfiguredException();

            Message msg;
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                throw ReturnCodes.createInvalidActionException(action);

            // what stays -1 for actions that are handled inline or need no queued work.
            int what = -1;
            switch (action) {
                case "com.zalvidor.nsc.android.identity.TOKEN_REQUEST":
                    what = GET_TOKEN;
                    break;

                case "com.zalvidor.nsc.android.identity.LOGOFF_REQUEST":
                    what = LOGOFF;
                    break;

                case "UPDATE_NOTIFICATION":
                    updateUiNotifications();
                    break;

                case "INTERNAL_INIT":
                    break;

                case "INTERNAL_LOGIN_REQUEST":
                    what = INTERNAL_LOGIN;
                    break;

                default:
                    throw ReturnCodes.createInvalidActionException(action);
            }

            switch (what) {
            case GET_TOKEN:
                // Scope and credentials are validated while the message is being built, before
                // sendMessage, so an invalid request throws into the catch and nothing is queued.
                checkPackages(intent);
                // arg1 carries startId so handleMessage can call stopSelf with it once the work is
                // done.
                msg = getHandler().obtainMessage(what, startId, 0);
                msg.obj = new DataHolder(clientPackage, getRequestScope(intent), getRequestCredentials(intent));
                getHandler().sendMessage(msg);
                break;

            case INTERNAL_LOGIN:
                // INTERNAL_LOGIN skips checkPackages, so it may arrive without a package extra;
                // failures are then only logged and not sent back.
                msg = getHandler().obtainMessage(what, startId, 0);
                msg.obj = new DataHolder(clientPackage);
                getHandler().sendMessage(msg);
                // Sent after queuing the login so that open system dialogs close.
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;

            case LOGOFF:
                checkPackages(intent);
                msg = getHandler().obtainMessage(what, startId, 0);
                msg.obj = new DataHolder(clientPackage);
                getHandler().sendMessage(msg);
                break;

            case -1:
                // already processed or nothing to do
                break;
            }

        } catch (final ReturnCodes.ReturnCode e) {
            // Send error response to the client
            LOGGER.info("onStartCommand(): Return code = " + e.getCode() + " message = " + e.getMessage());
            sendErrorResponse(clientPackage, e);
            // Every failure is answered to the client, but category "5" codes do not raise an
            // error notification.
            if (!TextUtils.equals(e.getCategory(), "5")) {
                notifyError(e);
            }
        }

        // Asks the system to restart the service and redeliver the last intent if the process is
        // killed before stopSelf.
        return START_REDELIVER_INTENT;
    }

    @Override
    public synchronized boolean handleMessage(final Message msg) {
        // Stays null for INIT_STORAGE, which is sent as an empty message; only the other cases
        // read it.
        final DataHolder holder = (DataHolder) msg.obj;
        switch (msg.what) {
            case INIT_STORAGE:
                initializeTokenStorage();
                break;

            case GET_TOKEN:
                // Runs the full token flow on the handler thread; its result code is translated
                // into a success or error response sent to the requesting package.
                final TokenResponse response = getToken(holder.scope, holder.requestCredentials);
                switch (response.getCode()) {
                    case TokenResponse.RESPONSE_OK:
                        ISResponses.sendResponse(new ISResponses.TokenResponseSuccess(holder.clientPackage, response.getToken()));
                        break;
                    case TokenResponse.RESPONSE_NOT_AUTHORIZED:
                        ISResponses.sendResponse(new ISResponses.TokenResponseError(holder.clientPackage,
                                ReturnCodes.createNotAuthorizedException()));
                        break;
                    case TokenResponse.RESPONSE_CONNECTION_ERROR:
                        ISResponses.sendResponse(new ISResponses.TokenResponseError(holder.clientPackage,
                                ReturnCodes.createNoConnectivityException()));
                        break;
                    case TokenResponse.RESPONSE_SERVER_ERROR:
                        ISResponses.sendResponse(new ISResponses.TokenResponseError(holder.clientPackage,
                                ReturnCodes.createServerErrorException()));
                        break;
                    default:
                        ISResponses.sendResponse(new ISResponses.TokenResponseError(holder.clientPackage,
                                ReturnCodes.createErrorException()));
                        break;
                }
                break;

            case INTERNAL_LOGIN:
                internalLogin(holder.clientPackage);
                break;

            case LOGOFF:
                logoff(holder.clientPackage);
                break;

            default:
                break;
        }

        // ensure that service won't stop self before all Messages processed
        stopSelf(msg.arg1);
        return true;
    }

    private void internalLogin(final String clientPackage) {
        // We got Message to perform internal login
        if (!mRefreshTokenAdapter.checkIfPreviousTaskDone()) {
            // We are in the middle of processing task
            // Clean message queue
            LOGGER.info("Previous task has not been finished. Clean message queue");
            clearQueue();
        }
        if (TokenService.isLoggedIn()) {
            LOGGER.info("internalLogin()  Already logged in");
        } else {
            try {
                // Only runs the refresh token flow when no refresh token is stored; an existing
                // login is left as is.
                updateRefreshToken();
            } catch (final ReturnCodes.ReturnCode e) {
                LOGGER.info("internalLogin()  Cannot update refresh token");
                sendErrorResponse(clientPackage, e);
            }
        }
    }

    private void logoff(final String clientPackage) {
        LOGGER.info("logoff()");
        // We got Message from client to logoff
        // Prepare RefreshTokenAdapter for interruption
        mRefreshTokenAdapter.interrupt();
        performLogoff(TokenStorage.getInstance().getRefreshToken());
        // Drop pending token requests from the message queue.
        getHandler().removeMessages(GET_TOKEN);
        ISResponses.sendResponse(new ISResponses.LogoffResponseSuccess(clientPackage));
    }

    private void performLogoff(final String refreshToken) {
        LOGGER.info("performLogoff() Refresh token = " + ISLogger.sensitiveData(refreshToken));
        // Revocation failures are only logged, so local login data is cleared even when the server
        // cannot be reached.
        revokeToken(refreshToken);
        TokenStorage.getInstance().clearLoginData();
        notifyCurrentLoginState();
        if (pendingAlwaysCredentialsWhenLoggedIn) {
          LOGGER.info("Dropping pendingAlwaysCredentialsWhenLoggedIn flag.");
        }
        pendingAlwaysCredentialsWhenLoggedIn = false;
    }

    private void revokeToken(final String refreshToken) {
        LOGGER.info("revokeToken() Trying to revoke refresh token: " + ISLogger.sensitiveData(refreshToken));
        // A null or empty token means nothing is stored, so no revocation request is sent.
        if (!TextUtils.isEmpty(refreshToken)) {
            try {
                REVOKE_TOKEN_ADAPTER.revokeToken(refreshToken);
            } catch (final ReturnCodes.ReturnCode e) {
                LOGGER.info("revokeToken() Failed to send refresh token revocation request");
            }
        }
    }

    private TokenResponse getTokenWithDefaultCredentials(final String scope) {
        return getToken(scope, "default");
    }

    /**
     * Returns a TokenResponse instead of throwing. Each ReturnCode failure is turned into a
     * response code, and failures before the app token phase also raise an error notification.
     */
    private TokenResponse getToken(final String scope, final String requestCredentials) {
        LOGGER.info("getToken() Start processing TOKEN_REQUEST");
        String refreshToken = null;
        boolean updateRefreshToken = false;
        boolean updateAppToken = false;
        boolean processingSecondaryToken = false;
        TokenResponse response;
        ServerResponse.Token appToken = null;
        try {
            // Aborts at once if a logoff is already queued behind this request; storage is cleared
            // and the catch maps the interruption to a response.
            interruptTokenRequestOnLogoffReceived(null);

            boolean loggedIn = isLoggedIn();
            LOGGER.info("synchronized LockLogoffRequest requestCredentials"+requestCredentials);
            switch (requestCredentials) {
               case "always":
                   // Erase storage
                   performLogoff(TokenStorage.getInstance().getRefreshToken());
                   updateRefreshToken = true;
                   updateAppToken = true;
                   break;
               case "never":
                   // With no login, "never" returns NOT_AUTHORIZED without any user interaction.
                   // With a login it falls through into "default", because there is no break.
                   if (!loggedIn) {
                       return new TokenResponse(TokenResponse.RESPONSE_NOT_AUTHORIZED, "");
                   }
               case "default":
                   if (loggedIn) {
                       appToken = TokenStorage.getInstance().getAppToken(scope);
                       // A cached token for this scope is reused unless it is missing or expired;
                       // then only the app token is fetched using the stored refresh token.
                       if (appToken == null || (appToken.isExpired())) {
                           // This should read App token using refresh
                           updateAppToken = true;
                       }
                   } else {
                       // This should read refresh token
                       updateRefreshToken = true;
                       updateAppToken = true;
                   }
                   break;
                default:
                   // Not handled requestCredentials
                   break;
             }
            LOGGER.info("Token request processing. Update refresh token: "
                        + updateRefreshToken + ", update app token: " + updateAppToken);
            // Checks again, since a logoff may have been queued while the mode was being
            // evaluated.
            interruptTokenRequestOnLogoffReceived(refreshToken);

            if (updateRefreshToken) {
               refreshToken = updateRefreshToken();
            } else {
               refreshToken = TokenStorage.getInstance().getRefreshToken();
            }
            LOGGER.info("shouldUpdateAppToken " + updateAppToken);
            if (updateAppToken) {
               processingSecondaryToken = true;
                checkConnectivity();
                appToken = APP_TOKEN_ADAPTER.getAppToken(refreshToken, scope);
                if(appToken != null) {
                  // The app token response carries a refresh token that replaces the one used for
                  // the request; it is stored below.
                  refreshToken = appToken.refreshToken;
                } else {
                  // A null app token is treated as a server error, so nothing is written to
                  // storage.
                  throw ReturnCodes.createServerErrorException();
                }

                // A logoff queued during the network call revokes the refresh token just received
                // and clears storage before anything is saved.
                interruptTokenRequestOnLogoffReceived(refreshToken);
                TokenStorage.getInstance().putAppToken(scope, appToken);
                LOGGER.info("shouldUpdateAppToken lockLogoffRequest putRefreshToken -->" + ISLogger.sensitiveData(refreshToken));
                if (refreshToken != null) {
                   TokenStorage.getInstance().putRefreshToken(refreshToken);
                }
            }
            // On the cached path appToken is the stored, unexpired token read above; otherwise it
            // is the one just fetched.
            LOGGER.info("Token request processed " + ISLogger.sensitiveData(appToken.accessToken));
            response = new TokenResponse(TokenResponse.RESPONSE_OK, appToken.accessToken);
        } catch (final ReturnCodes.ReturnCode e) {
            LOGGER.warn("Error while getToken(): ", e);
            if ("0001".equals(e.getCode())
                    || "0002".equals(e.getCode())) {

                // Codes "0001" and "0002" both mean the user is not authorized; "0002" also
                // empties the whole queue so waiting requests are dropped.
                response = new TokenResponse(TokenResponse.RESPONSE_NOT_AUTHORIZED, "");
                showToast(R.string.login_for_access);
                if ("0002".equals(e.getCode())) {
                    clearQueue();
                }
            } else if (e.getCode().startsWith("2001")) {
                response = new TokenResponse(TokenResponse.RESPONSE_SERVER_ERROR, "");
                showToast(R.string.login_invalid_or_expired);
                // A "2001..." code logs off with whichever refresh token this call holds, which
                // forces a new login on the next request.
                if (!TextUtils.isEmpty(refreshToken)) {
                    performLogoff(refreshToken);
                }
            } else if ("4001".equals(e.getCode())) {
             response = new TokenResponse(TokenResponse.RESPONSE_UNKNOWN_ERROR, "");

             // Reports code "4001" to local receivers of ACCESS_CODE_RESPONSE with a null code and
             // an encryption error return code.
             final Intent intent = new Intent("ACCESS_CODE_RESPONSE");
             intent.putExtra("code", (String) null);
             intent.putExtra("return_code", (Parcelable) ReturnCodes.createEncryptionErrorException());
             LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
             } else if ("1".equals(e.getCategory())) {
                response = new TokenResponse(TokenResponse.RESPONSE_CONNECTION_ERROR, "");
            } else {
                response = new TokenResponse(TokenResponse.RESPONSE_UNKNOWN_ERROR, "");
            }

            // Only failures before the app token phase raise a notification. Example: no network
            // in updateRefreshToken raises one, but the same failure at checkConnectivity in the
            // app token phase does not.
            if (!processingSecondaryToken) {
                notifyError(e);
            }
        }
        return response;
    }

    private String updateRefreshToken() throws ReturnCodes.ReturnCode {
        LOGGER.info("updateRefreshToken");
        String refreshToken = null;
        checkConnectivity();
        refreshToken = mRefreshTokenAdapter.getRefreshToken();

        // Stored before the broadcasts and notifyCurrentLoginState, because isLoggedIn reads
        // storage and they must report the new login state.
        TokenStorage.getInstance().putRefreshToken(refreshToken);
        // Sent as a system-wide broadcast here, while initializeTokenStorage sends the same action
        // through LocalBroadcastManager.
        sendBroadcast(new Intent("INTERNAL_INIT_DONE"));
        notifyCurrentLoginState();
        LOGGER.info("Refresh Token updated " + ISLogger.sensitiveData(refreshToken));
        return refreshToken;
    }

    private void interruptTokenRequestOnLogoffReceived(final String refreshToken) throws ReturnCodes.ReturnCode {
        // Only sees logoffs still waiting in the queue. Because messages run one at a time, a
        // LOGOFF sent during a token request is found here, and it still runs afterwards.
        if (getHandler().hasMessages(LOGOFF)) {
            LOGGER.info("Received LOGOFF_REQUEST during performing TOKEN_REQUEST");
            if (refreshToken != null) {
                revokeToken(refreshToken);
            }
            TokenStorage.getInstance().clearLoginData();
            throw ReturnCodes.createTokenRequestInterruptedException();
        }
    }

    private void initializeTokenStorage() {
        LOGGER.info("Submitting internal initialization request");
        // Checked again on the handler because the INIT_STORAGE message was queued earlier and
        // storage may have been set up since.
        if (!TokenStorage.getInstance().isInitialized()) {
            try {

                final String username = SettingsStorage.getInstance().getImodUserName();
                final String password = SettingsStorage.getInstance().getImodPassword();
                // Use the no-UI adapter when stored credentials are available
                if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
                    // Swapped before storage init so the first login after startup already uses
                    // the stored credentials.
                    mRefreshTokenAdapter = new RefreshTokenAdapter.NoUiRefreshTokenAdapter(username, password);
                }
                LOGGER.info("Starting internal initialization");
                TokenStorage.getInstance().init(getApplicationContext());
                LOGGER.info("Internal initialization done");

                notifyCurrentLoginState();
                RandomStringGenerator.getRandomString(1);
                // Readiness is sent twice: INIT_DONE to local receivers and IDM_INITITIALIZED as a
                // system-wide broadcast.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("INTERNAL_INIT_DONE"));
                final Intent serviceStart = new Intent("com.zalvidor.nsc.android.identity.IDM_INITITIALIZED");
                sendBroadcast(serviceStart);
            } catch (final ReturnCodes.ReturnCode e) {
                LOGGER.info("Internal initialization failed: ", e);
                // A failed init leaves storage uninitialized, and an error notification with its
                // scheduled refresh is shown.
                notifyError(e);
            }
        } else {
            LOGGER.info("Internal initialization done");
        }
    }

    private void showToast(final int id) {
        // Posted to the main looper because callers run on the handler or binder threads, and
        // Toast needs a looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), id, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void clearQueue() {
        LOGGER.info("Clearing Token Request Queue");
        // A null token removes every pending message and callback of any code, including
        // INIT_STORAGE and LOGOFF.
        getHandler().removeCallbacksAndMessages(null);
    }

    private void checkPackages(final Intent intent) throws ReturnCodes.ReturnCode {
        // Check if client package matches EXTRA_PACKAGE
        final String clientPackage = intent.getStringExtra("package");
        // The caller must name its package so responses can be addressed to it.
        if (TextUtils.isEmpty(clientPackage))
            throw ReturnCodes.createInvalidClientPackageException(clientPackage);
        // Check if service package name is this package name
        final String servicePackage = intent.getPackage();
        // intent.getPackage() is null unless the sender set a package, so an intent with no
        // package set is also rejected.
        if (!TextUtils.equals(servicePackage, "com.zalvidor.nsc.android")) {
            throw ReturnCodes.createInvalidServicePackageException(servicePackage);
        }
    }

    private String getRequestCredentials(final Intent intent) throws ReturnCodes.ReturnCode {
      final String credentials = intent.getStringExtra("credentials");
      // A missing extra is null and matches none of the three values, so the credentials extra is
      // required.
      if (!TextUtils.equals(credentials, "always") &&
          !TextUtils.equals(credentials, "never") &&
          !TextUtils.equals(credentials, "default")) {
         throw ReturnCodes.createInvalidCredentialsException(credentials);
      }
      return credentials;
  }

  private String getRequestScope(final Intent intent) throws ReturnCodes.ReturnCode {
        final String scope = intent.getStringExtra("scope");

        // Rejects both a missing and an empty scope, since the scope is the key under which app
        // tokens are cached.
        if (TextUtils.isEmpty(scope))
            throw ReturnCodes.createInvalidScopeException(scope);
        return scope;
    }

    private void checkConnectivity() throws ReturnCodes.ReturnCode {
        // check for connectivity
        final ConnectivityManager generaliConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo active = generaliConnectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected or connecting, fails fast before any
        // adapter call.
        if ((active == null) || !active.isConnectedOrConnecting()) {
            throw ReturnCodes.createNoConnectivityException();
        }

    }

    private void sendErrorResponse(final String clientPackage, final ReturnCodes.ReturnCode e) {
        // Without a package there is no recipient, so the error is dropped here and only the
        // caller's logging remains.
        if (!TextUtils.isEmpty(clientPackage)) {
            ISResponses.sendResponse(new ISResponses.TokenResponseError(clientPackage, e));
        }
    }

    /**
     * Callbacks are told first, then the notification and sticky broadcasts are refreshed; both
     * read the state from storage.
     */
    public void notifyCurrentLoginState() {
        LOGGER.info("notifyCurrentLoginState");
        notifyListeners();
        updateUiNotifications();
    }

    private void updateUiNotifications() {
        LOGGER.info("updateUiNotifications. LoggedIn = " + isLoggedIn());
        // Any pending error refresh is cancelled, because the notification set here already shows
        // the current state.
        clearScheduledNotificationUpdate();

        if (isLoggedIn()) {
            Notifications.notifyLoggedIn();
            // The opposite sticky broadcast is removed first, so receivers that register later
            // only see the current state.
            removeStickyBroadcast(new Intent("com.zalvidor.nsc.android.identity.LOGGEDOFF_NOTIFICATION"));
            sendStickyBroadcast(new Intent("com.zalvidor.nsc.android.identity.LOGGEDON_NOTIFICATION"));
        } else {
            Notifications.notifyLoggedOut();
            removeStickyBroadcast(new Intent("com.zalvidor.nsc.android.identity.LOGGEDON_NOTIFICATION"));
            sendStickyBroadcast(new Intent("com.zalvidor.nsc.android.identity.LOGGEDOFF_NOTIFICATION"));
        }
    }

    private void notifyListeners() {
        LOGGER.info("notifyListeners. LoggedIn = " + isLoggedIn());
        for (final IdentityCallbackHolder callbackHolder : mIdentityCallbacks) {
            try {
                // The state is read again for each callback. A RemoteException is logged and the
                // holder kept; dead callers are removed in binderDied.
                if (isLoggedIn()) {
                    callbackHolder.callback.onUserLoggedIn();
                } else {
                    callbackHolder.callback.onUserLoggedOut();
                }
            } catch (final RemoteException e) {
                LOGGER.error("Remote exception", e);
            }
        }
    }

    private void notifyError(final ReturnCodes.ReturnCode e) {
        Notifications.notifyError(e);
        // The error notification lasts only until the scheduled UPDATE_NOTIFICATION start, which
        // shows the login state again.
        scheduleNotificationUpdate();
    }

    private void scheduleNotificationUpdate() {
        LOGGER.info("Remote exception");
        final PendingIntent pendingIntent = getPendingIntent();
        final AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelled first so that repeated errors keep a single alarm, set 30 seconds after the
        // latest error.
        alarmMgr.cancel(pendingIntent);
        // RTC uses wall-clock time and does not wake the device, so the refresh can run late if
        // the device is asleep.
        alarmMgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + NOTIFICATION_REFRESH_MS, pendingIntent);
    }

    private void clearScheduledNotificationUpdate() {
        LOGGER.info("clearScheduledNotificationUpdate");
        final PendingIntent pendingIntent = getPendingIntent();
        final AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);
    }

    private PendingIntent getPendingIntent() {
        final Intent intent = new Intent(this, TokenService.class);
        intent.setAction("UPDATE_NOTIFICATION");
        // Same action, component, request code 0 and flags 0 on every call, so scheduling and
        // cancelling always refer to one matching PendingIntent.
        return PendingIntent.getService(this, 0, intent, 0);
    }

    public static boolean isLoggedIn() {
        // Login state is just whether a non-empty refresh token is stored; clearing login data
        // therefore logs the user out.
        return !TextUtils.isEmpty(TokenStorage.getInstance().getRefreshToken());
    }

    /**
     * Ties a callback to its caller's process so the entry is removed when that process dies.
     */
    private final class IdentityCallbackHolder implements IBinder.DeathRecipient {
        public final IIdentityCallback callback;

        public IdentityCallbackHolder(final IIdentityCallback callback) throws RemoteException {
            this.callback = callback;
            callback.asBinder().linkToDeath(this, 0);
        }

        @Override
        public void binderDied() {
            // Called on a binder thread when the callback's process dies; the copy-on-write set
            // allows removal during iteration.
            mIdentityCallbacks.remove(this);
        }
    }

    /**
     * Message payload. Login and logoff messages use the one-argument constructor and leave scope
     * and credentials null, since only GET_TOKEN reads them.
     */
    private static final class DataHolder {
        final String clientPackage;
        final String scope;
        final String requestCredentials;

        public DataHolder(final String clientPackage) {
            this(clientPackage, null, null);
        }

        public DataHolder(final String clientPackage, final String scope, final String requestCredentials) {
            super();
            this.clientPackage = clientPackage;
            this.scope = scope;
            this.requestCredentials = requestCredentials;
        }
    }
}
