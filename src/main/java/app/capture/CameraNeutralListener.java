/*
 * Handles clicks on the camera dialog's neutral button, which has an empty label. A click does
 * nothing.
 */
package app.capture;

import android.content.DialogInterface;

public class CameraNeutralListener implements DialogInterface.OnClickListener {

    public CameraNeutralListener(CapturePresenter owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
    }
}
