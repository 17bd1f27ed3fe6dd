/*
 * Builds one message from an entry of a QUERY_MESSAGE_LIST_ACK reply for GizDeviceSharing; its
 * fields are read once and cannot be changed.
 */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizMessageStatus;

import org.json.JSONObject;

/**
 * A message to the user, such as a sharing invitation.
 */
public class GizMessage {
    private String id;
    private GizMessageStatus status;
    private String content;

    /** Takes a message as the daemon sends it; the status is a GizMessageStatus name. */
    GizMessage(JSONObject obj) {
        id = obj.optString("id");
        // valueOf throws IllegalArgumentException when the status is missing or names no
        // GizMessageStatus constant.
        status = GizMessageStatus.valueOf(obj.optString("status"));
        content = obj.optString("content");
    }

    public String getId() {
        return id;
    }

    public GizMessageStatus getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }
}
