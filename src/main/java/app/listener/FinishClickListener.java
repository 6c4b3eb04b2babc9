/*
 * Closes the photo browse activity when its view is clicked; it does nothing else and keeps only
 * that activity reference.
 */
package app.listener;

import android.view.View;

import misazo.capture.screenshot.activity.PhotoBrowseActivity;

public class FinishClickListener implements View.OnClickListener {
    public final PhotoBrowseActivity activity;

    public FinishClickListener(PhotoBrowseActivity photoBrowseActivity) {
        this.activity = photoBrowseActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
