/*
 * BAIDU, SINA and QQ under XPG names, in GizThirdAccountType's order.
 */
package com.gizwits.gizwifisdk.enumration;

public enum XPGWifiThirdAccountType {
    XPGWifiThirdAccountTypeBAIDU, XPGWifiThirdAccountTypeSINA, XPGWifiThirdAccountTypeQQ
}
