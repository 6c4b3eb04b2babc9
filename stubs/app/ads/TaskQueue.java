// Stand-in for the mobile ad service's interstitial ad: a load succeeds at once with an empty ad.
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import p2.b_2;

public class TaskQueue {
    public final Context context;
    public String adUnitId;
    public b_2 listener;
    public final Delegate delegate = new Delegate();

    public TaskQueue(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return delegate.ready;
    }

    /** Loads and shows. The listener hears c() when loaded, d() when opened, a() when closed. */
    public class Delegate {
        public final Handler handler = new Handler(Looper.getMainLooper());
        public boolean ready;

        public void loadAd(Bundle params) {
            handler.post(() -> {
                ready = true;
                if (listener != null) listener.c();
            });
        }

        /** Shows nothing: the ad is used up and reported opened, then closed. */
        public void show() {
            if (!ready) return;
            ready = false;
            handler.post(() -> {
                if (listener != null) {
                    listener.d();
                    listener.a();
                }
            });
        }
    }
}
