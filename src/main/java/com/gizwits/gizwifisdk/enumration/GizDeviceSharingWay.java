/*
 * Two sharing ways, normal (ordinal 0) or by QR code (1).
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizDeviceSharingWay {
    GizDeviceSharingByNormal, GizDeviceSharingByQRCode
}
