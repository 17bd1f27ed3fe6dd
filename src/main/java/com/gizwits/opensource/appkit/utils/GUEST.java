/*
 * Holds one guest's access record, filled either as a time window or as per-door usage counts.
 */
package com.gizwits.opensource.appkit.utils;

public class GUEST {
    public String who;

    public String start;

    public String end;

    public int type;

    public int DoorA_all;

    public int DoorA_used;

    public int DoorA_less;

    public int DoorB_all;

    public int DoorB_used;

    public int DoorB_less;

    public GUEST(String who, int type,String start,String end){
        this.who = who;
        this.type = type;
        this.start = start;
        this.end = end;
    }

    /**
     * DoorA_less and DoorB_less are not set here and stay 0, start and end stay null; the first
     * constructor likewise leaves every door count at 0.
     */
    public GUEST(String who,int type,int DoorA_all,int DoorA_used,int DoorB_all,int DoorB_used){
        this.who = who;
        this.type = type;
        this.DoorA_all = DoorA_all;
        this.DoorA_used = DoorA_used;
        this.DoorB_all = DoorB_all;
        this.DoorB_used = DoorB_used;
    }

}
