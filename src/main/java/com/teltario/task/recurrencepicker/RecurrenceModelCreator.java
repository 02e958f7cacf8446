/*
 * Rebuilds a RecurrenceModel from a Parcel by reading values in exactly the order writeToParcel
 * wrote them. A change to either side must be made to the other as well, or later fields are read
 * from the wrong positions.
 */
package com.teltario.task.recurrencepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * recurrence model creator.
 */
final class RecurrenceModelCreator implements Parcelable.Creator<RecurrenceModel> {
    RecurrenceModelCreator() {
    }

    @Override
    public final RecurrenceModel createFromParcel(Parcel parcel) {
        RecurrenceModel model;
        model = new RecurrenceModel();

        model.frequency = parcel.readInt();
        model.interval = parcel.readInt();
        model.end = parcel.readInt();
        // Only a flag of 1 means a zone id and three date ints follow. Otherwise the model keeps a
        // null end date.
        boolean hasEndDate = parcel.readInt() == 1;
        if (hasEndDate) {
            if (model.endDate == null) {
                // Calendar.getInstance starts at the current time. After the date fields are set,
                // the hours and minutes are therefore those of the moment of reading.
                model.endDate = Calendar.getInstance();
            }
            // The zone is set before the date fields so that year, month and day are taken in the
            // written zone.
            model.endDate.setTimeZone(TimeZone.getTimeZone(parcel.readString()));
            model.endDate.set(Calendar.YEAR, parcel.readInt());
            model.endDate.set(Calendar.MONTH, parcel.readInt());
            model.endDate.set(Calendar.DAY_OF_MONTH, parcel.readInt());
        }
        model.endCount = parcel.readInt();
        // Reads into the model's existing seven-slot array, so the written array must have the
        // same length.
        parcel.readBooleanArray(model.weeklyByDayOfWeek);
        model.monthlyRepeat = parcel.readInt();
        model.monthlyByMonthDay = parcel.readInt();
        model.monthlyByDayOfWeek = parcel.readInt();
        model.monthlyByNthDayOfWeek = parcel.readInt();
        model.yearlyByMonth = parcel.readInt();
        model.yearlyByMonthDay = parcel.readInt();
        model.recurrenceState = parcel.readInt();
        model.isCustomRecurrence = parcel.readInt() == 1;
        return model;
    }

    @Override
    public final RecurrenceModel[] newArray(int size) {
        return new RecurrenceModel[size];
    }
}
