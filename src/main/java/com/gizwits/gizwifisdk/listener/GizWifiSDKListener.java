package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Callbacks of GizWifiSDK, each empty by default: override those you need.
 */
public abstract class GizWifiSDKListener {

    /** An SDK event: GIZ_SDK_START_SUCCESS once the daemon accepted the handshake, else its error. */
    public void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID, String eventMessage) {
    }

    public void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> cloudServiceInfo) {
    }

    public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
    }

    public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
    }

    public void didUnbindDevice(GizWifiErrorCode result, String did) {
    }

    public void didBindDevice(GizWifiErrorCode result, String did) {
    }

    /** @deprecated the old form of {@link #didBindDevice(GizWifiErrorCode, String)}. */
    public void didBindDevice(int error, String errorMessage, String did) {
    }

    public void didChannelIDBind(GizWifiErrorCode result) {
    }

    // Accounts

    // Devices, binding and onboarding

    // Cloud groups, schedulers, push channel
}
