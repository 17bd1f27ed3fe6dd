/*
 * Four print levels from none to all; ordinals follow declaration order.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizLogPrintLevel {
    GizLogPrintNone, GizLogPrintI, GizLogPrintII, GizLogPrintAll
}
