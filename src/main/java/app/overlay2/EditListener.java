/*
 * Click listener that opens the image editor for the saved file and then closes the overlay.
 * Clicks before sdcardUpdated is set are ignored.
 */
package app.overlay2;

import android.view.View;

public class EditListener implements View.OnClickListener {

    public final ScreenshotOverlay overlay;

    public EditListener(ScreenshotOverlay overLay) {
        this.overlay = overLay;
    }

    @Override
    public void onClick(View v) {
        if(overlay.sdcardUpdated){
            overlay.editImage();
            overlay.dismiss();
        }
    }
}
