/*
 * Ten GAgent type constants, from GizGAgentMXCHIP to GizGAgentBL.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
    GizGAgentMXCHIP, GizGAgentHF, GizGAgentRTK, GizGAgentWM, GizGAgentESP, GizGAgentQCA, GizGAgentTI, GizGAgentFSK, GizGAgentMXCHIP3, GizGAgentBL
}
