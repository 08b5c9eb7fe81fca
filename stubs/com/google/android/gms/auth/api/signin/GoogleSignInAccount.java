/*
 * Stand-in for Google sign-in's account: the stand-in signs nobody in, so none is ever made.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public abstract class GoogleSignInAccount {

    public abstract String getId();

    public abstract String getIdToken();

    public abstract String getEmail();

    public abstract String getDisplayName();

    public abstract String getGivenName();

    public abstract String getFamilyName();

    public abstract Uri getPhotoUrl();

    public abstract String getServerAuthCode();

    public abstract boolean isExpired();
}
