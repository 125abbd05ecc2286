/*
 * Shows a map page inside a WebView, follows the device position through LocationManager, lets the
 * user pick a point on the map, and turns the current location into an attachment with a WebView
 * thumbnail. Control runs both ways: Java calls page functions through callJSMethod, and the page
 * calls back through the JavascriptCallback bridge, whose methods repost their work to the main
 * thread. A three-value state decides whether map clicks are honoured and whether mLastLocation or
 * selectedLocation counts as the current location. onMapDisplayedOnScreen and onResume start map
 * loading, location updates and network listening, and onPause stops them. Network changes hide
 * the map, show it again, or load it if it was never loaded.
 */
package com.zalvidor.messaging.ui.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.NetworkUtil;
import com.zalvidor.messaging.msgcommon.attachments.LocationData;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.LocationThumbnailFromWebView;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.ThumbnailCreator;
import com.zalvidor.messaging.msgcommon.receivers.NetworkConnectionChangeReceiver;
import com.zalvidor.messaging.service.attachments.AttachmentSelectorListener;
import com.zalvidor.messaging.ui.input.item.LocationItem;

import java.util.LinkedList;
import java.util.List;

import roboguice.fragment.provided.RoboFragment;

/**
 * Location picker fragment
 */
public class WebMapFragment extends RoboFragment
        implements NetworkConnectionChangeReceiver.OnNetworkConnectionChangeListener {

    /**
     * Receivers of selection events. Each notify method walks all registered listeners in
     * registration order.
     */
    public static interface OnLocationSelectedListener {
        /**
         * Location is selected.
         * @param location
         */
        void locationSelected(LocationData location);
        /**
         * Forward geolocation information.
         * @param location
         */
        void addressUpdated(LocationData location);
        /**
         * Let know that the select location button is clicked
         */
        void selectLocationClicked();
    }

    /**
     * Zoom arguments are kept as strings because callJSMethod joins string arguments into the
     * script text, so String.valueOf(-1) is sent as -1.
     */
    private static final String KEEP_ZOOM_ON_INCOMING_LOC_UPDATE = String.valueOf(-1);
    private static final String MAKE_ZOOM_ON_INCOMING_LOC_UPDATE = String.valueOf(14);
    /**
     * Delay in milliseconds between the page reporting a location and capturing the WebView as the
     * attachment thumbnail.
     */
    private static final int SHOW_THUMBNAIL_DELAY = 500;
    /**
     * Name under which the JavascriptCallback instance is exposed to the page's scripts.
     */
    private static final String JAVASCRIPT_CALLBACK_NAME = "jscallback";

    private static final String TAG = WebMapFragment.class.getSimpleName();

    /**
     * TRACK_LOCATION follows the device position. SELECT_LOCATION waits for a map click.
     * LOCATION_SELECTED makes getLocation and setAddress use selectedLocation instead of
     * mLastLocation.
     */
    private enum State {
        TRACK_LOCATION,
        SELECT_LOCATION,
        LOCATION_SELECTED
    }

    private List<OnLocationSelectedListener> mOnLocationSelectedListeners = new LinkedList<WebMapFragment.OnLocationSelectedListener>();

    private LocationManager mLocationManager;

    private ViewGroup mMapMenu;

    private ImageButton mSearchButton;
    private ImageButton mSelectLocationButton;
    private ImageButton mMyLocationButton;
    private WebView mWebView;
    private TextView mInfoTextView;
    /**
     * Bound to the main looper, so bridge callbacks and the delayed thumbnail capture run on the
     * UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Device position from the location listener, or its address-enriched copy from setAddress
     * while no custom point is selected.
     */
    private LocationData mLastLocation;
    private LocationData selectedLocation;
    /**
     * One-shot flag. It is armed by the two buttons and consumed by createLocationAttachment, so
     * only the first page report after a button press produces an attachment.
     */
    private boolean mCreateAttachment = false;
    /**
     * Starts at zoom 14 and is reset to 14 on every page finish. It switches to the keep value
     * after the first showMyLocation call that has a location.
     */
    private String mZoomLevelForMyLocationUpdate = MAKE_ZOOM_ON_INCOMING_LOC_UPDATE;

    private AttachmentSelectorListener mAttachmentsListener;
    private State mCurrentState = State.TRACK_LOCATION;

    /**
     * Check if the state is currently state select location.
     * @return true if state is select location
     */
    public boolean isStateInSelectLocation() {
        return State.SELECT_LOCATION.equals(mCurrentState);
    }

    /**
     * Register listener
     * @param onLocationSelectedListener
     */
    public void registerOnLocationSelectedListener(OnLocationSelectedListener onLocationSelectedListener) {
        // Duplicates are not checked, so a listener registered twice receives every event twice.
        mOnLocationSelectedListeners.add(onLocationSelectedListener);
    }

    /**
     * Unregister listener
     * @param onLocationSelectedListener
     */
    public void unregisterOnLocationSelectedListener(OnLocationSelectedListener onLocationSelectedListener) {
        mOnLocationSelectedListeners.remove(onLocationSelectedListener);
    }

    /**
     * Set attachments container
     * @param container
     */
    public void setAttachmentsListener(AttachmentSelectorListener container) {
        // Must be set before an attachment is produced, because the delayed runnable in
        // createLocationAttachment calls it without a null check.
        mAttachmentsListener = container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_map, container, false);

        initViews(rootView);
        setButtonsListeners();

        // When offline, only the info text is shown. The WebView settings and the JavaScript
        // bridge are installed later, by onNetworkConnected.
        if (!NetworkUtil.hasNetworkConnection(getActivity())) {
            showNoNetworkInfo();
        } else {
            setMapSettings();
        }
        return rootView;
    }

    /**
     * initLocationManager must run before load, because buildUriContainingLocation reads the last
     * GPS fix from mLocationManager.
     */
    private void startMapLoading() {
        if (!NetworkUtil.hasNetworkConnection(getActivity())) {
            showNoNetworkInfo();
        } else {
            initLocationManager();
            load();
        }
    }

    private void initViews(View rootView) {
        mWebView = (WebView) rootView.findViewById(R.id.webview);
        mInfoTextView = (TextView) rootView.findViewById(R.id.map_info);
        mSearchButton = (ImageButton) rootView.findViewById(R.id.map_search);
        mSelectLocationButton = (ImageButton) rootView.findViewById(R.id.map_select_location);
        mMyLocationButton = (ImageButton) rootView.findViewById(R.id.map_my_location);
        mMapMenu = (ViewGroup) rootView.findViewById(R.id.map_menu);
    }

    /**
     * Only the GPS provider is checked, although updates are also requested from the network
     * provider.
     */
    private boolean isLocationServiceEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The positive button opens the system location settings. The negative button only cancels the
     * dialog.
     */
    private void showDialogNoGps() {
        final Activity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.no_location_title).setMessage(getString(R.string.no_location_message))
        .setPositiveButton(R.string.no_location_positive_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton(R.string.no_location_negative_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void setButtonsListeners() {
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search is not implemented
            }
        });

        mSelectLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arms the attachment and enters SELECT_LOCATION. The next map click is then
                // handled by onMapClick, which leaves this state again.
                mCreateAttachment = true;
                mCurrentState = State.SELECT_LOCATION;
                mSelectLocationButton.setImageResource(R.drawable.ic_location_pin_blue);
                showLastKnownLocation();
                notifySelectLocationClicked();
            }
        });

        mMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state becomes TRACK_LOCATION even when GPS is off and only the dialog is
                // shown.
                mCurrentState = State.TRACK_LOCATION;
                if (isLocationServiceEnabled()) {
                    // The button stays disabled until the delayed runnable in
                    // createLocationAttachment re-enables it.
                    mMyLocationButton.setEnabled(false);
                    mCreateAttachment = true;
                    mSelectLocationButton.setImageResource(R.drawable.ic_location_pin);
                    // Clears selectedLocation and notifies listeners with null before the device
                    // position is redrawn.
                    setCustomLocation(null);
                    showMyLocation(true);

                } else {
                    showDialogNoGps();
                }

            }
        });
    }

    private void notifySelectLocationClicked() {
        for (OnLocationSelectedListener lis: mOnLocationSelectedListeners) {
            lis.selectLocationClicked();
        }
    }

    private void notifyLocationSelected(LocationData data) {
        for (OnLocationSelectedListener lis: mOnLocationSelectedListeners) {
            lis.locationSelected(data);
        }
    }

    private void notifyAddressUpdated(LocationData data) {
        for (OnLocationSelectedListener lis: mOnLocationSelectedListeners) {
            lis.addressUpdated(data);
        }
    }

    /**
     * Stores the point without moving the map marker. The address is forwarded only in
     * LOCATION_SELECTED, and not for the origin: (0, 0) is skipped, while (0, 5) is forwarded.
     */
    public void initCustomLocation(LocationData data) {
        this.selectedLocation = data;

        if (mCurrentState == State.LOCATION_SELECTED && (data != null
                && (data.getLatitude() != 0 || data.getLongitude() != 0))) {
            notifyAddressUpdated(data);
        }

        if (mCurrentState == State.SELECT_LOCATION) {
            notifySelectLocationClicked();
        }
    }

    /**
     * Location updates are requested both from initLocationManager and from resumeMap. The dialog
     * check comes last, so it sees the manager that startMapLoading created.
     */
    public void onMapDisplayedOnScreen() {
        startMapLoading();
        resumeMap();

        showInformationDialogIfRequired();
    }

    private void showInformationDialogIfRequired() {
        // Short-circuit evaluation matters here: when offline, isLocationServiceEnabled is never
        // reached, and mLocationManager may still be null in that case.
        if (NetworkUtil.hasNetworkConnection(getActivity()) && !isLocationServiceEnabled()) {
            showDialogNoGps();
        }
    }

    /**
     * Listeners are notified even for null, but the marker moves only for non-null data.
     * selectLocation rebuilds selectedLocation from the coordinates alone, so any address on data
     * is dropped.
     */
    public void setCustomLocation(LocationData data) {
        this.selectedLocation = data;
        notifyLocationSelected(data);

        if (data != null){
            selectLocation(data.getLatitude(), data.getLongitude());
        }
    }

    private void resumeMap() {
        turnOnLocationUpdates();
        NetworkUtil.registerToNetworkConnectionChanges(this, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the host calls onMapDisplayedOnScreen, the fragment is not visible, and that
        // method calls resumeMap itself.
        if (isVisible()) {
            resumeMap();
        }
    }

    public void pauseMap() {
        turnOffLocationUpdates();
        NetworkUtil.unregisterFromNetworkConnectionChanges(this, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseMap();
    }

    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        // Each fix replaces mLastLocation with coordinates only, so the address is lost until the
        // next setAddress. The map is then redrawn with a centring request.
        @Override
        public void onLocationChanged(Location location) {
            LocationData.Builder builder = new LocationData.Builder();
            builder.setLatitude(location.getLatitude()).setLongitude(location.getLongitude());
            mLastLocation = builder.build();
            showMyLocation(true);
        }
    };

    private void turnOnLocationUpdates() {
        // Updates are requested only once the manager exists and the device is online. A minimum
        // time and distance of 0 deliver every fix.
        if (mLocationManager != null && NetworkUtil.hasNetworkConnection(getActivity())) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        }
    }

    private void turnOffLocationUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    private void initLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        turnOnLocationUpdates();
    }

    /**
     * The flag is cleared at once, although the capture runs later, so further page reports within
     * the delay schedule nothing. getLocation is read when the runnable runs, so a state change
     * within those 500 ms picks the other location.
     */
    private void createLocationAttachment() {
        if (mCreateAttachment) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap thumbnail = getThumbnail();
                    if (thumbnail != null && getLocation() != null) {
                        LocationItem locationItem = new LocationItem(thumbnail, getLocation());
                        mAttachmentsListener.onLocationAttachmentChanged(locationItem);
                    }
                    // Re-enabled whether or not an attachment was created.
                    mMyLocationButton.setEnabled(true);
                }
            }, SHOW_THUMBNAIL_DELAY);
        }
        mCreateAttachment = false;
    }

    private Bitmap getThumbnail() {
        ThumbnailCreator<WebView> thumbnailCreator = new LocationThumbnailFromWebView(mWebView);
        return thumbnailCreator.createBitmapThumbnail();
    }

    private LocationData getLocation() {
        // LOCATION_SELECTED picks the user's point. Both other states pick the device position.
        return isCustomLocationSelected() ? selectedLocation : mLastLocation;
    }

    //////////////////////////////////////////////////
    // *** Map interaction, JavaScript, CALLBACKS ***
    //////////////////////////////////////////////////

    private void runOnUIThread(Runnable runnable) {
        // Posts even when already on the main thread, so the runnable runs after the current work
        // finishes.
        mHandler.post(runnable);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setMapSettings() {
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);

        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setNetworkAvailable(true);
        // Remote debugging of page content is on only for debuggable builds.
        WebView.setWebContentsDebuggingEnabled(
                (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge under JAVASCRIPT_CALLBACK_NAME once a page is loaded after
        // this call.
        mWebView.addJavascriptInterface(new JavascriptCallback(), JAVASCRIPT_CALLBACK_NAME);
        mWebView.setWebViewClient(new WebViewClientCallback());
        mWebView.setWebChromeClient(new WebChromeClientCallback());

        mWebView.getSettings().setBuiltInZoomControls(true);
    }

    /**
     * Page scripts invoke these methods off the main thread, so each one reposts its UI work
     * through runOnUIThread.
     */
    public class JavascriptCallback {
        /**
         * Callback when location is set by click on map.
         * @param latitude
         * @param longitude
         */
        @JavascriptInterface
        public void onMapClick(final double latitude, final double longitude) {
            Log.d(TAG, "mapClick " + latitude + " " + longitude);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Clicks count only while selecting. Moving to LOCATION_SELECTED afterwards
                    // means a single click is accepted for each press of the select button.
                    if (State.SELECT_LOCATION.equals(mCurrentState)) {
                        mSelectLocationButton.setImageResource(R.drawable.ic_location_pin);
                        selectLocation(latitude, longitude);
                        mCurrentState = State.LOCATION_SELECTED;
                    }
                }
            });
        }

        /**
         * Set location.
         * @param latitude
         * @param longitude
         */
        @JavascriptInterface
        public void setCoord(final double latitude, final double longitude) {
        	// The builder is filled here but built on the main thread. Listeners get the
        	// coordinates, and an attachment is created if one is armed.
        	Log.d(TAG, "setCoord " + latitude + " " + longitude);
            final LocationData.Builder builder = new LocationData.Builder();
            builder.setLatitude(latitude).setLongitude(longitude);

            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    notifyLocationSelected(builder.build());
                    createLocationAttachment();
                }
            });
        }

        /**
         * Callback when my location is set.
         */
        @JavascriptInterface
        public void myLocationSet() {
            Log.d(TAG, "myLocationSet");
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Ignored while a custom point is current, so the device position never
                    // replaces the user's choice in an attachment.
                    if (!isCustomLocationSelected()) {
                        createLocationAttachment();
                    }
                }
            });
        }

        /**
         * Callback to set the address of the current or custom location.
         * @param latitude
         * @param longitude
         * @param address
         */
        @JavascriptInterface
        public void setAddress(final double latitude, final double longitude,
        		final String address, final String neighborhood, final String city, final String region, final String subregion) {
            Log.d(TAG, String.format(
            		"setAddress address: %s ; neighborhood: %s ; city: %s ; region: %s ; subregion: %s", 
            		address, neighborhood, city, region, subregion));
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    LocationData.Builder builder = new LocationData.Builder();
                    // Only the address and city are kept, joined by a comma. For example, "Main St
                    // 1" and "Springfield" give "Main St 1, Springfield". Java string
                    // concatenation turns a null part into "null". Neighbourhood, region and
                    // subregion are only logged.
                    builder.setLongitude(longitude).setLatitude(latitude).setAddress(address + ", " + city);
                    LocationData locationData = builder.build();
                    // Stored in whichever field getLocation currently reads.
                    if (isCustomLocationSelected()) {
                        selectedLocation = locationData;
                    } else {
                        mLastLocation = locationData;
                    }
                    notifyAddressUpdated(locationData);
                }
            });
        }
    }

    private class WebViewClientCallback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Block any navigation away from the map page
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "Page started");
            showLoadingInfo();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "Page finished");
            // The zoom is reset so the first redraw after each load zooms in. showSelectedLocation
            // replays the custom point, because a freshly loaded page has no marker.
            if (NetworkUtil.hasNetworkConnection(getActivity())) {
                mInfoTextView.setVisibility(View.GONE);
                mMapMenu.setVisibility(View.VISIBLE);

                mZoomLevelForMyLocationUpdate = MAKE_ZOOM_ON_INCOMING_LOC_UPDATE;
                showMyLocation(true);
                showSelectedLocation();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, errorCode + " onReceivedError " + description);
        }
    }

    private class WebChromeClientCallback extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants geolocation to the requesting origin without asking, and without keeping the
            // decision.
            callback.invoke(origin, true, false);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Only shows the loading text. It is hidden again in onPageFinished or
            // onNetworkConnected.
            if (progress < 100) {
                showLoadingInfo();
            }
        }
    }

    /**
     * Visualise selected location
     */
    private void showSelectedLocation() {
        // Goes through setCustomLocation, so listeners are notified again with the same point.
        if (isCustomLocationSelected()) {
            setCustomLocation(selectedLocation);
        }
    }

    private void showLoadingInfo() {
        mInfoTextView.setText(R.string.loading_map_info);
        mInfoTextView.setVisibility(View.VISIBLE);
    }

    private void showNoNetworkInfo() {
        mInfoTextView.setText(R.string.no_internet_connection);
        mInfoTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Show last known location on the map.
     */
    private void showLastKnownLocation() {
        if (mLastLocation != null) {
            callJSMethod("showLastLocation",
                    Double.toString(mLastLocation.getLatitude()),
                    Double.toString(mLastLocation.getLongitude()));
        }
    }

    private void selectLocation(double latitude, double longitude) {
        LocationData.Builder builder = new LocationData.Builder();
        builder.setLatitude(latitude).setLongitude(longitude);
        selectedLocation = builder.build();

        // When the fragment is not resumed, only selectedLocation is updated. onPageFinished later
        // replays it on the map.
        if (this.isResumed()) {
            callJSMethod("selectLocation", Double.toString(latitude), Double.toString(longitude));
        }
    }

    private void showMyLocation(boolean centerLocationRequest) {
        // The arguments are latitude, longitude, "true" when not tracking, zoom, and the centring
        // flag. For example, the first call after a load while tracking sends (lat, lng, false,
        // 14, true), and later calls send -1 as the zoom.
        if (mLastLocation != null) {
            callJSMethod("showMyLocation",
                    Double.toString(mLastLocation.getLatitude()),
                    Double.toString(mLastLocation.getLongitude()),
                    Boolean.toString(!isLocationTracking()),
                    mZoomLevelForMyLocationUpdate,
                    Boolean.toString(centerLocationRequest));
            mZoomLevelForMyLocationUpdate = KEEP_ZOOM_ON_INCOMING_LOC_UPDATE;
        }
    }

    private boolean isLocationTracking() {
        return State.TRACK_LOCATION.equals(mCurrentState);
    }

    private boolean isCustomLocationSelected() {
        return State.LOCATION_SELECTED.equals(mCurrentState);
    }

    /**
     * Arguments are inserted unquoted. For example, ("selectLocation", "1.5", "2.0") gives
     * selectLocation(1.5, 2.0), and no arguments give name(). Only numeric or boolean text is
     * passed here. evaluateJavascript must be called on the UI thread.
     */
    private void callJSMethod(String methodName, String ... args) {
        String jsMethodCall = methodName + "(";
        if (args != null) {
            for (int i = 0; i < args.length - 1; i++) {
                jsMethodCall += args[i] + ", ";
            }
            if (args.length > 0) {
                jsMethodCall += args[args.length - 1];
            }
        }
        jsMethodCall += ")";

        Log.i(TAG, "call JS method: " + jsMethodCall);
        mWebView.evaluateJavascript(jsMethodCall, null);
    }


    //////////////////////////////////////////////////
    // *** loading page ***
    //////////////////////////////////////////////////

    private void load() {
        // Skipped once the WebView has an original URL, so showing the fragment again does not
        // reload the page.
        if (!isMapLoaded()) {
            mWebView.loadUrl(buildUriContainingLocation());
        }
    }

    private boolean isMapLoaded() {
        String url = mWebView.getOriginalUrl();
        return url != null && !url.isEmpty();
    }

    private String buildUriContainingLocation() {
        String url;
        // The map is centred on the last GPS fix. For example, a fix at 52.2, 21.0 gives a URL
        // ending in lat=52.2&lng=21.0. Without a fix, the default centre from WebMapUriBuilder is
        // used.
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            url = WebMapUriBuilder.getMapUriWithDefaultMapCenter();
        } else {
            url = WebMapUriBuilder.getMapUriWithSettingMapCenter(location.getLatitude(), location.getLongitude());
        }
        return url;
    }

    //////////////////////////////////////////////////
    // *** Connection changes ***
    //////////////////////////////////////////////////

    @Override
    public void onNetworkConnected() {
        showMap();
        // An already loaded page only needs the text hidden and updates restarted. Otherwise the
        // bridge is installed and loading starts, and startMapLoading checks connectivity once
        // more.
        if (isMapLoaded()){
            mInfoTextView.setVisibility(View.GONE);
            turnOnLocationUpdates();
        } else {
            showLoadingInfo();
            setMapSettings();
            startMapLoading();
        }
    }

    @Override
    public void onNetworkLost() {
        // Location updates stop, but the network listener stays registered, so onNetworkConnected
        // still arrives when the connection returns.
        hideMap();
        showNoNetworkInfo();
        turnOffLocationUpdates();
    }

    private void showMap() {
        mWebView.setVisibility(View.VISIBLE);
        mMapMenu.setVisibility(View.VISIBLE);
    }

    private void hideMap() {
        mWebView.setVisibility(View.GONE);
        mMapMenu.setVisibility(View.GONE);
    }
}
