/*
 * Holds the three values exactly as the constructor received them. There are no setters, so a
 * changed row needs a new object.
 */
package com.gizwits.opensource.appkit.DeviceModule;

/**
 * One row of the door history: its icon, its number and its text.
 */
public class Historylist {
    private int icoID;

    private String name;

    private String type;

    public Historylist(int icoID, String name, String type) {
        this.icoID = icoID;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int geticoID() {
        return icoID;
    }
}
