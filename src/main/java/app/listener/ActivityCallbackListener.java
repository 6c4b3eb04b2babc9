/*
 * Holds the main activity as the history list's item click listener; the class declares no methods
 * of its own.
 */
package app.listener;

import app.capture.HistoryAdapter;
import misazo.capture.screenshot.activity.MainActivity;

public class ActivityCallbackListener implements HistoryAdapter.ItemClickListener {
    public final MainActivity activity;

    public ActivityCallbackListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
