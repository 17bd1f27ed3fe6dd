/*
 * Holds one device group's id, type and name; the setters are package-private, so only SDK code in
 * this package fills them and apps can only read them.
 */
package com.gizwits.gizwifisdk.api;

/**
 * A group of devices kept by its owner device, as GizDeviceGroupCenter lists it.
 */
public class GizDeviceGroup {

	private String groupID;
	private String groupType;
	private String groupName;

	public String getGroupID() {
		return groupID;
	}

	void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupType() {
		return groupType;
	}

	void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getGroupName() {
		return groupName;
	}

	void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
