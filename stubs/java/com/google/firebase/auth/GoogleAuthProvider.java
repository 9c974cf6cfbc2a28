// Stand-in for the Firebase Auth SDK (not served here): Google credentials from an ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken != null ? idToken : accessToken);
    }
}
