package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizDeviceScene;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

/**
 * Callbacks of GizDeviceSceneCenter, empty by default.
 */
public abstract class GizDeviceSceneCenterListener {

    /** The owner's scenes, or an error; sceneOwner is null when it is not among the SDK's devices. */
    public void didUpdateScenes(GizWifiDevice sceneOwner, GizWifiErrorCode result, List<GizDeviceScene> sceneList) {
    }
}
