// Stand-in for Google Sign-In (play-services-auth, not used here). The account picker's answer
// comes back as the result data of the sign-in Intent: an account (accountResult) or a status code
// (errorResult); no data means the user backed out (status 12501, sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "stub.google.SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String EXTRA_TOKEN = "stub.google.ID_TOKEN";
    private static final String EXTRA_STATUS = "stub.google.STATUS";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_TOKEN)));
        }
        int status = data != null ? data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED) : SIGN_IN_CANCELLED;
        return Tasks.forException(new ApiException(new Status(status)));
    }

    /** Stand-in only: the result data of a picked account (null fields are left out). */
    public static Intent accountResult(String uid, String email, String name, String photoUrl) {
        try {
            JSONObject token = new JSONObject().put("uid", uid).put("email", email)
                    .put("name", name).put("photo", photoUrl);
            return new Intent().putExtra(EXTRA_TOKEN, token.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Stand-in only: the result data of a failed sign-in with this status code. */
    public static Intent errorResult(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS, statusCode);
    }
}
