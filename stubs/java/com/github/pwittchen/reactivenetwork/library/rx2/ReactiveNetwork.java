// Stand-in for ReactiveNetwork (rx2): its default check calls an outside host; this one checks whether
// the device's ConnectivityManager has an active, connected network, at once and then every 2 s as the
// library's default does, and emits the state at once and again on each change.
package com.github.pwittchen.reactivenetwork.library.rx2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import greyhound.xh.m.Application.App;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class ReactiveNetwork {

    private ReactiveNetwork() {
    }

    public static Observable<Boolean> observeInternetConnectivity() {
        return Observable.interval(0, 2, TimeUnit.SECONDS, Schedulers.io()).map(tick -> {
            Context context = App.getContext();
            ConnectivityManager manager = context == null ? null
                    : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }).distinctUntilChanged();
    }
}
