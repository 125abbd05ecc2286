/*
 * Provides a Locator whose only configurable dependency is the wake-lock manager: setWakeLock
 * stores it and getWakeLockManager returns it, yielding null until it is set. Every other getter
 * returns null, initializePlatformSpecific does nothing, and isMsiDevice reports false, so callers
 * using this locator get null from those getters.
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

public class CommonLocator implements Locator 
{
	private WakeLockManager wakeLock = null;
	
	/**
	 * Replaces any earlier manager; passing null returns the locator to its initial state.
	 */
	public void setWakeLock(WakeLockManager wakeLock) 
	{
		this.wakeLock = wakeLock;
	}

	@Override
	public String getExternalDataDir() 
	{
		return null;
	}

	@Override
	public String getServiceDir() 
	{
		return null;
	}

	@Override
	public ProcessUtilities getProcessUtilities() 
	{
		return null;
	}

	/**
	 * Ignores the resource name and never throws the declared IOException.
	 */
	@Override
	public InputStream getResourceInputStream(String resource) throws IOException 
	{
		return null;
	}

	@Override
	public CryptoUtilities getCryptoUtilities() 
	{
		return null;
	}

	@Override
	public WakeLockManager getWakeLockManager() 
	{
		return wakeLock;
	}

	@Override
	public TimeUtils getTimeUtils() 
	{
		return null;
	}

	@Override
	public TimersQueue getTimersQueue() 
	{
		return null;
	}

	/**
	 * The flag is ignored; the result is null either way.
	 */
	@Override
	public ConnectionManager getConnectionManager(boolean useSim) 
	{
		return null;
	}

	@Override
	public UniqueIDGenerator getUniqueIDGenerator() 
	{
		return null;
	}

	@Override
	public SystemPropertiesProxy getSystemProperties() 
	{
		return null;
	}

	@Override
	public FileInFolderObserver getFileObserver(String fileName, String folderPath, ServiceID dstOperatorID) 
	{
		return null;
	}

	@Override
	public void initializePlatformSpecific() throws LocatorInitializationException 
	{}
	
	@Override
	public IAuthentication getAuthenticator()
	{
		return null;
	}

	/**
	 * Returns false whatever the device.
	 */
	@Override
	public boolean isMsiDevice() 
	{
		return false;
	}
}
