/*
 * Static lists shared across screens: they live as long as the process, and every screen sees the
 * same instances, so a change made by one screen shows in the others.
 */
package com.gizwits.opensource.appkit.CommonModule;

import com.gizwits.gizwifisdk.api.GizDeviceSharingInfo;
import com.gizwits.gizwifisdk.api.GizUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared by the screens: the last sharing records and bound users of the users screen.
 */
public class GosConstant {

    public static List<GizDeviceSharingInfo> mydeviceSharingInfos = new ArrayList<GizDeviceSharingInfo>();

    public static List<GizUserInfo> mybindUsers = new ArrayList<GizUserInfo>();
}
