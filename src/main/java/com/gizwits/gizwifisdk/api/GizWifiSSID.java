/*
 * Holds one network from a GET_DEVICE_SOFTAP_SSIDLIST_ACK reply; a missing ssid gives an empty
 * name and a missing rssi gives 0.
 */
package com.gizwits.gizwifisdk.api;

import org.json.JSONObject;

/**
 * A Wi-Fi network in range and its signal.
 */
public class GizWifiSSID {
    private final String name;
    private final int rssi;

    /** Takes a network as the daemon lists it: ssid, rssi. */
    GizWifiSSID(JSONObject obj) {
        name = obj.optString("ssid");
        rssi = obj.optInt("rssi");
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }
}
