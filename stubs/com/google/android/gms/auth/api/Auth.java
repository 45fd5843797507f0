// Stand-in for Google Sign-In's Auth entry point (play-services-auth is not served on Maven Central).
package com.google.android.gms.auth.api;

import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        /** Succeeds, and keeps the account, when data names one in GoogleSignIn.EXTRA_DISPLAY_NAME. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String name = data == null ? null : data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME);
            return GoogleSignIn.keep(name);
        }
    }
}
