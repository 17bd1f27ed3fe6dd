/*
 * The ten GAgent types under XPG names, declared in GizWifiGAgentType's order, so each shares its
 * ordinal with the Giz constant of the same suffix.
 */
package com.gizwits.gizwifisdk.enumration;

public enum XPGWifiGAgentType {
    XPGWifiGAgentTypeMXCHIP, XPGWifiGAgentTypeHF, XPGWifiGAgentTypeRTK, XPGWifiGAgentTypeWM, XPGWifiGAgentTypeESP, XPGWifiGAgentTypeQCA, XPGWifiGAgentTypeTI, XPGWifiGAgentTypeFSK, XPGWifiGAgentTypeMXCHIP3, XPGWifiGAgentTypeBL
}
