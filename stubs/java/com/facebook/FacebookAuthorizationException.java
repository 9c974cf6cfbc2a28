// Stand-in for the Facebook SDK (its served build needs the pre-AndroidX support library): a login
// refused by Facebook's authorization step.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
