// Stand-in for the mobile ad service's interstitial listener.
package app.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** The ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad loaded and is ready to show. */
    public void onAdLoaded() {
    }

    /** The ad opened (was shown). */
    public void onAdOpened() {
    }

    /** The person left the app through the ad; the stand-in never reports it. */
    public void onAdLeftApplication() {
    }
}
