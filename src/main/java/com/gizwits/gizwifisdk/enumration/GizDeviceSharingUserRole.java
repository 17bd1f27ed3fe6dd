/*
 * Four sharing roles, from normal at ordinal 0 to special at 3.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizDeviceSharingUserRole {
    GizDeviceSharingNormal, GizDeviceSharingOwner, GizDeviceSharingGuest, GizDeviceSharingSpecial
}
