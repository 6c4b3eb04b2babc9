/*
 * Runnable that makes the overlay's focusView focusable, also in touch mode, and requests focus
 * for it, so that view can receive key events.
 */
package app.overlay2;

public class FocusRunnable implements Runnable {

    public final ScreenshotOverlay overlay;

    public FocusRunnable(final ScreenshotOverlay overLay) {
        this.overlay = overLay;
    }

    @Override
    public void run() {
        overlay.focusView.setFocusable(true);
        overlay.focusView.setFocusableInTouchMode(true);
        overlay.focusView.requestFocus();
    }
}
