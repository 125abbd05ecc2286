package com.zalvidor.nsc.common.common.utils;

public interface FileInFolderObserver
{
	/**
	 * Starts folder monitoring
	 */
	public void startMonitor();

	/**
	 * Stops folder monitoring
	 */
	public void stopMonitor();
}
