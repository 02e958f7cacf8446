/*
 * Checked exception carrying an optional detail message; its constructors add no other state.
 */
package com.teltario.task.syncadapter;

public class ExceedMaxSyncGoogleTasksException extends Exception {
    public ExceedMaxSyncGoogleTasksException() {
    }

    public ExceedMaxSyncGoogleTasksException(String detailMessage) {
        super(detailMessage);
    }
}
