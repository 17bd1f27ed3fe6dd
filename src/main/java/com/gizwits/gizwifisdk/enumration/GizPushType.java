/*
 * Names the two push services, GizPushBaiDu and GizPushJiGuang, as enum constants.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizPushType {
    GizPushBaiDu, GizPushJiGuang
}
