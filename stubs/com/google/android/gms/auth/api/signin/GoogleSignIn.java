/*
 * Stand-in for Google sign-in (not served here, and a sign-in service is not rebuilt): it signs
 * nobody in, so the result task always fails with SIGN_IN_FAILED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getPackageName());
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return new Task<>(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED));
    }
}
