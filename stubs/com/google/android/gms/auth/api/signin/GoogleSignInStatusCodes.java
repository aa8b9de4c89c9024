package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's own status codes: the one the code checks. */
public class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;
}
