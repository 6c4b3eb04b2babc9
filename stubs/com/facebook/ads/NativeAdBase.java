// Stand-in for the social network's audience ad network: what native ads share; a load succeeds at once with an empty ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class NativeAdBase implements Ad {
    public final Context context;
    public final String placementId;
    public NativeAdListener listener;
    /** The view registered for interaction, null when none. */
    public View registeredView;

    public NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Reported loaded later on the main looper, never inside this call. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    // The loaded ad is empty: blank texts and no call to action.
    public String getAdvertiserName() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return "";
    }

    public String getSponsoredTranslation() {
        return "";
    }

    public void unregisterView() {
        registeredView = null;
    }
}
