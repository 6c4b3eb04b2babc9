/*
 * Click listener that shares the overlay's screenshot and then closes the overlay, once
 * sdcardUpdated is set.
 */
package app.overlay2;

import android.view.View;

public class ShareListener implements View.OnClickListener {

    public final ScreenshotOverlay overlay;

    public ShareListener(ScreenshotOverlay overLay) {
        this.overlay = overLay;
    }

    @Override
    public void onClick(View v) {
        if(overlay.sdcardUpdated){
            // Order matters here: dismiss recycles and clears the bitmap that shareImage inserts
            // into MediaStore.
            overlay.shareImage();
            overlay.dismiss();
        }
    }
}
