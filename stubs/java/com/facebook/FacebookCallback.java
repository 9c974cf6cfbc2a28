// Stand-in for the Facebook SDK (its served build needs the pre-AndroidX support library).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
