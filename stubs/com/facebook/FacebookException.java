package com.facebook;

/** Stand-in for the Facebook SDK's error: a refused sign-in and its message. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
