/*
 * Consumes the result of a camera permission request for a CapturePresenter and reports it through
 * the presenter's callback. On a permanent denial it builds one AlertDialog.Builder per presenter
 * and stores it in owner.cameraDialog. The builder's positive button opens the app's system
 * settings. The owner's cameraDialogShown flag is set here and cleared by CameraDismissListener,
 * which stops repeated denials from stacking dialogs while one is open.
 */
package app.capture;

import android.app.AlertDialog;

import app.util.ScreenUtil;

import com.tbruyelle.rxpermissions2.Permission;

import misazo.capture.screenshot.R;

import io.reactivex.functions.Consumer;

public class CameraPermissionListener implements Consumer<Permission> {
    public final CapturePresenter owner;

    public CameraPermissionListener(CapturePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Permission result) {
        // When result.granted is set the callback gets true. When
        // result.shouldShowRequestPermissionRationale is set it gets false after a toast. Otherwise
        // the settings dialog is offered.
        if (result.granted) {
            if (owner.callback != null) {
                owner.callback.onCameraPermissionResult(true);
            }
        } else if (result.shouldShowRequestPermissionRationale) {
            ScreenUtil.showToast(R.string.camera_p);
            if (owner.callback != null) {
                owner.callback.onCameraPermissionResult(false);
            }
        } else {
            ScreenUtil.showToast(R.string.request_camera);
            AlertDialog.Builder builder;
            // The builder is cached on the presenter, so its buttons and dismiss listener are
            // attached only on the first permanent denial.
            if (owner.cameraDialog == null) {
                builder = new AlertDialog.Builder(owner.activity).setTitle(R.string.no_base_permision);
                builder.setMessage(R.string.no_base_camera_permision).setNegativeButton(R.string.cancles, new CameraDenyListener(owner));
                builder.setNeutralButton("", new CameraNeutralListener(owner));
                builder.setPositiveButton(R.string.settings, new CameraPermissionSettingsListener(owner));
                owner.cameraDialog = builder;
                owner.cameraDialog.setOnDismissListener(new CameraDismissListener(owner));
            }
            // This branch never calls the callback; what follows is left to the dialog's buttons.
            if (!owner.cameraDialogShown) {
                owner.cameraDialog.create();
                owner.cameraDialog.show();
                owner.cameraDialogShown = true;
            }
        }
    }
}
