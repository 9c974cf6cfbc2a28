// Stand-in for the Facebook SDK (its served build needs the pre-AndroidX support library): the
// token is a JSON text {"uid","email","name","photo"} that the Firebase Auth stand-in reads.
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
