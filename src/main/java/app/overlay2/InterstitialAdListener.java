package app.overlay2;

import p2.b_2;

/**
 * When the overlay's interstitial closes, the next one is loaded.
 */
public class InterstitialAdListener extends b_2 {
    public final ScreenshotOverlay overlay;

    public InterstitialAdListener(ScreenshotOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void a() {
        overlay.loadInterstitialAd();
    }
}
