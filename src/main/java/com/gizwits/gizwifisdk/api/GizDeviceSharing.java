/*
 * Sends a user's device-sharing and message requests to the daemon and turns the replies into
 * listener callbacks. Each call first checks Constant.ishandshake. Before the handshake it calls
 * the listener at once, on the caller's thread, with GIZ_SDK_CLIENT_NOT_AUTHEN and empty or zero
 * values, and sends nothing. Otherwise SDKEventManager.sendFields sends the fields, and the reply
 * reaches onReply through the static handler, which MessageHandler picks for the sharing command
 * range.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;

import com.gizwits.gizwifisdk.enumration.GizDeviceSharingType;
import com.gizwits.gizwifisdk.enumration.GizDeviceSharingWay;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSharingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Device sharing and the user's messages: the users bound to a device, its sharing records, share,
 * unbind a user, revoke a share, list messages. Replies come to the listener on the main looper.
 */
public class GizDeviceSharing {

    /**
     * Shared by every caller; setting a new listener replaces the old one for all later replies,
     * including replies to requests already sent.
     */
    private static GizDeviceSharingListener mListener;

    public static void setListener(GizDeviceSharingListener listener) {
        mListener = listener;
    }

    /** The listener, or one that does nothing while none is set. */
    private static GizDeviceSharingListener listener() {
        // A fresh no-op is built on each call, so callers need no null check, and replies that
        // arrive while no listener is set reach nobody.
        return mListener != null ? mListener : new GizDeviceSharingListener() {
        };
    }

    public static void getBindingUsers(String token, String deviceID) {
        // The same gate opens every request method below: without the handshake nothing is sent,
        // and the listener gets an empty list with the NOT_AUTHEN result.
        if (!Constant.ishandshake) {
            listener().didGetBindingUsers(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, deviceID, new ArrayList<GizUserInfo>());
            return;
        }
        // The reply arrives as GET_BINDING_USERS_ACK and reaches didGetBindingUsers with the users
        // it lists.
        SDKEventManager.sendFields(Constant.GET_BINDING_USERS, "token", token, "did", deviceID);
    }

    public static void unbindUser(String token, String deviceID, String guestUID) {
        if (!Constant.ishandshake) {
            listener().didUnbindUser(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, deviceID, guestUID);
            return;
        }
        SDKEventManager.sendFields(Constant.UNBIND_GUESTUSER, "token", token, "did", deviceID, "uid", guestUID);
    }

    public static void getDeviceSharingInfos(String token, GizDeviceSharingType sharingType, String deviceID) {
        if (!Constant.ishandshake) {
            listener().didGetDeviceSharingInfos(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, deviceID, new ArrayList<GizDeviceSharingInfo>());
            return;
        }
        // The sharing type travels as its enum constant name, so renaming a GizDeviceSharingType
        // constant changes what the daemon receives.
        SDKEventManager.sendFields(Constant.GET_DEVICE_SHARINGINFOS, "token", token, "did", deviceID, "sharingType", sharingType.name());
    }

    /** Shares a device to the user whose username, email or phone (guestUserType) is guestUser. */
    public static void sharingDevice(String token, String deviceID, GizDeviceSharingWay sharingWay, String guestUser, GizUserAccountType guestUserType) {
        if (!Constant.ishandshake) {
            // Before the handshake no sharing id exists, so the listener gets 0 and a null last
            // argument.
            listener().didSharingDevice(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, deviceID, 0, null);
            return;
        }
        // Both enums travel by constant name; a null sharingWay or guestUserType throws
        // NullPointerException at name(), before anything is sent.
        SDKEventManager.sendFields(Constant.SHARING_DEVICE, "token", token, "did", deviceID, "sharingWay", sharingWay.name(),
                "guestUser", guestUser, "guestUserType", guestUserType.name());
    }

    public static void revokeDeviceSharing(String token, int sharingID) {
        if (!Constant.ishandshake) {
            listener().didRevokeDeviceSharing(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, sharingID);
            return;
        }
        // sharingID is put as an int, the id that a didSharingDevice reply or a
        // GizDeviceSharingInfo carried.
        SDKEventManager.sendFields(Constant.REVOKE_DEVICESHARING, "token", token, "sharingID", sharingID);
    }

    /** The user's messages, sharing invitations among them. */
    public static void queryMessageList(String token) {
        if (!Constant.ishandshake) {
            listener().didQueryMessageList(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, new ArrayList<GizMessage>());
            return;
        }
        SDKEventManager.sendFields(Constant.QUERY_MESSAGE_LIST, "token", token);
    }

    /**
     * MessageHandler hands this Handler the lines whose cmd lies between GET_BINDING_USERS and
     * MARK_MESSAGE_STATUS_ACK; ReplyHandler parses each line on the main looper and passes it
     * here.
     */
    static Handler handler = new MessageHandler.ReplyHandler() {
        @Override
        void onReply(int cmd, JSONObject obj, GizWifiErrorCode result) throws JSONException {
            GizDeviceSharing.onReply(cmd, obj, result);
        }
    };

    /**
     * Runs on the main looper; codes in the routed range that no case names fall to default, and
     * no callback is made for them.
     */
    private static void onReply(int cmd, JSONObject obj, GizWifiErrorCode result) throws JSONException {
        GizDeviceSharingListener mListener = listener();
        // did is null, not an empty string, when the reply has none; the binding-user, unbind and
        // sharing-info callbacks all receive it.
        String did = obj.optString("did", null);
        switch (cmd) {
            case Constant.GET_BINDING_USERS_ACK:
                List<GizUserInfo> users = new ArrayList<GizUserInfo>();
                JSONArray userArray = obj.optJSONArray("users");
                // A missing users array ends the loop at once, so the listener gets an empty list,
                // never null; a non-object entry throws JSONException, which ReplyHandler logs,
                // and the listener is not called.
                for (int i = 0; userArray != null && i < userArray.length(); i++) {
                    users.add(new GizUserInfo(userArray.getJSONObject(i)));
                }
                mListener.didGetBindingUsers(result, did, users);
                break;
            case Constant.UNBIND_GUESTUSER_ACK:
                // uid is the guest that was unbound, null when the reply omits it.
                mListener.didUnbindUser(result, did, obj.optString("uid", null));
                break;
            case Constant.GET_DEVICE_SHARINGINFOS_ACK:
                List<GizDeviceSharingInfo> infos = new ArrayList<GizDeviceSharingInfo>();
                JSONArray infoArray = obj.optJSONArray("sharingInfos");
                for (int i = 0; infoArray != null && i < infoArray.length(); i++) {
                    infos.add(new GizDeviceSharingInfo(infoArray.getJSONObject(i)));
                }
                mListener.didGetDeviceSharingInfos(result, did, infos);
                break;
            case Constant.SHARING_DEVICE_ACK:
                // optInt gives 0 when the reply carries no sharingID.
                mListener.didSharingDevice(result, did, obj.optInt("sharingID"), null);
                break;
            case Constant.REVOKE_DEVICESHARING_ACK:
                mListener.didRevokeDeviceSharing(result, obj.optInt("sharingID"));
                break;
            case Constant.QUERY_MESSAGE_LIST_ACK:
                List<GizMessage> messages = new ArrayList<GizMessage>();
                JSONArray messageArray = obj.optJSONArray("messages");
                for (int i = 0; messageArray != null && i < messageArray.length(); i++) {
                    messages.add(new GizMessage(messageArray.getJSONObject(i)));
                }
                mListener.didQueryMessageList(result, messages);
                break;
            default:
                break;
        }
    }
}
