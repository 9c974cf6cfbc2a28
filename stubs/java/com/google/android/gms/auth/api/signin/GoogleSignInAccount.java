// Stand-in for Google Sign-In (play-services-auth, not used here): the picked account; its ID
// token is a JSON text {"uid","email","name","photo"} that the Firebase Auth stand-in reads.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
