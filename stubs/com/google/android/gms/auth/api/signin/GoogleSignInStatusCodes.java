/*
 * Stand-in for Google sign-in's status codes: the one failure the stand-in gives.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {

    public static final int SIGN_IN_FAILED = 12500;

    public static String getStatusCodeString(int statusCode) {
        return statusCode == SIGN_IN_FAILED ? "SIGN_IN_FAILED" : "unknown status code: " + statusCode;
    }
}
