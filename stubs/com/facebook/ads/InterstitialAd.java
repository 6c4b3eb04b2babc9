// Stand-in for the social network's audience ad network: an interstitial ad; a load succeeds at once with an empty ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public final Context context;
    public final String placementId;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public InterstitialAdListener listener;
    public boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows nothing: the ad is used up and reported displayed, then dismissed. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onInterstitialDismissed(this);
            }
        });
    }
}
