/*
 * Three third-party account kinds as constants: BAIDU, SINA and QQ.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizThirdAccountType {
    GizThirdBAIDU, GizThirdSINA, GizThirdQQ
}
