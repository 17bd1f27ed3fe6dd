package com.gizwits.gizwifisdk.api;

import org.json.JSONObject;

/**
 * A user as the daemon describes one.
 */
public class GizUserInfo {
    String uid;
    String username;
    String email;
    String phone;
    String deviceBindTime;

    /** Takes the fields of a user as the daemon sends them. */
    GizUserInfo(JSONObject obj) {
        uid = obj.optString("uid");
        username = obj.optString("username");
        email = obj.optString("email");
        phone = obj.optString("phone");
        deviceBindTime = obj.optString("deviceBindTime");
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getDeviceBindTime() {
        return deviceBindTime;
    }
}
