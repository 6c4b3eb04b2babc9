/*
 * Click listener that deletes the saved screenshot file, shows a toast with the result and closes
 * the overlay. It only acts after the overlay's sdcardUpdated flag has been set.
 */
package app.overlay2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.util.ScreenUtil;

import java.io.File;

import misazo.capture.screenshot.R;

public class DeleteListener implements View.OnClickListener {

    public final ScreenshotOverlay overlay;

    public DeleteListener(ScreenshotOverlay overLay) {
        this.overlay = overLay;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before the saved-image broadcast do nothing at all, not even dismiss.
        if(overlay.sdcardUpdated) {
            try {
                if (!TextUtils.isEmpty(overlay.filePath)) {
                    File f = new File(overlay.filePath);
                    if (f.exists()) {
                        if(f.delete()){
                            ScreenUtil.showToast(R.string.delete_image_success);
                            // Broadcasts the same action that ScreenshotOverlay's receiver listens
                            // for, so any registered overlay sets its flag again.
                            overlay.context.sendBroadcast(new Intent("com.update.sdcard.data"));
                        }else{
                            ScreenUtil.showToast(R.string.delete_image_fail);
                        }
                    }
                }
                // Dismiss also runs when the path is empty or the file is missing. It is skipped
                // only if something above throws.
                overlay.dismiss();
             } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
