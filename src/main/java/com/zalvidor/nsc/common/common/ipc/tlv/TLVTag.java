/*
 * Keeps a process-wide registry of TLV tag definitions. Each tag pairs a numeric value with a
 * unique name, and its concrete subclass decides which kind of TLV object createInstance builds.
 * Every instance registers itself in two static maps as it is constructed, so the public constants
 * declared at the bottom can be found by number or by name once the class is initialized. Calling
 * either getTag method initializes the class first, so the constants are registered before the
 * lookup runs. Duplicate values or names are rejected at construction, so comparing tags by value
 * amounts to comparing them by identity.
 */
package com.zalvidor.nsc.common.common.ipc.tlv;

import java.util.HashMap;
import java.util.Map;

public abstract class TLVTag {
	/**
	 * Name-to-tag index used by getTag(String); it is private, so only the constructor fills it.
	 */
	private static Map<String, TLVTag> tagNameMap = new HashMap<String, TLVTag>();
	/**
	 * Value-to-tag index used by getTag(int). Both maps must stay declared above the constants,
	 * because static initializers run in textual order and a constant built before its map existed
	 * would throw a NullPointerException in the constructor.
	 */
	protected static Map<Integer, TLVTag> tagMap = new HashMap<Integer, TLVTag>();

	/**
	 * Numeric tag, also the key in tagMap and the value hashCode returns; it is set once in the
	 * constructor but is not final.
	 */
	protected int tlvTagValue;
	/**
	 * Key in tagNameMap and the text toString returns.
	 */
	protected String tlvTagName;

	/**
	 * Checks both maps before writing either, so a rejected tag leaves the registry unchanged. A
	 * value clash is reported in uppercase hex, so 3840 appears as 0xF00. The constants are built
	 * during static initialization, so a clash there surfaces as an ExceptionInInitializerError
	 * when TLVTag is first loaded.
	 */
	protected TLVTag(int tlvTagValue, String name) {
		this.tlvTagValue = tlvTagValue;
		this.tlvTagName = name;
		if (tagMap.containsKey(Integer.valueOf(tlvTagValue))) {
			throw new RuntimeException(
					"NSC App: TLVTag map already has entry for tag: 0x"
							+ Integer.toHexString(tlvTagValue).toUpperCase());
		}
		if (tagNameMap.containsKey(name)) {
			throw new RuntimeException(
					"NSC App: TLVTag map map already has entry for tag name: "
							+ name);
		}
		// Registers the instance before any subclass constructor body runs; the shown subclasses
		// do nothing after super, so the stored object is already complete.
		tagMap.put(Integer.valueOf(tlvTagValue), this);
		tagNameMap.put(name, this);
	}

	public int getTagValue() {
		return this.tlvTagValue;
	}

	public String getTagName() {
		return this.tlvTagName;
	}

	/**
	 * Factory for a TLV whose kind matches the subclass: byte, int, long or string for the four
	 * shown subclasses.
	 */
	public abstract TLV createInstance();

	/**
	 * Returns the registered tag for a numeric value, or null when none exists; 48, for example,
	 * is used by no constant.
	 */
	public static TLVTag getTag(int tlvTag) {
		return tagMap.get(Integer.valueOf(tlvTag));
	}

	/**
	 * Looks a tag up by its registered name string, which is not always the constant's field name
	 * (see TLV_TAG_FD_TOS); an unknown name gives null.
	 */
	public static TLVTag getTag(String value) {
		return tagNameMap.get(value);
	}

	/**
	 * Uses only the tag value, matching equals, which also compares only values.
	 */
	public int hashCode() {
		return this.tlvTagValue;
	}

	/**
	 * Equal only for objects of exactly the same class with the same tag value. The constructor
	 * refuses repeated values, so two separate instances never compare equal and this behaves as
	 * identity.
	 */
	public boolean equals(Object obj) {
		boolean result = true;
		if (this == obj) {
			result = true;
		} else if ((obj == null) || (getClass() != obj.getClass())) {
			result = false;
		} else {
			TLVTag other = (TLVTag) obj;
			if (this.tlvTagValue != other.tlvTagValue) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the registered name, such as TLV_TAG_URI_HEADER for the value-1 constant.
	 */
	public String toString() {
		return getTagName();
	}

	/**
	 * Each constant below registers itself when constructed, and its class fixes what
	 * createInstance returns: TLV_TAG_URI_HEADER (1) yields a TLVString, and
	 * TLV_TAG_EXPIRES_HEADER (2) yields a TLVInt. A new constant needs a value and a name not
	 * already used in this list.
	 */
	public static final TLVTagString TLV_TAG_URI_HEADER = new TLVTagString(1,
			"TLV_TAG_URI_HEADER");

	public static final TLVTagInt TLV_TAG_EXPIRES_HEADER = new TLVTagInt(2,
			"TLV_TAG_EXPIRES_HEADER");

	public static final TLVTagString TLV_TAG_EVENT_HEADER = new TLVTagString(3,
			"TLV_TAG_EVENT_HEADER");

	public static final TLVTagString TLV_TAG_ORG_HEADER = new TLVTagString(4,
			"TLV_TAG_ORG_HEADER");

	public static final TLVTagInt TLV_TAG_WARNING = new TLVTagInt(5,
			"TLV_TAG_WARNING");

	public static final TLVTagString TLV_TAG_CONTENT_TYPE = new TLVTagString(6,
			"TLV_TAG_CONTENT_TYPE");

	public static final TLVTagString TLV_TAG_APP_DATA = new TLVTagString(7,
			"TLV_TAG_APP_DATA");
	public static final TLVTagLong TLV_TAG_SESSION_ID = new TLVTagLong(8,
			"TLV_TAG_SESSION_ID");
	public static final TLVTagString TLV_TAG_SUBSCRIPTION_STATE = new TLVTagString(
			9, "TLV_TAG_SUBSCRIPTION_STATE");

	public static final TLVTagByte TLV_TAG_REG_STATE = new TLVTagByte(10,
			"TLV_TAG_REG_STATE");

	public static final TLVTagString TLV_TAG_USER_NAME = new TLVTagString(11,
			"TLV_TAG_USER_NAME");

	public static final TLVTagInt TLV_TAG_ATTACHED_NETWORK = new TLVTagInt(12,
			"TLV_TAG_ATTACHED_NETWORK");

	public static final TLVTagString TLV_TAG_NETWORK_IP = new TLVTagString(13,
			"TLV_TAG_NETWORK_IP");

	public static final TLVTagString TLV_TAG_APN_ID = new TLVTagString(14,
			"TLV_TAG_APN_ID");

	public static final TLVTagString TLV_TAG_VSM_MCAST_IP = new TLVTagString(
			15, "TLV_TAG_VSM_MCAST_IP");

	public static final TLVTagString TLV_TAG_LOCAL_IP = new TLVTagString(16,
			"TLV_TAG_LOCAL_IP");
	public static final TLVTagByte TLV_TAG_LOG_CRITICAL_FLAG = new TLVTagByte(
			17, "TLV_TAG_LOG_CRITICAL_FLAG");

	public static final TLVTagString TLV_TAG_LOG_MESSAGE = new TLVTagString(18,
			"TLV_TAG_LOG_MESSAGE");

	public static final TLVTagByte TLV_TAG_RESTART_REASON_CODE = new TLVTagByte(
			19, "TLV_TAG_RESTART_REASON_CODE");

	public static final TLVTagString TLV_TAG_CONFIG_PARAM = new TLVTagString(
			20, "TLV_TAG_CONFIG_PARAM");

	public static final TLVTagByte TLV_TAG_CONFIG_GET_RESP_CODE = new TLVTagByte(
			21, "TLV_TAG_CONFIG_GET_RESP_CODE");

	public static final TLVTagString TLV_TAG_CONFIG_PARAM_VALUE = new TLVTagString(
			22, "TLV_TAG_CONFIG_PARAM_VALUE");

	public static final TLVTagByte TLV_TAG_CONFIG_SET_RESP_CODE = new TLVTagByte(
			23, "TLV_TAG_CONFIG_SET_RESP_CODE");
	public static final TLVTagByte TLV_TAG_LOG_SEVERITY = new TLVTagByte(24,
			"TLV_TAG_LOG_SEVERITY");

	public static final TLVTagString TLV_TAG_BROADCAST_IP = new TLVTagString(
			25, "TLV_TAG_BROADCAST_IP");
	public static final TLVTagLong TLV_TAG_TERMINATED_SESSION_ID = new TLVTagLong(
			26, "TLV_TAG_TERMINATED_SESSION_ID");
	public static final TLVTagString TLV_TAG_VIA_HEADER = new TLVTagString(27,
			"TLV_TAG_VIA_HEADER");

	public static final TLVTagString TLV_TAG_REQUIRE = new TLVTagString(28,
			"TLV_TAG_REQUIRE");

	public static final TLVTagString TLV_TAG_SUPPORTED = new TLVTagString(29,
			"TLV_TAG_SUPPORTED");

	public static final TLVTagString TLV_TAG_ACCEPT = new TLVTagString(30,
			"TLV_TAG_ACCEPT");

	public static final TLVTagString TLV_TAG_SIP_IF_MATCH = new TLVTagString(
			31, "TLV_TAG_SIP_IF_MATCH");

	public static final TLVTagString TLV_TAG_SIP_E_TAG = new TLVTagString(32,
			"TLV_TAG_SIP_E_TAG");

	public static final TLVTagString TLV_TAG_NAT_IP = new TLVTagString(33,
			"TLV_TAG_NAT_IP");

	public static final TLVTagByte TLV_TAG_REFRESH_ENABLED = new TLVTagByte(
			34, "TLV_TAG_REFRESH_ENABLED");
	public static final TLVTagInt TLV_TAG_REG_REQ_REASON_CODE = new TLVTagInt(
			35, "TLV_TAG_REG_REQ_REASON_CODE");
	public static final TLVTagString TLV_TAG_DEVELOPER_ID = new TLVTagString(
			36, "TLV_TAG_DEVELOPER_ID");

	public static final TLVTagString TLV_TAG_DEVELOPER_LICENSE_KEY = new TLVTagString(
			37, "TLV_TAG_DEVELOPER_LICENSE_KEY");

	public static final TLVTagInt TLV_TAG_RETURN_CODE = new TLVTagInt(38,
			"TLV_TAG_RETURN_CODE");

	public static final TLVTagString TLV_TAG_AUTHORIZATION_TOKEN = new TLVTagString(
			39, "TLV_TAG_AUTHORIZATION_TOKEN");

	public static final TLVTagString TLV_TAG_DEVICE_NAME = new TLVTagString(40,
			"TLV_TAG_DEVICE_NAME");

	public static final TLVTagString TLV_TAG_DEVICE_ENTITY_URI = new TLVTagString(
			41, "TLV_TAG_DEVICE_ENTITY_URI");

	public static final TLVTagByte TLV_TAG_CLIENT_STATUS = new TLVTagByte(42,
			"TLV_TAG_CLIENT_STATUS");

	public static final TLVTagString TLV_TAG_LOC_CURRENT_POSITION = new TLVTagString(
			43, "TLV_TAG_LOC_CURRENT_POSITION");

	public static final TLVTagString TLV_TAG_LOC_LAST_REPORTED_POS = new TLVTagString(
			44, "TLV_TAG_LOC_LAST_REPORTED_POS");

	public static final TLVTagString TLV_TAG_LOC_REPORTING_INTERVAL = new TLVTagString(
			45, "TLV_TAG_LOC_REPORTING_INTERVAL");

	public static final TLVTagByte TLV_TAG_NOTIFICATION_SERVICE_ACTION = new TLVTagByte(
			46, "TLV_TAG_NOTIFICATION_SERVICE_ACTION");

	public static final TLVTagString TLV_TAG_NOTIFICATION_SERVICE_TEXT = new TLVTagString(
			47, "TLV_TAG_NOTIFICATION_SERVICE_TEXT");

	/**
	 * Value 48 is skipped here, since 49 follows 47, so getTag(48) returns null.
	 */
	public static final TLVTagByte TLV_TAG_ENTITY_TYPE = new TLVTagByte(49,
			"TLV_TAG_ENTITY_TYPE");

	public static final TLVTagString TLV_TAG_USER_ENTITY_URI = new TLVTagString(
			50, "TLV_TAG_USER_ENTITY_URI");

	public static final TLVTagInt TLV_TAG_RETRY_AFTER = new TLVTagInt(51,
			"TLV_TAG_RETRY_AFTER");

	public static final TLVTagByte TLV_TAG_RELEASE_LINK = new TLVTagByte(52,
			"TLV_TAG_RELEASE_LINK");
	public static final TLVTagByte TLV_TAG_MIN_EXPIRES = new TLVTagByte(53,
			"TLV_TAG_MIN_EXPIRES");

	public static final TLVTagString TLV_TAG_CLIENT_STATUS_SUPPORTING_TEXT = new TLVTagString(
			54, "TLV_TAG_CLIENT_STATUS_SUPPORTING_TEXT");

	public static final TLVTagString TLV_TAG_PRESENCE_INFO = new TLVTagString(
			56, "TLV_TAG_PRESENCE_INFO");

	public static final TLVTagByte TLV_TAG_USER_STATUS = new TLVTagByte(57,
			"TLV_TAG_USER_STATUS");

	public static final TLVTagString TLV_TAG_SESSION_KEY = new TLVTagString(58,
			"TLV_TAG_SESSION_KEY");

	public static final TLVTagByte TLV_TAG_PROXY_AUTHENTICATION_FLAG = new TLVTagByte(
			59, "TLV_TAG_PROXY_AUTHENTICATION_FLAG");

	public static final TLVTagInt TLV_TAG_PUBLISH_REQUEST_ID = new TLVTagInt(
			60, "TLV_TAG_PUBLISH_REQUEST_ID");

	/**
	 * Values jump from 60 to 71 and then to 81; lookups for the numbers in between return null.
	 */
	public static final TLVTagString TLV_TAG_PRIORITY_INFO = new TLVTagString(
			71, "TLV_TAG_PRIORITY_INFO");

	public static final TLVTagString TLV_TAG_REG_STATE_ERROR_REASON = new TLVTagString(
			81, "TLV_TAG_REG_STATE_ERROR_REASON");

	public static final TLVTagString TLV_TAG_PROXY_CONN_DOWN_ERROR_REASON = new TLVTagString(
			82, "TLV_TAG_PROXY_CONN_DOWN_ERROR_REASON");
	public static final TLVTagString TLV_TAG_CLIENT_STATUS_DESCRIPTION = new TLVTagString(
			83, "TLV_TAG_CLIENT_STATUS_DESCRIPTION");

	/**
	 * A second block starts at 3840, which is 0xF00 in hex, and runs upward with further jumps at
	 * 3872, 3888 and 3904.
	 */
	public static final TLVTagByte TLV_TAG_IS_ROUTABLE = new TLVTagByte(3840,
			"TLV_TAG_IS_ROUTABLE");

	public static final TLVTagInt TLV_TAG_RAT_BIT = new TLVTagInt(3841,
			"TLV_TAG_RAT_BIT");

	public static final TLVTagInt TLV_TAG_FLOW_INDEX = new TLVTagInt(3842,
			"TLV_TAG_FLOW_INDEX");

	/**
	 * Registered under the name TLV_TAG_FD_DSCP, so getTag("TLV_TAG_FD_DSCP") finds it while
	 * getTag("TLV_TAG_FD_TOS") returns null.
	 */
	public static final TLVTagInt TLV_TAG_FD_TOS = new TLVTagInt(3843,
			"TLV_TAG_FD_DSCP");

	public static final TLVTagString TLV_TAG_FD_IP = new TLVTagString(3844,
			"TLV_TAG_FD_IP");

	public static final TLVTagInt TLV_TAG_FD_PORT = new TLVTagInt(3845,
			"TLV_TAG_FD_PORT");

	public static final TLVTagInt TLV_TAG_FD_PROTOCOL = new TLVTagInt(3846,
			"TLV_TAG_FD_PROTOCOL");
	public static final TLVTagInt TLV_TAG_TIMER_IDX = new TLVTagInt(3847,
			"TLV_TAG_TIMER_IDX");

	public static final TLVTagString TLV_TAG_LONGITUDE = new TLVTagString(3848,
			"TLV_TAG_LONGITUDE");

	public static final TLVTagString TLV_TAG_LATITUDE = new TLVTagString(3849,
			"TLV_TAG_LATITUDE");
	public static final TLVTagString TLV_TAG_ACCURACY = new TLVTagString(3850,
			"TLV_TAG_ACCURACY");

	/**
	 * One of three long-valued tags, together with TLV_TAG_SESSION_ID and
	 * TLV_TAG_TERMINATED_SESSION_ID.
	 */
	public static final TLVTagLong TLV_TAG_GPS_TIME = new TLVTagLong(3851,
			"TLV_TAG_GPS_TIME");

	public static final TLVTagString TLV_TAG_LOC_REQUEST_ID = new TLVTagString(
			3852, "TLV_TAG_LOC_REQUEST_ID");

	public static final TLVTagString TLV_TAG_LOC_DEVICE_ID = new TLVTagString(
			3853, "TLV_TAG_LOC_DEVICE_ID");

	public static final TLVTagInt TLV_TAG_LOC_DISTANCE = new TLVTagInt(3854,
			"TLV_TAG_LOC_DISTANCE");

	public static final TLVTagInt TLV_TAG_LOC_INTERVAL = new TLVTagInt(3855,
			"TLV_TAG_LOC_INTERVAL");

	public static final TLVTagInt TLV_TAG_LOC_RESULT_CODE = new TLVTagInt(3856,
			"TLV_TAG_LOC_RESULT_CODE");

	public static final TLVTagByte TLV_TAG_LOC_IS_VALID = new TLVTagByte(3857,
			"TLV_TAG_LOC_IS_VALID");

	public static final TLVTagInt TLV_TAG_LOC_REREG_TIME = new TLVTagInt(3858,
			"TLV_TAG_LOC_REREG_TIME");

	public static final TLVTagString TLV_TAG_LOC_HOR_SPEED = new TLVTagString(
			3859, "TLV_TAG_LOC_HOR_SPEED");

	public static final TLVTagInt TLV_TAG_LOC_HOR_DIRECTION = new TLVTagInt(
			3860, "TLV_TAG_LOC_HOR_DIRECTION");

	public static final TLVTagByte TLV_TAG_LOC_WS_CONN_EVENT_TYPE_CODE = new TLVTagByte(
			3861, "TLV_TAG_LOC_WS_CONN_EVENT_TYPE_CODE");

	public static final TLVTagInt TLV_TAG_LOC_WS_CONN_CLOSE_TYPE_CODE = new TLVTagInt(
			3862, "TLV_TAG_LOC_WS_CONN_CLOSE_TYPE_CODE");

	public static final TLVTagString TLV_TAG_LOC_WS_CONN_CLOSE_MSG = new TLVTagString(
			3863, "TLV_TAG_LOC_WS_CONN_CLOSE_MSG");

	public static final TLVTagString TLV_TAG_LOC_WS_CONN_ERROR_MSG = new TLVTagString(
			3864, "TLV_TAG_LOC_WS_CONN_ERROR_MSG");

	public static final TLVTagString TLV_TAG_LOC_SESSION_ESTABLISHED_STATUS = new TLVTagString(
			3865, "TLV_TAG_LOC_SESSION_ESTABLISHED_STATUS");

	public static final TLVTagString TLV_TAG_LOC_SESSION_TERMINATED_ID = new TLVTagString(
			3872, "TLV_TAG_LOC_SESSION_TERMINATED_ID");

	public static final TLVTagString TLV_TAG_LOC_SESSION_TERMINATED_TEXT = new TLVTagString(
			3873, "TLV_TAG_LOC_SESSION_TERMINATED_TEXT");

	public static final TLVTagString TLV_TAG_LOC_SESSION_TERMINATED_VAR_CODE = new TLVTagString(
			3874, "TLV_TAG_LOC_SESSION_TERMINATED_VAR_CODE");

	public static final TLVTagString TLV_TAG_LOC_SESSION_TERMINATED_VAR_SCOPE = new TLVTagString(
			3875, "TLV_TAG_LOC_SESSION_TERMINATED_VAR_SCOPE");

	public static final TLVTagString TLV_TAG_LOC_SIGNAL_TYPE = new TLVTagString(
			3876, "TLV_TAG_LOC_SIGNAL_TYPE");

	public static final TLVTagString TLV_TAG_LOC_LTE_TAC = new TLVTagString(
			3877, "TLV_TAG_LOC_LTE_TAC");

	public static final TLVTagString TLV_TAG_LOC_LTE_ECI = new TLVTagString(
			3878, "TLV_TAG_LOC_LTE_ECI");

	public static final TLVTagString TLV_TAG_LOC_LTE_RSRP = new TLVTagString(
			3879, "TLV_TAG_LOC_LTE_RSRP");
	public static final TLVTagString TLV_TAG_LOC_LTE_RSRQ = new TLVTagString(
			3880, "TLV_TAG_LOC_LTE_RSRQ");

	public static final TLVTagString TLV_TAG_LOC_BATTERY_LEVEL = new TLVTagString(
			3881, "TLV_TAG_LOC_BATTERY_LEVEL");
	public static final TLVTagByte TLV_TAG_TOKEN_REQUEST_STATUS = new TLVTagByte(
			3888, "TLV_TAG_TOKEN_REQUEST_STATUS");
	public static final TLVTagString TLV_TAG_TOKEN = new TLVTagString(3889,
			"TLV_TAG_TOKEN");
	public static final TLVTagByte TLV_TAG_NETWORK_CONNECTION_STATE = new TLVTagByte(
			3890, "TLV_TAG_NETWORK_CONNECTION_STATE");
	public static final TLVTagString TLV_TAG_TARGET_IP = new TLVTagString(3904,
			"TLV_TAG_TARGET_IP");

	/**
	 * Highest value registered: getTag(3905) returns this constant, and getTag(3906) returns null.
	 */
	public static final TLVTagString TLV_TAG_SECONDARY_TARGET_IP = new TLVTagString(
			3905, "TLV_TAG_SECONDARY_TARGET_IP");
}
