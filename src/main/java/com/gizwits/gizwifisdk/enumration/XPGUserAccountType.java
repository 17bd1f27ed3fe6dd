/*
 * Three account kinds, Normal, Phone and Email, declared in GizUserAccountType's order.
 */
package com.gizwits.gizwifisdk.enumration;

public enum XPGUserAccountType {
    Normal, Phone, Email
}
