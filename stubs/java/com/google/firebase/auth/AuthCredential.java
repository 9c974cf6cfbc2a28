// Stand-in for the Firebase Auth SDK (not served here): a provider credential carrying the
// provider's token, a small JSON text {"uid","email","name","photo"} naming the account.
package com.google.firebase.auth;

public class AuthCredential {

    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
