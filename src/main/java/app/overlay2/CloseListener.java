/*
 * Click listener that closes the screenshot overlay it was built with.
 */
package app.overlay2;

import android.view.View;

public class CloseListener implements View.OnClickListener {

    public final ScreenshotOverlay overlay;

    public CloseListener(ScreenshotOverlay overLay) {
        this.overlay = overLay;
    }

    @Override
    public void onClick(View v) {
        overlay.dismiss();
    }
}
