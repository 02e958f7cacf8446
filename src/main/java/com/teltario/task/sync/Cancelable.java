package com.teltario.task.sync;

import android.accounts.OperationCanceledException;

import com.teltario.task.utility.TaskLog;

/**
 * This class is a utility class for making a sub-class cancelable. By using
 * this class base, your cancelable class has responsibility to check each
 * operation point wether or not is canceled by your self class.
 *
 *
 * @param <subClassType> The type of a sub-class.
 */
public abstract class Cancelable<subClassType extends Cancelable<subClassType>> {
    private boolean canceled = false;

    // The variable is used for the case we want to run the sync process
    // repeatedly.
    private boolean restartRequested = false;

    /**
     * Each operation point calls this. It throws only after cancel() has set the flag, so work
     * already under way runs on until the next check.
     */
    final void checkCanceled() {
        if (canceled) {
            throwCanceled();
        }
    }

    final boolean isCanceled() {
        return this.canceled;
    }

    // Subclasses may do cleanup before the cancel exception is thrown.
    void throwCanceled() {
        TaskLog.w("AbstractSyncRule", "cancel TaskList sync.");
        throw sneakyThrow(new OperationCanceledException("User canceled."));
    }

    public void cancel() {
        this.canceled = true;
    }

    /**
     * Returns this as the sub-class type, so a restart request can be chained with the sub-class's
     * own setters.
     */
    public final subClassType requestRestart() {
        this.restartRequested = true;
        return (subClassType) this;
    }

    final boolean isRestartRequested() {
        return this.restartRequested;
    }

    public final void clearRestartRequest() {
        this.restartRequested = false;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
