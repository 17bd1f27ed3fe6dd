/*
 * Holds process-wide settings and protocol codes as static fields of a package-private class, so
 * code in the same package reads and writes them through the class name, without an instance. The
 * integer codes from 1001 to 1348 come in request/reply pairs, and the codes from 2001 stand
 * alone. The non-final fields (timing values, connection flags, the current device and listener,
 * domains, ports and session strings) are shared mutable state. Whatever one caller writes is what
 * every later reader sees, and the class has no locking or reset logic, so the order and ownership
 * of writes rest with the callers. The final strings give fixed log prefixes, resource paths and
 * the address of a process on the local host.
 */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import org.json.JSONObject;

/**
 * All members are static and no constructor is declared, so Java adds a default one; callers use
 * names such as Constant.token directly.
 */
class Constant {

    /**
     * The three timing values differ by fixed factors: longtime is 20 times shorttime (4000 × 20 =
     * 80000) and notlongtime is 5 times it (4000 × 5 = 20000). They are not final, so code may
     * change them at run time, and later readers then see the new value.
     */
    public static int shorttime = 4000;
    public static int longtime = 80000;
    public static int notlongtime = 20000;
    /**
     * Of these flags, isfinish and netping start true and the rest start false. As plain statics,
     * each keeps the last value written to it for the life of the loaded class.
     */
    public static boolean isfinish = true;
    public static boolean netping = true;
    public static boolean netdisable=false;
    public static boolean isBackGround = false;
    public static boolean ishandshake = false;
    public static boolean isconnected = false;
    public static boolean isdisconnected = false;
    public static int sn = 0;
    public final static String ClientVersion = "07.17071821";

    /**
     * Each request code is odd and its reply code is the even number just above it, for example
     * HAND_SHAKE 1001 and HAND_SHAKE_ACK 1002. A new pair should keep that layout so the two
     * values stay adjacent.
     */
    public static final int HAND_SHAKE = 1001;
    public static final int HAND_SHAKE_ACK = 1002;
    public static final int SET_LOG = 1003;
    public static final int SET_LOG_ACK = 1004;
    public static final int SYSTEM_EVENT_DETECTION = 1005;
    public static final int SYSTEM_EVENT_DETECTION_ACK = 1006;
    public static final int SET_MIN_CYCLE = 1007;
    public static final int SET_MIN_CYCLE_ACK = 1008;
    /**
     * No constant here uses 1009 or 1010, and 1047, 1048 and 1077 to 1090 are unused as well.
     */
    public static final int DEVICE_CONFIG = 1011;
    public static final int DEVICE_CONFIG_ACK = 1012;
    public static final int GET_DEVICE_SOFTAP_SSIDLIST = 1013;
    public static final int GET_DEVICE_SOFTAP_SSIDLIST_ACK = 1014;
    public static final int GET_BOUND_DEVICES = 1015;
    public static final int GET_BOUND_DEVICES_ACK = 1016;
    public static final int GET_PRODUCTION_DATAPOINT = 1017;
    public static final int GET_PRODUCTION_DATAPOINT_ACK = 1018;
    public static final int GET_SUBDEVICES = 1019;
    public static final int GET_SUBDEVICES_ACK = 1020;
    public static final int ADD_SUBDEVICE = 1021;
    public static final int ADD_SUBDEVICE_ACK = 1022;
    public static final int REMOVE_SUBDEVICE = 1023;
    public static final int REMOVE_SUBDEVICE_ACK = 1024;
    public static final int DEVICE_BIND = 1025;
    public static final int DEVICE_BIND_ACK = 1026;
    public static final int DEVICE_UNBIND = 1027;
    public static final int DEVICE_UNBIND_ACK = 1028;
    public static final int DEVICE_SUBSCRIBE = 1029;
    public static final int DEVICE_SUBSCRIBE_ACK = 1030;
    public static final int DEVICE_UNSUBSCRIBE = 1031;
    public static final int DEVICE_UNSUBSCRIBE_ACK = 1032;
    public static final int GET_DEVICE_STATUS = 1033;
    public static final int GET_DEVICE_STATUS_ACK = 1034;
    public static final int DEVICE_CONTROL = 1035;
    public static final int DEVICE_CONTROL_ACK = 1036;
    public static final int GET_DEVICE_HARDWARE_INFO = 1037;
    public static final int GET_DEVICE_HARDWARE_INFO_ACK = 1038;
    public static final int EXIT_PRODUCTION_TEST_MODE = 1039;
    public static final int EXIT_PRODUCTION_TEST_MODE_ACK = 1040;
    public static final int CHANGE_DEVICE_THINGS = 1041;
    public static final int CHANGE_DEVICE_THINGS_ACK = 1042;
    public static final int FAR_DEVICE_BOUND = 1043;
    public static final int FAR_DEVICE_BOUND_ACK = 1044;
    public static final int QRCODE_DEVICE_BOUND = 1045;
    public static final int QRCODE_DEVICE_BOUND_ACK = 1046;
    public static final int USER_LOGOUT = 1049;
    public static final int USER_LOGOUT_ACK = 1050;
    public static final int USER_LOGIN = 1051;
    public static final int USER_LOGIN_ACK = 1052;
    public static final int USER_REGISTER = 1053;
    public static final int USER_REGISTER_ACK = 1054;
    public static final int RESET_USER_PASSWORD = 1055;
    public static final int RESET_USER_PASSWORD_ACK = 1056;
    public static final int CHANGE_USER_PASSWORD = 1057;
    public static final int CHANGE_USER_PASSWORD_ACK = 1058;
    public static final int CHANGE_USER_INFO = 1059;
    public static final int CHANGE_USER_INFO_ACK = 1060;
    public static final int ANONYMOUS_USER_TRANSFER = 1061;
    public static final int ANONYMOUS_USER_TRANSFER_ACK = 1062;
    public static final int GET_CAPTCHA_CODE = 1063;
    public static final int GET_CAPTCHA_CODE_ACK = 1064;
    public static final int REQUEST_SMS_CODE = 1065;
    public static final int REQUEST_SMS_CODE_ACK = 1066;
    public static final int VERIFY_SMS_CODE = 1067;
    public static final int VERIFY_SMS_CODE_ACK = 1068;
    public static final int GET_USER_INFO = 1069;
    public static final int GET_USER_INFO_ACK = 1070;
    public static final int NEW_REQUEST_SMS_CODE = 1071;
    public static final int NEW_REQUEST_SMS_CODE_ACK = 1072;
    public static final int CHANNEL_ID_BIND = 1073;
    public static final int CHANNEL_ID_BIND_ACK = 1074;
    public static final int CHANNEL_ID_UNBIND = 1075;
    public static final int CHANNEL_ID_UNBIND_ACK = 1076;
    public static final int CREATED_TIMER_TASK = 1091;
    public static final int CREATED_TIMER_TASK_ACK = 1092;
    public static final int GET_TIMER_TASK_LIST = 1093;
    public static final int GET_TIMER_TASK_LIST_ACK = 1094;
    public static final int DEL_TIMER_TASK = 1095;
    public static final int DEL_TIMER_TASK_ACK = 1096;
    public static final int GET_TIMER_TASK_STU = 1097;
    public static final int GET_TIMER_TASK_STU_ACK = 1098;
    public static final int EDIT_SCHEDULER = 1099;
    public static final int EDIT_SCHEDULER_ACK = 1100;
    public static final int SWITCH_CLOUD_SERVICE = 1101;
    public static final int SWITCH_CLOUD_SERVICE_ACK = 1102;
    public static final int GET_CURRENT_CLOUD_SERVICE = 1103;
    public static final int GET_CURRENT_CLOUD_SERVICE_ACK = 1104;
    public static final int GET_CITY_DOMAIN = 1105;
    public static final int GET_CITY_DOMAIN_ACK = 1106;
    public static final int GET_DEVICE_FROM_SERVERINFO = 1107;
    public static final int GET_DEVICE_FROM_SERVERINFO_ACK = 1108;
    public static final int SET_DEVICE_SERVERINFO = 1109;
    public static final int SET_DEVICE_SERVERINFO_ACK = 1110;
    /**
     * The blocks are not in numeric order: 1201 to 1204 appear before 1151 to 1172. To find a free
     * value, check the whole list rather than only the last entry, because a duplicate value would
     * make two names indistinguishable.
     */
    public static final int CHECK_DEVICE_UPDATE = 1201;
    public static final int CHECK_DEVICE_UPDATE_ACK = 1202;
    public static final int UPGRADE_DEVICE = 1203;
    public static final int UPGRADE_DEVICE_ACK = 1204;
    public static final int GET_BINDING_USERS = 1151;
    public static final int GET_BINDING_USERS_ACK = 1152;
    public static final int UNBIND_GUESTUSER = 1153;
    public static final int UNBIND_GUESTUSER_ACK = 1154;
    public static final int GET_DEVICE_SHARINGINFOS = 1155;
    public static final int GET_DEVICE_SHARINGINFOS_ACK = 1156;
    public static final int SHARING_DEVICE = 1157;
    public static final int SHARING_DEVICE_ACK = 1158;
    public static final int REVOKE_DEVICESHARING = 1159;
    public static final int REVOKE_DEVICESHARING_ACK = 1160;
    public static final int ACCEPT_DEVICESHARING = 1161;
    public static final int ACCEPT_DEVICESHARING_ACK = 1162;
    public static final int CHECK_DEVICE_SHARING_INFO_BY_QRCODE = 1163;
    public static final int CHECK_DEVICE_SHARING_INFO_BY_QRCODE_ACK = 1164;
    public static final int ACCEPT_DEVICE_SHARING_BY_QRCODE = 1165;
    public static final int ACCEPT_DEVICE_SHARING_BY_QRCODE_ACK = 1166;
    public static final int MODIFY_SHARINGINFO = 1167;
    public static final int MODIFY_SHARINGINFO_ACK = 1168;
    public static final int QUERY_MESSAGE_LIST = 1169;
    public static final int QUERY_MESSAGE_LIST_ACK = 1170;
    public static final int MARK_MESSAGE_STATUS = 1171;
    public static final int MARK_MESSAGE_STATUS_ACK = 1172;

    /**
     * Group codes run from 1301 to 1318 and scene codes from 1331 to 1348, with the same
     * request/reply pairing.
     */
    public static final int ADD_GROUP = 1301;
    public static final int ADD_GROUP_ACK = 1302;
    public static final int EDIT_GROUP = 1303;
    public static final int EDIT_GROUP_ACK = 1304;
    public static final int REMOVE_GROUP = 1305;
    public static final int REMOVE_GROUP_ACK = 1306;
    public static final int UPDATE_GROUPS = 1307;
    public static final int UPDATE_GROUPS_ACK = 1308;
    public static final int ADD_DEVICE = 1309;
    public static final int ADD_DEVICE_ACK = 1310;
    public static final int REMOVE_DEVICE = 1311;
    public static final int REMOVE_DEVICE_ACK = 1312;
    public static final int UPDATE_GROUP_DEVICES = 1313;
    public static final int UPDATE_GROUP_DEVICES_ACK = 1314;
    public static final int DEVICE_WRITE = 1315;
    public static final int DEVICE_WRITE_ACK = 1316;
    public static final int QUERY_ALL_DEVICE = 1317;
    public static final int QUERY_ALL_DEVICE_ACK = 1318;

    public static final int ADD_SCENE = 1331;
    public static final int ADD_SCENE_ACK = 1332;
    public static final int EDIT_SCENE = 1333;
    public static final int EDIT_SCENE_ACK = 1334;
    public static final int REMOVE_SCENE = 1335;
    public static final int REMOVE_SCENE_ACK = 1336;
    public static final int UPDATE_SCENES = 1337;
    public static final int UPDATE_SCENES_ACK = 1338;
    public static final int EDIT_SCENE_ITEMS = 1339;
    public static final int EDIT_SCENE_ITEMS_ACK = 1340;
    public static final int UPDATE_SCENE_ITEMS = 1341;
    public static final int UPDATE_SCENE_ITEMS_ACK = 1342;
    public static final int EXECUTE_SCENE = 1343;
    public static final int EXECUTE_SCENE_ACK = 1344;
    public static final int UPDATE_SCENE_STATUS = 1345;
    public static final int UPDATE_SCENE_STATUS_ACK = 1346;
    public static final int QUERY_ALL_SCENE_ITEMS_LIST = 1347;
    public static final int QUERY_ALL_SCENE_ITEMS_LIST_ACK = 1348;

    /**
     * Codes from 2001 upward have no reply partner. They are kept apart from the 1001–1348 range,
     * so a value above 2000 cannot be mistaken for any request or reply code here.
     */
    public static final int DEVICE_LIST_NOTIFY = 2001;
    public static final int SUBDEVICE_LIST_NOTIFY = 2002;
    public static final int DEVICE_NETSTATUS_NOTIFY = 2003;
    public static final int PRODUCTION_DATA_POINTS_NOTIFY = 2004;
    public static final int DEVICE_BIND_OR_UNBIND_NOTIFY = 2005;
    public static final int DEVICE_STATUS_NOTIFY = 2006;
    public static final int DID_NOTIFY_DEVICEUPDATE = 2007;
    public static final int EVENT_NOTIFY = 2008;
    public static final int DID_NOTIFY_DEVICEUPGRADESTATUS = 2009;
    public static final int DEVICE_CONFIG_RESULT_NOTIFY = 2010;
    public static final int DEVICE_DOMAIN_SWITCH_PUSH = 2011;
    /**
     * This entry is listed out of numeric order: 2021 sits between 2011 and 2012, and 2013 to 2020
     * are unused here.
     */
    public static final int GROUP_LIST_UPDATED = 2021;
    public static final int LOG_DEVELOP_ON_OFF = 2012;
    /**
     * Holds a single device reference and is null until assigned, so each assignment replaces the
     * previous device for every reader.
     */
    public static GizWifiDevice device;

    /**
     * These strings start empty rather than null, so string calls on them do not throw before they
     * are set.
     */
    public static String wifiname = "";
    public static String version = ".1";
    public static String DaemonVersion = "07.17042821";
    public static String productFilePath = "";
    /**
     * Ports 80 and 443 are the standard HTTP and HTTPS ports. Both are mutable and can be replaced
     * together with the domain.
     */
    public static String openAPIDomain = "api.gizwits.com";
    public static String uid = "";
    public static String token = "";
    public static int openAPIPort = 80;
    public static int openAPISSLPort = 443;

    /**
     * Defaults to port 80, like openAPIPort, and pairs with siteDomain below.
     */
    public static int sitePort = 80;

    /**
     * 日志文件名
     */
    public final static String logfile = "GizSDKLog";
    /**
     * 激活设备的wifi ssid
     */
    public static String wifissid = "";
    /**
     * Protected rather than public, so it is visible only within the package and to subclasses; it
     * is empty until some code sets it.
     */
    protected static String daemonname = "";


    /**
     * Mutable default host name, paired with sitePort above.
     */
    public static String siteDomain = "site.gizwits.com";
    public static String sid = "";


    /**
     * Both fields start null, so any reader must handle the case where nothing has been assigned
     * yet.
     */
    public static JSONObject cityJson = null;
    public static GizWifiDeviceListener mListener;

    /**
     * All three switches default to false and stay so until some code sets them.
     */
    public static boolean autoSetDeviceDomain = false;
    public static boolean isconfigMode = false;
    public static boolean isautoSetApi = false;

    /**
     * Unlike the timing values at the top, this one is final and cannot be tuned at run time.
     */
    public static final int DAEMON_RUNNING_WAIT_TIME = 500;

    /**
     * These two paths overlap: "com/gizwits/gizwifisdk/api/" + JarfileResProperties gives the same
     * string as JarfileURL + "res.properties", because JarfileURL already ends with "files/".
     */
    public static final String JarfileURL = "com/gizwits/gizwifisdk/api/files/";
    public static final String JarfileResProperties = "files/res.properties";

    /**
     * The start and end markers carry arrows pointing opposite ways. The ready prefix ends in ":
     * ", so a listener description appended to it reads directly after the colon.
     */
    protected static final String GizSDK_LOG_API_START ="Start => ";
    protected static final String GizSDK_LOG_API_END = "End <= ";
    protected static final String GizSDK_LOG_CALLBACK_START = "Callback begin, ";
    protected static final String GizSDK_LOG_CALLBACK_END = "Callback end";
    protected static final String GizSDK_LOG_CALLBACK_READY = "Ready to callback, listener: ";
    /**
     * Kept as a prefix with no trailing separator, so any text joined to it follows the final
     * hyphen directly.
     */
    protected static final String GizSoftapHotspotPrefix = "XPG-GAgent-";
    /**
     * A fixed group name string; as a protected final field, it cannot be changed at run time.
     */
    protected static final String DefaultGroupName = "Default";
    /**
     * Being a float, this turns integer division into floating-point division: 1500 / MillSecond
     * gives 1.5, where dividing by the int 1000 would give 1.
     */
    protected static final float MillSecond = 1000;

    /**
     * These four are final and set from literals, so they are compile-time constants that cannot
     * change at run time.
     */
    public final static String InternetReachableDomain = "www.baidu.com";
    public final static String DaemonNamePrefix = "GizWifiSDKDaemon";
    public final static String DaemonIP = "127.0.0.1";
    public final static int DaemonPort = 20017;

    /**
     * Three fixed name strings; being final literals, they are compile-time constants and cannot
     * change at run time.
     */
    public final static String ChinaUnicom = "ChinaUnicom";
    public final static String ChinaNet = "ChinaNet";
    public final static String CMCC = "CMCC";

}
