/*
 * Stores the path and index of the page shown in the pager in the activity's fields, then opens
 * the delete dialog so those values match the visible image.
 */
package app.listener;

import android.view.View;

import misazo.capture.screenshot.activity.PhotoBrowseActivity;

public class DeleteClickListener implements View.OnClickListener {
    public final PhotoBrowseActivity activity;

    public DeleteClickListener(PhotoBrowseActivity photoBrowseActivity) {
        this.activity = photoBrowseActivity;
    }

    @Override
    public void onClick(View view) {
        int currentItem = this.activity.imagePager.getCurrentItem();
        this.activity.currentPath = this.activity.imageList.get(currentItem).path;
        this.activity.pageIndex = currentItem;
        this.activity.deleteDialog.show();
    }
}
