// Stand-in for AOSP com.android.calendarcommon2.EventRecurrence (not served by any registry):
// an RFC 5545 RRULE parsed into fields, and written back by toString(). Only the members the
// app's callers use, plus the BY* lists RecurrenceProcessor expands.
package com.android.calendarcommon2;

import android.text.format.Time;

import java.util.Calendar;

public class EventRecurrence {

    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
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
            null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"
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
    public int wkst;

    public int[] byday = new int[0];
    public int[] bydayNum = new int[0];
    public int bydayCount;
    public int[] bymonthday = new int[0];
    public int bymonthdayCount;
    public int[] bymonth = new int[0];
    public int bymonthCount;

    /** Day constant (SU..SA) to java.util.Calendar day of week (1..7). */
    public static int day2CalendarDay(int day) {
        return day2TimeDay(day) + Calendar.SUNDAY;
    }

    /** java.util.Calendar day of week (1..7) to day constant. */
    public static int calendarDay2Day(int day) {
        return timeDay2Day(day - Calendar.SUNDAY);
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
        freq = count = interval = wkst = 0;
        byday = new int[0];
        bydayNum = new int[0];
        bymonthday = new int[0];
        bymonth = new int[0];
        bydayCount = bymonthdayCount = bymonthCount = 0;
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
                    for (int i = 1; i < FREQ_NAMES.length; i++) {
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
                case "WKST":
                    wkst = parseDay(value);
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
                case "BYMONTHDAY":
                    bymonthday = parseList(value, 31);
                    bymonthdayCount = bymonthday.length;
                    break;
                case "BYMONTH":
                    bymonth = parseList(value, 12);
                    bymonthCount = bymonth.length;
                    for (int m : bymonth) {
                        if (m < 1) {
                            throw new InvalidFormatException("Invalid BYMONTH value: " + m);
                        }
                    }
                    break;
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

    private static int[] parseList(String value, int max) {
        String[] items = value.split(",");
        int[] ret = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            ret[i] = parseNonZero(items[i], max);
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("FREQ=").append(FREQ_NAMES[freq]);
        if (until != null) {
            s.append(";UNTIL=").append(until);
        }
        if (count != 0) {
            s.append(";COUNT=").append(count);
        }
        if (interval != 0) {
            s.append(";INTERVAL=").append(interval);
        }
        if (wkst != 0) {
            s.append(";WKST=").append(DAY_NAMES[day2TimeDay(wkst)]);
        }
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    s.append(',');
                }
                if (i < bydayNum.length && bydayNum[i] != 0) {
                    s.append(bydayNum[i]);
                }
                s.append(DAY_NAMES[day2TimeDay(byday[i])]);
            }
        }
        appendList(s, ";BYMONTHDAY=", bymonthday, bymonthdayCount);
        appendList(s, ";BYMONTH=", bymonth, bymonthCount);
        return s.toString();
    }

    private static void appendList(StringBuilder s, String label, int[] values, int count) {
        if (count > 0) {
            s.append(label);
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    s.append(',');
                }
                s.append(values[i]);
            }
        }
    }
}
