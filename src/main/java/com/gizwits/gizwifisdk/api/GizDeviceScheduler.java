/*
 * Holds one scheduler, both for SDKEventManager.createScheduler to send and for a scheduler list
 * reply to fill. Only the sid setter is package-private, because the cloud assigns the id. The app
 * sets the other fields before creating the scheduler. createScheduler reads the device only for
 * its did and leaves did out when the device is null.
 */
package com.gizwits.gizwifisdk.api;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A cloud scheduler: on date (yyyy-MM-dd) at time (HH:mm), and again on the repeat days ("none",
 * or days such as "mon,fri"), it writes attrs to device. The cloud gives it its sid.
 */
public class GizDeviceScheduler {

    private String sid;
    private GizWifiDevice device;
    private String date;
    private String time;
    private String repeat;
    /**
     * Datapoint values by name; createScheduler turns byte[] values into GizWifiBinary text, and a
     * list reply hands them back as that text, not as byte[].
     */
    private ConcurrentHashMap<String, Object> attrs;
    private String remark;

    public String getSid() {
        return sid;
    }

    void setSid(String sid) {
        this.sid = sid;
    }

    public GizWifiDevice getDevice() {
        return device;
    }

    public void setDevice(GizWifiDevice device) {
        this.device = device;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public ConcurrentHashMap<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(ConcurrentHashMap<String, Object> attrs) {
        this.attrs = attrs;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
