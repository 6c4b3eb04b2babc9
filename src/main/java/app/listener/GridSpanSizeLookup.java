package app.listener;

import androidx.recyclerview.widget.GridLayoutManager;

import misazo.capture.screenshot.activity.MainActivity;

public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final MainActivity activity;

    public GridSpanSizeLookup(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    // items of type 1 take one span, all others take three
    @Override
    public int getSpanSize(int position) {
        // Position indexes imageList directly, so that list must match the adapter's items.
        return 1 != this.activity.imageList.get(position).kind ? 3 : 1;
    }
}
