/*
 * Represents one bound device and carries its requests and replies. SDKEventManager creates and
 * updates these objects from device lists and keeps them in deviceList. The static handler uses
 * findDevice to route each reply, by did, to the object it concerns. Requests go through
 * request(cmd), which adds did, mac and productKey, and each call checks Constant.ishandshake,
 * calling the listener at once if the handshake has not happened. onReply runs on the main looper
 * and updates the subscription, name and net-status fields before calling this object's listener.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.enumration.GizDeviceSharingUserRole;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A device bound to the user. The SDK keeps one object per device; unparcelling gives that object
 * back.
 */
public class GizWifiDevice implements Parcelable {

    /**
     * Empty strings, not null, until update fills them, so findDevice's equals and the puts in
     * request always get a value.
     */
    private String macAddress = "";
    private String did = "";
    private String productKey = "";
    private String productName = "";
    private String alias = "";
    private String remark = "";
    /**
     * Starts offline and changes only on a DEVICE_NETSTATUS_NOTIFY; update leaves it as it is.
     */
    private GizWifiDeviceNetStatus netStatus = GizWifiDeviceNetStatus.GizDeviceOffline;
    private GizDeviceSharingUserRole sharingRole = GizDeviceSharingUserRole.GizDeviceSharingNormal;
    /**
     * Changed only by a successful subscribe or unsubscribe ack.
     */
    private boolean isSubscribed;
    private boolean isLAN;
    private boolean isBind;
    /**
     * One listener per device object; because list refreshes keep the same object for a did, a
     * listener set here keeps receiving after a refresh.
     */
    private GizWifiDeviceListener mListener;

    GizWifiDevice() {
    }

    /** Takes the fields of a device as the daemon lists it. */
    void update(JSONObject dev) throws JSONException {
        // getString throws JSONException when did is missing, which aborts
        // SDKEventManager.updateDevices before the list is swapped.
        did = dev.getString("did");
        macAddress = dev.optString("mac");
        productKey = dev.optString("productKey");
        productName = dev.optString("productName");
        alias = dev.optString("alias");
        remark = dev.optString("remark");
        // A reply without role keeps the current role, because the fallback is the current
        // constant's name; an unknown name throws IllegalArgumentException.
        sharingRole = GizDeviceSharingUserRole.valueOf(dev.optString("role", sharingRole.name()));
        isLAN = dev.optBoolean("isLAN");
        // isLAN defaults to false and isBind to true when the daemon leaves them out.
        isBind = dev.optBoolean("isBind", true);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDid() {
        return did;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getAlias() {
        return alias;
    }

    public String getRemark() {
        return remark;
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    public GizDeviceSharingUserRole getSharingRole() {
        return sharingRole;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public boolean isLAN() {
        return isLAN;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setListener(GizWifiDeviceListener listener) {
        mListener = listener;
    }

    /**
     * Every device request carries the cmd and sn from SDKEventManager.request plus did, mac and
     * productKey, and its reply is matched back to this object by did.
     */
    private JSONObject request(int cmd) {
        JSONObject obj = SDKEventManager.request(cmd);
        try {
            obj.put("did", did);
            obj.put("mac", macAddress);
            obj.put("productKey", productKey);
        } catch (JSONException e) {
            SDKLog.e(e.toString());
        }
        return obj;
    }

    public void setSubscribe(boolean subscribed) {
        if (!Constant.ishandshake) {
            if (mListener != null) {
                // Before the handshake the listener gets the current, unchanged subscription
                // state.
                mListener.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, this, isSubscribed);
            }
            return;
        }
        // One method serves both directions: true sends DEVICE_SUBSCRIBE, false sends
        // DEVICE_UNSUBSCRIBE.
        SDKEventManager.send(request(subscribed ? Constant.DEVICE_SUBSCRIBE : Constant.DEVICE_UNSUBSCRIBE));
    }

    public void getDeviceStatus() {
        if (!Constant.ishandshake) {
            if (mListener != null) {
                // Before the handshake the listener gets an empty map and sn 0.
                mListener.didReceiveData(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, this, new ConcurrentHashMap<String, Object>(), 0);
            }
            return;
        }
        SDKEventManager.send(request(Constant.GET_DEVICE_STATUS));
    }

    /**
     * Writes datapoints; byte[] values go as GizWifiBinary text, and "binary" is a raw command to
     * the board. sn comes back with the ack.
     */
    public void write(ConcurrentHashMap<String, Object> data, int sn) {
        if (!Constant.ishandshake) {
            if (mListener != null) {
                mListener.didReceiveData(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, this, new ConcurrentHashMap<String, Object>(), sn);
            }
            return;
        }
        JSONObject obj = request(Constant.DEVICE_CONTROL);
        try {
            // attrs turns byte[] values into GizWifiBinary text; a null map sends an empty data
            // object.
            obj.put("data", SDKEventManager.attrs(data));
            // deviceSn carries the caller's sn, and onReply passes it on from the reply, or 0 when
            // the reply has none, so callers can match replies to writes.
            obj.put("deviceSn", sn);
        } catch (JSONException e) {
            SDKLog.e(e.toString());
        }
        SDKEventManager.send(obj);
    }

    /**
     * Sets the remark and alias; a null leaves that field as it is.
     */
    public void setCustomInfo(String remark, String alias) {
        if (!Constant.ishandshake) {
            if (mListener != null) {
                mListener.didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, this);
            }
            return;
        }
        JSONObject obj = request(Constant.CHANGE_DEVICE_THINGS);
        try {
            // JSONObject.put with a null value removes the key, which is how a null argument
            // leaves that field untouched.
            obj.put("remark", remark);
            obj.put("alias", alias);
        } catch (JSONException e) {
            SDKLog.e(e.toString());
        }
        SDKEventManager.send(obj);
    }

    /**
     * Routes every device-range reply to the object whose did it names; a reply for a did the SDK
     * has not listed gets no callback.
     */
    static Handler handler = new MessageHandler.ReplyHandler() {
        @Override
        void onReply(int cmd, JSONObject obj, GizWifiErrorCode result) throws JSONException {
            GizWifiDevice device = SDKEventManager.findDevice(obj.optString("did"));
            if (device != null) {
                device.onReply(cmd, obj, result);
            }
        }
    };

    private void onReply(int cmd, JSONObject obj, GizWifiErrorCode result) throws JSONException {
        // Only a successful reply changes the object's fields; a failed one still reaches the
        // listener, with the fields unchanged.
        boolean success = result == GizWifiErrorCode.GIZ_SDK_SUCCESS;
        switch (cmd) {
            case Constant.DEVICE_SUBSCRIBE_ACK:
            case Constant.DEVICE_UNSUBSCRIBE_ACK:
                if (success) {
                    // Both acks share this case and the cmd decides the new state; for example, a
                    // successful DEVICE_UNSUBSCRIBE_ACK sets it to false.
                    isSubscribed = cmd == Constant.DEVICE_SUBSCRIBE_ACK;
                }
                if (mListener != null) {
                    mListener.didSetSubscribe(result, this, isSubscribed);
                }
                break;
            case Constant.GET_DEVICE_STATUS_ACK:
            case Constant.DEVICE_CONTROL_ACK:
            // Status reads, write acks and status pushes all reach didReceiveData; the sn is 0 for
            // any reply that carries no deviceSn.
            case Constant.DEVICE_STATUS_NOTIFY:
                if (mListener != null) {
                    mListener.didReceiveData(result, this, dataMap(obj), obj.optInt("deviceSn", 0));
                }
                break;
            case Constant.CHANGE_DEVICE_THINGS_ACK:
                if (success) {
                    // The two-argument optString keeps the current value when the reply lacks the
                    // key.
                    remark = obj.optString("remark", remark);
                    alias = obj.optString("alias", alias);
                }
                if (mListener != null) {
                    mListener.didSetCustomInfo(result, this);
                }
                break;
            case Constant.DEVICE_NETSTATUS_NOTIFY:
                // netStatus is read as an index into GizWifiDeviceNetStatus.values(), so the
                // constants' order must match the daemon's numbers; a value outside that range
                // throws ArrayIndexOutOfBoundsException. The status is set whatever result says.
                netStatus = GizWifiDeviceNetStatus.values()[obj.getInt("netStatus")];
                if (mListener != null) {
                    mListener.didUpdateNetStatus(this, netStatus);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The reply's datapoints under "data", those named in "binaryAttrs" as byte[]; a board's raw
     * reply as byte[] under "binary".
     */
    private static ConcurrentHashMap<String, Object> dataMap(JSONObject obj) throws JSONException {
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        if (obj.has("data")) {
            JSONObject attrs = obj.getJSONObject("data");
            JSONArray binaryAttrs = obj.optJSONArray("binaryAttrs");
            // A key counts as binary when the array's JSON text contains it in quotes, e.g. "raw"
            // in ["raw","x"]; the quotes keep a key "on" from matching an entry "onoff".
            String binaries = binaryAttrs == null ? "[]" : binaryAttrs.toString();
            ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
            for (Iterator<String> it = attrs.keys(); it.hasNext(); ) {
                String key = it.next();
                // Binary values arrive as GizWifiBinary text and become byte[]; the others keep
                // their JSON types, such as Boolean, Integer, String or a nested JSONObject.
                data.put(key, binaries.contains("\"" + key + "\"") ? GizWifiBinary.decode(attrs.getString(key)) : attrs.get(key));
            }
            // The datapoints sit under "data" in the result map, not at its top level; a reply
            // with neither data nor binary gives an empty map.
            dataMap.put("data", data);
        }
        if (obj.has("binary")) {
            dataMap.put("binary", GizWifiBinary.decode(obj.getString("binary")));
        }
        return dataMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only did, mac and productKey cross the parcel, in this order, which createFromParcel
        // reads back.
        dest.writeString(did);
        dest.writeString(macAddress);
        dest.writeString(productKey);
    }

    public static final Creator<GizWifiDevice> CREATOR = new Creator<GizWifiDevice>() {
        @Override
        public GizWifiDevice createFromParcel(Parcel source) {
            String did = source.readString();
            // Unparcelling a did the SDK lists returns its live object, so the listener and state
            // are shared with the sender's object.
            GizWifiDevice device = SDKEventManager.findDevice(did);
            if (device == null) {
                // A did the SDK has not listed gets a bare object with only the three parcelled
                // fields and default state.
                device = new GizWifiDevice();
                device.did = did;
                device.macAddress = source.readString();
                device.productKey = source.readString();
            }
            return device;
        }

        @Override
        public GizWifiDevice[] newArray(int size) {
            return new GizWifiDevice[size];
        }
    };
}
