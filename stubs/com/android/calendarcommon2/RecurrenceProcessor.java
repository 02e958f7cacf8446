// Stand-in for AOSP com.android.calendarcommon2.RecurrenceProcessor (not served by any registry):
// expands a RecurrenceSet from its start time into instance times (RFC 5545: FREQ DAILY, WEEKLY,
// MONTHLY, YEARLY with INTERVAL, COUNT, UNTIL and BYDAY with ordinals).
package com.android.calendarcommon2;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

public class RecurrenceProcessor {

    /** Periods walked at most per rule, so a rule that never matches still ends. */
    private static final int MAX_PERIODS = 100000;

    public RecurrenceProcessor() {
    }

    /**
     * Instances from dtStart on that fall in [rangeStartMillis, rangeEndMillis), in ascending
     * order. rangeEndMillis -1 means no end: the rules must then end by COUNT or UNTIL.
     */
    public long[] expand(Time dtStart, RecurrenceSet recur, long rangeStartMillis,
            long rangeEndMillis) throws DateException {
        TimeZone tz = TimeZone.getTimeZone(dtStart.timezone == null ? Time.getCurrentTimezone()
                : dtStart.timezone);
        long startMillis = dtStart.toMillis(false);
        TreeSet<Long> times = new TreeSet<Long>();
        // Only RRULEs are expanded here; AOSP also adds RDATE instances and removes those matched
        // by EXRULE or EXDATE.
        if (recur.rrules != null) {
            for (EventRecurrence rule : recur.rrules) {
                expandRule(rule, tz, startMillis, rangeStartMillis, rangeEndMillis, times);
            }
        }
        long[] ret = new long[times.size()];
        int i = 0;
        for (long t : times) {
            ret[i++] = t;
        }
        return ret;
    }

    private static void expandRule(EventRecurrence r, TimeZone tz, long startMillis,
            long rangeStart, long rangeEnd, TreeSet<Long> out) throws DateException {
        long until = r.until == null ? Long.MAX_VALUE : parseUntil(r.until, tz);
        if (rangeEnd == -1 && until == Long.MAX_VALUE && r.count == 0) {
            throw new DateException(
                    "No range end provided for a recurrence that has no UNTIL or COUNT.");
        }
        long end = rangeEnd == -1 ? Long.MAX_VALUE : rangeEnd;
        int interval = r.interval <= 0 ? 1 : r.interval;

        Calendar start = Calendar.getInstance(tz);
        start.setTimeInMillis(startMillis);
        int found = 0;
        for (int p = 0; p < MAX_PERIODS; p++) {
            Calendar period = (Calendar) start.clone();
            switch (r.freq) {
                case EventRecurrence.DAILY:
                    period.add(Calendar.DAY_OF_MONTH, p * interval);
                    break;
                case EventRecurrence.WEEKLY:
                    // Weeks start on Monday, RFC 5545's default week start.
                    int back = (period.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
                    // No WKST is read, so every weekly rule starts its week on Monday here, where
                    // AOSP uses the rule's WKST.
                    period.add(Calendar.DAY_OF_MONTH, -back + 7 * p * interval);
                    break;
                case EventRecurrence.MONTHLY:
                    period.set(Calendar.DAY_OF_MONTH, 1);
                    period.add(Calendar.MONTH, p * interval);
                    break;
                default:
                    period.set(Calendar.DAY_OF_YEAR, 1);
                    period.add(Calendar.YEAR, p * interval);
                    break;
            }
            if (period.getTimeInMillis() > until || period.getTimeInMillis() >= end) {
                return;
            }
            for (long t : candidates(r, start, period)) {
                if (t < startMillis) {
                    continue;
                }
                if (t > until || t >= end) {
                    return;
                }
                found++;
                if (t >= rangeStart) {
                    out.add(t);
                }
                if (r.count > 0 && found >= r.count) {
                    return;
                }
            }
        }
    }

    /** The sorted instance times of one period, at the start's time of day. */
    private static List<Long> candidates(EventRecurrence r, Calendar start, Calendar period) {
        List<Calendar> days = new ArrayList<Calendar>();
        switch (r.freq) {
            case EventRecurrence.DAILY:
                days.add(period);
                break;
            case EventRecurrence.WEEKLY:
                for (int i = 0; i < 7; i++) {
                    Calendar d = (Calendar) period.clone();
                    d.add(Calendar.DAY_OF_MONTH, i);
                    if (r.bydayCount > 0 ? hasWeekDay(r, d)
                            : d.get(Calendar.DAY_OF_WEEK) == start.get(Calendar.DAY_OF_WEEK)) {
                        days.add(d);
                    }
                }
                break;
            case EventRecurrence.MONTHLY:
                monthDays(r, start, period, days);
                break;
            default:
                if (r.bydayCount == 0) {
                    Calendar month = (Calendar) period.clone();
                    month.set(Calendar.MONTH, start.get(Calendar.MONTH));
                    monthDays(r, start, month, days);
                } else {
                    Calendar last = (Calendar) period.clone();
                    last.add(Calendar.YEAR, 1);
                    last.add(Calendar.DAY_OF_MONTH, -1);
                    byDay(r, period, last, days);
                }
                break;
        }
        List<Long> ret = new ArrayList<Long>();
        for (Calendar d : days) {
            if (r.freq == EventRecurrence.DAILY && r.bydayCount > 0 && !hasWeekDay(r, d)) {
                continue;
            }
            d.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
            d.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
            d.set(Calendar.SECOND, start.get(Calendar.SECOND));
            d.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
            ret.add(d.getTimeInMillis());
        }
        Collections.sort(ret);
        return ret;
    }

    /** Days of the month that starts at month (day 1) for a MONTHLY rule or a YEARLY month. */
    private static void monthDays(EventRecurrence r, Calendar start, Calendar month,
            List<Calendar> days) {
        int length = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (r.bydayCount > 0) {
            Calendar last = (Calendar) month.clone();
            last.set(Calendar.DAY_OF_MONTH, length);
            byDay(r, month, last, days);
        } else if (start.get(Calendar.DAY_OF_MONTH) <= length) {
            Calendar d = (Calendar) month.clone();
            d.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH));
            days.add(d);
        }
    }

    /** BYDAY entries between first and last (inclusive days), with their ordinals. */
    private static void byDay(EventRecurrence r, Calendar first, Calendar last,
            List<Calendar> days) {
        for (int i = 0; i < r.bydayCount; i++) {
            int weekDay = EventRecurrence.day2CalendarDay(r.byday[i]);
            int num = i < r.bydayNum.length ? r.bydayNum[i] : 0;
            List<Calendar> matches = new ArrayList<Calendar>();
            Calendar d = (Calendar) first.clone();
            while (!d.after(last)) {
                if (d.get(Calendar.DAY_OF_WEEK) == weekDay) {
                    matches.add((Calendar) d.clone());
                }
                d.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (num == 0) {
                days.addAll(matches);
            } else {
                int index = num > 0 ? num - 1 : matches.size() + num;
                if (index >= 0 && index < matches.size()) {
                    days.add(matches.get(index));
                }
            }
        }
    }

    private static boolean hasWeekDay(EventRecurrence r, Calendar d) {
        for (int i = 0; i < r.bydayCount; i++) {
            if (EventRecurrence.day2CalendarDay(r.byday[i]) == d.get(Calendar.DAY_OF_WEEK)) {
                return true;
            }
        }
        return false;
    }

    /** UNTIL as UTC (…Z), local date-time, or a date (inclusive to its last second). */
    private static long parseUntil(String until, TimeZone tz) throws DateException {
        boolean utc = until.endsWith("Z");
        boolean dateOnly = until.length() == 8;
        SimpleDateFormat f = new SimpleDateFormat(dateOnly ? "yyyyMMdd"
                : utc ? "yyyyMMdd'T'HHmmss'Z'" : "yyyyMMdd'T'HHmmss", Locale.US);
        f.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : tz);
        try {
            long t = f.parse(until).getTime();
            return dateOnly ? t + DateUtils.DAY_IN_MILLIS - 1 : t;
        } catch (ParseException e) {
            throw new DateException("Invalid UNTIL: " + until);
        }
    }
}
