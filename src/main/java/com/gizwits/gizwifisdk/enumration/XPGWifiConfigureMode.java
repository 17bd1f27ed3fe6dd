/*
 * SoftAP and AirLink modes under XPG names, in the same order as GizWifiConfigureMode.
 */
package com.gizwits.gizwifisdk.enumration;

public enum XPGWifiConfigureMode {
    XPGWifiConfigureModeSoftAP, XPGWifiConfigureModeAirLink
}
