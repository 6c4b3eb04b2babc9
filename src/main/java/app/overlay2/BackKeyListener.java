/*
 * Key listener for the overlay's views that closes the overlay on HOME or BACK and reports those
 * keys as consumed. It returns false for any other key, so that key is handled elsewhere.
 */
package app.overlay2;

import android.view.KeyEvent;
import android.view.View;

public class BackKeyListener implements View.OnKeyListener {

    public final ScreenshotOverlay overlay;

    public BackKeyListener(final ScreenshotOverlay overLay) {
        this.overlay = overLay;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_HOME){
            overlay.dismiss();
            return true;
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            overlay.dismiss();
            return true;
        }
        return false;
    }

}
