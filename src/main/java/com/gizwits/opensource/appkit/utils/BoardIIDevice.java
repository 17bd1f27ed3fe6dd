/*
 * Wraps one GizWifiDevice with its access state: author type, Zone, Auth and Share codes, a guest
 * record, and user, history and guest lists, reset the same way on construction and on setDevice.
 */
package com.gizwits.opensource.appkit.utils;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.opensource.appkit.DeviceModule.GuestList;
import com.gizwits.opensource.appkit.DeviceModule.Historylist;
import com.gizwits.opensource.appkit.DeviceModule.Userlist;

import java.util.ArrayList;
import java.util.List;

public class BoardIIDevice {
    public GizWifiDevice device;

    public int authorType;

    public int Zone;

    public int Auth;

    public int Share;

    public GUEST guest;

    public Userlist userlist;

    public List<Userlist> userlistList = new ArrayList<Userlist>();

    public Historylist historylist;

    public GuestList guestlist;

    public BoardIIDevice(GizWifiDevice tDevice){
        this.device = tDevice;
        authorType = Sboard_II.SBOARD_II_AUTHOR_IS_INIT;
        userlistList.clear();
        // -1 matches none of the Sboard_II AUTH or GUEST_SHARE codes.
        Auth = -1;
        Share = -1;
    }

    public void setDevice(GizWifiDevice tdevice){
        this.device = tdevice;
        // Only authorType, userlistList, Auth and Share are reset here; Zone, guest, userlist,
        // historylist and guestlist keep the previous device's values.
        this.authorType = Sboard_II.SBOARD_II_AUTHOR_IS_INIT;
        userlistList.clear();
        Auth = -1;
        Share = -1;
    }

    public GizWifiDevice GetDevice(){
        return device;
    }

    public void setGuest(GUEST guest){
        this.guest = guest;
    }

    public GUEST GetGuest(){
        return guest;
    }
}
