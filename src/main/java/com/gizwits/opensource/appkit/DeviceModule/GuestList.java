package com.gizwits.opensource.appkit.DeviceModule;

/**
 * The guests of a board; BoardIIDevice keeps one, nothing fills it yet.
 */
public class GuestList {
}
