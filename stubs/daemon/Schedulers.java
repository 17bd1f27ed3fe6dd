/*
 * Every command needs a valid token. Create also needs the device bound to the user and a date and
 * time that parse, and takes a "sid-" id from Groups.newId. Listing returns copies of the user's
 * schedulers without the uid. Delete and status need a scheduler the user owns, and status
 * compares against the local clock.
 */
package daemon;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

/**
 * Stand-in for the cloud's schedulers (state "schedulers": sid, uid, did, date, time, repeat,
 * attrs, remark). It runs none of them: a one-time scheduler ("none" or no repeat) whose date and
 * time have passed has the status "done", any other "waiting".
 */
class Schedulers {

    static GizWifiErrorCode answer(DaemonStandIn d, int cmd, JSONObject req, JSONObject ack) throws JSONException {
        JSONObject me = d.userOf(req.optString("token"));
        if (me == null) {
            return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        }
        String uid = me.getString("uid");
        JSONArray schedulers = d.list("schedulers");
        if (cmd == 1091) { // CREATED_TIMER_TASK
            if (d.binding(uid, req.optString("did")) == null) {
                return GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_BINDED;
            }
            if (at(req) == null) {
                return GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
            }
            String sid = Groups.newId(d, "sid");
            JSONObject scheduler = new JSONObject().put("sid", sid).put("uid", uid);
            for (String key : new String[]{"did", "date", "time", "repeat", "attrs", "remark"}) {
                scheduler.put(key, req.opt(key));
            }
            schedulers.put(scheduler);
            ack.put("sid", sid);
            return GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        if (cmd == 1093) { // GET_TIMER_TASK_LIST
            JSONArray mine = new JSONArray();
            for (int i = 0; i < schedulers.length(); i++) {
                if (schedulers.getJSONObject(i).getString("uid").equals(uid)) {
                    JSONObject scheduler = new JSONObject(schedulers.getJSONObject(i).toString());
                    scheduler.remove("uid");
                    mine.put(scheduler);
                }
            }
            ack.put("schedulers", mine);
            return GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        ack.put("sid", req.optString("sid"));
        int at = Groups.indexOf(schedulers, "sid", req.optString("sid"), "uid", uid);
        if (at < 0) {
            return GizWifiErrorCode.GIZ_OPENAPI_SCHEDULER_NOT_FOUND;
        }
        if (cmd == 1095) { // DEL_TIMER_TASK
            schedulers.remove(at);
        } else { // GET_TIMER_TASK_STU
            JSONObject scheduler = schedulers.getJSONObject(at);
            boolean once = scheduler.optString("repeat", "none").equals("none");
            ack.put("status", once && at(scheduler).isBefore(LocalDateTime.now()) ? "done" : "waiting");
        }
        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
    }

    /** The date and time of a scheduler, or null when they are not yyyy-MM-dd and HH:mm. */
    private static LocalDateTime at(JSONObject scheduler) {
        try {
            return LocalDateTime.parse(scheduler.optString("date") + "T" + scheduler.optString("time"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
