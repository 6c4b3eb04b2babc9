/*
 * Opens the editor for the page shown in the pager by putting its path under the file_path extra.
 * It shows the interstitial ad only when one exists and is ready, then finishes the browse
 * activity.
 */
package app.listener;

import android.view.View;

import app.ads.InterstitialHolder;
import misazo.capture.screenshot.activity.PhotoBrowseActivity;

public class EditImageClickListener implements View.OnClickListener {
    public final PhotoBrowseActivity activity;

    public EditImageClickListener(PhotoBrowseActivity photoBrowseActivity) {
        this.activity = photoBrowseActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.editIntent.putExtra("file_path", this.activity.imageList.get(this.activity.imagePager.getCurrentItem()).path);
        this.activity.startActivity(this.activity.editIntent);
        InterstitialHolder interstitialAd = this.activity.interstitialAd;
        if (interstitialAd != null && interstitialAd.isReady()) {
            this.activity.interstitialAd.delegate.show();
        }
        this.activity.finish();
    }
}
