/*
 * Clears the presenter's cameraDialogShown flag whenever the camera dialog closes, so a later
 * permanent denial can show it again.
 */
package app.capture;

import android.content.DialogInterface;

public class CameraDismissListener implements DialogInterface.OnDismissListener {
    public final CapturePresenter owner;

    public CameraDismissListener(CapturePresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        owner.cameraDialogShown = false;
    }
}
