/*
 * Shares the image shown in the pager. It looks up the ImageView stored for the current index in
 * the adapter's imageViews and passes that view's bitmap to shareImage. When that lookup gives no
 * view, it passes null instead.
 */
package app.listener;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import app.viewer.ImagePagerAdapter;
import misazo.capture.screenshot.activity.PhotoBrowseActivity;

public class ShareClickListener implements View.OnClickListener {
    public final PhotoBrowseActivity activity;

    public ShareClickListener(PhotoBrowseActivity photoBrowseActivity) {
        this.activity = photoBrowseActivity;
    }

    @Override
    public void onClick(View view) {
        PhotoBrowseActivity browseActivity = this.activity;
        ImagePagerAdapter pagerAdapter = browseActivity.pagerAdapter;
        int currentItem = browseActivity.imagePager.getCurrentItem();
        ImageView imageView = pagerAdapter.imageViews.get(currentItem);
        browseActivity.shareImage(imageView != null ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null);
    }
}
