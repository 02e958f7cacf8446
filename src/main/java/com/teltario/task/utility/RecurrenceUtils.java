/*
 * Date and recurrence helpers for tasks: choosing the week's first day, formatting a date in the
 * device's date format, finding a repeating task's next occurrence with calendarcommon2's
 * RecurrenceProcessor, and fetching the next reminder from the TaskInstances provider. It also
 * counts the days to the next weekly repeat day and converts between a Calendar and a UTC
 * timestamp string. The methods are independent static helpers; nextOccurrence reads the rule,
 * start and due dates from a TaskItemEntry.
 */
package com.teltario.task.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.EventRecurrence;
import com.android.calendarcommon2.RecurrenceProcessor;
import com.android.calendarcommon2.RecurrenceSet;
import com.teltario.provider.TaskInstances;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public final class RecurrenceUtils {
    /**
     * The single column doubles as the sort order, so rows come back earliest reminder first.
     */
    private static final String[] REMINDER_PROJECTION = new String[]{"instance_reminder_time_millis"};

    public static int getFirstDayOfWeek() {
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        // Only Saturday and Monday are kept from the locale; any other first day, e.g. Friday,
        // falls back to Sunday.
        if (firstDay == Calendar.SATURDAY || firstDay == Calendar.MONDAY) {
            return firstDay;
        }
        return Calendar.SUNDAY;
    }

    public static String formatDate(Context context, Calendar selectedDate) {
        // With no context no date format can be built, so null is returned and callers must accept
        // it.
        if (context == null) {
            return null;
        }
        // Uses the user's date format, set to the Calendar's time zone so the printed day is that
        // Calendar's day rather than the device's.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        dateFormat.setTimeZone(selectedDate.getTimeZone());
        long selectedTimeMillis = selectedDate.getTimeInMillis();
        String dateStr = dateFormat.format(new Date(selectedTimeMillis));
        // Some locales yield an empty string from DateFormat; DateUtils then formats the same
        // instant as a numeric date.
        if (TextUtils.isEmpty(dateStr)) {
            TaskLog.warn("RecurrenceUtils", "dateStr is empty by DateFormat.format() in getDateString().");
            StringBuilder stringbuilder = new StringBuilder();
            Formatter f = new Formatter(stringbuilder, Locale.getDefault());
            DateUtils.formatDateRange(context, f, selectedTimeMillis, selectedTimeMillis, DateUtils.FORMAT_NUMERIC_DATE, selectedDate.getTimeZone().getID());
            dateStr = stringbuilder.toString();
        }
        return dateStr;
    }

    public static int getFirstDay() {
        return getFirstDayOfWeek();
    }

    public static long nextOccurrence(TaskItemEntry item) {
        RecurrenceProcessor processor = new RecurrenceProcessor();
        long now = System.currentTimeMillis();
        // Search window: eight days ahead, widened by one interval for open-ended rules
        long limit = now + 691200000;
        EventRecurrence event = new EventRecurrence();
        event.parse(item.getRrule());
        // A zero interval is treated as 1 so the window below still grows by one step.
        int interval = event.interval == 0 ? 1 : event.interval;
        // The window only applies to rules with no recurrence due date and no COUNT; otherwise
        // limit -1 lets expand run with no end, stopping where the rule itself stops.
        if (item.getRecurrenceDueDate() == -1 && event.count == 0) {
            switch (event.freq) {
                case EventRecurrence.DAILY:
                    // E.g. a daily rule with interval 3 adds three days, giving an eleven-day
                    // window from now.
                    limit += ((long) interval) * DateUtils.DAY_IN_MILLIS;
                    break;
                case EventRecurrence.WEEKLY:
                    // E.g. a weekly rule with interval 2 adds fourteen days, for a 22-day window.
                    limit += (((long) interval) * 7) * DateUtils.DAY_IN_MILLIS;
                    break;
                case EventRecurrence.MONTHLY:
                    // Months and years add 31 and 366 days per interval; frequencies not listed
                    // keep the eight-day window.
                    limit += (((long) interval) * 31) * DateUtils.DAY_IN_MILLIS;
                    break;
                case EventRecurrence.YEARLY:
                    limit += (((long) interval) * 366) * DateUtils.DAY_IN_MILLIS;
                    break;
            }
        } else {
            limit = -1;
        }
        Time time = new Time();
        // Expansion starts from the task's start date.
        time.set(item.getStartDate());
        // Only the rule string is given; no extra dates or exclusions take part in the expansion.
        RecurrenceSet rule = new RecurrenceSet(item.getRrule(), null, null, null);
        long[] instances = new long[0];
        try {
            // On a bad rule the empty array is kept, so the method falls back to the due date
            // below.
            instances = processor.expand(time, rule, now, limit);
        } catch (DateException ex) {
            TaskLog.info("RecurrenceUtils", "Invalid rrule: " + item.getRrule());
            ex.printStackTrace();
        } catch (TimeFormatException ex) {
            TaskLog.info("RecurrenceUtils", "Invalid rrule: " + item.getRrule());
            ex.printStackTrace();
        }
        // The first expanded instance is returned; with none in the window, the task's own due
        // date is.
        if (instances.length != 0) {
            return instances[0];
        }
        return item.getDueDate();
    }

    /**
     * Returns the earliest reminder later than now minus passReminderInterval, so reminders up to
     * that long in the past still count, or -1 when there is no cursor or no such row. E.g. with
     * an interval of 60000, a reminder 30 seconds ago is returned.
     */
    @TargetApi(19)
    public static long getNextReminderTime(Context context, long id, long passReminderInterval) {
        try (Cursor cursor = context.getContentResolver().query(TaskInstances.CONTENT_URI, REMINDER_PROJECTION, "task_id=?", new String[]{String.valueOf(id)}, REMINDER_PROJECTION[0])) {
            if (cursor == null) {
                return -1;
            }
            long present = System.currentTimeMillis();
            while (cursor.moveToNext()) {
                long nextReminder = cursor.getLong(0);
                if (nextReminder > present - passReminderInterval) {
                    return nextReminder;
                }
            }
            return -1;
        }
    }

    /**
     * Non-weekly rules give 0.
     */
    public static long millisUntilNextRecurrenceDay(EventRecurrence r, long millis) {
        if (r.freq != EventRecurrence.WEEKLY) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus 1; each BYDAY entry is mapped to
        // that numbering.
        boolean[] daysOfWeek = new boolean[7];
        for (int i = 0; i < r.byday.length; i++) {
            daysOfWeek[EventRecurrence.day2CalendarDay(r.byday[i]) - 1] = true;
        }
        int firstDayCalendar = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int daysUntil = 0;
        // Walks forward from the day of millis, wrapping Saturday to Sunday, until a repeat day is
        // hit; e.g. starting Thursday with only Monday set gives 4. With no BYDAY days the loop
        // stops at 7.
        while (daysUntil < 7 && !daysOfWeek[firstDayCalendar]) {
            if (firstDayCalendar == 6) {
                firstDayCalendar = 0;
            } else {
                firstDayCalendar++;
            }
            daysUntil++;
        }
        // Counts whole days only, with the time of day in millis left as it is.
        return daysUntil * DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Locale.US keeps ASCII digits, and the pattern matches parseUtcTime. The time is written in UTC,
     * as its 'Z' says.
     */
    public static String formatUtcTime(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    /**
     * Reads the pattern that formatUtcTime writes; text that does not match returns null after the
     * stack trace is printed.
     */
    public static Date parseUtcTime(String strTime) {
        Date result = null;
        try {
            return new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return result;
        }
    }
}
