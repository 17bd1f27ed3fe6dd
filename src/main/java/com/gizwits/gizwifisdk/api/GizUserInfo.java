/*
 * Carries a user's fields in both directions. GizDeviceSharing and SDKEventManager build one from
 * a reply. An app fills name and remark on an empty one for SDKEventManager.changeUserInfo, which
 * sends only those two fields.
 */
package com.gizwits.gizwifisdk.api;

import org.json.JSONObject;

/**
 * A user as the daemon describes one.
 */
public class GizUserInfo {
    /**
     * Package-private so that changeUserInfo can read name and remark directly; only those two
     * have public setters.
     */
    String uid;
    String username;
    String email;
    String phone;
    String deviceBindTime;
    String name;
    String remark;

    /** An empty one, for the fields changeUserInfo is to set. */
    public GizUserInfo() {
    }

    /** Takes the fields of a user as the daemon sends them. */
    GizUserInfo(JSONObject obj) {
        // optString returns "" for an absent key, so a parsed user never has null fields, while
        // the empty constructor leaves all of them null.
        uid = obj.optString("uid");
        username = obj.optString("username");
        email = obj.optString("email");
        phone = obj.optString("phone");
        deviceBindTime = obj.optString("deviceBindTime");
        name = obj.optString("name");
        remark = obj.optString("remark");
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
