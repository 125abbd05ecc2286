package com.zalvidor.nsc.android.common.connmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalvidor.nsc.common.common.connmgr.ConnectionManagerListener;
import com.zalvidor.nsc.common.common.connmgr.ConnectionMonitor;
import com.zalvidor.nsc.common.common.connmgr.ConnectionStatus;
import com.zalvidor.nsc.common.common.connmgr.ConnectivityInfo;
import com.zalvidor.nsc.common.common.connmgr.ConnectivityManagerWrapper;
import com.zalvidor.nsc.common.common.network.ApnResolver;
import com.zalvidor.nsc.common.common.network.IpAddressResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * AndroidConnectionMonitor class monitors Connection state, check connection events and notify appropriate listener.
 * Connection events is taken in two sources - "CONNECTIVITY_CHANGE" broadcast intent
 * and PhoneStateListener, using DATA_CONNECTION_STATE flag.
 * 
 */

public class AndroidConnectionMonitor extends ConnectionMonitor implements Handler.Callback {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AndroidConnectionMonitor.class);

	// Event handler message types.
	public static final int MSG_NEW_EVENT_RECEIVED = 1;
	
	// Event handling Constants.
	public static final String FIELD_CONNECTION_TYPE = "connect_type";
	public static final String FIELD_CONNECTION_SUBTYPE = "connect_subtype";
	public static final String FIELD_CONN_STATE = "connect_state";
	
	private ConnectivityManagerWrapper mConvMngr;
	private TelephonyManager mPhone;
	
	private PhoneStateListener mMobileStateListener;
	private NetworkChangeReceiver mWifiStateReceiver;
	
	// Event handling Handler object.
	private Handler mEventHandler;
	
	// Context object
	private Context context;
	
	/**
	 * Listeners are created here but nothing is registered until start(); off the main thread the
	 * posted Runnable sets mMobileStateListener later, on the main thread.
	 */
	public AndroidConnectionMonitor(ConnectivityManagerWrapper connMngr, TelephonyManager phone, IpAddressResolver ipResolver, ApnResolver apnResolver, ConnectionManagerListener connMngrStatusListener, Context ctx) {
		super(connMngr, ipResolver, apnResolver, connMngrStatusListener);
		mConvMngr = connMngr;
		mPhone = phone;
		context = ctx;
        
		// Creating PhoneStateListener in main thread to adopt multithreading.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // On the main thread the listener is created at once. Elsewhere mMobileStateListener
        // stays null until this Runnable has run on the main thread, so start() must not be
        // called before then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            createPhoneStateListener();
        } else {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                createPhoneStateListener();
            }
        });
        }
        
		// Initializing BroadcastReceiver for receiving "CONNECTIVITY_CHANGE" intents.
		mWifiStateReceiver = new NetworkChangeReceiver();
	}
	
	/* (non-Javadoc)
	 * @see com.zalvidor.nsc.common.common.connmgr.ConnectionMonitor#start()
	 */
	@Override
	public void start() {
		LOGGER.debug("Start Android Connection Monitor");
		
		/*
		 * Creating Looper thread that will receive messages about new
		 * connection events, and passes for handling in defined callback.
		 */
		HandlerThread looperThread = new HandlerThread("ConnMngrMonitorThread");
		// The thread must be started before getLooper() is called, and mEventHandler must exist
		// before registering, because both listeners queue events through it.
		looperThread.start();
		mEventHandler = new Handler(looperThread.getLooper(), AndroidConnectionMonitor.this);
		
        // Register for listening to mobile data connection state changes.
		mPhone.listen(mMobileStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

		// Register for specified intents.
		context.registerReceiver(mWifiStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	/* (non-Javadoc)
	 * @see com.zalvidor.nsc.common.common.connmgr.ConnectionMonitor#stop()
	 */
	@Override
	public void stop() {
		LOGGER.debug("Stop Android Connection Monitor");

		// Unregister from any intent listening.
		context.unregisterReceiver(mWifiStateReceiver);
		
		// LISTEN_NONE ends phone state callbacks for this listener.
		mPhone.listen(mMobileStateListener, PhoneStateListener.LISTEN_NONE);
		
		// Stop Event Handler thread.
		if (mEventHandler.getLooper() != null) {
			// Quitting the looper drops events still queued and ends the thread; a later start()
			// creates a new thread and handler.
			mEventHandler.getLooper().quit();
		}
	}
	
	/**
	 * Creates Phone State listener object.
	 * 
	 */
	private void createPhoneStateListener() {
		LOGGER.debug("Creating Phone StateListener.");
        if (mMobileStateListener == null) {
        	mMobileStateListener = new MobileStateListener();
        }
	}
	
	/**
	 * Implementing phone state listening logic.
	 * 
	 */
	private class MobileStateListener extends PhoneStateListener {
		/**
		 * Reports mobile data state as connected or disconnected events of TYPE_MOBILE, with the
		 * network type as subtype.
		 */
		public void onDataConnectionStateChanged(int state, int networkType) {
			LOGGER.debug(String.format("* Received PHONE State Event state=%d type=%d" ,state, networkType));
			// Events without a known network type are dropped before the state is examined.
			if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				LOGGER.debug(String.format("Ignoring phone event, unknow network type: %d", networkType));
				return;
			}
			switch (state) {
			// CONNECTING is queued as connected, so listeners may see a connection before data
			// actually flows.
			case TelephonyManager.DATA_CONNECTED :
			case TelephonyManager.DATA_CONNECTING :
				addNewEventToQueue(new ConnectivityInfo(true, ConnectivityManager.TYPE_MOBILE, networkType));
				break;
			// SUSPENDED is queued as disconnected, the same as a real disconnect.
			case TelephonyManager.DATA_DISCONNECTED: 
			case TelephonyManager.DATA_SUSPENDED: 
				addNewEventToQueue(new ConnectivityInfo(false, ConnectivityManager.TYPE_MOBILE, networkType));
				break;
			default:
				LOGGER.debug(String.format("Ignoring phone event, unknow phone state: %d", state));
				break;
			}
		}
	}
	
	/**
	 * BroadcastReceiver inner class to receive CONNECTIVITY_CHANGE events.
	 * 
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LOGGER.debug("* Received NETWORK Event");
			// Only Wifi or "no active network" yields an event; a mobile active network gives null
			// and is left to the phone listener.
			ConnectivityInfo connectivityInfo = mConvMngr.retreiveWiFiConnectivityInfo();
			if (null != connectivityInfo) {
				addNewEventToQueue(connectivityInfo);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zalvidor.nsc.common.common.connmgr.ConnectionMonitor#getRatValue(int, int)
	 */
	@Override
	public short getRatValue(int type, int subtype) {
		// Wifi gives 8, GPRS/EDGE 16, the CDMA/EVDO/1xRTT group 2, LTE 1, EHRPD 4; any other type
		// or subtype gives 0. Each nonzero value is a single distinct bit.
		short rat = ConnectionStatus.RAT_NO_NETWORK;
		if (type == ConnectivityManager.TYPE_WIFI) {
			rat = ConnectionStatus.RAT_WIFI_WAN;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			switch (subtype) {

			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				rat = ConnectionStatus.RAT_GSM_WAN;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				rat = ConnectionStatus.RAT_CDMA_WAN;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				rat = 1;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				rat = 4;
				break;
			default:
				rat = ConnectionStatus.RAT_NO_NETWORK;
			}
		}
		
		return rat;
	}
	
	/* (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Process new message received by handler and pass event processing further.
		if (msg.what  == MSG_NEW_EVENT_RECEIVED) {
			// Keys must match those written in addEventToQueue; a missing state reads as false.
			ConnectivityInfo connInfo = new ConnectivityInfo(msg.getData().getBoolean(FIELD_CONN_STATE, false), msg.getData().getInt(FIELD_CONNECTION_TYPE), msg.getData().getInt(FIELD_CONNECTION_SUBTYPE));
			onNewConnectionEvent(connInfo);
		} else {
			LOGGER.debug("Uknown message type.");
		}
			
		// Every message counts as handled, including unknown types.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.zalvidor.nsc.common.common.connmgr.ConnectionMonitor#addEventToQueue(com.zalvidor.nsc.common.common.connmgr.ConnectivityInfo)
	 */
	@Override
	public void addEventToQueue(ConnectivityInfo info) {
		LOGGER.debug("Add ConnInfo Event to queue, " + info);
    	
    	// Creating message and logging event into queue.
		Message msg = mEventHandler.obtainMessage(MSG_NEW_EVENT_RECEIVED);
		msg.getData().putBoolean(FIELD_CONN_STATE, info.isConnected());
		msg.getData().putInt(FIELD_CONNECTION_TYPE, info.getType());
		msg.getData().putInt(FIELD_CONNECTION_SUBTYPE, info.getDetailedType());
		
    	// sendMessage fails once the looper has quit, so events arriving after stop() are only
    	// logged.
    	if (!mEventHandler.sendMessage(msg)) {
    		LOGGER.error(String.format("Failed sending internal message CONNECTIVITY_EVENT_OPC type"));
    	}
	}
}
