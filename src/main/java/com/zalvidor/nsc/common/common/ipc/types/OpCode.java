/*
 * Holds the fixed set of integer operation codes, each with a name and a wake-lock flag, and lets
 * callers look a code up by number or by name. Every constant registers itself in two shared
 * static maps, one keyed by value and one keyed by name, as soon as it is constructed during class
 * initialization. The constructor throws if either key is already taken, so values and names stay
 * unique across every code, including any that a subclass adds. Equality and hashing go by the
 * numeric value alone, and toString gives the registered name.
 */
package com.zalvidor.nsc.common.common.ipc.types;

import java.util.HashMap;
import java.util.Map;

public class OpCode {

    /**
     * Both maps must be declared above every constant. Static initializers run top to bottom, and
     * each constant's constructor reads and writes these maps. If the maps were moved below the
     * constants, they would still be null when the first constant registers, and class loading
     * would fail with a NullPointerException.
     */
    protected static Map<Integer, OpCode> opCodeMap = new HashMap<Integer, OpCode>();
    /**
     * Keyed by the name string passed to the constructor, not by the Java field name. Lookups by
     * name therefore have to use that string.
     */
    protected static Map<String, OpCode> opCodeNameMap = new HashMap<String, OpCode>();

    /**
     * Once the class is loaded, getOpCode(0x101) returns this instance and
     * getOpCode("LOGGING_EVENT_OPC") returns the same object.
     */
    public static final OpCode LOGGING_EVENT_OPC = new OpCode(0x101, "LOGGING_EVENT_OPC", false);

    /**
     * Entries whose names start with OPCODE_GROUP_TYPE sit on the round value that begins their
     * block (0x200, 0x400, 0x600, 0x700, 0xA00) and all pass false for the wake-lock flag.
     */
    public static final OpCode OPCODE_GROUP_TYPE_WATCHDOG_ID = new OpCode(0x200, "OPCODE_GROUP_TYPE_WATCHDOG_ID", false);
    public static final OpCode WATCHDOG_CHECKIN_OPC = new OpCode(0x201, "WATCHDOG_CHECKIN_OPC", false);
    public static final OpCode RESTART_REQUEST_OPC = new OpCode(0x202, "RESTART_REQUEST_OPC", true);

    /**
     * Like most codes below, these pass true. isAcquireWakeLock reports that flag unchanged for
     * the instance's whole life.
     */
    public static final OpCode CONF_GET_OPC = new OpCode(0x301, "CONF_GET_OPC", true);
    public static final OpCode CONF_SET_OPC = new OpCode(0x302, "CONF_SET_OPC", true);

    public static final OpCode OPCODE_GROUP_TYPE_SIP_MSG_ID = new OpCode(0x400, "OPCODE_GROUP_TYPE_SIP_MSG_ID", false);

    /**
     * This block runs from 0x401 to 0x413 without gaps. Any new entry needs a value outside every
     * block already used, or class loading fails.
     */
    public static final OpCode REGISTER_OPC = new OpCode(0x401, "REGISTER_OPC", true);
    public static final OpCode REGISTER_200_OK_OPC = new OpCode(0x402, "REGISTER_200_OK_OPC", true);
    public static final OpCode REGISTER_NO_RESP_OPC = new OpCode(0x403, "REGISTER_NO_RESP_OPC", true);
    public static final OpCode REGISTER_408_OPC = new OpCode(0x404, "REGISTER_408_OPC", true);
    public static final OpCode REGISTER_413_OPC = new OpCode(0x405, "REGISTER_413_OPC", true);
    public static final OpCode REGISTER_403_OPC = new OpCode(0x406, "REGISTER_403_OPC", true);
    public static final OpCode REGISTER_404_OPC = new OpCode(0x407, "REGISTER_404_OPC", true);
    public static final OpCode REGISTER_407_OPC = new OpCode(0x408, "REGISTER_407_OPC", true);
    public static final OpCode REGISTER_423_OPC = new OpCode(0x409, "REGISTER_423_OPC", true);
    public static final OpCode REGISTER_410_OPC = new OpCode(0x40A, "REGISTER_410_OPC", true);
    public static final OpCode REGISTER_484_OPC = new OpCode(0x40B, "REGISTER_484_OPC", true);
    public static final OpCode REGISTER_486_OPC = new OpCode(0x40C, "REGISTER_486_OPC", true);
    public static final OpCode REGISTER_416_OPC = new OpCode(0x40D, "REGISTER_416_OPC", true);
    public static final OpCode REGISTER_500_OPC = new OpCode(0x40E, "REGISTER_500_OPC", true);
    public static final OpCode REGISTER_501_OPC = new OpCode(0x40F, "REGISTER_501_OPC", true);
    public static final OpCode REGISTER_503_OPC = new OpCode(0x410, "REGISTER_503_OPC", true);
    public static final OpCode REGISTER_513_OPC = new OpCode(0x411, "REGISTER_513_OPC", true);
    public static final OpCode REGISTER_OTHER_OPC = new OpCode(0x412, "REGISTER_OTHER_O", true);
	public static final OpCode REGISTER_EXPIRE = new OpCode(0x413, "REGISTER_EXPIRE", true);

    /**
     * These take values from 0x1408 upward instead of continuing at 0x414. For example, 0x408 is
     * already REGISTER_407_OPC, and reusing it would make the constructor throw during class
     * loading.
     */
    public static final OpCode REGISTER_400_OPC = new OpCode(0x1408, "REGISTER_400_OPC", true);
    public static final OpCode REGISTER_401_OPC = new OpCode(0x1409, "REGISTER_401_OPC", true);
    public static final OpCode REGISTER_414_OPC = new OpCode(0x140A, "REGISTER_414_OPC", true);
    public static final OpCode REGISTER_483_OPC = new OpCode(0x140B, "REGISTER_483_OPC", true);
    public static final OpCode REGISTER_489_OPC = new OpCode(0x140C, "REGISTER_489_OPC", true);
    public static final OpCode REGISTER_504_OPC = new OpCode(0x140D, "REGISTER_504_OPC", true);
    public static final OpCode REGISTER_606_OPC = new OpCode(0x140E, "REGISTER_606_OPC", true);
    public static final OpCode REGISTER_406_OPC = new OpCode(0x140F, "REGISTER_406_OPC", true);
    public static final OpCode REGISTER_415_OPC = new OpCode(0x1410, "REGISTER_415_OPC", true);
    public static final OpCode REGISTER_420_OPC = new OpCode(0x1411, "REGISTER_420_OPC", true);
    public static final OpCode REGISTER_421_OPC = new OpCode(0x1412, "REGISTER_421_OPC", true);
    public static final OpCode REGISTER_488_OPC = new OpCode(0x1413, "REGISTER_488_OPC", true);

    /**
     * The SUBSCRIBE block is contiguous from 0x420 to 0x43B. Its last entry was added after the
     * others rather than kept in numeric order of its name.
     */
    public static final OpCode SUBSCRIBE_OPC = new OpCode(0x420, "SUBSCRIBE_OPC", true);
	public static final OpCode SUBSCRIBE_200_OK_OPC = new OpCode(0x421, "SUBSCRIBE_200_OK_OPC", true);
    public static final OpCode SUBSCRIBE_NO_RESP_OPC = new OpCode(0x422, "SUBSCRIBE_NO_RESP_OPC", true);
    public static final OpCode SUBSCRIBE_400_OPC = new OpCode(0x423, "SUBSCRIBE_400_OPC", true);
    public static final OpCode SUBSCRIBE_403_OPC = new OpCode(0x424, "SUBSCRIBE_403_OPC", true);
    public static final OpCode SUBSCRIBE_404_OPC = new OpCode(0x425, "SUBSCRIBE_404_OPC", true);
    public static final OpCode SUBSCRIBE_406_OPC = new OpCode(0x426, "SUBSCRIBE_406_OPC", true);
    public static final OpCode SUBSCRIBE_407_OPC = new OpCode(0x427, "SUBSCRIBE_407_OPC", true);
    public static final OpCode SUBSCRIBE_414_OPC = new OpCode(0x428, "SUBSCRIBE_414_OPC", true);
    public static final OpCode SUBSCRIBE_415_OPC = new OpCode(0x429, "SUBSCRIBE_415_OPC", true);
    public static final OpCode SUBSCRIBE_416_OPC = new OpCode(0x42A, "SUBSCRIBE_416_OPC", true);
    public static final OpCode SUBSCRIBE_420_OPC = new OpCode(0x42B, "SUBSCRIBE_420_OPC", true);
    public static final OpCode SUBSCRIBE_421_OPC = new OpCode(0x42C, "SUBSCRIBE_421_OPC", true);
    public static final OpCode SUBSCRIBE_423_OPC = new OpCode(0x42D, "SUBSCRIBE_423_OPC", true);
    public static final OpCode SUBSCRIBE_480_OPC = new OpCode(0x42E, "SUBSCRIBE_480_OPC", true);
    public static final OpCode SUBSCRIBE_481_OPC = new OpCode(0x42F, "SUBSCRIBE_481_OPC", true);
    public static final OpCode SUBSCRIBE_483_OPC = new OpCode(0x430, "SUBSCRIBE_483_OPC", true);
    public static final OpCode SUBSCRIBE_484_OPC = new OpCode(0x431, "SUBSCRIBE_484_OPC", true);
    public static final OpCode SUBSCRIBE_486_OPC = new OpCode(0x432, "SUBSCRIBE_486_OPC", true);
    public static final OpCode SUBSCRIBE_488_OPC = new OpCode(0x433, "SUBSCRIBE_488_OPC", true);
    public static final OpCode SUBSCRIBE_489_OPC = new OpCode(0x434, "SUBSCRIBE_489_OPC", true);
    public static final OpCode SUBSCRIBE_500_OPC = new OpCode(0x435, "SUBSCRIBE_500_OPC", true);
    public static final OpCode SUBSCRIBE_501_OPC = new OpCode(0x436, "SUBSCRIBE_501_OPC", true);
    public static final OpCode SUBSCRIBE_503_OPC = new OpCode(0x437, "SUBSCRIBE_503_OPC", true);
    public static final OpCode SUBSCRIBE_504_OPC = new OpCode(0x438, "SUBSCRIBE_504_OPC", true);
    public static final OpCode SUBSCRIBE_513_OPC = new OpCode(0x439, "SUBSCRIBE_513_OPC", true);
    public static final OpCode SUBSCRIBE_606_OPC = new OpCode(0x43A, "SUBSCRIBE_606_OPC", true);
    public static final OpCode SUBSCRIBE_408_OPC = new OpCode(0x43B, "SUBSCRIBE_408_OPC", true);

    /**
     * NOTIFY codes occupy 0x440 to 0x44D, which sits clear of the SUBSCRIBE block ending at 0x43B.
     */
    public static final OpCode NOTIFY_OPC = new OpCode(0x440, "NOTIFY_OPC", true);
    public static final OpCode NOTIFY_200_OK_OPC = new OpCode(0x441, "NOTIFY_200_OK_OPC", true);
    public static final OpCode NOTIFY_NO_RESP_OPC = new OpCode(0x442, "NOTIFY_NO_RESP_OPC", true);
    public static final OpCode NOTIFY_400_OPC = new OpCode(0x443, "NOTIFY_400_OPC", true);
    public static final OpCode NOTIFY_404_OPC = new OpCode(0x444, "NOTIFY_404_OPC", true);
    public static final OpCode NOTIFY_414_OPC = new OpCode(0x445, "NOTIFY_414_OPC", true);
    public static final OpCode NOTIFY_416_OPC = new OpCode(0x446, "NOTIFY_416_OPC", true);
    public static final OpCode NOTIFY_420_OPC = new OpCode(0x447, "NOTIFY_420_OPC", true);
    public static final OpCode NOTIFY_481_OPC = new OpCode(0x448, "NOTIFY_481_OPC", true);
    public static final OpCode NOTIFY_483_OPC = new OpCode(0x449, "NOTIFY_483_OPC", true);
    public static final OpCode NOTIFY_484_OPC = new OpCode(0x44A, "NOTIFY_484_OPC", true);
    public static final OpCode NOTIFY_489_OPC = new OpCode(0x44B, "NOTIFY_489_OPC", true);
    public static final OpCode NOTIFY_606_OPC = new OpCode(0x44C, "NOTIFY_606_OPC", true);
    public static final OpCode NOTIFY_403_OPC = new OpCode(0x44D, "NOTIFY_403_OPC", true);

    /**
     * INVITE codes run from 0x460 to 0x469, and the two acknowledgement codes below restart at
     * 0x470.
     */
    public static final OpCode INVITE_OPC = new OpCode(0x460, "INVITE_OPC", true);
    public static final OpCode INVITE_200_OK_OPC = new OpCode(0x461, "INVITE_200_OK_OPC", true);
    public static final OpCode INVITE_NO_RESP_OPC = new OpCode(0x462, "INVITE_NO_RESP_OPC", true);
    public static final OpCode INVITE_503_OPC = new OpCode(0x463, "INVITE_503_OPC", true);
    public static final OpCode INVITE_603_OPC = new OpCode(0x464, "INVITE_603_OPC", true);
    public static final OpCode INVITE_606_OPC = new OpCode(0x465, "INVITE_606_OPC", true);
    public static final OpCode INVITE_400_OPC = new OpCode(0x466, "INVITE_400_OPC", true);
    public static final OpCode INVITE_403_OPC = new OpCode(0x467, "INVITE_403_OPC", true);
    public static final OpCode INVITE_404_OPC = new OpCode(0x468, "INVITE_404_OPC", true);
    public static final OpCode INVITE_999_OPC = new OpCode(0x469, "INVITE_999_OPC", true);

    public static final OpCode INVITE_ACK_OPC = new OpCode(0x470, "INVITE_ACK_OPC", true);
    public static final OpCode INVITE_NO_ACK_OPC = new OpCode(0x471, "INVITE_NO_ACK_OPC", true);

    /**
     * INFO and BYE use their own 0x480 and 0x4A0 starts. Values between the blocks are
     * unregistered, so getOpCode returns null for them.
     */
    public static final OpCode INFO_OPC = new OpCode(0x480, "INFO_OPC", true);
    public static final OpCode INFO_200_OK_OPC = new OpCode(0x481, "INFO_200_OK_OPC", true);
    public static final OpCode INFO_606_OPC = new OpCode(0x482, "INFO_606_OPC", true);

    public static final OpCode BYE_OPC = new OpCode(0x4A0, "BYE_OPC", true);
    public static final OpCode BYE_200_OK_OPC = new OpCode(0x4A1, "BYE_200_OK_OPC", true);
    public static final OpCode BYE_NO_RESP_OPC = new OpCode(0x4A2, "BYE_NO_RESP_OPC", true);
    public static final OpCode BYE_606_OPC = new OpCode(0x4A3, "BYE_606_OPC", true);
    public static final OpCode BYE_403_OPC = new OpCode(0x4A4, "BYE_403_OPC", true);
    public static final OpCode BYE_404_OPC = new OpCode(0x4A5, "BYE_404_OPC", true);

    /**
     * The PUBLISH block continues from 0x4C0 through 0x4CE, then skips 0x4CF.
     */
    public static final OpCode PUBLISH_OPC = new OpCode(0x4C0, "PUBLISH_OPC", true);
    public static final OpCode PUBLISH_200_OK_OPC = new OpCode(0x4C1, "PUBLISH_200_OK_OPC", true);
    public static final OpCode PUBLISH_NO_RESP_OPC = new OpCode(0x4C2, "PUBLISH_NO_RESP_OPC", true);
    public static final OpCode PUBLISH_408_OPC = new OpCode(0x4C3, "PUBLISH_408_OPC", true);
    public static final OpCode PUBLISH_403_OPC = new OpCode(0x4C4, "PUBLISH_403_OPC", true);
    public static final OpCode PUBLISH_404_OPC = new OpCode(0x4C5, "PUBLISH_404_OPC", true);
    public static final OpCode PUBLISH_407_OPC = new OpCode(0x4C6, "PUBLISH_407_OPC", true);
    public static final OpCode PUBLISH_414_OPC = new OpCode(0x4C7, "PUBLISH_414_OPC", true);
    public static final OpCode PUBLISH_412_OPC = new OpCode(0x4C8, "PUBLISH_412_OPC", true);
    public static final OpCode PUBLISH_416_OPC = new OpCode(0x4C9, "PUBLISH_416_OPC", true);
    public static final OpCode PUBLISH_413_OPC = new OpCode(0x4CA, "PUBLISH_413_OPC", true);
    public static final OpCode PUBLISH_423_OPC = new OpCode(0x4CB, "PUBLISH_423_OPC", true);
    public static final OpCode PUBLISH_603_OPC = new OpCode(0x4CC, "PUBLISH_603_OPC", true);
    public static final OpCode PUBLISH_484_OPC = new OpCode(0x4CD, "PUBLISH_484_OPC", true);
    public static final OpCode PUBLISH_486_OPC = new OpCode(0x4CE, "PUBLISH_486_OPC", true);

    /**
     * Only even values 0x4D0, 0x4D2 and 0x4D4 are used here, then 0x4D5 follows. For example,
     * getOpCode(0x4D1) yields null.
     */
    public static final OpCode PUBLISH_500_OPC = new OpCode(0x4D0, "PUBLISH_500_OPC", true);

    public static final OpCode PUBLISH_503_OPC = new OpCode(0x4D2, "PUBLISH_503_OPC", true);

    public static final OpCode PUBLISH_513_OPC = new OpCode(0x4D4, "PUBLISH_513_OPC", true);

    public static final OpCode PUBLISH_606_OPC = new OpCode(0x4D5, "PUBLISH_606_OPC", true);
	public static final OpCode PUBLISH_EXPIRED = new OpCode(0x4D6, "PUBLISH_EXPIRED", true);
	/**
	 * 0x4DF closes this stretch. The next group resumes at 0x4E0, so 0x4D7 to 0x4DE stay
	 * unregistered.
	 */
	public static final OpCode PUBLISH_OTHERS = new OpCode(0x4DF, "PUBLISH_OTHERS", true);
	
	public static final OpCode PUBLISH_406_OPC = new OpCode(0x4E0, "PUBLISH_406_OPC", true);
    public static final OpCode PUBLISH_415_OPC = new OpCode(0x4E1, "PUBLISH_415_OPC", true);
    public static final OpCode PUBLISH_420_OPC = new OpCode(0x4E2, "PUBLISH_420_OPC", true);
    public static final OpCode PUBLISH_421_OPC = new OpCode(0x4E3, "PUBLISH_421_OPC", true);
    public static final OpCode PUBLISH_489_OPC = new OpCode(0x4E4, "PUBLISH_489_OPC", true);
    public static final OpCode PUBLISH_501_OPC = new OpCode(0x4E5, "PUBLISH_501_OPC", true);

	public static final OpCode PUBLISH_400_OPC = new OpCode(0x4E6, "PUBLISH_400_OPC", true);

    /**
     * Values 0x4E7, 0x4E8 and 0x4F0 sit above the last PUBLISH entry at 0x4E6, so none of them
     * clashes.
     */
    public static final OpCode PSIG_ID_CHANGED_OPC = new OpCode(0x4E7, "PSIG_ID_CHANGED_OPC", true);
    
    public static final OpCode SEND_404_NOT_FOUND = new OpCode(0x4E8, "SEND_404_NOT_FOUND", true);
    public static final OpCode CLIENT_RESPONE_403 = new OpCode(0x4F0, "CLIENT_RESPONE_403", true);

    /**
     * These three share the 0x500 range but have no OPCODE_GROUP_TYPE marker at 0x500.
     */
    public static final OpCode PROXY_CONN_UP_OPC = new OpCode(0x501, "PROXY_CONN_UP_OPC", true);
    public static final OpCode PROXY_CONN_DOWN_OPC = new OpCode(0x502, "PROXY_CONN_DOWN_OPC", true);
    public static final OpCode SERVICE_RESTARTED_OPC = new OpCode(0x503, "SERVICE_RESTARTED_OPC", true);

    /**
     * The wrapped argument list is one constructor call. The flag is false, like the other group
     * markers.
     */
    public static final OpCode OPCODE_GROUP_TYPE_REGISTRAR_CLIENT_ID = new OpCode(0x600, "OPCODE_GROUP_TYPE_REGISTRAR_CLIENT_ID",
            false);
    public static final OpCode REG_INFO_SUBSCRIBE_OPC = new OpCode(0x601, "REG_INFO_SUBSCRIBE_OPC", true);
    public static final OpCode REG_INFO_NOTIFY_OPC = new OpCode(0x602, "REG_INFO_NOTIFY_OPC", true);
    public static final OpCode REG_INFO_UNSUBSCRIBE_OPC = new OpCode(0x603, "REG_INFO_UNSUBSCRIBE_OPC", true);
    public static final OpCode REG_REQUEST = new OpCode(0x604, "REG_REQUEST", true);
    public static final OpCode REG_407_REQUEST = new OpCode(0x605, "REG_407_REQUEST", true);
    
    public static final OpCode OPCODE_GROUP_TYPE_DASHBOARD_CLIENT_ID = new OpCode(0x700, "OPCODE_GROUP_TYPE_DASHBOARD_CLIENT_ID",
            false);
    /**
     * Unlike most request codes, this one passes false, so isAcquireWakeLock returns false for it.
     */
    public static final OpCode GET_CLIENT_STATUS_OPC = new OpCode(0x701, "GET_CLIENT_STATUS_OPC", false);
    
    /**
     * These two stand alone in the 0x800 and 0x900 ranges and both pass false.
     */
    public static final OpCode POST_NOTIFICATION_OPC = new OpCode(0x801, "POST_NOTIFICATION_OPC", false);
    public static final OpCode TOKEN_UPDATE_OPC = new OpCode(0x900, "TOKEN_UPDATE_OPC", false);
    
    public static final OpCode OPCODE_GROUP_TYPE_APP_CLIENT_ID = new OpCode(0xA00, "OPCODE_GROUP_TYPE_APP_CLIENT_ID",
            false);
    
    /**
     * The APP entries fill 0xA01 to 0xA05 and then jump to 0xA10 for the presence pair below.
     */
    public static final OpCode APP_GET_APP_TOKEN = new OpCode(0xA01, "APP_GET_APP_TOKEN", true);
    public static final OpCode APP_GET_APP_TOKEN_RESPONSE = new OpCode(0xA02, "APP_GET_APP_TOKEN_RESPONSE", true);
    public static final OpCode APP_GET_USER_INFO = new OpCode(0xA03, "APP_GET_USER_INFO", true);
    public static final OpCode APP_APP_KEEP_ALIVE = new OpCode(0xA04, "APP_APP_KEEP_ALIVE", true);
    public static final OpCode APP_SERVICE_KEEP_ALIVE = new OpCode(0xA05, "APP_SERVICE_KEEP_ALIVE", true);
    
    public static final OpCode APP_PUBLISH_PRESENCE = new OpCode(0xA10, "APP_PUBLISH_PRESENCE", true);
    public static final OpCode APP_PUBLISH_PRESENCE_RESPONSE = new OpCode(0xA11, "APP_PUBLISH_PRESENCE_RESPONSE", true);

    /**
     * Codes from here on lie at 0xFF00 and above, far from the other blocks. This marker passes
     * false like the group markers.
     */
    public static final OpCode BEGIN_INTERNAL_OPC = new OpCode(0xFF00, "BEGIN_INTERNAL_OPC", false);
    
    /**
     * These values are hex, so 0xFF70 two lines below comes after 0xFF69 with 0xFF6A to 0xFF6F
     * unused. getOpCode on any of those returns null.
     */
    public static final OpCode NETWORK_CONNECTION_STATE_CHANGED_OPC = new OpCode(0xFF64, "NETWORK_CONNECTION_STATE_CHANGED_OPC", true);
    public static final OpCode NETWORK_STATE_CHANGE_OP = new OpCode(0xFF65, "NETWORK_STATE_CHANGE_OP", true);
    public static final OpCode CONN_MANAGER_CHANGE_OP = new OpCode(0xFF66, "CONN_MANAGER_CHANGE_OP", true);
    public static final OpCode DRIVER_NEW_FLOWS_OP = new OpCode(0xFF67, "DRIVER_NEW_FLOWS_OP", true);
    public static final OpCode LOCATION_CONN_UPDATE_OPC = new OpCode(0xFF68, "LOCATION_CONN_UPDATE_OPC", true);
    public static final OpCode LOCATION_TRIGGERED_REQUEST_OPC = new OpCode(0xFF69, "LOCATION_TRIGGERED_REQUEST_OPC", true);
    public static final OpCode LOCATION_IMMEDIATE_REQUEST_OPC = new OpCode(0xFF70, "LOCATION_IMMEDIATE_REQUEST_OPC", true);
    public static final OpCode LOCATION_TRIGERED_STOP_REQUEST_OPC = new OpCode(0xFF71, "LOCATION_TRIGGERED_STOP_REQUEST_OPC", true);
    public static final OpCode LOCATION_DATA_RECEIVED_OPC = new OpCode(0xFF72, "LOCATION_DATA_RECEIVED_OPC", true);
    public static final OpCode LOCATION_REGISTRATION_ACK_OPC = new OpCode(0xFF73, "LOCATION_REGISTRATION_ACK_OPC", true);
    public static final OpCode LOCATION_REGISTRATION_NACK_OPC = new OpCode(0xFF74, "LOCATION_REGISTRATION_NACK_OPC", true);
    public static final OpCode CELL_STRENGTH_DATA_RECEIVED_OPC = new OpCode(0xFF75, "CELL_STRENGTH_DATA_RECEIVED_OPC", true);
    public static final OpCode BATTERY_LEVEL_RECEIVED_OPC = new OpCode(0xFF76, "BATTERY_LEVEL_RECEIVED_OPC", true);
    /**
     * The last three jump to 0xFF80, 0xFF81 and 0xFF90. Two of them pass false.
     */
    public static final OpCode ALARM_GOES_OFF_OPC = new OpCode(0xFF80, "ALARM_GOES_OFF_OPC", true);
    public static final OpCode TIMER_EXPIRED_OPC = new OpCode(0xFF81, "TIMER_EXPIRED_OP", false);
    public static final OpCode CONF_CHANGE_OPC = new OpCode(0xFF90, "CONF_CHANGE_OPC", false);

    /**
     * Set once from the constructor through the private setter and never changed afterwards.
     * Nothing outside the class can alter it.
     */
    private boolean acquireWakeLock;

    /**
     * Also the hash code, and the only field compared by equals.
     */
    private int opCodeVal;
    private String opCodeName;

    /**
     * Protected, so only this class or a subclass can create codes. Every instance lands in the
     * same two static maps and faces the same duplicate checks. The fields are assigned before the
     * checks, but a rejected instance is never stored or returned.
     */
    protected OpCode(int opCode, String name, boolean acquireWakeLock) {
        this.opCodeVal = opCode;
        this.opCodeName = name;
        setAcquireWakeLock(acquireWakeLock);
        // Both keys are checked before either map is written, so a clash leaves no half
        // registration. Thrown during static initialization, the RuntimeException surfaces as
        // ExceptionInInitializerError, and the class cannot be used afterwards.
        if (opCodeMap.containsKey(opCode)) {
            // The message shows the value in upper-case hex. For example, 0x40a is printed as
            // "0x40A", matching how the constants are written.
            String errorStr = "NSC App: OpCodes map already has entry for opCode id: 0x" + Integer.toHexString(opCode).toUpperCase();
            // The message and current stack are written to standard error before the throw, so the
            // clash is visible even if the initializer error is caught and hidden further up.
            System.err.println(errorStr);
            Thread.dumpStack();
            throw new RuntimeException(errorStr);
        }
        // Name uniqueness is checked separately from value uniqueness. Two codes with different
        // values but the same name string are also rejected.
        if (opCodeNameMap.containsKey(name)) {
            String errorStr = "NSC App: OpCodes map already has entry for opCode name: " + name;
            System.err.println(errorStr);
            Thread.dumpStack();
            throw new RuntimeException("NSC App: OpCodes map already has entry for opCode name: " + name);
        }

        // Registration happens only after both checks pass. From here on the instance is reachable
        // by value and by name.
        opCodeMap.put(opCode, this);
        opCodeNameMap.put(name, this);
    }

    /**
     * Returns the number given at construction, which is also the key in opCodeMap, so
     * getOpCode(code.getOpCodeValue()) returns the same instance.
     */
    public int getOpCodeValue() {
        return opCodeVal;
    }

    public String getOpCodeName() {
        return opCodeName;
    }

    /**
     * Returns 0 when no code has this name, including for null, since HashMap allows a null key.
     * No constant here uses 0 (the lowest is 0x101), so callers can treat 0 as "not found".
     */
    public static int getOpCodeValue(String name) {
        OpCode code = opCodeNameMap.get(name);
        return code != null ? code.getOpCodeValue() : 0;
    }

    /**
     * The int is boxed to an Integer key. An unregistered value gives null rather than an
     * exception, so callers must check for null.
     */
    public static OpCode getOpCode(int value) {
        return opCodeMap.get(value);
    }
    /**
     * Same lookup as getOpCodeValue(String) but returns the instance itself, or null when the name
     * is unknown.
     */
    public static OpCode getOpCode(String value) {
        return opCodeNameMap.get(value);
    }

    public boolean isAcquireWakeLock() {
        return acquireWakeLock;
    }

    /**
     * Private and called only from the constructor, which is why the flag cannot change after
     * registration.
     */
    private void setAcquireWakeLock(boolean acquireWakeLock) {
        this.acquireWakeLock = acquireWakeLock;
    }

    /**
     * Uses the value directly as the hash, which is consistent with equals comparing only
     * opCodeVal. Two codes that are equal therefore always share a hash.
     */
    @Override
    public int hashCode() {
        return opCodeVal;
    }

    @Override
    public boolean equals(Object obj) {
        // Starts as true and is cleared by whichever branch finds a difference. The final return
        // reports the single result.
        boolean equal = true;
        if (this == obj)
            equal = true;
        else if (obj == null)
            equal = false;
        else if (getClass() != obj.getClass())
            equal = false;
        else {

            final OpCode other = (OpCode) obj;
            if (opCodeVal != other.opCodeVal) {
                equal = false;
            }
        }
        return equal;
    }

    /**
     * Returns the registered name, so getOpCode(code.toString()) gives back the same code. Logging
     * a code prints that name rather than its number.
     */
    @Override
    public String toString() {
        return getOpCodeName();
    }

}
