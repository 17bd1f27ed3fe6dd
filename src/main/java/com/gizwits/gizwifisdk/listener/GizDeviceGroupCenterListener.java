package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizDeviceGroup;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

/**
 * Callbacks of GizDeviceGroupCenter, empty by default.
 */
public abstract class GizDeviceGroupCenterListener {

    /** The owner's groups, or an error; groupOwner is null when it is not among the SDK's devices. */
    public void didUpdateGroups(GizWifiDevice groupOwner, GizWifiErrorCode result, List<GizDeviceGroup> groupList) {
    }
}
