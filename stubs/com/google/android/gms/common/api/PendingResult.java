// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: a result that
// is handed to its callback on the main thread once it is ready.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * The result is ready at once here, so the wait limit is never reached.
     */
    public void setResultCallback(final ResultCallback<? super R> callback, long maxTime,
            TimeUnit unit) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
