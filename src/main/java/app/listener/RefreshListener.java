/*
 * Forwards each swipe refresh straight to the main activity's loadImages. The listener never
 * touches the refresh layout itself.
 */
package app.listener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import misazo.capture.screenshot.activity.MainActivity;

/**
 * Pull to refresh loads the history again.
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity activity;

    public RefreshListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onRefresh() {
        activity.loadImages();
    }
}
