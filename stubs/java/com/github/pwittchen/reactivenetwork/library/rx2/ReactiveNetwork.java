// Stand-in for ReactiveNetwork (rx2): its default check calls an outside host; this one reports
// whether the device's ConnectivityManager has an active, connected network, once per subscription.
package com.github.pwittchen.reactivenetwork.library.rx2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import greyhound.xh.m.Application.App;

import io.reactivex.Observable;

public final class ReactiveNetwork {

    private ReactiveNetwork() {
    }

    public static Observable<Boolean> observeInternetConnectivity() {
        return Observable.fromCallable(() -> {
            Context context = App.getContext();
            ConnectivityManager manager = context == null ? null
                    : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        });
    }
}
