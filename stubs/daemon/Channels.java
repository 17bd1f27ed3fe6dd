package daemon;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push service's channel ids (state "channels": uid, channelID, alias, pushType).
 * A bind of a held id replaces it; an unbind of an id the user doesn't hold is refused.
 */
class Channels {

    static GizWifiErrorCode answer(DaemonStandIn d, int cmd, JSONObject req, JSONObject ack) throws JSONException {
        JSONObject me = d.userOf(req.optString("token"));
        if (me == null) {
            return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        }
        String uid = me.getString("uid");
        JSONArray channels = d.list("channels");
        int at = Groups.indexOf(channels, "channelID", req.optString("channelID"), "uid", uid);
        if (cmd == 1075 && at < 0) { // CHANNEL_ID_UNBIND
            return GizWifiErrorCode.GIZ_PUSHAPI_DATA_NOT_EXIST;
        }
        if (at >= 0) {
            channels.remove(at);
        }
        if (cmd == 1073) { // CHANNEL_ID_BIND
            channels.put(new JSONObject().put("uid", uid).put("channelID", req.optString("channelID"))
                    .put("alias", req.opt("alias")).put("pushType", req.optString("pushType")));
        }
        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
    }
}
