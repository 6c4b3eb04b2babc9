/*
 * Reloads the interstitial ad through the main activity each time one is dismissed. Every other ad
 * callback, including onError, is left empty, so a failed load is not retried from here.
 */
package app.listener;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import misazo.capture.screenshot.activity.MainActivity;

public class InterstitialDismissListener implements InterstitialAdListener {
    public final MainActivity activity;

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    public InterstitialDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        MainActivity.loadInterstitialAd(this.activity);
    }
}
