/*
 * Serializable holder for one scheduled scene task: its group or device, its data, its scene id
 * and its status.
 */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizDeviceSceneStatus;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class GizDeviceSchedulerTask implements Serializable {

	/**
	 * The setters are private, so outside this class these fields can only be filled directly by
	 * classes in the same package, since the fields are package-private.
	 */
	String groupID;
	ConcurrentHashMap<String, Object> data;
	String sceneID;
	GizDeviceSceneStatus sceneStatus;
	String deviceID;

	public String getDeviceID() {
		return deviceID;
	}

	private void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getGroupID() {
		return groupID;
	}

	private void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public ConcurrentHashMap<String, Object> getData() {
		return data;
	}

	private void setData(ConcurrentHashMap<String, Object> data) {
		this.data = data;
	}

	public String getSceneID() {
		return sceneID;
	}

	private void setSceneID(String sceneID) {
		this.sceneID = sceneID;
	}

	public GizDeviceSceneStatus getSceneStatus() {
		return sceneStatus;
	}

	private void setSceneStatus(GizDeviceSceneStatus sceneStatus) {
		this.sceneStatus = sceneStatus;
	}

}
