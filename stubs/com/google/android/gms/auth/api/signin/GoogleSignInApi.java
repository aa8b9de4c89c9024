package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google sign-in (Play services), which can't be had here. The sign-in intent is one
 * that nothing answers by itself: a test or host hands the answer back through the activity's
 * onActivityResult, as an Intent whose extras say what happened: "id", "email", "displayName" and
 * "idToken" for a signed-in account, or an int "statusCode" for a failure (such as
 * GoogleSignInStatusCodes.SIGN_IN_CANCELLED). An Intent with neither "id" nor "statusCode" holds
 * no sign-in answer. Silent sign-in answers from the last signed-in account.
 */
public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        Log.d("GoogleSignInStandIn", "getSignInIntent");
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !(data.hasExtra("id") || data.hasExtra("statusCode"))) {
            return null;
        }
        int code = data.getIntExtra("statusCode", CommonStatusCodes.SUCCESS);
        Log.d("GoogleSignInStandIn", "sign-in answer " + code + " " + data.getStringExtra("id"));
        if (code != CommonStatusCodes.SUCCESS) {
            return new GoogleSignInResult(null, new Status(code));
        }
        GoogleSignIn.lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("displayName"), data.getStringExtra("idToken"));
        return new GoogleSignInResult(GoogleSignIn.lastAccount, new Status(code));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = GoogleSignIn.lastAccount;
        Status status = new Status(account == null ? CommonStatusCodes.SIGN_IN_REQUIRED : CommonStatusCodes.SUCCESS);
        // The result is ready at once; Play services may leave a silent sign-in pending.
        return new OptionalPendingResult<>(new GoogleSignInResult(account, status));
    }
}
