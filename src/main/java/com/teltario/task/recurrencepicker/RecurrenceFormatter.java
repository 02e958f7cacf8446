/*
 * Builds readable repeat text from an EventRecurrence. formatFrequency produces the frequency
 * part, and getRepeatString appends an end part from either the until date or the count. Weekday
 * names come from formatWeekDay through a fixed-date trick. The monthly nth-weekday labels are
 * string arrays loaded lazily, one weekday at a time, into static caches that every call shares.
 */
package com.teltario.task.recurrencepicker;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.calendarcommon2.EventRecurrence;
import com.teltario.task.R;
import com.teltario.task.utility.RecurrenceUtils;
import com.teltario.task.utility.TaskLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public final class RecurrenceFormatter {
    /**
     * Static caches shared by all calls. The id table and the string arrays use the same
     * Sunday-first index.
     */
    private static int[] monthNthArrayIds;
    private static String[][] monthNthStrings;

    /**
     * Returns null instead of throwing when the resource is missing, and logs the id in hex.
     */
    private static String[] loadStringArray(Resources resources, int resId) {
        String[] array = null;
        try {
            array = resources.getStringArray(resId);
        } catch (Resources.NotFoundException e) {
            TaskLog.warn("EventRecurrenceFormatter", "[NotFoundException] String array resource ID"
                    + " #0x" + Integer.toHexString(resId) + ". we will return null!");
        }
        return array;
    }

    private static String formatFrequency(Resources r, EventRecurrence recurrence) {
        String result = "";
        // Daily and weekly plurals treat an interval of 1 or below as 1. For example, DAILY with
        // interval 3 passes 3 both as the quantity and as the format argument.
        int interval = recurrence.interval <= 1 ? 1 : recurrence.interval;

        // A frequency outside the four handled cases leaves the result empty.
        switch (recurrence.freq) {
            case EventRecurrence.DAILY:
                result = r.getQuantityString(R.plurals.daily, interval, interval);
                break;

            case EventRecurrence.WEEKLY:

                boolean isAllWeekdays = false;
                if (recurrence.freq == EventRecurrence.WEEKLY) {
                    int count = recurrence.bydayCount;
                    // The rule counts as weekdays only when exactly five days are listed and none
                    // is Sunday or Saturday. MO,TU,WE,TH,FR gives every_weekday, while
                    // MO,TU,WE,TH,SA falls through to the day list.
                    if (count == 5) {
                        isAllWeekdays = true;
                        for (int i = 0; i < count; i++) {
                            int day = recurrence.byday[i];
                            if (day == EventRecurrence.SU || day == EventRecurrence.SA) {
                                isAllWeekdays = false;
                            }
                        }
                    }
                }

                if (isAllWeekdays) {
                    result = r.getString(R.string.every_weekday);

                } else {
                    // A single day uses the full name and several days the short form, for example
                    // "Monday" against "Mon, Wed".
                    int style = (recurrence.bydayCount == 1 ? DateUtils.LENGTH_LONG : DateUtils.LENGTH_MEDIUM);

                    String endString = "";
                    if (recurrence.bydayCount > 0) {

                        endString = formatWeekDay(recurrence.byday[0], style);
                        for (int i = 1; i < recurrence.bydayCount; i++) {
                            endString += ", " + formatWeekDay(recurrence.byday[i], style);
                        }
                    } else if (recurrence.startDate != null) {

                        // Without BYDAY the start date's weekday is named in full. timeDay2Day
                        // converts it to the EventRecurrence day constant that formatWeekDay
                        // expects.
                        endString = formatWeekDay(EventRecurrence.timeDay2Day(recurrence.startDate.weekDay),
                                DateUtils.LENGTH_LONG);

                    } else {
                        // With neither days nor a start date the result is null, and the break
                        // skips the plural below.
                        result = null;
                        break;
                    }
                    result = r.getQuantityString(R.plurals.weekly, interval, interval, endString);

                }
                break;
            case EventRecurrence.MONTHLY:
                // Monthly and yearly use the raw interval, so an interval of 0 or 1 both give the
                // plain text.
                result = (recurrence.interval > 1) ? r.getQuantityString(
                        R.plurals.recurrence_interval_monthly, recurrence.interval, recurrence.interval)
                        : r.getString(R.string.monthly);

                if (recurrence.bydayCount == 1) {
                    // With exactly one BYDAY entry, the suffix is built from the start date, not
                    // from the BYDAY value. startDate.weekDay picks the cache slot, and the arrays
                    // run from Sunday to Saturday.
                    int dow = recurrence.startDate.weekDay;
                    cacheMonthRepeatStrings(r, dow);
                    if (monthNthStrings != null && monthNthStrings[dow] != null) {
                        // The week number counts from zero: days 1 to 7 give 0, day 15 gives 2 and
                        // day 29 gives 4, so each array needs five entries.
                        int weekNum = (recurrence.startDate.monthDay - 1) / 7;
                        result += " (" + monthNthStrings[dow][weekNum] + ")";
                    }
                }
                break;

            case EventRecurrence.YEARLY:
                result = (recurrence.interval > 1) ? r.getQuantityString(
                        R.plurals.recurrence_interval_yearly, recurrence.interval, recurrence.interval)
                        : r.getString(R.string.yearly_plain);
                break;
        }

        return result;
    }

    public static String getRepeatString(Context context, EventRecurrence recurrence, String timeZoneId) {
        Resources r = context.getResources();
        boolean noNeedString = false;

        // Without resources no text can be built, so the method returns null before formatting
        // anything.
        if (r == null) {
            TaskLog.debug("EventRecurrenceFormatter",
                    "Get null resources, we will return null repeat string");
            noNeedString = true;
        }

        if (noNeedString) {
            return null;
        }

        String repeatString = formatFrequency(r, recurrence);
        // A weekly rule with neither week days nor a start date has no text.
        if (repeatString == null) {
            return null;
        }

        StringBuilder endString = new StringBuilder();
        String endDate = recurrence.until;
        int endCount = recurrence.count;

        // An until date takes precedence over a count. An until string that fails to parse adds no
        // end text, and the count is then not used either.
        if (!TextUtils.isEmpty(endDate)) {

            Date date = RecurrenceUtils.parseUtcTime(endDate);

            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                // An empty zone id keeps the device default zone.
                if (!TextUtils.isEmpty(timeZoneId)) {
                    calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                }

                String timezone = calendar.getTimeZone().getID();
                calendar.setTime(date);

                // The zone id read before setTime is applied again if the calendar reports a
                // different one afterwards, which keeps the date in the requested zone.
                if (!calendar.getTimeZone().getID().equals(timezone)) {
                    calendar.setTimeZone(TimeZone.getTimeZone(timezone));
                }

                // The formatted date fills the endByDate resource. The end text is appended
                // directly after the frequency text, with nothing inserted between them.
                endString.append(r.getString(R.string.endByDate, getDateString(context, calendar)));
            }
        } else if (endCount > 0) {
            endString.append(r.getQuantityString(R.plurals.endByCount, endCount, endCount));
        }

        String result = repeatString + (endString.length() > 0 ? endString.toString() : "");
        // An empty combination becomes null, so this path returns either text or null and never an
        // empty string.
        result = TextUtils.isEmpty(result) ? null : result;
        return result;
    }

    /**
     * Fills the nth-weekday cache lazily. The id table and the seven-slot array are created on
     * first use and kept across calls.
     */
    private static void cacheMonthRepeatStrings(Resources r, int dayOfWeek) {
        if (r == null) {
            TaskLog.debug("EventRecurrenceFormatter",
                    "Get task resources null, we will do nothing in cacheMonthRepeatStrings.");

            return;
        }

        if (monthNthArrayIds == null) {
            monthNthArrayIds = new int[] { //
                    R.array.repeat_by_nth_sun, //
                    R.array.repeat_by_nth_mon, //
                    R.array.repeat_by_nth_tues, //
                    R.array.repeat_by_nth_wed, //
                    R.array.repeat_by_nth_thurs, //
                    R.array.repeat_by_nth_fri, //
                    R.array.repeat_by_nth_sat
            };
        }

        if (monthNthStrings == null) {

            monthNthStrings = new String[7][];
        }

        if (monthNthStrings[dayOfWeek] == null) {
            // If the resource is missing, the slot stays null and is tried again on the next call.
            // formatFrequency then leaves out the suffix.
            monthNthStrings[dayOfWeek] = loadStringArray(r, monthNthArrayIds[dayOfWeek]);
        }
    }

    private static String getDateString(Context context, Calendar calendar) {
        if (context == null) {
            return "";
        }

        // Uses the user's date format in the calendar's own zone, so the printed day matches the
        // requested zone. A null context gives an empty string.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        dateFormat.setTimeZone(calendar.getTimeZone());
        long dateTimeInMillis = calendar.getTimeInMillis();

        String dateStr = dateFormat.format(new Date(dateTimeInMillis));
        if (TextUtils.isEmpty(dateStr)) {
            TaskLog.warn("EventRecurrenceFormatter",
                    "dateStr is empty by DateFormat.format() in getDateString().");
            StringBuilder sb = new StringBuilder();
            // This fallback runs when the format yields nothing. It prints a numeric date range
            // whose start and end are the same instant, in the same zone.
            dateStr = DateUtils.formatDateRange(context, new Formatter(sb, Locale
                    .getDefault()), dateTimeInMillis, dateTimeInMillis, DateUtils.FORMAT_NUMERIC_DATE,
                    calendar.getTimeZone().getID()).toString();
        }
        return dateStr;
    }

    private static String formatWeekDay(int day, int style) {
        // EEEE gives the full day name and E the abbreviated one, both in the default locale.
        String pattern = (style == DateUtils.LENGTH_LONG ? "EEEE" : "E");

        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

        int dayOffset;
        // Offsets are chosen so that offset 0 lands on a Wednesday after the adjustment below,
        // with each step adding one day.
        switch (day) {

            case EventRecurrence.SU:
                dayOffset = 4;
                break;
            case EventRecurrence.MO:
                dayOffset = 5;
                break;
            case EventRecurrence.TU:
                dayOffset = 6;
                break;
            case EventRecurrence.WE:
                dayOffset = 0;
                break;
            case EventRecurrence.TH:
                dayOffset = 1;
                break;
            case EventRecurrence.FR:
                dayOffset = 2;
                break;
            case EventRecurrence.SA:
                dayOffset = 3;
                break;
            default:
                // Any value other than the seven EventRecurrence day constants throws instead of
                // formatting.
                throw new IllegalArgumentException("bad day argument: " + day);
        }

        // Local noon of a day in early January 1970 that falls on the wanted week day
        long timeInMillis = 24L * 60L * 60L * 1000L * dayOffset;
        // Subtracting the raw zone offset and twelve hours lands on local noon. For SU, offset 4,
        // in a zone one hour ahead, the result is 83 hours after the epoch in UTC. That is noon
        // local time three days after the epoch's Thursday, which is a Sunday.
        timeInMillis -= TimeZone.getDefault().getRawOffset();
        timeInMillis -= 12L * 60L * 60L * 1000L;
        return dateFormat.format(new Date(timeInMillis));

    }
}
