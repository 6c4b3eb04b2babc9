/*
 * Toggles screen capture from one button, using the shared activity fields as state. When capture
 * is on, it stops the capture service, resets the status text and clears the flag. When capture is
 * off, it first asks the presenter for storage write permission. Once permission is granted, it
 * requests capture on Lollipop or newer, or shows a toast on older systems.
 */
package app.listener;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import app.util.ScreenUtil;

import app.capture.CapturePresenter;
import misazo.capture.screenshot.R;
import misazo.capture.screenshot.activity.MainActivity;
import misazo.capture.screenshot.service.ScreenCaptureService;

public class CaptureToggleClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public CaptureToggleClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.captureEnabled) {
            this.activity.stopService(new Intent(this.activity, ScreenCaptureService.class));
            this.activity.statusText.setText(R.string.open_screen);
            // Clearing the flag after stopping the service sends the next click down the start
            // path.
            this.activity.captureEnabled = false;
        } else if (!((CapturePresenter) this.activity.presenter).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ((CapturePresenter) this.activity.presenter).requestStoragePermission(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.activity.requestScreenCapture();
        } else {
            ScreenUtil.showToast(R.string.no_screen);
        }
    }
}
