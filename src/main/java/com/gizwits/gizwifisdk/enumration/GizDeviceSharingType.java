/*
 * Two sharing directions: shared by me (ordinal 0) or to me (1).
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizDeviceSharingType {
    GizDeviceSharingByMe, GizDeviceSharingToMe
}
