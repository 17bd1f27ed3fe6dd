/*
 * Writes debug and error lines to Android's log, all under the tag GizWifiSDK so one filter shows
 * every SDK line.
 */
package com.gizwits.gizwifisdk.log;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class SDKLog {
    private static final String TAG = "GizWifiSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
