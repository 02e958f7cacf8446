/*
 * Callback that receives a chosen date, both as text and as a Calendar.
 */
package com.teltario.task.recurrencepicker;

import java.util.Calendar;

public interface DateSetListener {
    void onDateSet(String dateStr, Calendar date);
}
