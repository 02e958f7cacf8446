// Stand-in for the maker's commonui date picker listener (com.teltario.commonui.datetimepicker.date.f).
package com.teltario.commonui.datetimepicker.date;

public interface f {
    void onDateSet(b dialog, int year, int monthOfYear, int dayOfMonth);
}
