package app.listener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import misazo.capture.screenshot.activity.MainActivity;

/**
 * Only keeps the activity reference. This class declares no callback methods.
 */
public class RefreshListener implements SwipeRefreshLayout.h_2 {
    public final MainActivity activity;

    public RefreshListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
