/*
 * Four sharing states in declared order, with ordinals running 0 through 3.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizDeviceSharingStatus {
    GizDeviceSharingNotAccepted, GizDeviceSharingAccepted, GizDeviceSharingRefused, GizDeviceSharingCancelled
}
