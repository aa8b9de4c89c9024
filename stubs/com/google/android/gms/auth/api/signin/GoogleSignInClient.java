package com.google.android.gms.auth.api.signin;

import android.util.Log;

/** Stand-in for Google sign-in's client: signing out forgets the last signed-in account. */
public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /**
     * Returns nothing; Play services returns a Task.
     */
    public void signOut() {
        Log.d("GoogleSignInStandIn", "signOut");
        GoogleSignIn.lastAccount = null;
    }
}
