/*
 * Three message states, unread, read and deleted, with ordinals 0 to 2.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizMessageStatus {
    GizMessageUnRead, GizMessageRead, GizMessageDeleted
}
