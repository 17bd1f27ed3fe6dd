/*
 * Describes one step of a scene for GizDeviceSceneCenter.addScene. A zero delayTime makes it an
 * action that sends data to a device or group; any other delayTime makes it a pause.
 */
package com.gizwits.gizwifisdk.api;

import java.util.concurrent.ConcurrentHashMap;

public class GizDeviceSceneItem {

	private GizWifiDevice device;
	/**
	 * Values that are byte arrays are encoded before they are sent.
	 */
	private ConcurrentHashMap<String, Object> data;
	private int delayTime;
	private String groupID;

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public ConcurrentHashMap<String, Object> getData() {
		return data;
	}

	public void setData(ConcurrentHashMap<String, Object> data) {
		this.data = data;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	public GizWifiDevice getDevice() {
		return device;
	}

	public void setDevice(GizWifiDevice device) {
		this.device = device;
	}

}
