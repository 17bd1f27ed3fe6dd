/*
 * Receives the results of the sharing calls. Each callback gets a GizWifiErrorCode first, then the
 * device id, record id or list that the finished request produced.
 */
package com.gizwits.gizwifisdk.listener;

import android.graphics.Bitmap;

import com.gizwits.gizwifisdk.api.GizDeviceSharingInfo;
import com.gizwits.gizwifisdk.api.GizMessage;
import com.gizwits.gizwifisdk.api.GizUserInfo;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

/**
 * Callbacks of GizDeviceSharing, each empty by default: override those you need.
 */
public abstract class GizDeviceSharingListener {

    /** The new record's id; QRCodeImage is null for a share to a user. */
    public void didSharingDevice(GizWifiErrorCode result, String deviceID, int sharingID, Bitmap QRCodeImage) {
    }

    /**
     * sharingID names the record whose details were changed.
     */
    public void didModifySharingInfo(GizWifiErrorCode result, int sharingID) {
    }

    public void didGetDeviceSharingInfos(GizWifiErrorCode result, String deviceID, List<GizDeviceSharingInfo> deviceSharingInfos) {
    }

    public void didGetBindingUsers(GizWifiErrorCode result, String deviceID, List<GizUserInfo> bindUsers) {
    }

    /**
     * guestUID names the user whose binding to deviceID was removed.
     */
    public void didUnbindUser(GizWifiErrorCode result, String deviceID, String guestUID) {
    }

    /**
     * sharingID is the record that was revoked.
     */
    public void didRevokeDeviceSharing(GizWifiErrorCode result, int sharingID) {
    }

    /**
     * GosDeviceListActivity raises a notification from this list, and deviceSharedMessageActivity
     * shows each message's content.
     */
    public void didQueryMessageList(GizWifiErrorCode result, List<GizMessage> messageList) {
    }
}
