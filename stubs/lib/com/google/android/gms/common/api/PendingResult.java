// Stand-in for Google Play services' PendingResult: holds a finished result and hands it to the
// callback on the main thread (posted, as the real one delivers asynchronously).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

    private final R result;

    /**
     * The real PendingResult is abstract; here the finished result is simply passed in.
     */
    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
