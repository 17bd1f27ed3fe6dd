/*
 * Removes the token user's binding to the given did from the state's "bindings" array, finding the
 * entry by object identity.
 */
package daemon;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Part of the daemon stand-in: a user unbinds a board. */
final class Board {

    private Board() {
    }

    /** DEVICE_UNBIND: the binding of the token's user to the board goes. */
    static GizWifiErrorCode unbind(DaemonStandIn daemon, JSONObject req, JSONObject ack) throws JSONException {
        ack.put("did", req.getString("did"));
        JSONObject user = daemon.userOf(req.optString("token"));
        if (user == null) {
            return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        }
        JSONObject bound = daemon.binding(user.getString("uid"), req.getString("did"));
        if (bound == null) {
            return GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_BINDED;
        }
        JSONArray bindings = daemon.state.getJSONArray("bindings");
        for (int i = 0; i < bindings.length(); i++) {
            if (bindings.get(i) == bound) {
                bindings.remove(i);
                break;
            }
        }
        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
    }
}
