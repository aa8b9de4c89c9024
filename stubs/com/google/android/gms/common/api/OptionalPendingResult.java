package com.google.android.gms.common.api;

/** Stand-in for Play services' pending result; the stand-ins make it with its result ready. */
public class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    /** The result is ready, so the callback runs at once. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
