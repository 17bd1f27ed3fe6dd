/*
 * Converts UTC timestamps for display. Each call makes its own SimpleDateFormat, because that
 * class keeps state and is not safe to share between threads.
 */
package com.gizwits.opensource.appkit.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /**
     * A UTC time such as 2026-12-16T00:00:00Z shown in local time as yyyy-MM-dd HH:mm:ss. Text in
     * another form comes back unchanged.
     */
    public static String utc2Local(String utcTime) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = utcFormat.parse(utcTime);
        } catch (ParseException e) {
            return utcTime;
        }
        // No zone is set here, so this formatter uses the device's default zone; e.g. 00:00:00Z
        // shows as 08:00:00 in a UTC+8 zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
