/*
 * Static front for one shared Configuration instance: setConfig stores it, and every other method
 * forwards to it. setConfig must run first, or configObj is null and each forwarding call throws
 * NullPointerException.
 */
package com.zalvidor.nsc.common;

import java.util.HashMap;
import java.util.Map;

public class CONFIG {

	private static Configuration configObj;

	private CONFIG() {
	    //Empty constructor
	}

	public static void setConfig(Configuration config) {
		configObj = config;
	}

	public static boolean sendGetConfigRequest(Map<String, String> data) {
		return configObj.sendGetConfigRequest(data);
	}

	public static boolean sendSetConfigRequest(String key, String value) {
		// The single-pair overload wraps the key and value in a one-entry map, so both set
		// overloads go through the same map-based request.
		Map<String, String> data = new HashMap<String, String>();
		data.put(key, value);
		return configObj.sendSetConfigRequest(data);
	}

	public static boolean sendSetConfigRequest(Map<String, String> data) {
		return configObj.sendSetConfigRequest(data);
	}

	public static String getValue(String query) {
		return configObj.getValue(query);
	}

}
