/*
 * Handles clicks on the storage dialog's neutral button, which has an empty label. A click does
 * nothing.
 */
package app.capture;

import android.content.DialogInterface;

public class StorageNeutralListener implements DialogInterface.OnClickListener {
    public StorageNeutralListener(CapturePresenter owner) {

    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}
