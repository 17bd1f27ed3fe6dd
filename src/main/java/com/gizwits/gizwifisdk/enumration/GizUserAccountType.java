/*
 * Tells registration and account calls how to read a user name: as plain text, a phone number or
 * an email.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizUserAccountType {
    GizUserNormal, GizUserPhone, GizUserEmail
}
