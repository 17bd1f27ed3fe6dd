/*
 * Turns GizWifiSDK's account, device, onboarding, group, scheduler and push calls into daemon
 * requests, and the replies into listener callbacks. Every call first checks Constant.ishandshake:
 * before the handshake it calls the listener at once, on the caller's thread, with
 * GIZ_SDK_CLIENT_NOT_AUTHEN and sends nothing. So startDaemon must run first and its
 * HAND_SHAKE_ACK must succeed. A request is {cmd, sn, fields}, built by request and sendFields.
 * Its reply comes back through handler on the main looper to onReply, which updates Constant's
 * session and cloud fields, deviceList and groupList before calling the listener.
 */
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.os.Handler;

import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizLogPrintLevel;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.enumration.GizThirdAccountType;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries GizWifiSDK's calls to the daemon and its replies, on the main looper, to the listener.
 */
class SDKEventManager {

    /**
     * Created when the class loads; the static handler and getDeviceListByProductKeys reach the
     * instance methods through it.
     */
    private static final SDKEventManager mInstance = new SDKEventManager();
    /**
     * Static, so one listener serves the whole SDK, whichever instance set it.
     */
    private static GizWifiSDKListener mListener;
    /** The SDK's own device objects; lists from the daemon update them in place. */
    static final List<GizWifiDevice> deviceList = new ArrayList<GizWifiDevice>();
    /**
     * Set by startDaemon and read by getDeviceListByProductKeys; null or empty means no filter.
     */
    private static List<String> specialProductKeys;

    static SDKEventManager getInstance() {
        return mInstance;
    }

    void setListener(GizWifiSDKListener listener) {
        mListener = listener;
    }

    /**
     * MessageHandler.handlerOf falls back to this Handler for any cmd that no other owner claims,
     * including cloud-group acks that carry uid.
     */
    static Handler handler = new MessageHandler.ReplyHandler() {
        @Override
        void onReply(int cmd, JSONObject obj, GizWifiErrorCode result) throws JSONException {
            mInstance.onReply(cmd, obj, result);
        }
    };

    /** The listener, or one that does nothing while none is set: replies still update the state. */
    static GizWifiSDKListener listener() {
        return mListener != null ? mListener : new GizWifiSDKListener() {
        };
    }

    private void onReply(int cmd, JSONObject obj, GizWifiErrorCode result) throws JSONException {
        // Taken once per reply, so a reply that calls the listener twice, as DEVICE_BIND_ACK does,
        // calls the same one both times.
        GizWifiSDKListener mListener = listener();
        switch (cmd) {
            case Constant.HAND_SHAKE_ACK:
                // Any result other than success leaves ishandshake false, so every gated call
                // keeps answering NOT_AUTHEN. The listener gets GIZ_SDK_START_SUCCESS on success
                // and the daemon's own result otherwise.
                Constant.ishandshake = result == GizWifiErrorCode.GIZ_SDK_SUCCESS;
                mListener.didNotifyEvent(GizEventType.GizEventSDK, null, Constant.ishandshake
                        ? GizWifiErrorCode.GIZ_SDK_START_SUCCESS : result, obj.optString("daemonVersion"));
                break;
            case Constant.SWITCH_CLOUD_SERVICE_ACK:
            case Constant.GET_CURRENT_CLOUD_SERVICE_ACK:
                ConcurrentHashMap<String, String> info = new ConcurrentHashMap<String, String>();
                // A successful reply must carry all four fields: getString and getInt throw
                // JSONException otherwise, and ReplyHandler logs it without calling the listener.
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    Constant.openAPIDomain = obj.getString("openAPIDomain");
                    Constant.openAPIPort = obj.getInt("openAPIPort");
                    Constant.siteDomain = obj.getString("siteDomain");
                    Constant.sitePort = obj.getInt("sitePort");
                    info.put("openAPIDomain", Constant.openAPIDomain);
                    info.put("openAPIPort", String.valueOf(Constant.openAPIPort));
                    info.put("siteDomain", Constant.siteDomain);
                    info.put("sitePort", String.valueOf(Constant.sitePort));
                }
                // On failure the listener gets an empty map and Constant keeps the values already
                // in force.
                mListener.didGetCurrentCloudService(result, info);
                break;
            case Constant.USER_LOGIN_ACK:
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    // uid and token are saved only on success, for later calls that read Constant;
                    // getString makes both mandatory in that case.
                    Constant.uid = obj.getString("uid");
                    Constant.token = obj.getString("token");
                }
                // The listener gets null for any field the reply leaves out.
                mListener.didUserLogin(result, obj.optString("uid", null), obj.optString("token", null));
                break;
            case Constant.GET_BOUND_DEVICES_ACK:
            case Constant.DEVICE_LIST_NOTIFY:
                // A reply without devices leaves deviceList as it is, and the listener still gets
                // the current copy; a reply with an empty array clears the list.
                if (obj.has("devices")) {
                    updateDevices(obj.getJSONArray("devices"));
                }
                // getDeviceList returns a copy, so the listener may keep or change the list
                // without touching deviceList.
                mListener.didDiscovered(result, getDeviceList());
                break;
            // Accounts: replies
            case Constant.USER_REGISTER_ACK:
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    // Like a login, a successful registration stores uid and token in Constant.
                    Constant.uid = obj.getString("uid");
                    Constant.token = obj.getString("token");
                }
                mListener.didRegisterUser(result, obj.optString("uid", null), obj.optString("token", null));
                break;
            case Constant.USER_LOGOUT_ACK:
                // Constant's uid and token were already cleared when userLogout sent the request,
                // whatever this result is.
                mListener.didUserLogout(result);
                break;
            case Constant.CHANGE_USER_PASSWORD_ACK:
                mListener.didChangeUserPassword(result);
                break;
            case Constant.RESET_USER_PASSWORD_ACK:
                mListener.didResetUserPassword(result);
                break;
            case Constant.CHANGE_USER_INFO_ACK:
                mListener.didChangeUserInfo(result);
                break;
            case Constant.GET_USER_INFO_ACK:
                // null when the reply has no userInfo; otherwise the missing user fields become
                // empty strings.
                mListener.didGetUserInfo(result, obj.has("userInfo") ? new GizUserInfo(obj.getJSONObject("userInfo")) : null);
                break;
            case Constant.ANONYMOUS_USER_TRANSFER_ACK:
                mListener.didTransAnonymousUser(result);
                break;
            case Constant.GET_CAPTCHA_CODE_ACK:
                mListener.didGetCaptchaCode(result, obj.optString("token", null), obj.optString("captchaId", null),
                        obj.optString("captchaURL", null));
                break;
            case Constant.REQUEST_SMS_CODE_ACK:
            case Constant.NEW_REQUEST_SMS_CODE_ACK:
                mListener.didRequestSendPhoneSMSCode(result, obj.optString("token", null));
                break;
            case Constant.VERIFY_SMS_CODE_ACK:
                mListener.didVerifyPhoneSMSCode(result);
                break;
            // Devices, binding and onboarding: replies
            case Constant.DEVICE_BIND_ACK:
                // Both didBindDevice overloads fire for each reply, the first with
                // result.getResult() and the constant name, so a listener that overrides both
                // hears every bind twice.
                mListener.didBindDevice(result.getResult(), result.name(), obj.optString("did", null));
                mListener.didBindDevice(result, obj.optString("did", null));
                break;
            case Constant.FAR_DEVICE_BOUND_ACK:
            case Constant.QRCODE_DEVICE_BOUND_ACK:
                // Remote and QR-code binds report only through the enum overload, with a null did
                // when the reply has none.
                mListener.didBindDevice(result, obj.optString("did", null));
                break;
            case Constant.GET_PRODUCTION_DATAPOINT_ACK:
                JSONArray productDatapoints = obj.optJSONArray("datapoints");
                // The datapoints are handed to the listener as JSON text, or null when the reply
                // has none.
                mListener.didUpdateProduct(result, obj.optString("productKey", null),
                        productDatapoints == null ? null : productDatapoints.toString());
                break;
            case Constant.DEVICE_CONFIG_ACK:
                // A started onboarding reports with DEVICE_CONFIG_RESULT_NOTIFY; the ack only if it failed.
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    break;
                }
            // A failed DEVICE_CONFIG_ACK falls through to this case and is reported like a result
            // notify, with mac, did and productKey null where absent.
            case Constant.DEVICE_CONFIG_RESULT_NOTIFY:
                mListener.didSetDeviceOnboarding(result, obj.optString("mac", null), obj.optString("did", null),
                        obj.optString("productKey", null));
                break;
            case Constant.GET_DEVICE_SOFTAP_SSIDLIST_ACK:
                List<GizWifiSSID> ssidList = new ArrayList<GizWifiSSID>();
                JSONArray ssids = obj.optJSONArray("ssidList");
                // A missing ssidList ends the loop at once and gives the listener an empty list.
                for (int i = 0; ssids != null && i < ssids.length(); i++) {
                    ssidList.add(new GizWifiSSID(ssids.getJSONObject(i)));
                }
                mListener.didGetSSIDList(result, ssidList);
                break;
            case Constant.GET_DEVICE_FROM_SERVERINFO_ACK:
                List<ConcurrentHashMap<String, String>> serverInfoBoards = new ArrayList<ConcurrentHashMap<String, String>>();
                JSONArray waiting = obj.optJSONArray("devices");
                for (int i = 0; waiting != null && i < waiting.length(); i++) {
                    ConcurrentHashMap<String, String> board = new ConcurrentHashMap<String, String>();
                    // Each waiting board must have a mac and a productKey; a missing one throws
                    // JSONException, and the listener is not called for that reply.
                    board.put("mac", waiting.getJSONObject(i).getString("mac"));
                    board.put("productKey", waiting.getJSONObject(i).getString("productKey"));
                    serverInfoBoards.add(board);
                }
                mListener.didGetDevicesToSetServerInfo(result, serverInfoBoards);
                break;
            case Constant.SET_DEVICE_SERVERINFO_ACK:
                mListener.didSetDeviceServerInfo(result, obj.optString("mac", null));
                break;
            case Constant.DEVICE_UNBIND_ACK:
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    // The object is removed only on success. findDevice takes the same lock again,
                    // which Java monitors allow. An unknown did makes findDevice return null, and
                    // removing null changes nothing because the list never holds nulls.
                    synchronized (deviceList) {
                        deviceList.remove(findDevice(obj.optString("did")));
                    }
                }
                // The device object itself is not altered, so an app still holding it keeps its
                // fields.
                mListener.didUnbindDevice(result, obj.optString("did", null));
                break;
            // Cloud groups, schedulers, push channel: replies
            case Constant.ADD_GROUP_ACK: // only the cloud groups' replies, which carry "uid", come here
            case Constant.EDIT_GROUP_ACK:
            case Constant.REMOVE_GROUP_ACK:
            case Constant.UPDATE_GROUPS_ACK:
                // Group members are looked up in deviceList, so a device the SDK has not listed
                // yet is missing from its group until a group reply that comes after a device
                // list.
                if (obj.has("groups")) {
                    updateGroups(obj.getJSONArray("groups"));
                }
                // Every group ack, whether add, edit, remove or update, reports the whole current
                // list through didGetGroups.
                mListener.didGetGroups(result, getGroupList());
                break;
            case Constant.CREATED_TIMER_TASK_ACK:
                // sid is the cloud's id for the new scheduler, null when the reply has none.
                mListener.didCreateScheduler(result, obj.optString("sid", null));
                break;
            case Constant.GET_TIMER_TASK_LIST_ACK:
                // A missing schedulers array gives an empty list.
                mListener.didGetSchedulers(result, schedulers(obj.optJSONArray("schedulers")));
                break;
            case Constant.DEL_TIMER_TASK_ACK:
                mListener.didDeleteScheduler(result, obj.optString("sid", null));
                break;
            case Constant.GET_TIMER_TASK_STU_ACK:
                // The status is handed on as the daemon's text.
                mListener.didGetSchedulerStatus(result, obj.optString("sid", null), obj.optString("status", null));
                break;
            case Constant.CHANNEL_ID_BIND_ACK:
                mListener.didChannelIDBind(result);
                break;
            case Constant.CHANNEL_ID_UNBIND_ACK:
                mListener.didChannelIDUnBind(result);
                break;
            default:
                break;
        }
    }

    /**
     * Brings the SDK's device objects in line with the daemon's list: known ones are updated, new
     * ones added, missing ones dropped.
     */
    private static void updateDevices(JSONArray devices) throws JSONException {
        // Building into a new list first keeps deviceList whole while the reply is read: if an
        // entry lacks did, getString throws and the old list stays.
        List<GizWifiDevice> fresh = new ArrayList<GizWifiDevice>();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject dev = devices.getJSONObject(i);
            // Looked up in the old list, so a known did keeps its object and the app's listener on
            // it. For example, an old list [A, B] and a reply [B, C] update B in place, create C
            // and drop A.
            GizWifiDevice device = findDevice(dev.getString("did"));
            if (device == null) {
                device = new GizWifiDevice();
            }
            device.update(dev);
            fresh.add(device);
        }
        synchronized (deviceList) {
            // Swapped under the list's own lock, which every reader and writer of deviceList
            // takes. Other threads therefore see either the old list or the new one, never a mix.
            deviceList.clear();
            deviceList.addAll(fresh);
        }
    }

    /**
     * Linear search by did; a null did matches nothing, because every listed device has a non-null
     * did.
     */
    static GizWifiDevice findDevice(String did) {
        synchronized (deviceList) {
            for (GizWifiDevice device : deviceList) {
                if (device.getDid().equals(did)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Starts every request with its cmd and an sn from Utils.getSn; the request builders here and
     * in GizWifiDevice all go through it.
     */
    static JSONObject request(int cmd) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmd);
            obj.put("sn", Utils.getSn());
        } catch (JSONException e) {
            SDKLog.e(e.toString());
        }
        return obj;
    }

    /**
     * Returns false when the daemon cannot be reached or the write fails; of the callers here,
     * only startDaemon reads the result.
     */
    static boolean send(JSONObject obj) {
        return MessageHandler.getSingleInstance().send(obj.toString());
    }

    void startDaemon(Context context, String appID, String appSecret, List<String> specialProductKeys,
            ConcurrentHashMap<String, String> cloudServiceInfo, boolean autoSetDeviceDomain, boolean isautoSetApi) {
        SDKLog.d(Constant.GizSDK_LOG_API_START + "appID: " + appID);
        // A null or empty appID stops here with GIZ_SDK_APPID_IS_EMPTY, and no connection is
        // attempted.
        if (appID == null || appID.isEmpty()) {
            listener().didNotifyEvent(GizEventType.GizEventSDK, null, GizWifiErrorCode.GIZ_SDK_APPID_IS_EMPTY, "appID is empty");
            return;
        }
        // Stored before the handshake goes out, so getDeviceListByProductKeys filters by these
        // keys even while the handshake is pending or after it fails.
        SDKEventManager.specialProductKeys = specialProductKeys;
        Constant.autoSetDeviceDomain = autoSetDeviceDomain;
        Constant.isautoSetApi = isautoSetApi;
        // The handshake is the one request sent without the ishandshake check; its ack, not this
        // method, sets the flag.
        JSONObject obj = request(Constant.HAND_SHAKE);
        try {
            obj.put("appID", appID);
            obj.put("appSecret", appSecret);
            obj.put("clientVersion", Constant.ClientVersion);
            // The product keys and the cloud info are left out of the handshake when null.
            if (specialProductKeys != null) {
                obj.put("productKeys", new JSONArray(specialProductKeys));
            }
            if (cloudServiceInfo != null) {
                obj.put("cloudServiceInfo", new JSONObject(cloudServiceInfo));
            }
            obj.put("autoSetDeviceDomain", autoSetDeviceDomain);
        } catch (JSONException e) {
            SDKLog.e(e.toString());
        }
        // A failed send reports GIZ_SDK_CONNECTION_ERROR at once; a handshake that was sent
        // reports later, through HAND_SHAKE_ACK.
        if (!send(obj)) {
            listener().didNotifyEvent(GizEventType.GizEventSDK, null, GizWifiErrorCode.GIZ_SDK_CONNECTION_ERROR, "daemon not reachable");
        }
        SDKLog.d(Constant.GizSDK_LOG_API_END);
    }

    static String getVersion() {
        // The two Constant strings are joined with nothing between them.
        return Constant.ClientVersion + Constant.version;
    }

    void setLogLevel(GizLogPrintLevel logLevel, boolean writeSDCard) {
        if (!Constant.ishandshake) {
            // Before the handshake the error is only logged, because this method has no listener
            // callback.
            SDKLog.e(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN.name());
            return;
        }
        // The level travels as its ordinal, so reordering GizLogPrintLevel changes the number the
        // daemon receives.
        sendFields(Constant.SET_LOG, "logLevel", logLevel.ordinal(), "writeSDCard", writeSDCard);
    }

    void disableLAN(boolean disabled) {
        // Only sets Constant.netdisable; nothing is sent to the daemon.
        Constant.netdisable = disabled;
    }

    void setCloudService(String openAPIDomain, int openAPIPort, String siteDomain, int sitePort) {
        if (!Constant.ishandshake) {
            listener().didGetCurrentCloudService(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, new ConcurrentHashMap<String, String>());
            return;
        }
        // The daemon answers with SWITCH_CLOUD_SERVICE_ACK, which onReply stores in Constant and
        // reports through didGetCurrentCloudService.
        sendFields(Constant.SWITCH_CLOUD_SERVICE, "openAPIDomain", openAPIDomain, "openAPIPort", openAPIPort,
                "siteDomain", siteDomain, "sitePort", sitePort);
    }

    /**
     * The map's keys: openAPIDomain, openAPIPort, siteDomain, sitePort; a missing one keeps what is
     * in force.
     */
    void setCloudService(ConcurrentHashMap<String, String> cloudServiceInfo) {
        String openAPIPort = cloudServiceInfo.get("openAPIPort");
        String sitePort = cloudServiceInfo.get("sitePort");
        // For example, {"openAPIPort": "81"} keeps both domains and the site port in force and
        // changes only the API port to 81. A port that is not a decimal integer throws
        // NumberFormatException before anything is sent.
        setCloudService(valueOr(cloudServiceInfo.get("openAPIDomain"), Constant.openAPIDomain),
                openAPIPort == null ? Constant.openAPIPort : Integer.parseInt(openAPIPort),
                valueOr(cloudServiceInfo.get("siteDomain"), Constant.siteDomain),
                sitePort == null ? Constant.sitePort : Integer.parseInt(sitePort));
    }

    private static String valueOr(String value, String def) {
        return value == null ? def : value;
    }

    void getCurrentCloudService() {
        if (!Constant.ishandshake) {
            listener().didGetCurrentCloudService(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, new ConcurrentHashMap<String, String>());
            return;
        }
        // The ack updates Constant's domains and ports just as a switch ack does.
        send(request(Constant.GET_CURRENT_CLOUD_SERVICE));
    }

    void userLogin(String username, String password) {
        if (!Constant.ishandshake) {
            listener().didUserLogin(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null, null);
            return;
        }
        // The reply, USER_LOGIN_ACK, stores uid and token in Constant on success.
        sendFields(Constant.USER_LOGIN, "username", username, "password", password);
    }

    void getBoundDevices(String uid, String token, List<String> specialProductKey) {
        if (!Constant.ishandshake) {
            // Before the handshake the listener still gets the SDK's current device list, with the
            // NOT_AUTHEN result.
            listener().didDiscovered(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, getDeviceList());
            return;
        }
        // A null specialProductKey leaves productKeys out of the request.
        sendFields(Constant.GET_BOUND_DEVICES, "uid", uid, "token", token,
                "productKeys", specialProductKey == null ? null : new JSONArray(specialProductKey));
    }

    List<GizWifiDevice> getDeviceList() {
        synchronized (deviceList) {
            // A copy made under the lock, so callers may iterate it while a reply replaces
            // deviceList.
            return new ArrayList<GizWifiDevice>(deviceList);
        }
    }

    /**
     * The devices of the product keys given at the start, or all of them when none were given.
     */
    static List<GizWifiDevice> getDeviceListByProductKeys() {
        // Filters a copy, so deviceList is never changed; e.g. keys [k1] with devices of k1 and k2
        // return only the k1 device.
        List<GizWifiDevice> list = mInstance.getDeviceList();
        if (specialProductKeys != null && !specialProductKeys.isEmpty()) {
            for (Iterator<GizWifiDevice> it = list.iterator(); it.hasNext(); ) {
                if (!specialProductKeys.contains(it.next().getProductKey())) {
                    it.remove();
                }
            }
        }
        return list;
    }

    // Accounts: calls
    void registerUser(String username, String password, String code, GizUserAccountType accountType) {
        if (!Constant.ishandshake) {
            listener().didRegisterUser(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null, null);
            return;
        }
        // nameOf turns a null accountType into null, which leaves the key out.
        sendFields(Constant.USER_REGISTER, "username", username, "password", password, "code", code,
                "accountType", nameOf(accountType));
    }

    void userLoginAnonymous() {
        if (!Constant.ishandshake) {
            listener().didUserLogin(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null, null);
            return;
        }
        // Shares USER_LOGIN with the password login, and loginType tells them apart; the ack is
        // reported through didUserLogin as well.
        sendFields(Constant.USER_LOGIN, "loginType", "anonymous");
    }

    void loginWithThirdAccountType(GizThirdAccountType thirdAccountType, String uid, String token) {
        if (!Constant.ishandshake) {
            listener().didUserLogin(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null, null);
            return;
        }
        // The third-party uid and token go as thirdUid and thirdToken, separate from the SDK's own
        // uid and token keys.
        sendFields(Constant.USER_LOGIN, "loginType", "third", "thirdAccountType", nameOf(thirdAccountType),
                "thirdUid", uid, "thirdToken", token);
    }

    /** The SDK forgets the user at once; the daemon drops the token. */
    void userLogout(String uid) {
        if (!Constant.ishandshake) {
            listener().didUserLogout(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN);
            return;
        }
        // The token sent is the one saved at login, not a parameter, read before Constant is
        // cleared. Clearing comes before the send, so the SDK forgets the user even when the send
        // fails.
        String token = Constant.token;
        Constant.uid = "";
        Constant.token = "";
        sendFields(Constant.USER_LOGOUT, "uid", uid, "token", token);
    }

    void changeUserPassword(String token, String oldPassword, String newPassword) {
        if (!Constant.ishandshake) {
            listener().didChangeUserPassword(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN);
            return;
        }
        sendFields(Constant.CHANGE_USER_PASSWORD, "token", token, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    void resetUserPassword(String username, String code, String newPassword, GizUserAccountType accountType) {
        if (!Constant.ishandshake) {
            listener().didResetUserPassword(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN);
            return;
        }
        sendFields(Constant.RESET_USER_PASSWORD, "username", username, "code", code, "newPassword", newPassword,
                "accountType", nameOf(accountType));
    }

    void changeUserInfo(String token, String username, String code, GizUserAccountType accountType, GizUserInfo additionalInfo) {
        if (!Constant.ishandshake) {
            listener().didChangeUserInfo(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN);
            return;
        }
        // Only name and remark are taken from additionalInfo, read straight from its
        // package-private fields; a null object or null field leaves that key out.
        sendFields(Constant.CHANGE_USER_INFO, "token", token, "username", username, "code", code,
                "accountType", nameOf(accountType), "name", additionalInfo == null ? null : additionalInfo.name,
                "remark", additionalInfo == null ? null : additionalInfo.remark);
    }

    void getUserInfo(String token) {
        if (!Constant.ishandshake) {
            listener().didGetUserInfo(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null);
            return;
        }
        sendFields(Constant.GET_USER_INFO, "token", token);
    }

    void transAnonymousUser(String token, String username, String password, String code, GizUserAccountType accountType) {
        if (!Constant.ishandshake) {
            listener().didTransAnonymousUser(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN);
            return;
        }
        sendFields(Constant.ANONYMOUS_USER_TRANSFER, "token", token, "username", username, "password", password,
                "code", code, "accountType", nameOf(accountType));
    }

    void getCaptchaCode(String appSecret) {
        if (!Constant.ishandshake) {
            listener().didGetCaptchaCode(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null, null, null);
            return;
        }
        sendFields(Constant.GET_CAPTCHA_CODE, "appSecret", appSecret);
    }

    void requestSendPhoneSMSCode(String token, String captchaId, String captchaCode, String phone) {
        if (!Constant.ishandshake) {
            listener().didRequestSendPhoneSMSCode(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null);
            return;
        }
        // The captcha variant; the acks of both variants reach didRequestSendPhoneSMSCode with the
        // reply's token.
        sendFields(Constant.REQUEST_SMS_CODE, "token", token, "captchaId", captchaId, "captchaCode", captchaCode, "phone", phone);
    }

    void requestSendPhoneSMSCode(String appSecret, String phone) {
        if (!Constant.ishandshake) {
            listener().didRequestSendPhoneSMSCode(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null);
            return;
        }
        // The variant keyed by appSecret instead of a captcha, sent under its own
        // NEW_REQUEST_SMS_CODE command.
        sendFields(Constant.NEW_REQUEST_SMS_CODE, "appSecret", appSecret, "phone", phone);
    }

    void verifyPhoneSMSCode(String token, String phoneCode, String phone) {
        if (!Constant.ishandshake) {
            listener().didVerifyPhoneSMSCode(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN);
            return;
        }
        sendFields(Constant.VERIFY_SMS_CODE, "token", token, "phoneCode", phoneCode, "phone", phone);
    }

    /** Sends a request with its fields given as name, value pairs; a null value is left out. */
    static void sendFields(int cmd, Object... fields) {
        JSONObject obj = request(cmd);
        try {
            // fields must alternate a String name and its value. An odd count throws
            // ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException. For
            // example, sendFields(cmd, "token", "t", "did", null) sends only cmd, sn and token,
            // because put with a null value removes the key.
            for (int i = 0; i < fields.length; i += 2) {
                obj.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException, such as one from a NaN or infinite double, ends the loop at that
            // pair; the pairs put before it are still sent.
            SDKLog.e(e.toString());
        }
        send(obj);
    }

    /** Datapoints as JSON, byte[] values as GizWifiBinary text; no map gives an empty object. */
    static JSONObject attrs(Map<String, Object> data) {
        JSONObject attrs = new JSONObject();
        if (data == null) {
            return attrs;
        }
        try {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Object value = entry.getValue();
                // Only byte[] is converted; other values go to put unchanged, so {"on": true,
                // "raw": byte[]} becomes {"on": true, "raw": Base64 text}.
                attrs.put(entry.getKey(), value instanceof byte[] ? GizWifiBinary.encode((byte[]) value) : value);
            }
        } catch (JSONException e) {
            // A value that JSONObject refuses ends the loop there; the datapoints put before it
            // are still returned.
            SDKLog.e(e.toString());
        }
        return attrs;
    }

    private static String nameOf(Enum<?> value) {
        // Enums travel by constant name; null stays null, so sendFields drops the key.
        return value == null ? null : value.name();
    }

    // Devices, binding and onboarding: calls

    /** Sends a request with the given keys and values; before the handshake runs notAuthen instead. */
    private static void sendDeviceRequest(int cmd, Runnable notAuthen, Object... keysAndValues) {
        if (!Constant.ishandshake) {
            // notAuthen runs on the caller's thread, before this method returns.
            notAuthen.run();
            return;
        }
        sendFields(cmd, keysAndValues);
    }

    void bindDevice(String uid, String token, String did, String passCode, String remark) {
        GizWifiErrorCode error = GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN;
        // Before the handshake both didBindDevice overloads are called, just as DEVICE_BIND_ACK
        // calls both for a reply.
        sendDeviceRequest(Constant.DEVICE_BIND, () -> {
            listener().didBindDevice(error.getResult(), error.name(), did);
            listener().didBindDevice(error, did);
        }, "uid", uid, "token", token, "did", did, "passCode", passCode, "remark", remark);
    }

    void bindRemoteDevice(String uid, String token, String mac, String productKey, String productSecret) {
        // A remote bind has no did until the daemon answers, so the error callback passes null.
        sendDeviceRequest(Constant.FAR_DEVICE_BOUND,
                () -> listener().didBindDevice(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null),
                "uid", uid, "token", token, "mac", mac, "productKey", productKey, "productSecret", productSecret);
    }

    void bindDeviceByQRCode(String uid, String token, String QRContent) {
        sendDeviceRequest(Constant.QRCODE_DEVICE_BOUND,
                () -> listener().didBindDevice(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null),
                "uid", uid, "token", token, "QRContent", QRContent);
    }

    void updateDeviceFromServer(String productKey) {
        // The error callback returns the productKey with no datapoints.
        sendDeviceRequest(Constant.GET_PRODUCTION_DATAPOINT,
                () -> listener().didUpdateProduct(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, productKey, null),
                "productKey", productKey);
    }

    /** mode and types travel as their names. */
    void setDeviceOnboarding(String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix, int timeout,
            List<GizWifiGAgentType> types) {
        // A null types list leaves the key out, while an empty list sends an empty array.
        JSONArray typeNames = null;
        if (types != null) {
            typeNames = new JSONArray();
            for (GizWifiGAgentType type : types) {
                typeNames.put(type.name());
            }
        }
        sendDeviceRequest(Constant.DEVICE_CONFIG,
                () -> listener().didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null, null, null),
                "ssid", ssid, "key", key, "mode", mode == null ? null : mode.name(),
                "softAPSSIDPrefix", softAPSSIDPrefix, "timeout", timeout, "types", typeNames);
    }

    void getSSIDList() {
        // The request carries no fields beyond cmd and sn.
        sendDeviceRequest(Constant.GET_DEVICE_SOFTAP_SSIDLIST,
                () -> listener().didGetSSIDList(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, new ArrayList<GizWifiSSID>()));
    }

    void getDevicesToSetServerInfo() {
        sendDeviceRequest(Constant.GET_DEVICE_FROM_SERVERINFO,
                () -> listener().didGetDevicesToSetServerInfo(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN,
                        new ArrayList<ConcurrentHashMap<String, String>>()));
    }

    void setDeviceServerInfo(String domain, String mac) {
        // The error callback passes mac back, naming the board the request was for.
        sendDeviceRequest(Constant.SET_DEVICE_SERVERINFO,
                () -> listener().didSetDeviceServerInfo(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, mac),
                "domain", domain, "mac", mac);
    }

    void unbindDevice(String uid, String token, String did) {
        // deviceList loses the device only when the ack succeeds.
        sendDeviceRequest(Constant.DEVICE_UNBIND,
                () -> listener().didUnbindDevice(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, did),
                "uid", uid, "token", token, "did", did);
    }

    // Cloud groups, schedulers, push channel: calls

    /** The user's cloud groups as the last reply listed them. */
    private static final List<GizWifiGroup> groupList = new ArrayList<GizWifiGroup>();

    List<GizWifiGroup> getGroupList() {
        synchronized (groupList) {
            // A copy made under the lock; the group objects themselves are shared.
            return new ArrayList<GizWifiGroup>(groupList);
        }
    }

    private static void updateGroups(JSONArray groups) throws JSONException {
        List<GizWifiGroup> fresh = new ArrayList<GizWifiGroup>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject entry = groups.getJSONObject(i);
            // Each reply builds new group objects; gid is required, and an entry without it throws
            // before groupList changes.
            GizWifiGroup group = new GizWifiGroup(entry.getString("gid"), entry.optString("productKey"), entry.optString("groupName"));
            JSONArray dids = entry.optJSONArray("devices");
            for (int j = 0; dids != null && j < dids.length(); j++) {
                // Devices are resolved in deviceList, and a did the SDK has not listed is skipped.
                GizWifiDevice device = findDevice(dids.getString(j));
                if (device != null) {
                    group.getDevices().add(device);
                }
            }
            fresh.add(group);
        }
        synchronized (groupList) {
            // Swapped under the lock, as deviceList is, so readers never see a half-built list.
            groupList.clear();
            groupList.addAll(fresh);
        }
    }

    /**
     * Whether a cloud-group request may go; before the handshake the listener is told. Each request
     * carries uid and token: they keep its reply away from GizDeviceGroupCenter, whose codes it
     * shares.
     */
    private boolean groupsReady() {
        if (!Constant.ishandshake) {
            listener().didGetGroups(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, getGroupList());
        }
        return Constant.ishandshake;
    }

    /** The dids of the maps (each names a device by its "did"), or null for no list. */
    private static JSONArray dids(List<ConcurrentHashMap<String, String>> specialDevices) {
        if (specialDevices == null) {
            return null;
        }
        JSONArray dids = new JSONArray();
        for (ConcurrentHashMap<String, String> device : specialDevices) {
            // Only did is read from each map; any other key is ignored.
            dids.put(device.get("did"));
        }
        return dids;
    }

    void getGroups(String uid, String token, List<String> specialProductKeys) {
        if (groupsReady()) {
            // A null specialProductKeys leaves productKeys out; the ack, UPDATE_GROUPS_ACK,
            // rebuilds groupList.
            sendFields(Constant.UPDATE_GROUPS, "uid", uid, "token", token,
                    "productKeys", specialProductKeys == null ? null : new JSONArray(specialProductKeys));
        }
    }

    void addGroup(String uid, String token, String productKey, String groupName, List<ConcurrentHashMap<String, String>> specialDevices) {
        if (groupsReady()) {
            // A null specialDevices leaves devices out of the request.
            sendFields(Constant.ADD_GROUP, "uid", uid, "token", token, "productKey", productKey,
                    "groupName", groupName, "devices", dids(specialDevices));
        }
    }

    /** A null specialDevices keeps the group's devices. */
    void editGroup(String uid, String token, String gid, String groupName, List<ConcurrentHashMap<String, String>> specialDevices) {
        if (groupsReady()) {
            sendFields(Constant.EDIT_GROUP, "uid", uid, "token", token, "gid", gid, "groupName", groupName,
                    "devices", dids(specialDevices));
        }
    }

    void removeGroup(String uid, String token, String gid) {
        if (groupsReady()) {
            // Like the other group acks, its ack ends in didGetGroups with the whole list, not the
            // removed gid.
            sendFields(Constant.REMOVE_GROUP, "uid", uid, "token", token, "gid", gid);
        }
    }

    void createScheduler(String token, GizDeviceScheduler schedulerInfo) {
        if (!Constant.ishandshake || schedulerInfo == null) {
            // A null schedulerInfo after the handshake gives GIZ_SDK_PARAM_INVALID; before the
            // handshake, NOT_AUTHEN wins whatever the argument.
            listener().didCreateScheduler(Constant.ishandshake ? GizWifiErrorCode.GIZ_SDK_PARAM_INVALID
                    : GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null);
            return;
        }
        // A scheduler without a device leaves did out, and null attrs send an empty object, since
        // attrs(null) returns one.
        sendFields(Constant.CREATED_TIMER_TASK, "token", token,
                "did", schedulerInfo.getDevice() == null ? null : schedulerInfo.getDevice().getDid(),
                "date", schedulerInfo.getDate(), "time", schedulerInfo.getTime(), "repeat", schedulerInfo.getRepeat(),
                "remark", schedulerInfo.getRemark(), "attrs", attrs(schedulerInfo.getAttrs()));
    }

    /**
     * The schedulers of a list reply; a scheduler's device is the SDK's object for its did, null
     * while the SDK has not listed it. Binary attributes stay as GizWifiBinary text.
     */
    private static List<GizDeviceScheduler> schedulers(JSONArray list) throws JSONException {
        List<GizDeviceScheduler> schedulers = new ArrayList<GizDeviceScheduler>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            GizDeviceScheduler scheduler = new GizDeviceScheduler();
            // sid is required: an entry without it throws JSONException, and the whole list reply
            // goes unreported.
            scheduler.setSid(entry.getString("sid"));
            scheduler.setDevice(findDevice(entry.optString("did")));
            // The null fallback keeps missing fields null instead of the empty string that
            // one-argument optString would give.
            scheduler.setDate(entry.optString("date", null));
            scheduler.setTime(entry.optString("time", null));
            scheduler.setRepeat(entry.optString("repeat", null));
            scheduler.setRemark(entry.optString("remark", null));
            ConcurrentHashMap<String, Object> attrs = new ConcurrentHashMap<String, Object>();
            JSONObject values = entry.optJSONObject("attrs");
            // The iterator starts as null when attrs is missing, so the loop is skipped and the
            // scheduler gets an empty map; nested values stay org.json objects.
            for (Iterator<String> it = values == null ? null : values.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                attrs.put(key, values.get(key));
            }
            scheduler.setAttrs(attrs);
            schedulers.add(scheduler);
        }
        return schedulers;
    }

    void getSchedulers(String token) {
        if (!Constant.ishandshake) {
            listener().didGetSchedulers(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, new ArrayList<GizDeviceScheduler>());
            return;
        }
        sendFields(Constant.GET_TIMER_TASK_LIST, "token", token);
    }

    void deleteScheduler(String token, String sid) {
        if (!Constant.ishandshake) {
            listener().didDeleteScheduler(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, sid);
            return;
        }
        // The ack passes sid on to didDeleteScheduler, null when the reply has none.
        sendFields(Constant.DEL_TIMER_TASK, "token", token, "sid", sid);
    }

    void getSchedulerStatus(String token, String sid) {
        if (!Constant.ishandshake) {
            listener().didGetSchedulerStatus(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, sid, null);
            return;
        }
        sendFields(Constant.GET_TIMER_TASK_STU, "token", token, "sid", sid);
    }

    void channelIDBind(String token, String channelID, GizPushType pushType) {
        // The three-argument form sends no alias, because a null value leaves the key out.
        channelIDBind(token, channelID, null, pushType);
    }

    void channelIDBind(String token, String channelID, String alias, GizPushType pushType) {
        if (!Constant.ishandshake) {
            listener().didChannelIDBind(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN);
            return;
        }
        // pushType travels by name, and a null one leaves the key out.
        sendFields(Constant.CHANNEL_ID_BIND, "token", token, "channelID", channelID, "alias", alias,
                "pushType", pushType == null ? null : pushType.name());
    }

    void channelIDUnBind(String token, String channelID) {
        if (!Constant.ishandshake) {
            listener().didChannelIDUnBind(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN);
            return;
        }
        sendFields(Constant.CHANNEL_ID_UNBIND, "token", token, "channelID", channelID);
    }
}
