// Stand-in for AdMob (play-services-ads, not served here): a rewarded video that plays nothing.
// loadAd reports it loaded; show() plays the whole event run (opened, started, rewarded with
// 50 "coins", completed, closed) on the main looper and leaves it unloaded.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public static final String REWARD_TYPE = "coins";
    public static final int REWARD_AMOUNT = 50;

    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        main.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(() -> {
            RewardedVideoAdListener l = listener;
            if (l == null) {
                return;
            }
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
            l.onRewarded(new RewardItem() {
                @Override
                public String getType() {
                    return REWARD_TYPE;
                }

                @Override
                public int getAmount() {
                    return REWARD_AMOUNT;
                }
            });
            l.onRewardedVideoCompleted();
            l.onRewardedVideoAdClosed();
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
