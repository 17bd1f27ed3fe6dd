/*
 * Decodes a four-byte timestamp from a byte array and formats such seconds as text.
 */
package com.gizwits.opensource.appkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilsTools {

    /**
     * Reads 4 bytes from offset, most significant first (the timestamp of a history record).
     */
    public static int bytesToInt(byte[] bytes, int offset) {
        // Masking each byte with 0xFF stops sign extension, e.g. bytes 0x00 0x00 0x01 0x00 give
        // 256. offset+3 must be inside the array.
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }

    /**
     * Formats seconds since 1970 (read as unsigned) with pattern, in the local time zone.
     */
    public static String getStrTime(int seconds, String pattern) {
        // Widening with 0xFFFFFFFFL keeps values above Integer.MAX_VALUE positive, e.g. -1 becomes
        // 4294967295 seconds before multiplying by 1000.
        return new SimpleDateFormat(pattern).format(new Date((seconds & 0xFFFFFFFFL) * 1000L));
    }
}
