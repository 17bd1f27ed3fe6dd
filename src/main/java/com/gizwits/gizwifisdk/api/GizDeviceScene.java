/*
 * Holds one scene's id and name, filled through package-private setters by SDK code in this
 * package and read by apps through the getters.
 */
package com.gizwits.gizwifisdk.api;

/**
 * A scene kept by its owner device, as GizDeviceSceneCenter lists it.
 */
public class GizDeviceScene {

	private String sceneID;
	private String sceneName;

	public String getSceneID() {
		return sceneID;
	}

	void setSceneID(String sceneID) {
		this.sceneID = sceneID;
	}

	public String getSceneName() {
		return sceneName;
	}

	void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
}
