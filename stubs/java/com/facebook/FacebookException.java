// Stand-in for the Facebook SDK (its served build needs the pre-AndroidX support library).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
