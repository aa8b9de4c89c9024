/*
 * Generic callback through which a social operation reports its outcome, with the result typed by
 * T.
 */
package vng.com.gtsdk.core.social;

/**
 * Outcome of a social call: its result, a failure message, or a cancel by the user.
 */
public interface SocialListener<T> {
    void onSuccess(T result);

    void onFail(String message);

    void onCancel();
}
