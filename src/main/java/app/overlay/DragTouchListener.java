/*
 * Moves the floating icon with the finger and tells drags from taps. Each move adds the
 * raw-coordinate change since the last event to the window position. On release the icon snaps to
 * the nearer side edge.
 */
package app.overlay;

import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener{
    public final FloatingWindow window;
    public float startRawX;
    public float startRawY;
    /**
     * Where the finger went down; fixed for the whole gesture and compared against on release.
     */
    public float downRawX;
    public float downRawY;
    public DragTouchListener(FloatingWindow window){
        this.window=window;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - startRawX;
                float dy = event.getRawY() - startRawY;
                // Compound assignment narrows the float sum to the int field, dropping the
                // fraction of each step.
                window.layoutParams.x += dx;
                window.layoutParams.y += dy;
                window.floatingView.invalidate();
                window.windowManager.updateViewLayout(window.floatingView, window.layoutParams);
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                final float rawX = event.getRawX();
                final float rawY = event.getRawY();
                float snapX;
                // snap the floating view to the nearer screen edge
                int screenWidth=window.getScreenWidth();
                // The finger's raw x, not the icon's, picks the side: on a 1080 px screen a
                // release at 400 (below 540) gives x 0, one at 700 gives 1080 minus the icon
                // width.
                if (rawX < screenWidth / 2) {
                    snapX = 0;
                } else {
                    snapX = screenWidth - window.floatingView.width;
                }
                window.layoutParams.x = (int) snapX;
                window.floatingView.invalidate();
                window.windowManager.updateViewLayout(window.floatingView, window.layoutParams);
                // More than 6 px of travel on either axis returns true, consuming the release so
                // no click fires; a smaller movement returns false and the tap reaches
                // CaptureClickListener.
                return Math.abs(rawX - downRawX) > 6.0F || Math.abs(rawY - downRawY) > 6.0F;
        }
        return false;
    }
}
