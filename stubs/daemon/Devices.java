/*
 * Answers binding, datapoint, SoftAP list, onboarding and server-domain commands by reading and
 * changing the JSON state of the given DaemonStandIn, filling the ack and returning an error code.
 * Onboarding (1011) always acks success and reports its real result later as a 2010 push through
 * sendLater. When the ssid and key match a network in range, it takes the first board off
 * "boardsToConfigure"; otherwise the push carries the timeout code. Binding adds an owner record
 * to "bindings" only when nobody holds the device yet, and a user already bound to it gets success
 * again. Unknown command codes give GIZ_SDK_PARAM_INVALID.
 */
package daemon;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;

/**
 * Stand-in (part of DaemonStandIn): binding, products, onboarding and server domains. State lists:
 * "devices" (a board with no binding is unbound; passcode, productSecret, qrContent), "products"
 * (productKey, datapoints), "networks" in range (ssid, key, rssi), "boardsToConfigure" (mac, did,
 * productKey), "boardsToSetServer" (mac, productKey, domain once set); "lastOnboarding" keeps the
 * last DEVICE_CONFIG request.
 */
class Devices {

    static GizWifiErrorCode answer(DaemonStandIn d, DaemonStandIn.Client c, int cmd, JSONObject req, JSONObject ack)
            throws JSONException {
        switch (cmd) {
            case 1025: // DEVICE_BIND
            case 1043: // FAR_DEVICE_BOUND
            case 1045: // QRCODE_DEVICE_BOUND
                return bind(d, cmd, req, ack);
            case 1017: // GET_PRODUCTION_DATAPOINT
                d.list("products");
                JSONObject product = d.find("products", "productKey", req.optString("productKey"));
                ack.put("productKey", req.optString("productKey"));
                if (product == null) {
                    return GizWifiErrorCode.GIZ_OPENAPI_PRODUCT_KEY_INVALID;
                }
                ack.put("datapoints", product.getJSONArray("datapoints"));
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1013: // GET_DEVICE_SOFTAP_SSIDLIST
                JSONArray ssids = new JSONArray();
                JSONArray networks = d.list("networks");
                for (int i = 0; i < networks.length(); i++) {
                    JSONObject network = networks.getJSONObject(i);
                    ssids.put(new JSONObject().put("ssid", network.getString("ssid")).put("rssi", network.getInt("rssi")));
                }
                ack.put("ssidList", ssids);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1011: // DEVICE_CONFIG: the result comes as DEVICE_CONFIG_RESULT_NOTIFY
                d.state.put("lastOnboarding", req);
                d.list("networks");
                JSONObject network = d.find("networks", "ssid", req.optString("ssid"));
                JSONArray waiting = d.list("boardsToConfigure");
                JSONObject push = new JSONObject().put("cmd", 2010);
                if (network == null || !network.getString("key").equals(req.optString("key")) || waiting.length() == 0) {
                    push.put("errorCode", GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT.getResult());
                } else {
                    JSONObject board = (JSONObject) waiting.remove(0);
                    push.put("errorCode", 0);
                    for (String key : new String[]{"mac", "did", "productKey"}) {
                        push.put(key, board.getString(key));
                    }
                }
                d.sendLater(c, push);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1107: // GET_DEVICE_FROM_SERVERINFO
                JSONArray found = new JSONArray();
                JSONArray boards = d.list("boardsToSetServer");
                for (int i = 0; i < boards.length(); i++) {
                    JSONObject board = boards.getJSONObject(i);
                    if (!board.has("domain")) {
                        found.put(new JSONObject().put("mac", board.getString("mac")).put("productKey", board.getString("productKey")));
                    }
                }
                ack.put("devices", found);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1109: // SET_DEVICE_SERVERINFO
                d.list("boardsToSetServer");
                JSONObject board = d.find("boardsToSetServer", "mac", req.optString("mac"));
                ack.put("mac", req.optString("mac"));
                if (board == null) {
                    return GizWifiErrorCode.GIZ_SDK_DEVICE_MAC_INVALID;
                }
                board.put("domain", req.getString("domain"));
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            default:
                return GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        }
    }

    /**
     * Finds the board by did and passcode, by mac, product key and secret, or by its QR code, and
     * binds it to the token's user as owner, unless another user holds it.
     */
    private static GizWifiErrorCode bind(DaemonStandIn d, int cmd, JSONObject req, JSONObject ack) throws JSONException {
        JSONObject user = d.userOf(req.optString("token"));
        ack.put("did", req.optString("did", null));
        if (user == null) {
            return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        }
        JSONObject board;
        if (cmd == 1025) {
            board = d.find("devices", "did", req.optString("did"));
            if (board == null) {
                return GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID;
            }
            if (!board.optString("passcode").equals(req.optString("passCode"))) {
                return GizWifiErrorCode.GIZ_OPENAPI_DID_PASSCODE_INVALID;
            }
        } else if (cmd == 1043) {
            board = d.find("devices", "mac", req.optString("mac"));
            if (board == null || !board.optString("productKey").equals(req.optString("productKey"))
                    || !board.optString("productSecret").equals(req.optString("productSecret"))) {
                return GizWifiErrorCode.GIZ_OPENAPI_DEVICE_NOT_FOUND;
            }
        } else {
            board = d.find("devices", "qrContent", req.optString("QRContent"));
            if (board == null) {
                return GizWifiErrorCode.GIZ_OPENAPI_BAD_QRCODE_CONTENT;
            }
        }
        String did = board.getString("did");
        String uid = user.getString("uid");
        ack.put("did", did);
        if (d.binding(uid, did) != null) {
            return GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        JSONArray bindings = d.state.getJSONArray("bindings");
        for (int i = 0; i < bindings.length(); i++) {
            if (bindings.getJSONObject(i).getString("did").equals(did)) {
                return GizWifiErrorCode.GIZ_OPENAPI_ONLY_OWNER_CAN_BIND;
            }
        }
        bindings.put(new JSONObject().put("uid", uid).put("did", did).put("role", "GizDeviceSharingOwner")
                .put("alias", "").put("remark", req.optString("remark")).put("bindTime", Instant.now().toString()));
        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
    }
}
