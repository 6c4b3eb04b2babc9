/*
 * Handles the storage dialog's negative button. It shows the no_sd_card toast, reports false to
 * onStoragePermissionResult with isBrowse always false, and dismisses the dialog.
 */
package app.capture;

import android.content.DialogInterface;

import app.util.ScreenUtil;

import misazo.capture.screenshot.R;

public class StorageDenyListener implements DialogInterface.OnClickListener {
    public final CapturePresenter owner;

    public StorageDenyListener(CapturePresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ScreenUtil.showToast(R.string.no_sd_card);
        if (owner.callback != null) {
            owner.callback.onStoragePermissionResult(false, false);
        }
        dialogInterface.dismiss();
    }
}
