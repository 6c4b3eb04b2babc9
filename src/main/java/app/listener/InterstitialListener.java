package app.listener;

import misazo.capture.screenshot.activity.PhotoBrowseActivity;

import p2.b_2;

/**
 * When the browser's interstitial closes, the next one is loaded.
 */
public class InterstitialListener extends b_2 {
    public final PhotoBrowseActivity activity;

    public InterstitialListener(PhotoBrowseActivity photoBrowseActivity) {
        this.activity = photoBrowseActivity;
    }

    @Override
    public void a() {
        PhotoBrowseActivity.loadInterstitial(activity);
    }
}
