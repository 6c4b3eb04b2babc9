// Stand-in for the mobile ad service's interstitial ad: a load succeeds at once with an empty ad.
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class InterstitialHolder {
    public final Context context;
    public String adUnitId;
    public AdListener listener;
    public final Delegate delegate = new Delegate();

    public InterstitialHolder(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return delegate.ready;
    }

    /** Loads and shows. The listener hears onAdLoaded, then onAdOpened and onAdClosed when shown. */
    public class Delegate {
        public final Handler handler = new Handler(Looper.getMainLooper());
        public boolean ready;

        public void loadAd(Bundle params) {
            handler.post(() -> {
                ready = true;
                if (listener != null) listener.onAdLoaded();
            });
        }

        /** Shows nothing: the ad is used up and reported opened, then closed. */
        public void show() {
            if (!ready) return;
            ready = false;
            handler.post(() -> {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            });
        }
    }
}
