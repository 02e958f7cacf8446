// Stand-in for the maker's commonui time picker listener (com.teltario.commonui.datetimepicker.time.r).
package com.teltario.commonui.datetimepicker.time;

public interface r {
    void onTimeSet(j dialog, int hourOfDay, int minute);
}
