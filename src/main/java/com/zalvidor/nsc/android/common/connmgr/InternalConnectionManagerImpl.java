/*
 * Bridges Android connectivity events to this ConnectionManager: the constructor builds an
 * AndroidConnectionMonitor from the system connectivity and telephony services and the IP and APN
 * resolvers, with this instance as its listener; initialize() starts that monitor and cleanup()
 * stops it.
 */
package com.zalvidor.nsc.android.common.connmgr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.zalvidor.nsc.android.common.AndroidResources;
import com.zalvidor.nsc.android.common.network.ApnResolverImpl;
import com.zalvidor.nsc.common.common.connmgr.ConnectionManager;
import com.zalvidor.nsc.common.common.connmgr.ConnectionMonitor;
import com.zalvidor.nsc.common.common.connmgr.ConnectivityManagerWrapper;
import com.zalvidor.nsc.common.common.network.IpAddressResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * InternalConnectionManagerImpl monitors CONNECTIVITY_CHANGE and Mobile DATA events through
 * an {@link AndroidConnectionMonitor} and reports them to this connection manager.
 * 
 */
public class InternalConnectionManagerImpl extends ConnectionManager {
	
	/**
	 * Logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(InternalConnectionManagerImpl.class);
	
	private ConnectionMonitor connMonitor;
	
	/**
	 * Creates Connection Manager.
	 * 
	 */
	public InternalConnectionManagerImpl() {
		Context context = AndroidResources.getContext();
		ConnectivityManagerWrapper connMngr = new AndroidConnectivityManagerWrapper((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
		
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		IpAddressResolver ipResolver = new IpAddressResolver();
		ApnResolverImpl apnResolver = new ApnResolverImpl();
		// Passing this as listener routes the monitor's events to this manager. Off the main
		// thread, the monitor's phone listener is only created later on the main thread, so
		// initialize() must not run before then.
		connMonitor = new AndroidConnectionMonitor(connMngr, phone, ipResolver, apnResolver, this, context);
	}

	/* (non-Javadoc)
	 * @see com.zalvidor.nsc.common.common.connmgr.ConnectionManager#initialize()
	 */
	@Override
	public boolean initialize() {
		LOGGER.info("Initializing InternalConnectionManagerImpl.");
		// The monitor's start() returns nothing, so success is always reported.
		connMonitor.start();
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.zalvidor.nsc.common.common.connmgr.ConnectionManager#cleanup()
	 */
	@Override
	public void cleanup() {
		LOGGER.info("Cleaning up InternalConnectionManagerImpl.");
		// Expects a prior initialize(), as stop() unregisters the receiver and quits the handler
		// thread that start() set up.
		connMonitor.stop();
	}
}
