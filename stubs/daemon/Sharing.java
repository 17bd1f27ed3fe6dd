/*
 * Each command resolves the token's user and that user's binding to the given did. Only an owner
 * binding may unbind guests or share. A share's id is the record count plus one, so the third
 * share gets 3. Revoking only marks a record cancelled and keeps it in the list. The message query
 * returns the user's stored entries unchanged. Unknown codes give GIZ_SDK_PARAM_INVALID.
 */
package daemon;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Stand-in for the daemon's sharing and messages: the users bound to a device, its sharing records
 * (state "sharings": id, did, from, to, status, createdAt) and each user's messages (state
 * "messages": id, uid, status, content). A new share waits to be accepted and gives the invitee an
 * unread message.
 */
class Sharing {

    static GizWifiErrorCode answer(DaemonStandIn d, int cmd, JSONObject req, JSONObject ack) throws JSONException {
        JSONObject me = d.userOf(req.optString("token"));
        String did = req.optString("did");
        ack.put("did", did);
        if (me == null) {
            return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        }
        String uid = me.getString("uid");
        JSONObject mine = d.binding(uid, did);
        boolean owner = mine != null && mine.optString("role").equals("GizDeviceSharingOwner");
        JSONArray bindings = d.state.getJSONArray("bindings");
        JSONArray sharings = d.list("sharings");
        switch (cmd) {
            case 1151: // GET_BINDING_USERS: the other users bound to the device
                if (mine == null) {
                    return GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_BINDED;
                }
                JSONArray users = new JSONArray();
                for (int i = 0; i < bindings.length(); i++) {
                    JSONObject bound = bindings.getJSONObject(i);
                    if (bound.getString("did").equals(did) && !bound.getString("uid").equals(uid)) {
                        users.put(userInfo(d, bound.getString("uid")).put("deviceBindTime", bound.optString("bindTime")));
                    }
                }
                ack.put("users", users);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1153: // UNBIND_GUESTUSER
                ack.put("uid", req.optString("uid"));
                if (!owner) {
                    return GizWifiErrorCode.GIZ_OPENAPI_ONLY_OWNER_CAN_OPERATE;
                }
                for (int i = 0; i < bindings.length(); i++) {
                    JSONObject bound = bindings.getJSONObject(i);
                    if (bound != mine && bound.getString("did").equals(did) && bound.getString("uid").equals(req.optString("uid"))) {
                        bindings.remove(i);
                        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
                    }
                }
                return GizWifiErrorCode.GIZ_OPENAPI_NOT_FOUND_GUEST;
            case 1155: // GET_DEVICE_SHARINGINFOS: by me for the device, or to me
                boolean byMe = req.optString("sharingType").equals("GizDeviceSharingByMe");
                JSONArray infos = new JSONArray();
                for (int i = 0; i < sharings.length(); i++) {
                    JSONObject sharing = sharings.getJSONObject(i);
                    if (byMe ? sharing.getString("from").equals(uid) && sharing.getString("did").equals(did)
                            : sharing.getString("to").equals(uid)) {
                        infos.put(new JSONObject().put("id", sharing.getInt("id")).put("status", sharing.getString("status"))
                                .put("createdAt", sharing.getString("createdAt"))
                                .put("userInfo", userInfo(d, sharing.getString(byMe ? "to" : "from"))));
                    }
                }
                ack.put("sharingInfos", infos);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1157: // SHARING_DEVICE to a user by username, email or phone
                if (!owner) {
                    return GizWifiErrorCode.GIZ_OPENAPI_ONLY_OWNER_CAN_OPERATE;
                }
                String type = req.optString("guestUserType");
                JSONObject guest = d.find("users", type.equals("GizUserEmail") ? "email" : type.equals("GizUserPhone") ? "phone" : "username",
                        req.optString("guestUser"));
                if (guest == null) {
                    return GizWifiErrorCode.GIZ_OPENAPI_USER_NOT_EXIST;
                }
                if (guest.getString("uid").equals(uid)) {
                    return GizWifiErrorCode.GIZ_OPENAPI_CANNOT_SHARE_TO_SELF;
                }
                int id = sharings.length() + 1;
                sharings.put(new JSONObject().put("id", id).put("did", did).put("from", uid).put("to", guest.getString("uid"))
                        .put("status", "GizDeviceSharingNotAccepted").put("createdAt", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()));
                JSONArray messages = d.list("messages");
                messages.put(new JSONObject().put("id", "msg-" + (messages.length() + 1)).put("uid", guest.getString("uid"))
                        .put("status", "GizMessageUnRead")
                        .put("content", me.optString("username") + "给您共享了设备" + d.find("devices", "did", did).getString("productName")));
                ack.put("sharingID", id);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1159: // REVOKE_DEVICESHARING: cancels a record of mine
                ack.put("sharingID", req.optInt("sharingID"));
                for (int i = 0; i < sharings.length(); i++) {
                    JSONObject sharing = sharings.getJSONObject(i);
                    if (sharing.getInt("id") == req.optInt("sharingID") && sharing.getString("from").equals(uid)) {
                        sharing.put("status", "GizDeviceSharingCancelled");
                        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
                    }
                }
                return GizWifiErrorCode.GIZ_OPENAPI_NOT_FOUND_SHARING_INFO;
            case 1169: // QUERY_MESSAGE_LIST
                JSONArray mailbox = new JSONArray();
                JSONArray all = d.list("messages");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("uid").equals(uid)) {
                        mailbox.put(all.getJSONObject(i));
                    }
                }
                ack.put("messages", mailbox);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            default:
                return GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        }
    }

    private static JSONObject userInfo(DaemonStandIn d, String uid) throws JSONException {
        JSONObject user = d.find("users", "uid", uid);
        JSONObject info = new JSONObject();
        for (String key : new String[]{"uid", "username", "email", "phone"}) {
            info.put(key, user.optString(key));
        }
        return info;
    }
}
