package com.zalvidor.nsc.common.common.unsconn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsConnectionManager
{
	private static final Logger LOGGER = LoggerFactory.getLogger(UnsConnectionManager.class);

	private ServerAddressList addressManager = new ServerAddressList();
	private boolean reconnectTimerStarted = false;


	/**
	 * initializes, address manager
	 * @param primaryAddress - address of primary UNS server
	 * @param secondaryAddress - address of secondary UNS server
	 */
	public void init( final String primaryAddress, final String secondaryAddress )
	{
		LOGGER.debug( "Initializing with addresses: " + primaryAddress + " , " + secondaryAddress );
		this.addressManager.clear();
		this.addressManager.add( primaryAddress );
		this.addressManager.add( secondaryAddress );
		this.reconnectTimerStarted = false;
	}

	/**
	 * Try to get next address from the list and start connect operation
	 * If the addresses are all already used - start a reconnect timer.
	 * @param client client which should connect/reconnect to UNS server
	 */
	private void connect( UnsConnectionClient client )
	{
		if ( client != null )
		{
			String currAddr = this.addressManager.getNextAvailable();
			if ( currAddr != null )
			{
				LOGGER.debug( "Trying to connect to: " + currAddr );
				client.connect( currAddr );
			}
			else if ( !this.reconnectTimerStarted )
			{
				LOGGER.debug( "Starting reconnect timer on client ... " );
				this.reconnectTimerStarted = true;
				client.startReconnectTimer();
			}
		}
		else
		{
			LOGGER.error( "UnsConnectionClient not initialized" );
		}
	}

	/**
	 * Reconnect.
	 * @param client UNS client which should attempt reconnecting
	 */
	public void reconnect( UnsConnectionClient client )
	{
		LOGGER.debug( "Reconnect." );
		connect( client );
	}

	/**
	 * Handles reconnect timer expiry.
	 * @param client client which should connect/reconnect to UNS server
	 */
	public void handleReconnectTimeout( UnsConnectionClient client )
	{
		LOGGER.debug( "Reconnect timer expired." );
		this.reconnectTimerStarted = false;
		this.addressManager.reset();
		connect( client );
	}

	/**
	 * Handle connection success.
	 */
	public void connectionSuccess()
	{
		LOGGER.debug( "Connected Successfully." );
		this.addressManager.reset();
	}

}
