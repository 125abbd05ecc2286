package com.zalvidor.nsc.android.common.connmgr;

import com.zalvidor.nsc.common.common.connmgr.ConnectionManager;
import com.zalvidor.pscmapiclient.nativeClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * ConnectionManagerImpl registers itself with the native client on initialization
 * and deregisters on cleanup.
 * 
 */
public class ConnectionManagerImpl extends ConnectionManager {

	/**
	 * Logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionManagerImpl.class);

    private nativeClass nc;

	/* (non-Javadoc)
	 * @see com.zalvidor.nsc.common.common.connmgr.ConnectionManager#initialize()
	 */
	@Override
	public boolean initialize() {
		LOGGER.debug("Initializing ConnectionManagerImpl.");
		// The native object is kept across calls; after cleanup() clears it, the next initialize()
		// builds a new one.
		if (nc == null) {
            nc = new nativeClass(this);
        }

        return nc.Register();
	}
	
	/* (non-Javadoc)
	 * @see com.zalvidor.nsc.common.common.connmgr.ConnectionManager#cleanup()
	 */
	@Override
	public void cleanup() {
		// Must follow a successful initialize(); nc is null before that and after a previous
		// cleanup().
		nc.Deregister();
        nc = null;
	}
}
