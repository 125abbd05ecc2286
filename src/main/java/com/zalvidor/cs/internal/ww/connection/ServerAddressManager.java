package com.zalvidor.cs.internal.ww.connection;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for managing Wireless Watchers servers addresses. Provide iteration
 * through addresses.
 */
public class ServerAddressManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAddressManager.class);

    /** List of addresses used by the manager. */
    private List<UnsAddress> addresses = new ArrayList<UnsAddress>();

    /** Internal current address index. */
    private int index = 0;

    /**
     * Initializes manager with a primary address and a secondary address.
     * @param primaryAddress The primary address to use, may be null or empty.
     * @param redundantAddress The secondary/redundant address to use, may be
     *            null or empty.
     */
    public void init(String primaryAddress, String redundantAddress)
    {
    	LOGGER.info("Initializing with addresses, primary: " + primaryAddress + ", redundant:" + redundantAddress);
    	
        clear();
        // The primary is added first, so after init or reset getNext returns it before the
        // redundant address. Null or empty entries are skipped, and if both are skipped the list
        // stays empty.
        add(primaryAddress);
        add(redundantAddress);
        
        if(addresses.isEmpty())
        {
        	LOGGER.error("ServerAddressManager initialized without valid adresses");
        }
    }

    /**
     * Adds a new address to the list. Don't add empty or null strings.
     * @param address The address to add.
     */
    private void add(String address)
    {
    	LOGGER.debug("Adding address: " + address);
        if (address != null && !address.isEmpty())
        {
            this.addresses.add(new UnsAddress(address));
            // Adding an address restarts iteration from the first entry.
            this.index = 0;
        }
    }

    /**
     * Clears previously added addresses.
     */
    private void clear()
    {
    	LOGGER.debug("Cleaning up current address list");
        this.addresses.clear();
        this.index = 0;
    }

    /**
     * Gets next available address.
     * @return The next available address or null if no address is available.
     */
    public String getNext()
    {
    	LOGGER.debug("Trying to get next available address...");
        try
        {
            // With an empty list, get throws IndexOutOfBoundsException, which is caught and yields
            // null.
            UnsAddress addr = this.addresses.get(this.index);
            if (!addr.used)
            {
                addr.used = true;
                // The index wraps around. Once every address is used, it points back at a used
                // entry and null follows. Example with two addresses: primary, then redundant,
                // then null until reset.
                this.index = ((this.index + 1) % this.addresses.size());
                LOGGER.info("Returning address: " + addr.address);
                return addr.address;
            }
            LOGGER.debug("All addresses used.");
        }
        catch (IndexOutOfBoundsException e)
        {
            LOGGER.debug("Address list read error");
        }

        return null;
    }

    /**
     * Checks if a new address is available.
     * @return Whether a new address is available.
     */
    public boolean hasNext()
    {
        boolean result = false;
        try
        {
            // An empty list logs an error here and reports false.
            UnsAddress addr = this.addresses.get(this.index);
            if (!addr.used)
            {
                result = true;
            }
        }
        catch (IndexOutOfBoundsException e)
        {
        	LOGGER.error("Got an exception. Stack trace: ",e);
        }

        return result;
    }

    /**
     * Resets current address status, making all addresses available again.
     */
    public void reset()
    {
    	LOGGER.debug("Reset status of all addresses in list");
        for (UnsAddress address : this.addresses)
        {
            address.reset();
        }
        this.index = 0;
    }

    /**
     * Resets current address status and returns first address.
     * @return The first address.
     */
    public String resetAndGetNext()
    {
        reset();
        return getNext();
    }

    /**
     * Whether the manager is empty.
     * @return Whether the manager is empty.
     */
    public boolean isEmpty()
    {
        return this.addresses.isEmpty();
    }

    /**
     * Internal address representation. Wraps a string to remember its usage.
     */
    private class UnsAddress
    {
        private boolean used;
        private final String address;

        public UnsAddress(String addr)
        {
            this.address = addr;
        }

        public void reset()
        {
            this.used = false;
        }
    }
}
