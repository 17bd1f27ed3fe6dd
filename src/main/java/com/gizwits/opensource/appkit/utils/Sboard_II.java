/*
 * Defines the integer codes for auth modes, guest sharing, control commands and author types, plus
 * display labels for author types.
 */
package com.gizwits.opensource.appkit.utils;

public class Sboard_II {
    /**
     * The AUTH and GUEST_SHARE groups both use 0 to 2, so a bare value does not show which group
     * it belongs to.
     */
    public static int SBOARD_II_AUTH_NONE = 0x00;
    public static int SBOARD_II_AUTH_NEED = 0x01;
    public static int SBOARD_II_AUTH_LIMIT_TIME = 0x02;

    public static int SBOARD_II_GUEST_SHARE_OPEN = 0x00;
    public static int SBOARD_II_GUEST_SHARE_OFF = 0x01;
    public static int SBOARD_II_GUEST_SHARE_LIMIT_TIME = 0x02;

    public static int SBOARD_II_CONTROL_CMD_NONE = 0x00;
    public static int SBOARD_II_CONTROL_CMD_ADMIN_CHECK = 0x01;
    public static int SBOARD_II_CONTROL_CMD_HISTORYLIST_GET = 0x02;
    public static int SBOARD_II_CONTROL_CMD_HISTORYLIST_CLR = 0x03;
    public static int SBOARD_II_CONTROL_CMD_SYSTEM_REBOOT_REQ = 0x04;
    public static int SBOARD_II_CONTROL_CMD_SYSTEM_RESTORE_REQ = 0x05;

    public static int SBOARD_II_AUTHOR_IS_NONE = 0x00;
    public static int SBOARD_II_AUTHOR_IS_SUPER_ADMIN = 0x01;
    public static int SBOARD_II_AUTHOR_IS_ADMIN = 0x02;
    public static int SBOARD_II_AUTHOR_IS_AUTH = 0x03;
    public static int SBOARD_II_AUTHOR_IS_GUEST = 0x04;

    /**
     * INVADERS (0x09) lines up with the last label, index 9.
     */
    public static int SBOARD_II_AUTHOR_IS_INVADERS = 0x09;
    public static int SBOARD_II_AUTHOR_IS_INIT = -1;


    /**
     * Ten labels indexed by author-type value 0 to 9, so INIT (-1) has no entry; indexes 5 to 8
     * have no matching constant.
     */
    public static String[] SBOARD_II_AUTHOR_TYPE_STRING = new String[]{"初始化",
            "超级管理员",
            "管理员",
            "已授权",
            "分享访客",
            "未使用5",
            "未使用6",
            "未使用7",
            "未使用8",
            "非法用户"};
}
