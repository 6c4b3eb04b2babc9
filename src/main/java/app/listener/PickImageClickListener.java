/*
 * Starts the activity's picker intent for a result under request code 158, but only once storage
 * write permission is granted. Otherwise it asks the presenter for that permission, passing false
 * where the capture toggle passes true.
 */
package app.listener;

import android.Manifest;
import android.view.View;

import app.capture.CapturePresenter;
import misazo.capture.screenshot.activity.MainActivity;

public class PickImageClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PickImageClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        if (!((CapturePresenter) this.activity.presenter).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ((CapturePresenter) this.activity.presenter).requestStoragePermission(false);
        } else {
            this.activity.startActivityForResult(this.activity.pickerIntent, 158);
        }
    }
}
