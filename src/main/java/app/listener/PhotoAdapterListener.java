/*
 * Keeps the photo browse activity as the image pager's page listener; the class declares no
 * methods of its own.
 */
package app.listener;

import app.viewer.ImagePagerAdapter;
import misazo.capture.screenshot.activity.PhotoBrowseActivity;

public class PhotoAdapterListener implements ImagePagerAdapter.ImagePageListener {
    public final PhotoBrowseActivity activity;

    public PhotoAdapterListener(PhotoBrowseActivity photoBrowseActivity) {
        this.activity = photoBrowseActivity;
    }
}
