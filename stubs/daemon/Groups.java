/*
 * Routes each group command by whether it carries a token. Edit and remove need a matching entry
 * owned by the user or device, and cloud requests also need every listed did bound to the user.
 * After a change, each branch lists the owner's groups. Cloud requests get that list in the ack,
 * and so does 1307. Other device requests get it as a 2021 push through sendLater. newId keeps one
 * counter in state "lastId", shared with scenes and schedulers, so ids of different kinds take
 * distinct numbers, as "gid-1" then "scene-2".
 */
package daemon;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the daemon's groups. Both kinds take the codes 1301-1307: a request with a token is
 * about the user's cloud groups (state "cloudGroups": gid, uid, productKey, groupName, devices as
 * dids) and its ack carries the uid; one without is about the device groups an owner device keeps
 * (state "deviceGroups": groupID, did, groupType, groupName, groupDevices), and a change is followed
 * by a 2021 push of the owner's groups.
 */
class Groups {

    static GizWifiErrorCode answer(DaemonStandIn d, DaemonStandIn.Client c, int cmd, JSONObject req, JSONObject ack)
            throws JSONException {
        return req.has("token") ? cloud(d, cmd, req, ack) : device(d, c, cmd, req, ack);
    }

    private static GizWifiErrorCode cloud(DaemonStandIn d, int cmd, JSONObject req, JSONObject ack) throws JSONException {
        ack.put("uid", req.optString("uid"));
        JSONObject me = d.userOf(req.optString("token"));
        if (me == null) {
            return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        }
        String uid = me.getString("uid");
        JSONArray groups = d.list("cloudGroups");
        int at = indexOf(groups, "gid", req.optString("gid"), "uid", uid);
        if ((cmd == 1303 || cmd == 1305) && at < 0) {
            return GizWifiErrorCode.GIZ_SDK_GROUP_ID_INVALID;
        }
        JSONArray devices = req.optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            if (d.binding(uid, devices.optString(i)) == null) {
                return GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_BINDED;
            }
        }
        if (cmd == 1301) { // ADD_GROUP
            groups.put(new JSONObject().put("gid", newId(d, "gid")).put("uid", uid)
                    .put("productKey", req.optString("productKey")).put("groupName", req.optString("groupName"))
                    .put("devices", devices == null ? new JSONArray() : devices));
        } else if (cmd == 1303) { // EDIT_GROUP: a missing name or device list stays as it was
            JSONObject group = groups.getJSONObject(at);
            group.put("groupName", req.optString("groupName", group.getString("groupName")));
            group.put("devices", devices == null ? group.getJSONArray("devices") : devices);
        } else if (cmd == 1305) { // REMOVE_GROUP
            groups.remove(at);
        }
        JSONArray productKeys = req.optJSONArray("productKeys");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (group.getString("uid").equals(uid)
                    && (productKeys == null || productKeys.toString().contains("\"" + group.getString("productKey") + "\""))) {
                mine.put(new JSONObject().put("gid", group.get("gid")).put("productKey", group.get("productKey"))
                        .put("groupName", group.get("groupName")).put("devices", group.get("devices")));
            }
        }
        ack.put("groups", mine);
        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
    }

    private static GizWifiErrorCode device(DaemonStandIn d, DaemonStandIn.Client c, int cmd, JSONObject req, JSONObject ack)
            throws JSONException {
        String did = req.optString("did");
        for (String key : new String[]{"mac", "did", "productKey"}) {
            ack.put(key, req.optString(key));
        }
        if (d.find("devices", "did", did) == null) {
            return GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID;
        }
        JSONArray groups = d.list("deviceGroups");
        int at = indexOf(groups, "groupID", req.optString("groupID"), "did", did);
        if ((cmd == 1303 || cmd == 1305) && at < 0) {
            return GizWifiErrorCode.GIZ_SDK_GROUP_ID_INVALID;
        }
        if (cmd == 1301) { // ADD_GROUP
            String groupID = newId(d, "group");
            groups.put(new JSONObject().put("groupID", groupID).put("did", did).put("groupType", req.optString("groupType"))
                    .put("groupName", req.optString("groupName"))
                    .put("groupDevices", req.has("groupDevices") ? req.getJSONArray("groupDevices") : new JSONArray()));
            ack.put("groupID", groupID);
        } else if (cmd == 1303) { // EDIT_GROUP
            groups.getJSONObject(at).put("groupName", req.optString("groupName"));
            ack.put("groupID", req.getString("groupID"));
        } else if (cmd == 1305) { // REMOVE_GROUP
            groups.remove(at);
            ack.put("groupID", req.getString("groupID"));
        }
        JSONArray owned = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (group.getString("did").equals(did)) {
                owned.put(new JSONObject().put("groupID", group.get("groupID")).put("groupType", group.get("groupType"))
                        .put("groupName", group.get("groupName")));
            }
        }
        if (cmd == 1307) { // UPDATE_GROUPS
            ack.put("groups", owned);
        } else {
            JSONObject push = new JSONObject().put("cmd", 2021).put("errorCode", 0).put("groups", owned);
            for (String key : new String[]{"mac", "did", "productKey"}) {
                push.put(key, req.optString(key));
            }
            d.sendLater(c, push);
        }
        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
    }

    /** The index of the entry with both values, or -1. */
    static int indexOf(JSONArray array, String key, String value, String ownerKey, String owner) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            if (entry.optString(key).equals(value) && entry.optString(ownerKey).equals(owner)) {
                return i;
            }
        }
        return -1;
    }

    /** A new id, such as "gid-3", counted in state "lastId". */
    static String newId(DaemonStandIn d, String prefix) throws JSONException {
        d.state.put("lastId", d.state.optInt("lastId") + 1);
        return prefix + "-" + d.state.getInt("lastId");
    }
}
