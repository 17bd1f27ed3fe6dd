/*
 * Three constructors chain, each adding fields: the plain one for a row with only a name and
 * status, then one adding the user and sharing status, then one adding the sharing record's id.
 * Fields that a shorter constructor leaves unset stay null, or 0 for shareId, so readers must
 * check them before use.
 */
package com.gizwits.opensource.appkit.DeviceModule;

import com.gizwits.gizwifisdk.api.GizUserInfo;
import com.gizwits.gizwifisdk.enumration.GizDeviceSharingStatus;

/**
 * One row of the users list: a name and its status text; a bound user or a sharing record also
 * keeps the user, the sharing status and the record's id.
 */
public class Userlist {
    private String name;

    private String type;

    private int id;

    public GizUserInfo user;

    public GizDeviceSharingStatus status;

    public int shareId;

    public Userlist(String name, String type, int id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }

    public Userlist(String name, String type, int id, GizUserInfo user, GizDeviceSharingStatus status) {
        this(name, type, id);
        this.user = user;
        this.status = status;
    }

    public Userlist(String name, String type, int id, GizUserInfo user, GizDeviceSharingStatus status, int shareId) {
        this(name, type, id, user, status);
        this.shareId = shareId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
