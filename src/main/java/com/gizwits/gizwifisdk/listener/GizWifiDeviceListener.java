/*
 * Takes one device's replies for subscription, data, network state and custom info. A screen sets
 * its subclass on the device with setListener before calling setSubscribe, as
 * GosDeviceListActivity does.
 */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Callbacks of one GizWifiDevice, each empty by default.
 */
public abstract class GizWifiDeviceListener {

    /**
     * GosDeviceListActivity opens the control screen only when result is success and isSubscribed
     * is true.
     */
    public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
    }

    /**
     * dataMap holds the datapoints under "data" (binary ones as byte[]) or a board's raw reply as
     * byte[] under "binary".
     */
    public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
    }

    /**
     * Carries no result code, unlike the other callbacks here.
     */
    public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
    }

    public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
    }
}
