// Stand-in for AOSP com.android.calendarcommon2.RecurrenceSet (not served by any registry):
// the RRULE of one repeating item, parsed for RecurrenceProcessor. The app passes no RDATE,
// EXRULE or EXDATE, so those arguments are not read.
package com.android.calendarcommon2;

import android.text.TextUtils;

public class RecurrenceSet {

    public EventRecurrence[] rrules;

    /** The rule may hold several lines separated by '\n'. */
    public RecurrenceSet(String rruleStr, String rdateStr, String exruleStr, String exdateStr)
            throws EventRecurrence.InvalidFormatException {
        // AOSP also parses RDATE, EXRULE and EXDATE into fields of their own, which this class
        // lacks.
        rrules = parseRules(rruleStr);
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
}
