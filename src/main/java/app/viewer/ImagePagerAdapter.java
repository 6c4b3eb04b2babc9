/*
 * Feeds a ViewPager with one page per CaptureItem, each a MatrixImageView into which Glide loads
 * the item's path, showing a placeholder until the load finishes. Pages are created in
 * instantiateItem and removed in destroyItem, and imageViews mirrors the pages that currently
 * exist, keyed by position. notifyDataSetChanged starts a countdown in refreshCount so that
 * getItemPosition reports every existing page as gone, and the pager rebuilds all of them from the
 * current list.
 */
package app.viewer;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import app.capture.CaptureItem;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.application.MyApplication;
import misazo.capture.screenshot.baseview.MatrixImageView;

public class ImagePagerAdapter extends PagerAdapter {
    public List<CaptureItem> images;
    public RequestOptions requestOptions;

    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only pages the pager
     * currently keeps; a position that is not loaded maps to null.
     */
    public Map<Integer, MatrixImageView> imageViews;
    public int refreshCount = 0;
    public ImagePageListener pageListener = null;

    public static interface ImagePageListener {
    }

    @Override
    public int getCount() {
        // The list is read directly, so edits to it show up once notifyDataSetChanged is called.
        return images.size();
    }

    /**
     * After notifyDataSetChanged() sets refreshCount to the page count, the next that many queries return -2 whatever
     * the page. With 5 images, 5 calls return -2 and later calls defer to the superclass.
     */
    @Override
    public int getItemPosition(Object object) {
        if (refreshCount <= 0) {
            return super.getItemPosition(object);
        }

        refreshCount--;
        // the page is gone, so it gets recreated
        return POSITION_NONE;
    }

    /**
     * The placeholder drawable is shown until Glide finishes loading each image.
     */
    @SuppressLint("UseSparseArrays")
    public ImagePagerAdapter(List<CaptureItem> images) {
        this.images = images;
        if (null == requestOptions) {
            requestOptions = new RequestOptions().placeholder(R.drawable.ic_photo_loading);
        }
        imageViews = new HashMap<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page's root view is itself the key returned to the pager, which isViewFromObject
        // relies on.
        View rootView = View.inflate(container.getContext(), R.layout.image_viewpager_item, null);
        MatrixImageView imageView = (MatrixImageView) rootView.findViewById(R.id.title_icon);
        imageView.setOnSingleTapListener(new MatrixImageView.SingleTapListener() {
        });

        // Loads through the application instance, so requests are not tied to an activity's
        // lifecycle; the position must be valid in the current list.
        Glide.with(MyApplication.instance).load(images.get(position).path).apply(requestOptions).into(imageView);
        container.addView(rootView);
        // Putting a position that already exists replaces its older view in the map.
        imageViews.put(position, imageView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Null input is ignored; otherwise the page's view and its map entry are removed together.
        if (null == container || null == object)
            return;
        container.removeView((View) object);
        imageViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page matches only its own root view, by identity.
        return view == o;
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before calling super.notifyDataSetChanged(), so any queries it triggers already see
        // the countdown.
        refreshCount = this.getCount();
        super.notifyDataSetChanged();
    }
}
