/*
 * A device's network state as didUpdateNetStatus reports it: offline, online, controlled or
 * unavailable.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
    GizDeviceOffline, GizDeviceOnline, GizDeviceControlled, GizDeviceUnavailable
}
