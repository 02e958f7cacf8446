// Stand-in for AOSP com.android.calendarcommon2.EventRecurrence (not served by any registry):
// an RFC 5545 RRULE parsed into fields (FREQ DAILY to YEARLY, INTERVAL, COUNT, UNTIL, BYDAY with
// ordinals). Only the members the app's callers use, plus the ordinals RecurrenceProcessor expands.
package com.android.calendarcommon2;

import android.text.format.Time;

import java.util.Calendar;

public class EventRecurrence {

    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x00010000;
    public static final int MO = 0x00020000;
    public static final int TU = 0x00040000;
    public static final int WE = 0x00080000;
    public static final int TH = 0x00100000;
    public static final int FR = 0x00200000;
    public static final int SA = 0x00400000;

    private static final String[] FREQ_NAMES = {
            null, null, null, null, "DAILY", "WEEKLY", "MONTHLY", "YEARLY"
    };
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /** Thrown by parse() for text that is no RRULE. */
    public static class InvalidFormatException extends RuntimeException {
        public InvalidFormatException(String s) {
            super(s);
        }
    }

    public Time startDate;
    public int freq;
    public String until;
    public int count;
    public int interval;

    public int[] byday = new int[0];
    public int[] bydayNum = new int[0];
    public int bydayCount;

    /** Day constant (SU..SA) to java.util.Calendar day of week (1..7). */
    public static int day2CalendarDay(int day) {
        return day2TimeDay(day) + Calendar.SUNDAY;
    }

    /** Day constant to android.text.format.Time week day (0 = Sunday .. 6). */
    public static int day2TimeDay(int day) {
        for (int i = 0; i < 7; i++) {
            if ((SU << i) == day) {
                return i;
            }
        }
        throw new RuntimeException("bad day of week: " + day);
    }

    /** android.text.format.Time week day (0 = Sunday .. 6) to day constant. */
    public static int timeDay2Day(int day) {
        if (day < 0 || day > 6) {
            throw new RuntimeException("bad day of week: " + day);
        }
        return SU << day;
    }

    public void parse(String recur) {
        until = null;
        freq = count = interval = 0;
        byday = new int[0];
        bydayNum = new int[0];
        bydayCount = 0;
        if (recur == null) {
            throw new InvalidFormatException("null rule");
        }
        if (recur.regionMatches(true, 0, "RRULE:", 0, 6)) {
            recur = recur.substring(6);
        }
        for (String part : recur.toUpperCase().split(";")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            if (eq <= 0) {
                throw new InvalidFormatException("Missing LHS in " + part);
            }
            String key = part.substring(0, eq);
            String value = part.substring(eq + 1);
            switch (key) {
                case "FREQ":
                    freq = 0;
                    // Only DAILY to YEARLY are accepted here, while AOSP also parses SECONDLY,
                    // MINUTELY and HOURLY.
                    for (int i = DAILY; i < FREQ_NAMES.length; i++) {
                        if (FREQ_NAMES[i].equals(value)) {
                            freq = i;
                        }
                    }
                    if (freq == 0) {
                        throw new InvalidFormatException("Invalid FREQ value: " + value);
                    }
                    break;
                case "UNTIL":
                    until = value;
                    break;
                case "COUNT":
                    count = parseInt(value, 1);
                    break;
                case "INTERVAL":
                    interval = parseInt(value, 1);
                    break;
                case "BYDAY": {
                    String[] days = value.split(",");
                    byday = new int[days.length];
                    bydayNum = new int[days.length];
                    for (int i = 0; i < days.length; i++) {
                        String d = days[i];
                        int split = d.length() - 2;
                        if (split < 0) {
                            throw new InvalidFormatException("Invalid BYDAY value: " + d);
                        }
                        byday[i] = parseDay(d.substring(split));
                        bydayNum[i] = split == 0 ? 0 : parseNonZero(d.substring(0, split), 53);
                    }
                    bydayCount = days.length;
                    break;
                }
                // Any other part, such as BYMONTHDAY, BYMONTH, BYSETPOS or WKST, throws here,
                // though AOSP parses those; a part given twice simply overwrites the earlier value
                // here, where AOSP rejects it.
                default:
                    throw new InvalidFormatException("Unsupported part: " + key);
            }
        }
        if (freq == 0) {
            throw new InvalidFormatException("Must specify a FREQ value");
        }
    }

    private static int parseDay(String s) {
        for (int i = 0; i < 7; i++) {
            if (DAY_NAMES[i].equals(s)) {
                return SU << i;
            }
        }
        throw new InvalidFormatException("Invalid day: " + s);
    }

    private static int parseInt(String s, int min) {
        try {
            int v = Integer.parseInt(s.startsWith("+") ? s.substring(1) : s);
            if (v < min) {
                throw new InvalidFormatException("Integer value out of range: " + s);
            }
            return v;
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("Invalid integer value: " + s);
        }
    }

    private static int parseNonZero(String s, int max) {
        int v;
        try {
            v = Integer.parseInt(s.startsWith("+") ? s.substring(1) : s);
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("Invalid integer value: " + s);
        }
        if (v == 0 || v > max || v < -max) {
            throw new InvalidFormatException("Integer value out of range: " + s);
        }
        return v;
    }
}
