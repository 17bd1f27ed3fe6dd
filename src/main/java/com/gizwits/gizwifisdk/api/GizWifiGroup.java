/*
 * Holds one cloud group. SDKEventManager.updateGroups builds a new object for each group on every
 * group reply and fills its device list with the SDK's own device objects, found by did.
 */
package com.gizwits.gizwifisdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's cloud group: devices of one product under a name, as GizWifiSDK.getGroups lists it.
 */
public class GizWifiGroup {

    private String gid;
    private String productKey;
    private String groupName;
    /**
     * getDevices returns this list itself, not a copy; the next group reply builds new group
     * objects instead of changing this one.
     */
    private final List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();

    GizWifiGroup(String gid, String productKey, String groupName) {
        this.gid = gid;
        this.productKey = productKey;
        this.groupName = groupName;
    }

    public String getGid() {
        return gid;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getGroupName() {
        return groupName;
    }

    /** The SDK's objects of the group's devices; one the SDK has not listed yet is left out. */
    public List<GizWifiDevice> getDevices() {
        return devices;
    }
}
