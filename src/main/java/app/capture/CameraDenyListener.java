/*
 * Handles the camera permission dialog's negative button. It shows the camera_p toast and closes
 * the dialog without reporting any result.
 */
package app.capture;

import android.content.DialogInterface;

import app.util.ScreenUtil;

import misazo.capture.screenshot.R;

public class CameraDenyListener implements DialogInterface.OnClickListener {
    public CameraDenyListener(CapturePresenter owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        ScreenUtil.showToast(R.string.camera_p);
        dialog.dismiss();
    }
}
