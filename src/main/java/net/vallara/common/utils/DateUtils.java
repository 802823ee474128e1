package net.vallara.common.utils;

import java.util.TimeZone;

/**
 * Time conversions.
 */
public class DateUtils {

    /**
     * Shifts epoch millis by the local zone's offset, so they compare with a UTC date-time text
     * parsed as local time (e.g. at UTC+8, 18:00 local becomes the millis of "10:00" parsed
     * locally).
     */
    public static long toUtc(long millis) {
        return millis - TimeZone.getDefault().getOffset(millis);
    }
}
