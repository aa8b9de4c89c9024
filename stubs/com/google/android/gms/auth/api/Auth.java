package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/** Stand-in for Play services' entry to Google sign-in: see signin.GoogleSignInApi. */
public class Auth {
    /**
     * A plain string here; Play services uses an Api object.
     */
    public static final Object GOOGLE_SIGN_IN_API = "GoogleSignInApi";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
