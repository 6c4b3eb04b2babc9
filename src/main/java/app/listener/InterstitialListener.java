package app.listener;

import misazo.capture.screenshot.activity.PhotoBrowseActivity;

import app.ads.AdListener;

/**
 * When the browser's interstitial closes, the next one is loaded.
 */
public class InterstitialListener extends AdListener {
    public final PhotoBrowseActivity activity;

    public InterstitialListener(PhotoBrowseActivity photoBrowseActivity) {
        this.activity = photoBrowseActivity;
    }

    @Override
    public void onAdClosed() {
        PhotoBrowseActivity.loadInterstitial(activity);
    }
}
