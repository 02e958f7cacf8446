/*
 * Holds the editable state of the recurrence picker and writes it to a Parcel field by field, in
 * the order RecurrenceModelCreator reads it back. The end date is written as a presence flag
 * followed by the zone id, year, month and day, so its time of day is not kept. Other classes in
 * the package read and write the fields directly. For example, the tick box listener sets
 * recurrenceState and the interval watcher sets interval.
 */
package com.teltario.task.recurrencepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Calendar;

/**
 * the data model for recurrence model.
 */
public class RecurrenceModel implements Parcelable {
    /**
     * A new model starts with frequency 1, interval 1 and an end count of 5, every other number at
     * 0 and no end date.
     */
    int frequency = 1;
    int interval = 1;
    int end;
    Calendar endDate;
    int endCount = 5;
    /**
     * One flag per day of the week. The length of 7 must be the same when writing and reading the
     * parcel.
     */
    boolean[] weeklyByDayOfWeek = new boolean[7];
    int monthlyRepeat;
    int monthlyByMonthDay;
    int monthlyByDayOfWeek;
    int monthlyByNthDayOfWeek;
    int yearlyByMonth;
    int yearlyByMonthDay;
    int recurrenceState;
    boolean isCustomRecurrence = false;

    /**
     * constant for creator.
     */
    public static final Creator<RecurrenceModel> CREATOR = new RecurrenceModelCreator();

    @Override
    public String toString() {
        // recurrenceState is not included in this text.
        return "Model [freq=" + frequency + ", interval=" + interval + ", end=" + end
                + ", endDate=" + endDate + ", endCount=" + endCount + ", weeklyByDayOfWeek="
                + Arrays.toString(weeklyByDayOfWeek) + ", monthlyRepeat=" + monthlyRepeat
                + ", monthlyByMonthDay=" + monthlyByMonthDay + ", monthlyByDayOfWeek="
                + monthlyByDayOfWeek + ", monthlyByNthDayOfWeek=" + monthlyByNthDayOfWeek
                + ", yearlyByMonth=" + yearlyByMonth + ", yearlyByMonthDay=" + yearlyByMonthDay
                + ", isCustomRecurrence=" + isCustomRecurrence + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(frequency);
        dest.writeInt(interval);
        dest.writeInt(end);
        // A flag of 1 or 0 tells the reader whether the four end-date values follow.
        boolean hasEndDate = (endDate != null);
        if (hasEndDate) {
            dest.writeInt(1);
            dest.writeString(endDate.getTimeZone().getID());
            dest.writeInt(endDate.get(Calendar.YEAR));
            dest.writeInt(endDate.get(Calendar.MONTH));
            dest.writeInt(endDate.get(Calendar.DAY_OF_MONTH));
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(endCount);
        dest.writeBooleanArray(weeklyByDayOfWeek);
        dest.writeInt(monthlyRepeat);
        dest.writeInt(monthlyByMonthDay);
        dest.writeInt(monthlyByDayOfWeek);
        dest.writeInt(monthlyByNthDayOfWeek);
        dest.writeInt(yearlyByMonth);
        dest.writeInt(yearlyByMonthDay);
        dest.writeInt(recurrenceState);
        // Booleans other than the day array are written as the ints 1 or 0.
        dest.writeInt(isCustomRecurrence ? 1 : 0);
    }
}
