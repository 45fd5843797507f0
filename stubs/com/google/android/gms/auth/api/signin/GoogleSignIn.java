// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth is not served on Maven Central).
// The signed-in account's display name is kept in SharedPreferences "google_sign_in_stand_in".
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class GoogleSignIn {
    /** Action of the sign-in screen's Intent; the host answers it. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    /** String extra of the answer: the display name of the account signed in. */
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";

    private static Context appContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = prefs(context).getString("name", null);
        return name == null ? null : GoogleSignInAccount.fromAccount(new Account(name, "com.google"));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }

    /** Keeps name as the signed-in account (context from the last getClient); null or empty fails. */
    public static GoogleSignInResult keep(String name) {
        if (name == null || name.isEmpty() || appContext == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        prefs(appContext).edit().putString("name", name).commit();
        return new GoogleSignInResult(getLastSignedInAccount(appContext), Status.RESULT_SUCCESS);
    }
}
