/*
 * Builds one sharing record from an entry of a GET_DEVICE_SHARINGINFOS_ACK reply for
 * GizDeviceSharing to hand to the listener; the fields are read once and have no setters.
 */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizDeviceSharingStatus;

import org.json.JSONObject;

/**
 * A sharing record of a device: its id, its status, the other user and when it was made (UTC).
 */
public class GizDeviceSharingInfo {
    private int id;
    private GizDeviceSharingStatus status;
    private GizUserInfo userInfo;
    private String createdAt;

    /** Takes a record as the daemon sends it; the status is a GizDeviceSharingStatus name. */
    GizDeviceSharingInfo(JSONObject obj) {
        id = obj.optInt("id");
        // Enum.valueOf throws IllegalArgumentException when the status is missing or names no
        // GizDeviceSharingStatus constant.
        status = GizDeviceSharingStatus.valueOf(obj.optString("status"));
        // A missing userInfo becomes an empty object, so getUserInfo is never null and its fields
        // are empty strings.
        userInfo = new GizUserInfo(obj.optJSONObject("userInfo") == null ? new JSONObject() : obj.optJSONObject("userInfo"));
        createdAt = obj.optString("createdAt");
    }

    public int getId() {
        return id;
    }

    public GizDeviceSharingStatus getStatus() {
        return status;
    }

    public GizUserInfo getUserInfo() {
        return userInfo;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
