/*
 * Simulates the connection manager from a properties file that is re-read on a 10000 ms timer.
 * Each read turns APN, COA_IP and RATBIT into a ConnectionStatus for the inherited statusChanged
 * and updates the multicast address from MCST. A missing file is first created with default
 * values. The config-update timer is registered again only at the end of a read that throws no
 * IOException, so a failed read stops the cycle; cleanup deletes the timer.
 */
package com.zalvidor.nsc.common.common.connmgr;

import com.zalvidor.nsc.common.common.timer.TimerManager;
import com.zalvidor.nsc.common.common.timer.TimerRunnable;
import com.zalvidor.nsc.common.common.timer.TimerType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionManagerSimulator extends ConnectionManager implements TimerRunnable<TimerType> {

	private static final long DEFAULT_TIMEOUT_MILIS = 10000;
	private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionManagerSimulator.class);
	private static final String MCST_ADDRESS = "228.0.0.1";
	private static final String COA_ADDRESS = "1.2.3.4";


	private File propertyFile = null;
	private String filePath = null;
	private String ratbitStr;
	private short ratbitInt;
	private String apn;
	private String coaIP;
	public static final String FILENAME = "connMgrSettings.properties";

	public ConnectionManagerSimulator(String fileDir) {
		super();

		// The settings file always sits directly in fileDir under FILENAME.
		this.filePath = fileDir + File.separator + FILENAME;
	}

	@Override
	public boolean initialize() {
		boolean result = true;
		try {
			LOGGER.debug("Initializing Connection Manager Simulator");
			handleConfig();
		} catch (IOException e) {
			LOGGER.error("Failed do read Connection Manager Simulator Configuration", e);
			result = false;
		}
		return result;
	}

	@Override
	public void cleanup() {
		LOGGER.debug("ConnectionManagerSimulator cleanUp called");
		TimerManager.deleteTimer(TimerType.TIMER_TYPE_CONN_MGR_SIMULATOR_CONFIG_UPDATE);
	}

	@Override
	public void run(TimerType type, Object value) {
		if (type == TimerType.TIMER_TYPE_CONN_MGR_SIMULATOR_CONFIG_UPDATE) {
			try {
				handleConfig();
			} catch (IOException e) {
				LOGGER.error("Failed do read Connection Manager Simulator Configuration.", e);
			}
		}
	}

	private void handleConfig() throws IOException {
		Properties properties;

		try {
			properties = getProperties();

		} catch (FileNotFoundException e) {
			LOGGER.info("Connection Manager Simulator Configuration file not found, it will be created", e);
			properties = new Properties();
			properties.setProperty("APN", "apn");
			properties.setProperty("COA_IP", COA_ADDRESS);
			properties.setProperty("RATBIT", "1");
			properties.setProperty("MCST", MCST_ADDRESS);
			
			propertyFile = new File(filePath);
			if (!propertyFile.exists()) {
				propertyFile.createNewFile();
				// Passing false for owner-only makes the new file writable and readable by all
				// users.
				propertyFile.setWritable(true, false);
				propertyFile.setReadable(true, false);
				
				LOGGER.debug("File exists and it is marked as writeble.");
			}
			// propertyFile is assigned only in this branch, so storeProperties runs only after it
			// is set.
			storeProperties(properties);
		}

		// Absent keys read as empty strings, and an empty RATBIT then fails to parse.
		coaIP = properties.getProperty("COA_IP", "");
		apn = properties.getProperty("APN", "");
		ratbitStr = properties.getProperty("RATBIT", "");
		

		LOGGER.debug(String.format("Connection Manager Configuration read: CoaIP: '%s',apn: '%s', ratBit: '%s'",
				coaIP, apn, ratbitStr));

		try {
			ratbitInt = Short.parseShort(ratbitStr);
			ConnectionStatus newStatus = new ConnectionStatus(ratbitInt, apn, coaIP);
			statusChanged(newStatus);
		} catch (NumberFormatException e) {
			LOGGER.error(String.format("Invalid RATBIT value in Connection Manager Simulator Configuration: '%s'", ratbitStr), e);
		}
		
		String newMulticastGroupAddress = properties.getProperty("MCST");
        String multGrpAddress = getMulticastGroupAddress();
        // The first pass stores MCST as it is, null included, with no notification.
        if(multGrpAddress == null){
            setMulticastGroupAddress(newMulticastGroupAddress);
            
        }
        else if(isMulticastGroupsAddressInitialized() && newMulticastGroupAddress != null 
                && !newMulticastGroupAddress.equals(multGrpAddress)){
            setMulticastGroupAddress(newMulticastGroupAddress);
            notifyMulticastGroupAddressChange();
        }
        if(getMulticastGroupAddress() != null && (multGrpAddress == null || multGrpAddress.length() != 0)) {
            setMulticastGroupsAddressInitialized(true);
        }
        else {
            setMulticastGroupsAddressInitialized(false);            
        }
		TimerManager.registerTimer(TimerType.TIMER_TYPE_CONN_MGR_SIMULATOR_CONFIG_UPDATE, DEFAULT_TIMEOUT_MILIS, this);
	}

	private Properties getProperties() throws FileNotFoundException, IOException {

		FileReader fileReader = null;
		Properties properties = new Properties();
		try {
			fileReader = new FileReader(filePath);
			properties.load(fileReader);
		} finally {
			if (fileReader != null) {
				fileReader.close();
			}
		}
		return properties;

	}

	private void storeProperties(Properties properties) throws IOException {
		FileWriter fileWriter = new FileWriter(propertyFile);
		try {
			// The writer is closed both on success and on IOException, which is logged and then
			// rethrown.
			properties.store(fileWriter, "File generated: " + new Date());
			fileWriter.close();
		} catch (IOException e) {
			LOGGER.error("Failed to store default configuration file", e);
			fileWriter.close();
			throw e;
		}
	}

}
