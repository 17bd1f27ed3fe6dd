/*
 * Three scene states, cancel, start and done, with ordinals 0, 1 and 2.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizDeviceSceneStatus {
    GizDeviceSceneCancel, GizDeviceSceneStart, GizDeviceSceneDone
}
