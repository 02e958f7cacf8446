// Stand-in for AOSP com.android.calendarcommon2.RecurrenceSet (not served by any registry):
// the RRULE/RDATE/EXRULE/EXDATE of one repeating item, parsed for RecurrenceProcessor.
package com.android.calendarcommon2;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class RecurrenceSet {

    public EventRecurrence[] rrules;
    public long[] rdates;
    public EventRecurrence[] exrules;
    public long[] exdates;

    /** Rules may hold several lines separated by '\n'; dates are comma-separated UTC times. */
    public RecurrenceSet(String rruleStr, String rdateStr, String exruleStr, String exdateStr)
            throws EventRecurrence.InvalidFormatException {
        rrules = parseRules(rruleStr);
        rdates = parseDates(rdateStr);
        exrules = parseRules(exruleStr);
        exdates = parseDates(exdateStr);
    }

    public boolean hasRecurrence() {
        return rrules != null || rdates != null;
    }

    private static EventRecurrence[] parseRules(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] lines = str.split("\n");
        EventRecurrence[] ret = new EventRecurrence[lines.length];
        for (int i = 0; i < lines.length; i++) {
            ret[i] = new EventRecurrence();
            ret[i].parse(lines[i].trim());
        }
        return ret;
    }

    private static long[] parseDates(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] items = str.split(",");
        long[] ret = new long[items.length];
        for (int i = 0; i < items.length; i++) {
            ret[i] = parseUtc(items[i].trim());
        }
        return ret;
    }

    /** yyyyMMdd'T'HHmmss'Z' (UTC) or yyyyMMdd (UTC midnight). */
    static long parseUtc(String s) {
        SimpleDateFormat f = new SimpleDateFormat(s.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss'Z'",
                Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            throw new EventRecurrence.InvalidFormatException("Invalid date: " + s);
        }
    }
}
