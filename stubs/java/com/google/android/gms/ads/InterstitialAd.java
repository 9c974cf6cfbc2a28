// Stand-in for AdMob (play-services-ads, not served here): the app only declares a field of it.
package com.google.android.gms.ads;

public final class InterstitialAd {

    private InterstitialAd() {
    }
}
