// Stand-in for Google Sign-In (play-services-auth, not used here): the sign-in screen is an Intent
// that nothing here resolves; whoever plays the account picker answers it with
// GoogleSignIn.accountResult(...) or GoogleSignIn.errorResult(...).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra("server_client_id", options.serverClientId)
                .putExtra("request_email", options.email);
    }
}
