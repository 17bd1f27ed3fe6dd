/*
 * One event kind, GizEventSDK, so values() has length one.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizEventType {
    GizEventSDK
}
