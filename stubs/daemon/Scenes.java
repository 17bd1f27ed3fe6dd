/*
 * Every scene command echoes mac, did and productKey and checks that the device exists. Add needs
 * sceneItems and takes a "scene-" id from Groups.newId. Edit changes only the name, and any other
 * code lists the device's scenes.
 */
package daemon;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the daemon's device scenes: each owner device keeps its scenes (state "scenes":
 * sceneID, did, sceneName, sceneItems as the request carried them).
 */
class Scenes {

    static GizWifiErrorCode answer(DaemonStandIn d, int cmd, JSONObject req, JSONObject ack) throws JSONException {
        String did = req.optString("did");
        for (String key : new String[]{"mac", "did", "productKey"}) {
            ack.put(key, req.optString(key));
        }
        if (d.find("devices", "did", did) == null) {
            return GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID;
        }
        JSONArray scenes = d.list("scenes");
        int at = Groups.indexOf(scenes, "sceneID", req.optString("sceneID"), "did", did);
        switch (cmd) {
            case 1331: // ADD_SCENE
                if (!req.has("sceneItems")) {
                    return GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
                }
                String sceneID = Groups.newId(d, "scene");
                scenes.put(new JSONObject().put("sceneID", sceneID).put("did", did)
                        .put("sceneName", req.optString("sceneName")).put("sceneItems", req.getJSONArray("sceneItems")));
                ack.put("sceneID", sceneID);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1333: // EDIT_SCENE
            case 1335: // REMOVE_SCENE
                ack.put("sceneID", req.optString("sceneID"));
                if (at < 0) {
                    return GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
                }
                if (cmd == 1333) {
                    scenes.getJSONObject(at).put("sceneName", req.optString("sceneName"));
                } else {
                    scenes.remove(at);
                }
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            default: // UPDATE_SCENES
                JSONArray owned = new JSONArray();
                for (int i = 0; i < scenes.length(); i++) {
                    JSONObject scene = scenes.getJSONObject(i);
                    if (scene.getString("did").equals(did)) {
                        owned.put(new JSONObject().put("sceneID", scene.get("sceneID")).put("sceneName", scene.get("sceneName")));
                    }
                }
                ack.put("scenes", owned);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
    }
}
