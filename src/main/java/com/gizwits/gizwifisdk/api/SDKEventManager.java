package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizLogPrintLevel;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries GizWifiSDK's calls to the daemon and its replies, on the main looper, to the listener.
 */
class SDKEventManager {

    private static final int MSG_RECV = 5;
    private static final SDKEventManager mInstance = new SDKEventManager();
    private static GizWifiSDKListener mListener;
    /** The SDK's own device objects; lists from the daemon update them in place. */
    static final List<GizWifiDevice> deviceList = new ArrayList<GizWifiDevice>();
    private static List<String> specialProductKeys;

    static SDKEventManager getInstance() {
        return mInstance;
    }

    void setListener(GizWifiSDKListener listener) {
        mListener = listener;
    }

    static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_RECV) {
                return;
            }
            try {
                JSONObject obj = new JSONObject((String) msg.obj);
                GizWifiErrorCode result = GizWifiErrorCode.valueOf(obj.optInt("errorCode", 0));
                mInstance.onReply(obj.getInt("cmd"), obj, result);
            } catch (JSONException e) {
                SDKLog.e(e.toString());
            }
        }
    };

    /** The listener, or one that does nothing while none is set: replies still update the state. */
    static GizWifiSDKListener listener() {
        return mListener != null ? mListener : new GizWifiSDKListener() {
        };
    }

    private void onReply(int cmd, JSONObject obj, GizWifiErrorCode result) throws JSONException {
        GizWifiSDKListener mListener = listener();
        switch (cmd) {
            case Constant.HAND_SHAKE_ACK:
                Constant.ishandshake = result == GizWifiErrorCode.GIZ_SDK_SUCCESS;
                mListener.didNotifyEvent(GizEventType.GizEventSDK, null, Constant.ishandshake
                        ? GizWifiErrorCode.GIZ_SDK_START_SUCCESS : result, obj.optString("daemonVersion"));
                break;
            case Constant.SWITCH_CLOUD_SERVICE_ACK:
            case Constant.GET_CURRENT_CLOUD_SERVICE_ACK:
                ConcurrentHashMap<String, String> info = new ConcurrentHashMap<String, String>();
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
                mListener.didGetCurrentCloudService(result, info);
                break;
            case Constant.USER_LOGIN_ACK:
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    Constant.uid = obj.getString("uid");
                    Constant.token = obj.getString("token");
                }
                mListener.didUserLogin(result, obj.optString("uid", null), obj.optString("token", null));
                break;
            case Constant.GET_BOUND_DEVICES_ACK:
            case Constant.DEVICE_LIST_NOTIFY:
                if (obj.has("devices")) {
                    updateDevices(obj.getJSONArray("devices"));
                }
                mListener.didDiscovered(result, getDeviceList());
                break;
            // Accounts: replies
            // Devices, binding and onboarding: replies
            // Cloud groups, schedulers, push channel: replies
            default:
                break;
        }
    }

    /**
     * Brings the SDK's device objects in line with the daemon's list: known ones are updated, new
     * ones added, missing ones dropped.
     */
    private static void updateDevices(JSONArray devices) throws JSONException {
        List<GizWifiDevice> fresh = new ArrayList<GizWifiDevice>();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject dev = devices.getJSONObject(i);
            GizWifiDevice device = findDevice(dev.getString("did"));
            if (device == null) {
                device = new GizWifiDevice();
            }
            device.update(dev);
            fresh.add(device);
        }
        synchronized (deviceList) {
            deviceList.clear();
            deviceList.addAll(fresh);
        }
    }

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

    static boolean send(JSONObject obj) {
        return MessageHandler.getSingleInstance().send(obj.toString());
    }

    void startDaemon(Context context, String appID, String appSecret, List<String> specialProductKeys,
            ConcurrentHashMap<String, String> cloudServiceInfo, boolean autoSetDeviceDomain, boolean isautoSetApi) {
        SDKLog.d(Constant.GizSDK_LOG_API_START + "appID: " + appID);
        if (appID == null || appID.isEmpty()) {
            if (mListener != null) {
                mListener.didNotifyEvent(GizEventType.GizEventSDK, null, GizWifiErrorCode.GIZ_SDK_APPID_IS_EMPTY, "appID is empty");
            }
            return;
        }
        SDKEventManager.specialProductKeys = specialProductKeys;
        Constant.autoSetDeviceDomain = autoSetDeviceDomain;
        Constant.isautoSetApi = isautoSetApi;
        JSONObject obj = request(Constant.HAND_SHAKE);
        try {
            obj.put("appID", appID);
            obj.put("appSecret", appSecret);
            obj.put("clientVersion", Constant.ClientVersion);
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
        if (!send(obj) && mListener != null) {
            mListener.didNotifyEvent(GizEventType.GizEventSDK, null, GizWifiErrorCode.GIZ_SDK_CONNECTION_ERROR, "daemon not reachable");
        }
        SDKLog.d(Constant.GizSDK_LOG_API_END);
    }

    static String getVersion() {
        return Constant.ClientVersion + Constant.version;
    }

    void setLogLevel(GizLogPrintLevel logLevel, boolean writeSDCard) {
        if (!Constant.ishandshake) {
            SDKLog.e(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN.name());
            return;
        }
        JSONObject obj = request(Constant.SET_LOG);
        try {
            obj.put("logLevel", logLevel.ordinal());
            obj.put("writeSDCard", writeSDCard);
        } catch (JSONException e) {
            SDKLog.e(e.toString());
        }
        send(obj);
    }

    void disableLAN(boolean disabled) {
        Constant.netdisable = disabled;
    }

    void setCloudService(String openAPIDomain, int openAPIPort, String siteDomain, int sitePort) {
        if (!Constant.ishandshake) {
            if (mListener != null) {
                mListener.didGetCurrentCloudService(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, new ConcurrentHashMap<String, String>());
            }
            return;
        }
        JSONObject obj = request(Constant.SWITCH_CLOUD_SERVICE);
        try {
            obj.put("openAPIDomain", openAPIDomain);
            obj.put("openAPIPort", openAPIPort);
            obj.put("siteDomain", siteDomain);
            obj.put("sitePort", sitePort);
        } catch (JSONException e) {
            SDKLog.e(e.toString());
        }
        send(obj);
    }

    /**
     * The map's keys: openAPIDomain, openAPIPort, siteDomain, sitePort; a missing one keeps what is
     * in force.
     */
    void setCloudService(ConcurrentHashMap<String, String> cloudServiceInfo) {
        String openAPIPort = cloudServiceInfo.get("openAPIPort");
        String sitePort = cloudServiceInfo.get("sitePort");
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
            if (mListener != null) {
                mListener.didGetCurrentCloudService(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, new ConcurrentHashMap<String, String>());
            }
            return;
        }
        send(request(Constant.GET_CURRENT_CLOUD_SERVICE));
    }

    void userLogin(String username, String password) {
        if (!Constant.ishandshake) {
            if (mListener != null) {
                mListener.didUserLogin(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, null, null);
            }
            return;
        }
        JSONObject obj = request(Constant.USER_LOGIN);
        try {
            obj.put("username", username);
            obj.put("password", password);
        } catch (JSONException e) {
            SDKLog.e(e.toString());
        }
        send(obj);
    }

    void getBoundDevices(String uid, String token, List<String> specialProductKey) {
        if (!Constant.ishandshake) {
            if (mListener != null) {
                mListener.didDiscovered(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, getDeviceList());
            }
            return;
        }
        JSONObject obj = request(Constant.GET_BOUND_DEVICES);
        try {
            obj.put("uid", uid);
            obj.put("token", token);
            if (specialProductKey != null) {
                obj.put("productKeys", new JSONArray(specialProductKey));
            }
        } catch (JSONException e) {
            SDKLog.e(e.toString());
        }
        send(obj);
    }

    List<GizWifiDevice> getDeviceList() {
        synchronized (deviceList) {
            return new ArrayList<GizWifiDevice>(deviceList);
        }
    }

    /**
     * The devices of the product keys given at the start, or all of them when none were given.
     */
    static List<GizWifiDevice> getDeviceListByProductKeys() {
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

    // Devices, binding and onboarding: calls

    // Cloud groups, schedulers, push channel: calls
}
