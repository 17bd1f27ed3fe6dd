/*
 * Converts bytes to standard Base64 text and back with java.util.Base64, for byte[] datapoints in
 * requests and replies; decode throws IllegalArgumentException on text that is not valid Base64.
 */
package com.gizwits.gizwifisdk.api;

import java.util.Base64;

/**
 * JSON has no binary type: byte[] values travel as Base64 text.
 */
public class GizWifiBinary {

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
