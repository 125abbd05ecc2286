/*
 * Keeps an ordered list of server addresses and hands them out one at a time in round-robin order,
 * each address at most once until reset() clears the used flags. A shared index points at the next
 * candidate. add() restarts the index at the first entry, while reset() and clear() leave it where
 * it is.
 */
package com.zalvidor.nsc.common.common.unsconn;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAddressList
{
	private static final Logger LOGGER = LoggerFactory.getLogger( ServerAddressList.class );

	private class UNSAddress
	{
		public final String address;
		public boolean used;

		UNSAddress( final String addr )
		{
			this.address = addr;
			this.used = false;
		}

		public void reset()
		{
			this.used = false;
		}
	}

	int index = 0;
	List< UNSAddress > addresses = new ArrayList< UNSAddress >();

	public  void add( final String ipAddress )
	{
		LOGGER.debug( "Adding address: " + ipAddress );
		if ( ipAddress != null && !ipAddress.isEmpty() )
		{
			this.addresses.add( new UNSAddress( ipAddress ) );
			index = 0;
		}
	}

	public String getNextAvailable()
	{
		LOGGER.debug( "Trying to get next available address..." );
		String ret = null;
		try
		{
			UNSAddress addr = this.addresses.get( this.index );
			if ( !addr.used )
			{
				addr.used = true;
				// The index wraps around. With two addresses A and B, successive calls return A
				// and then B, and the index goes 0→1→0. A third call finds A used and returns null
				// until reset().
				this.index = ( this.index + 1 ) % this.addresses.size();
				ret = addr.address;
				LOGGER.debug( "Returning address: " + ret );
			}
			else
			{
				LOGGER.debug( "All addresses used." );
			}
		}
		catch( IndexOutOfBoundsException e )
		{
			// An empty list makes get(0) throw. The exception is caught, so the caller just
			// receives null.
			LOGGER.debug( "Address list read error.", e );
		}
		return ret;
	}

	public void reset()
	{
		LOGGER.debug( "Reset status of all addresses in list" );
		for ( UNSAddress e : addresses )
		{
			e.reset();
		}
	}

	public void clear()
	{
		LOGGER.debug( "Cleaning up current address list" );
		this.addresses.clear();
	}

	public boolean isNextAvailable()
	{
		boolean isAvailable = false;
		try
		{
			UNSAddress ua = this.addresses.get(index);
			// Mirrors the check in getNextAvailable without marking anything as used, so it can be
			// polled freely.
			isAvailable = !ua.used;
		}
		catch( IndexOutOfBoundsException e )
		{
			LOGGER.debug( "Address list read error.", e );
		}
		return isAvailable;
	}
}
