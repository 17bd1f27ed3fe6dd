/*
 * The two Wi-Fi configuration modes the SDK names: SoftAP and AirLink.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiConfigureMode {
    GizWifiSoftAP, GizWifiAirLink
}
