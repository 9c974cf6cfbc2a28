// Stand-in for the Facebook SDK (its served build needs the pre-AndroidX support library): the
// application context; the app id is taken and not needed.
package com.facebook;

import android.content.Context;

import greyhound.xh.m.Application.App;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
    }

    public static Context getApplicationContext() {
        return App.getContext();
    }
}
