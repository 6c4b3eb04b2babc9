/*
 * Click listener that shows or hides the toolbar and the bar together, deciding only from the
 * toolbar's visibility. If the toolbar is VISIBLE, both become GONE; otherwise both become
 * VISIBLE.
 */
package app.overlay2;

import android.view.View;

public class ToggleListener implements View.OnClickListener {

    public final ScreenshotOverlay overlay;

    public ToggleListener(ScreenshotOverlay overLay) {
        this.overlay = overLay;
    }

    @Override
    public void onClick(View v) {
        int vis = overlay.toolbarView.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE;
        overlay.toolbarView.setVisibility(vis);
        overlay.barView.setVisibility(vis);
    }
}
