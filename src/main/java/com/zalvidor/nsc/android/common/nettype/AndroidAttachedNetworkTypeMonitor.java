/*
 * Tracks which kind of network, WiFi or a particular mobile radio technology, the device is
 * attached to and reports each change to one registered AttachedNetworkTypeListener.
 * MobileChangeListener and WiFiChangeReceiver turn platform callbacks into calls to
 * addEventToQueue. That method packs each event into a Message for a HandlerThread created in
 * start(). handleMessage then maps the raw type codes to an AttachedNetworkType, records the
 * network as connected or disconnected, and notifies the listener. start() must run before any
 * event is queued, because mEventHandler is only created there; stop() unregisters both sources
 * and ends the thread.
 */
package com.zalvidor.nsc.android.common.nettype;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalvidor.nsc.android.common.nettype.model.INetworkInfoModel;
import com.zalvidor.nsc.android.common.nettype.model.NetworkInfoModel;
import com.zalvidor.nsc.common.common.nettype.AttachedNetworkEventProccessor;
import com.zalvidor.nsc.common.common.nettype.AttachedNetworkType;
import com.zalvidor.nsc.common.common.nettype.AttachedNetworkTypeListener;
import com.zalvidor.nsc.common.common.nettype.AttachedNetworkTypeMonitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidAttachedNetworkTypeMonitor implements AttachedNetworkTypeMonitor, AttachedNetworkEventProccessor, Handler.Callback {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AndroidAttachedNetworkTypeMonitor.class);
	private static final int MSG_NEW_EVENT_RECEIVED = 1;
	private static final String FIELD_IS_CONNECTED = "FIELD_IS_CONNECTED";
	private static final String FIELD_CONNECTION_TYPE = "FIELD_CONNECTION_TYPE";
	private static final String FIELD_CONNECTION_DETAILED_TYPE = "FIELD_CONNECTION_DETAILED_TYPE";
	private static final String FIELD_NETWORK_ID = "FIELD_NETWORK_ID";

	/**
	 * Application context, so the receiver registered in start() is bound to the application
	 * rather than to whatever context the caller passed.
	 */
	private final Context mContext;
	private final TelephonyManager mTelephonyManager;
	private final ConnectivityManager mConnectivityManager;

    private PhoneStateListener mMobileChangeListener;
	private WiFiChangeReceiver mWifiChangeReceiver;
	
	private AttachedNetworkTypeListener mNetworkTypeListener;
	private Handler mEventHandler;

	/**
	 * Known networks split by connection state under the keys true and false; both sets are
	 * created in the constructor, so a lookup by either key never returns null. Whether two models
	 * match depends on INetworkInfoModel's equals and hashCode.
	 */
	private Map<Boolean, Set<INetworkInfoModel>> mNetworkStatusMap;
	/**
	 * Latest model for each network id; a later event with the same id replaces the earlier entry.
	 */
	private Map<String, INetworkInfoModel> mNetworkTypeMap;


	public AndroidAttachedNetworkTypeMonitor(Context context) {
		mContext = context.getApplicationContext();
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Create the listener on the Main looper thread
        Handler h = new Handler(Looper.getMainLooper());
        
        // On the main thread the listener is created at once. Elsewhere mMobileChangeListener is
        // assigned only once the main looper runs this post. start()
        // passes it to TelephonyManager.listen, so the assignment must have run before start().
        if (Looper.myLooper() == Looper.getMainLooper()) {
        	mMobileChangeListener = new MobileChangeListener(this);
        } else {
        h.post(new Runnable() {
			
			@Override
			public void run() {
				mMobileChangeListener = new MobileChangeListener(AndroidAttachedNetworkTypeMonitor.this);
			}
		});
        }
        
		mWifiChangeReceiver = new WiFiChangeReceiver(this);
		
		mNetworkStatusMap = new HashMap<Boolean, Set<INetworkInfoModel>>();
		mNetworkStatusMap.put(false, new HashSet<INetworkInfoModel>());
		mNetworkStatusMap.put(true, new HashSet<INetworkInfoModel>());
		
		mNetworkTypeMap = new HashMap<String, INetworkInfoModel>();
	}
	
	/**
     * Register a listener to get notified if Attached Network type is changed.
     * @param networkTypeListener is the network type listener
     */
	@Override
	public void registerConnectionTypeListener(AttachedNetworkTypeListener networkTypeListener) {
		// Only one listener is held, so registering again replaces the previous one; null turns
		// notifications off, since handleMessage checks for null before notifying.
		mNetworkTypeListener = networkTypeListener;
	}
	
	@Override
	public void start() {
		LOGGER.debug("Start Android Connection Monitor");
		
		// Create a thread to process the incoming new connection type changes
		HandlerThread looperThread = new HandlerThread("AttachedNetworkTypeMonitorThread");
		looperThread.start();
		// The handler is created before the telephony listener and the broadcast receiver are
		// registered, so any callback they deliver already finds mEventHandler set. Each call to
		// start() creates a new thread.
		mEventHandler = new Handler(looperThread.getLooper(), this);
		
    	// Only data connection state changes are requested, and they arrive in
    	// MobileChangeListener.onDataConnectionStateChanged.
    	mTelephonyManager.listen(mMobileChangeListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		mContext.registerReceiver(mWifiChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	public void stop() {
		LOGGER.debug("Stop Android Connection Monitor");
		
		// Both event sources are unregistered before the looper quits, so no new events are posted
		// to a thread that is shutting down; quit() discards any messages still pending.
		mContext.unregisterReceiver(mWifiChangeReceiver);
		mTelephonyManager.listen(mMobileChangeListener, PhoneStateListener.LISTEN_NONE);
		
		// Clean-up the thread that processes incoming new connection type changes
		if (mEventHandler.getLooper() != null) {
			mEventHandler.getLooper().quit();
		}
	}
	
	/**
     * Returns current roaming state 
     * @return true if attached network roaming
     */
	public boolean isRoaming() {
		return mTelephonyManager.isNetworkRoaming();
	}
	
	/**
     * Returns current network type
     * @return current AttachedNetworkType
     */
	public String getCurrentNetworkType() {
		String attachedNetwork;
		NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
		// If we are not connected then return No Network Attached
		if (activeNetInfo == null || !activeNetInfo.isConnectedOrConnecting()) {
			attachedNetwork = AttachedNetworkType.TYPE_NO_NETWORK_ATTACHED.toString();
		}
		else {
			// The active network checked above is used here, so it is not queried again.
			int connectionType = activeNetInfo.getType();
			// The telephony network type is read even when the active network is WiFi;
			// resolveAttachedNetworkType ignores it in that case, so active WiFi gives
			// TYPE_3GPP_WLAN whatever the radio reports.
			int connectionDetailedType = mTelephonyManager.getNetworkType();
			
			AttachedNetworkType connectionLinkType = resolveAttachedNetworkType(connectionType, connectionDetailedType);	
			attachedNetwork = connectionLinkType.stringValue();
		}
		
		return attachedNetwork;
	}
	
	/**
     * Returns current connection state 
     * @return true if network type is available
     */
	public boolean isConnected() {
		// A connecting network counts as connected here, the same test getCurrentNetworkType uses.
		NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
		
		return (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());
	}
	
	/**
	 * Maps a ConnectivityManager connection type and a TelephonyManager network type to an
	 * AttachedNetworkType. WiFi gives TYPE_3GPP_WLAN whatever the second argument is. Mobile is
	 * refined by the radio technology: for example, TYPE_MOBILE with NETWORK_TYPE_HSPAP gives
	 * TYPE_3GPP_HSPA. Any other connection type, and any mobile technology not listed, gives
	 * TYPE_NO_NETWORK_ATTACHED.
	 */
	private AttachedNetworkType resolveAttachedNetworkType (int connectionType, int connectionDetailedType) {
		AttachedNetworkType connectionLinkType;
		
		if (connectionType == ConnectivityManager.TYPE_WIFI) {
			connectionLinkType = AttachedNetworkType.TYPE_3GPP_WLAN;
		}
		else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
			switch (connectionDetailedType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					connectionLinkType = AttachedNetworkType.TYPE_3GPP_GPRS;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					connectionLinkType = AttachedNetworkType.TYPE_3GPP_GERAN;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					connectionLinkType = AttachedNetworkType.TYPE_3GPP_UTRAN;
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
		        case TelephonyManager.NETWORK_TYPE_HSPA:
		        case TelephonyManager.NETWORK_TYPE_HSUPA:
		        case TelephonyManager.NETWORK_TYPE_HSPAP:
		        	connectionLinkType = AttachedNetworkType.TYPE_3GPP_HSPA;
		        	break;
		        case TelephonyManager.NETWORK_TYPE_1xRTT:
		        	connectionLinkType = AttachedNetworkType.TYPE_3GPP_1xRTT;
		        	break;
		        case TelephonyManager.NETWORK_TYPE_EVDO_B:
		        case TelephonyManager.NETWORK_TYPE_CDMA:
		        	connectionLinkType = AttachedNetworkType.TYPE_3GPP2;
		            break;
		        case TelephonyManager.NETWORK_TYPE_EVDO_0:
		        	connectionLinkType = AttachedNetworkType.TYPE_3GPP2_EVDO;
		            break;
		        case TelephonyManager.NETWORK_TYPE_EVDO_A:
		        	connectionLinkType = AttachedNetworkType.TYPE_3GPP2_EVDO_A;
		            break;
		        case TelephonyManager.NETWORK_TYPE_LTE:
		        	connectionLinkType = AttachedNetworkType.TYPE_PS_LTE;
		        	break;
		        case TelephonyManager.NETWORK_TYPE_EHRPD:
		        	connectionLinkType = AttachedNetworkType.TYPE_3GPP_E_UTRAN;
		        	break;
		        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		        case TelephonyManager.NETWORK_TYPE_IDEN:
		        default:
		        	connectionLinkType = AttachedNetworkType.TYPE_NO_NETWORK_ATTACHED;
		        	break;
			}
		}
		else {
			connectionLinkType = AttachedNetworkType.TYPE_NO_NETWORK_ATTACHED;
		}
		
		return connectionLinkType;
	}

	/**
	 * Runs on the HandlerThread started in start(), one message at a time. It is synchronized on
	 * the same monitor as addEventToQueue, so the two never run at once.
	 */
	@Override
	public synchronized boolean handleMessage(Message msg) {
		if (msg.what == MSG_NEW_EVENT_RECEIVED) {
			
			// Missing bundle entries read back as false, 0 and null.
			boolean isConnected = msg.getData().getBoolean(FIELD_IS_CONNECTED, false);
			int connType = msg.getData().getInt(FIELD_CONNECTION_TYPE);
			int connDetailedType = msg.getData().getInt(FIELD_CONNECTION_DETAILED_TYPE);
			String networkId = msg.getData().getString(FIELD_NETWORK_ID);
			
			LOGGER.info(String.format("Handling New Connection Type Change Event: isConnected=%b, connection type=%d, connection detailed type=%d, networkId=%s",
					isConnected, connType, connDetailedType, networkId));
			
			// This is the value the listener receives unless another connected network is found; a
			// disconnect always yields TYPE_NO_NETWORK_ATTACHED here.
			AttachedNetworkType connectionLinkType;
			if (isConnected) {
				connectionLinkType = resolveAttachedNetworkType (connType, connDetailedType);
				LOGGER.debug("Active Connection Type, " + connectionLinkType);
			}
			else {
				connectionLinkType = AttachedNetworkType.TYPE_NO_NETWORK_ATTACHED;
				LOGGER.debug("No Active Connection Found");
			}
			
			// Store the new Network Info
			NetworkInfoModel.Builder networkModelBuilder = new NetworkInfoModel.Builder();
			networkModelBuilder.setIsConnected(isConnected)
							   .setConnectionType(connType)
							   .setConnectionDetailType(connDetailedType)
							   .setAttachedNetworkType(resolveAttachedNetworkType (connType, connDetailedType))
							   .setNetworkId(networkId);
			
			INetworkInfoModel tempNetworkModel = networkModelBuilder.buildNetworkInfoModel();
			// The model is moved into the set for its new state before the listener is notified,
			// so the search below no longer finds a matching model among the connected networks.
			updateNetworkInfoModels(tempNetworkModel);
			
			LOGGER.debug("Network Info - " + tempNetworkModel);
			
			// Notify the listener 
			if (mNetworkTypeListener != null) {
				LOGGER.debug("Notifying Network Listeners...");
				
				// On disconnect, report another still connected network if one is known
				if (!tempNetworkModel.isConnected()) {
					
					// For example, WiFi drops while a connected mobile model is still in the set,
					// so the listener receives that mobile network's type instead of
					// TYPE_NO_NETWORK_ATTACHED. When several networks are connected, which one is
					// picked depends on HashSet iteration order.
					INetworkInfoModel connectedNetwork = getNextAvailableConnectedNetwork();
					if (connectedNetwork != null) {
						LOGGER.debug("Connected Network Found - Network Info - " + connectedNetwork);
						mNetworkTypeListener.attachedNetworkTypeChanged(connectedNetwork.getAttachedNetworkType());
					}
					else {
						mNetworkTypeListener.attachedNetworkTypeChanged(connectionLinkType);
					}
				}
				else {
					mNetworkTypeListener.attachedNetworkTypeChanged(connectionLinkType);
				}
			}
		}
		else {
			LOGGER.debug("Uknown message type");
		}
		
		// Returning true tells Handler the message was handled, including unknown types, so no
		// further handling takes place.
		return true;
	}
	
	/**
	 * Moves the model between the connected and disconnected sets to match its state, then records
	 * it by network id; null is ignored.
	 */
	private void updateNetworkInfoModels(INetworkInfoModel networkInfoModel) {
		if (networkInfoModel != null ) {
			Set<INetworkInfoModel> connectedNetworks = mNetworkStatusMap.get(true);
			Set<INetworkInfoModel> disconnectedNetworks = mNetworkStatusMap.get(false);
			
			if (networkInfoModel.isConnected()) {
				if (disconnectedNetworks.contains(networkInfoModel)) {
					disconnectedNetworks.remove(networkInfoModel);
					
				}
				connectedNetworks.add(networkInfoModel);
			} else if (!networkInfoModel.isConnected()) {
				if (connectedNetworks.contains(networkInfoModel)) {
					connectedNetworks.remove(networkInfoModel);
				}
				disconnectedNetworks.add(networkInfoModel);
			} 
			
			mNetworkTypeMap.put(networkInfoModel.getNetworkId(), networkInfoModel);
		}
	}
	
	/**
	 * Returns an arbitrary member of the connected set, or null when that set is empty.
	 */
	private INetworkInfoModel getNextAvailableConnectedNetwork() {
		INetworkInfoModel connectedNetwork = null;
		if (mNetworkStatusMap.containsKey(true)) {
			Set<INetworkInfoModel> connectedNetworks = mNetworkStatusMap.get(true);
			LOGGER.debug("Connected Network Size - " + connectedNetworks.size());

			if (connectedNetworks != null) {
				Iterator<INetworkInfoModel> iter = connectedNetworks.iterator();
				
				if (iter.hasNext()) {
					connectedNetwork = iter.next();
				}
			}
		}

		return connectedNetwork;
	}

	/**
	 * Called from the MobileChangeListener and WiFiChangeReceiver callbacks. The values travel in
	 * the message's Bundle under the FIELD_ keys that handleMessage reads back. start() must have
	 * run first, since mEventHandler is assigned there.
	 */
	@Override
	public synchronized void addEventToQueue(boolean isConnected, int connType, int connDetailedType, String networkId) {
		LOGGER.debug(String.format("Add ConnInfo Event to queue: isConnected=%b, connection type=%d, connection detailed type=%d", isConnected, connType, connDetailedType));
		Message msg = mEventHandler.obtainMessage(MSG_NEW_EVENT_RECEIVED);
		msg.getData().putBoolean(FIELD_IS_CONNECTED, isConnected);
		msg.getData().putInt(FIELD_CONNECTION_TYPE, connType);
		msg.getData().putInt(FIELD_CONNECTION_DETAILED_TYPE, connDetailedType);
		msg.getData().putString(FIELD_NETWORK_ID, networkId);

		// sendMessage returns false once the looper has quit, for example for an event that
		// arrives after stop(); such an event is only logged.
		if (!mEventHandler.sendMessage(msg)) {
			LOGGER.error(String.format("Failed sending internal message MSG_NEW_EVENT_RECEIVED type."));
		}
	}
}
