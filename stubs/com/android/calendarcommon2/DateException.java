// Stand-in for AOSP com.android.calendarcommon2.DateException (not served by any registry):
// the checked error a repeat rule that cannot be expanded raises.
package com.android.calendarcommon2;

public class DateException extends Exception {
    public DateException(String message) {
        super(message);
    }
}
