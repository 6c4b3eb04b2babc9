package app.overlay2;

import app.ads.AdListener;

/**
 * When the overlay's interstitial closes, the next one is loaded.
 */
public class InterstitialAdListener extends AdListener {
    public final ScreenshotOverlay overlay;

    public InterstitialAdListener(ScreenshotOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAdClosed() {
        overlay.loadInterstitialAd();
    }
}
