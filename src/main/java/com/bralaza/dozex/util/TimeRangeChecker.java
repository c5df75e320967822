/*
 * Turns both ends of a window and the current time into seconds since midnight and compares them
 * as plain numbers. A window that wraps past midnight is treated as two pieces.
 */
package com.bralaza.dozex.util;

/**
 * Tells whether a time of day lies in a daily window.
 */
public class TimeRangeChecker {

    /**
     * range is "HH:mm-HH:mm" as the services build it, possibly followed by ")"; time is
     * "HH:mm:ss". The start is inside the window, the end is not. A window whose end is before its
     * start runs over midnight, so "23:00-05:00)" holds 23:30:00 and 04:59:59 but not 05:00:00.
     * Equal start and end give an empty window. A range or time that doesn't parse gives false.
     */
    public static boolean isInRange(String range, String time) {
        try {
            // ")" is removed before splitting so it never reaches parseInt. If there is no "-",
            // reading ends[1] throws, and the catch below turns that into false.
            String[] ends = range.replace(")", "").trim().split("-");
            int start = toSeconds(ends[0]);
            int end = toSeconds(ends[1]);
            int now = toSeconds(time);
            // Same-day window: "08:00-17:00" runs from 28800 to 61200, so 16:59:59 (61199) is
            // inside and 17:00:00 (61200) is not.
            if (start <= end) {
                return now >= start && now < end;
            }
            // Wrapped window: a time is inside if it is on or after the evening start, or before
            // the morning end.
            return now >= start || now < end;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static int toSeconds(String hms) {
        String[] parts = hms.trim().split(":");
        // "11:30" gives 11*3600 + 30*60 = 41400. Fields after the seconds are ignored and no range
        // check is made, so "25:00" still parses.
        int seconds = Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1].trim()) * 60;
        if (parts.length > 2) {
            seconds += Integer.parseInt(parts[2].trim());
        }
        return seconds;
    }
}
