package com.facebook;

/** Stand-in for the Facebook SDK's callback: one of the three answers a sign-in gets. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
