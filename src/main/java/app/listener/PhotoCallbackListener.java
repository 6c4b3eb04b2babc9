/*
 * Keeps the photo browse activity as a delete callback; the class declares no methods of its own.
 */
package app.listener;

import app.capture2.DeleteCallback;
import misazo.capture.screenshot.activity.PhotoBrowseActivity;

public class PhotoCallbackListener implements DeleteCallback {
    public final PhotoBrowseActivity activity;

    public PhotoCallbackListener(PhotoBrowseActivity photoBrowseActivity) {
        this.activity = photoBrowseActivity;
    }
}
