// Stand-in for the Facebook SDK (its served build needs the pre-AndroidX support library): the app
// id and the application context.
package com.facebook;

import android.content.Context;

import greyhound.xh.m.Application.App;

public final class FacebookSdk {

    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static Context getApplicationContext() {
        return App.getContext();
    }
}
