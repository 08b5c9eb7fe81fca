/*
 * Stand-in for Google sign-in's options: the scopes asked for, kept as a list of names.
 */
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<>());

    private final List<String> requests;

    private GoogleSignInOptions(List<String> requests) {
        this.requests = requests;
    }

    public static class Builder {
        private final List<String> requests;

        public Builder(GoogleSignInOptions options) {
            requests = new ArrayList<>(options.requests);
        }

        public Builder requestIdToken(String serverClientId) {
            requests.add("idToken:" + serverClientId);
            return this;
        }

        public Builder requestEmail() {
            requests.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requests);
        }
    }
}
