package com.zalvidor.nsc.common;

import com.zalvidor.nsc.common.common.ipc.Ipc;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTag;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.Priority;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class used to handle Configuration in the request-response way. User
 * can create different storage structures with the different content of
 * configuration parameters.
 */
public class Configuration {

	public static final String CONFIG_DEVICE_ID = "common.DeviceHardwareID";
	public static final String CONFIG_DEVICE_NAME = "common.DeviceName";
	public static final String CONFIG_USER_NAME = "common.UserName";
	public static final String CONFIG_AUTH_ENABLED = "auth.AuthEnabled";
	public static final String CONFIG_DOMAIN_NAME = "common.DomainName";
	public static final String CONFIG_VERSION = "common.Version";
	public static final String TRUE_CONFIG_VALUE = "1";

	public static final String NAMESPACE_COMMON = "common";
	public static final String NAMESPACE_AUTH = "auth";

	public static final String DOT = ".";

	public static final String PARAM_SYNC_ID = "SyncId";
	public static final String PARAM_IS_ENABLED = "IsEnabled";
	public static final String PARAM_SERVER_IP = "ServerIP";
	public static final String PARAM_REDUNDANT_SERVER_IP = "RedundantServerIP";
	public static final String PARAM_SERVER_PORT = "ServerPort";
	public static final String PARAM_RULES_TABLE = "Rules";
	public static final String PARAM_CONN_MGR_SIM = "UseConnMgrSim";
	public static final String PARAM_SIGNALLING_DSCP = "SignallingDSCP";
	public static final String PARAM_VERSION = "Version";

	public static final String PARAM_DEVICE_ID = "DeviceHardwareID";
	public static final String PARAM_DEVICE_NAME = "DeviceName";
	public static final String PARAM_USER_NAME = "UserName";
	public static final String PARAM_AUTH_ENABLED = "AuthEnabled";
	public static final String PARAM_DOMAIN_NAME = "DomainName";

	/**
	 * Status bytes from the response code TLV. GET and SET use separate tables, so the value 1
	 * means a missing parameter for GET but an internal error for SET.
	 */
	private static final int CONFIG_PARAM_REQUEST_SUCCESS = 0;
	private static final int CONFIG_GET_PARAM_NOT_EXIST = 1;
	private static final int CONFIG_GET_INTERNAL_ERROR = 2;
	private static final int CONFIG_SET_INTERNAL_ERROR = 1;

	private static final Logger LOGGER = LoggerFactory
			.getLogger(Configuration.class);

	/*
	 * IPC default timeout value can be overridden with an argument of
	 * constructor
	 */
	private int defaultTimeout;

	/*
	 * Default constructor.
	 * 
	 * @param defaultTimeout - a timeout value, that will be applied to the
	 * different IPC messages, on which timeout is not configured.
	 */
	public Configuration(int defaultTimeout) {
		this.defaultTimeout = defaultTimeout;
	}

	/**
	 * Local cache filled by parse and setValue. getConfigStorage hands out this same map, so
	 * changes made through it show up here.
	 */
	private Map<String, String> config = new HashMap<String, String>();

	/**
	 * Method that can be used in subclasses to validate configuration
	 * parameters. By default it returns true and does not validate anything.
	 * 
	 * @param data
	 *            - map of configuration parameters shall be validated.
	 * 
	 * @return true if data is valid.
	 */
	public boolean validate(Map<String, String> data) {
		return true;
	}
	
	/**
	 * Method that can be used in subclasses to fill the configuration specific
	 * sub-list of parameters. To be overridden in subclasses to return array of
	 * keys, which shall be requested by calling requestAllConfig method.
	 * 
	 * @return null list of keys.
	 */
	public String[] getKeys() {
		return null;
	}

	/**
	 * Method that return the {@link Map} that stores configuration parameters.
	 * It returns the reference to {@link #config} used to store all
	 * configuration parameters.
	 * 
	 * @return configuration parameters map reference
	 */
	public Map<String, String> getConfigStorage() {
		return this.config;
	}

	/**
	 * Method that sends get configuration request to the config granny and wait
	 * parameters from the granny. Sends requests for the configuration
	 * parameters listed in {@link #getKeys()} method result. If parameters are
	 * got successfully, but not valid for current subclass, returns false.
	 * 
	 * @return true if configuration got successfully and valid.
	 */
	public boolean requestAllConfig() {
		boolean result = true;
		String[] cfgKeys = getKeys();
		// With no keys nothing is sent and validate is not called. The base class always ends here
		// because its getKeys returns null.
		if (cfgKeys == null || cfgKeys.length == 0) {
			return true;
		} 
		// Zero is passed on to Ipc unchanged; here it is only logged.
		if (defaultTimeout == 0) {
			// Redundant log, but better sooner than later...
			LOGGER.info("defaultTimeout was set to zero!");
		}
		result = requestConfigExternal(cfgKeys,
				config, OpCode.CONF_GET_OPC, defaultTimeout);
		LOGGER.debug("Configuration:\n" + this.toString());

		// Validation runs only when every GET succeeded, so a partial fetch is reported as failure
		// without being validated.
		if (result) {
			result = validate(config);
		}

		return result;
	}

	/**
	 * Dispatches on opcode. Any opcode other than CONF_GET_OPC or CONF_SET_OPC sends nothing and
	 * returns false.
	 */
	private boolean requestConfigExternal(String[] requestData,
			Map<String, String> data, OpCode opcode, int timeout) {
		boolean result = false;
		TLVMessage request = new TLVMessage(ServiceID.UTILITY_SERVICE_ID,
				opcode, Priority.HIGH_PRIORITY);
		if (opcode.equals(OpCode.CONF_GET_OPC)) {
			result = requestGet(request, requestData, data, timeout);
		} else if (opcode.equals(OpCode.CONF_SET_OPC)) {
			result = requestSet(request, requestData, timeout);
		}
		return result;
	}

	private boolean requestSet(TLVMessage request, String[] requestData,
			int timeout) {
		boolean result = false;
		TLVMessage response;
		// All entries travel in one message and are accepted or rejected by a single response
		// code.
		for (int i = 0; i < requestData.length; ++i) {
			request.addValue(TLVTag.TLV_TAG_CONFIG_PARAM_VALUE, requestData[i]);
		}
		try {
			response = Ipc.sendSyncMessage(request, timeout);
			result = validateSetResponse(response);
		} catch (Exception e) {
			LOGGER.error("Sending SET request FAILED", e);
		}
		return result;
	}

	private boolean validateSetResponse(TLVMessage response) {
		boolean result = false;
		List<Byte> getStat = response
				.getValue(TLVTag.TLV_TAG_CONFIG_SET_RESP_CODE);
		if (getStat.isEmpty()) {
			LOGGER.error("SET Response FAILED. No set response code.");
		} else {
			// The status is a signed byte widened to int, so a byte above 127 arrives negative and
			// falls into the default branch.
			int stat = getStat.get(0);
			switch (stat) {
			case CONFIG_PARAM_REQUEST_SUCCESS:
				LOGGER.debug("Configuration parameter stored successfully.");
				result = true;
				break;
			case CONFIG_SET_INTERNAL_ERROR:
				LOGGER.error("Config SET Internal Error");
				break;
			default:
				LOGGER.error("Unknown SET response");
			}
		}
		return result;
	}

	private boolean requestGet(TLVMessage request, String[] requestData,
			Map<String, String> data, int timeout) {
		boolean result = true;
		TLVMessage response;
		// One request per key, stopping at the first failed key. Entries already parsed stay in
		// data and in the local cache. An empty key array sends nothing and returns true.
		for (int i = 0; i < requestData.length && result; ++i) {
			// The same message object is reused, so its TLVs are cleared to carry only the current
			// key.
			request.clearTlvList();
			request.addValue(TLVTag.TLV_TAG_CONFIG_PARAM, requestData[i]);
			try {
				response = Ipc.sendSyncMessage(request, timeout);
				if (validateGetResponse(response, requestData[i])) {
					parse(response, data);
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
				LOGGER.error("Sending GET request FAILED", e);
			}
		}
		return result;
	}

	private boolean validateGetResponse(TLVMessage response, String param) {
		boolean result = false;
		List<Byte> getStatus = response
				.getValue(TLVTag.TLV_TAG_CONFIG_GET_RESP_CODE);
		// A response without a status code counts as failure and is not logged here.
		if (getStatus.isEmpty()) {
			result = false;
		} else {
			int stat = getStatus.get(0);
			switch (stat) {
			case CONFIG_PARAM_REQUEST_SUCCESS:
				LOGGER.debug(String.format(
						"Configuration Parameter %s retrieved succesfully.",
						param));
				result = true;
				break;
			case CONFIG_GET_PARAM_NOT_EXIST:
				LOGGER.error(String
						.format("Configuration Parameter %s does not exists in the configuration.",
								param));
				break;
			case CONFIG_GET_INTERNAL_ERROR:
				LOGGER.error(String.format(
						"Config GET Internal Error. Parameter: %s", param));
				break;
			default:
				LOGGER.error(String.format(
						"Unknown GET response. Parameter: %s", param));
			}
		}
		return result;
	}

	private void parse(TLVMessage response, Map<String, String> data) {
		String[] rspItem;

		// Each value is "key=value" and is stored under the key the response names, which may
		// differ from the requested key. It goes into both data and the local cache.
		List<String> tlv = response.getValue(TLVTag.TLV_TAG_CONFIG_PARAM_VALUE);
		for (String item : tlv) {
			// The limit of 2 keeps any later '=' in the value: "a=b=c" gives key "a" and value
			// "b=c". An item without '=' is logged and skipped.
			rspItem = item.split("=", 2);
			if (rspItem.length == 2) {
				data.put(rspItem[0], rspItem[1]);
				setValue(rspItem[0], rspItem[1]);
			} else if (item.endsWith("=")) {
				data.put(rspItem[0], "");
				setValue(rspItem[0], "");
			} else {
				LOGGER.error("Parsing configuration param FAILED. [" + item
						+ "]");
			}

		}
	}

	/**
	 * Method returns the value of parameter in the storage, if it exist,
	 * returns null otherwise.
	 * 
	 * @param query
	 *            parameter name
	 * 
	 * @return The parameter value in a string format
	 */
	public String getValue(String query) {
		return config.get(query);
	}

	/**
	 * Method that set the value of configuration parameter
	 * 
	 * @param key
	 *            parameter name
	 * @param value
	 *            parameter value
	 */
	protected void setValue(String key, String value) {
		config.put(key, value);
	}

	/**
	 * Method that sends get configuration request to the config granny.
	 * 
	 * @param data
	 *            - map of configuration parameters which shall be requested.
	 * @param timeout
	 *            - timeout for the configuration request.
	 * 
	 * @return true if configuration parameters retrieved successfully.
	 */
	public boolean sendGetConfigRequest(Map<String, String> data, int timeout) {
		// The keys of data are what gets requested, and their values are overwritten by the
		// response. An empty map sends nothing and returns true.
		String[] keys = data.keySet().toArray(new String[data.size()]);
		return requestConfigExternal(keys, data, OpCode.CONF_GET_OPC, timeout);
	}

	/*
	 * Method that sends get configuration request to the config granny and wait
	 * parameters from the granny using global default timeout.
	 * 
	 * @param data - map of configuration parameters which shall be requested.
	 * 
	 * @return true if configuration parameters send was send successfully.
	 */
	public boolean sendGetConfigRequest(Map<String, String> data) {
		return sendGetConfigRequest(data, defaultTimeout);
	}

	/**
	 * Method that sends set configuration request to the config granny.
	 * 
	 * @param data
	 *            - map of configuration parameters which shall be set.
	 * @param timeout
	 *            - timeout for the configuration request.
	 * 
	 * @return true if configuration parameters set successfully.
	 */
	public boolean sendSetConfigRequest(Map<String, String> data, int timeout) {
		List<String> cfg = new ArrayList<String>();
		for (Map.Entry<String, String> item : data.entrySet()) {
			// Each entry is sent as "key=value", for example "unssecurity.IsTls=1".
			cfg.add(item.getKey() + "=" + item.getValue());
			// The local cache is updated before sending, so it holds the new values even when the
			// SET fails.
			setValue(item.getKey(), item.getValue());
		}
		// The SET path never reads the map argument, so a throwaway map is passed.
		return requestConfigExternal(
				cfg.toArray(new String[cfg.size()]),
				new HashMap<String, String>(), OpCode.CONF_SET_OPC, timeout);
	}

	/*
	 * Method that sends set configuration request to the config granny using
	 * global default timeout.
	 * 
	 * @param data - map of configuration parameters which shall be set.
	 * 
	 * @return true if configuration parameters send was send successfully.
	 */
	public boolean sendSetConfigRequest(Map<String, String> data) {
		return sendSetConfigRequest(data, defaultTimeout);
	}
	
	@Override
	public String toString() {
		StringBuilder strLog = new StringBuilder();
		for (Map.Entry<String, String> item : this.getConfigStorage()
				.entrySet()) {
			// One "key=value" line per entry; an empty store yields an empty string.
			strLog.append(item.getKey() + "=" + item.getValue() + "\n");
		}
		return strLog.toString();
	}

}
