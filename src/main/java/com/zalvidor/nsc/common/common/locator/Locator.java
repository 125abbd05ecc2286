/*
 * Declares the platform services the application obtains through one object. These cover
 * directories, resource streams, and utilities for processes, crypto, time, timers, unique IDs and
 * system properties. It also covers connection management, file observers, authentication and a
 * device check. An implementation is installed in ServiceLocator and retrieved from there.
 * initializePlatformSpecific lets it report setup failure with LocatorInitializationException.
 */
package com.zalvidor.nsc.common.common.locator;

import com.zalvidor.nsc.common.common.CryptoUtilities;
import com.zalvidor.nsc.common.common.ProcessUtilities;
import com.zalvidor.nsc.common.common.WakeLockManager;
import com.zalvidor.nsc.common.common.auth.IAuthentication;
import com.zalvidor.nsc.common.common.connmgr.ConnectionManager;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.timer.TimeUtils;
import com.zalvidor.nsc.common.common.timer.TimersQueue;
import com.zalvidor.nsc.common.common.utils.FileInFolderObserver;
import com.zalvidor.nsc.common.common.utils.SystemPropertiesProxy;
import com.zalvidor.nsc.common.common.utils.UniqueIDGenerator;

import java.io.IOException;
import java.io.InputStream;

public interface Locator
{
	String getExternalDataDir();
	String getServiceDir();
	ProcessUtilities getProcessUtilities();
	/**
	 * Implementations may return null here, as CommonLocator does.
	 */
	InputStream getResourceInputStream( String resource ) throws IOException;
	CryptoUtilities getCryptoUtilities();
	WakeLockManager getWakeLockManager();
	TimeUtils getTimeUtils();
	TimersQueue getTimersQueue();
	ConnectionManager getConnectionManager( boolean createSimulation );
	UniqueIDGenerator getUniqueIDGenerator();
	SystemPropertiesProxy getSystemProperties();
	FileInFolderObserver getFileObserver( String fileName, String folderPath, ServiceID dstOperatorID );
	void initializePlatformSpecific() throws LocatorInitializationException ;
	IAuthentication getAuthenticator();
	boolean isMsiDevice();
}
