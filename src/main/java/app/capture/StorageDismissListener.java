/*
 * Resets the presenter's storageDialogShown flag whenever the storage dialog closes, so a later
 * permanent denial can show it again.
 */
package app.capture;

import android.content.DialogInterface;

public class StorageDismissListener implements DialogInterface.OnDismissListener {
    public final CapturePresenter owner;

    public StorageDismissListener(CapturePresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        owner.storageDialogShown = false;
    }
}
