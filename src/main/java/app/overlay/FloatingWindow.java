/*
 * Owns the floating capture icon as a system overlay window. The constructor fetches the
 * WindowManager, builds the icon and wires DragTouchListener and CaptureClickListener to it. It
 * also sets up the CaptureSession with a ScreenCaptureCallback. show adds the icon and dismiss
 * removes it and releases the session; dismiss clears windowManager, so show and getScreenWidth
 * must be called before it.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import app.util.ScreenUtil;

import app.capture2.CaptureSession;
import app.overlay2.IconView;

public class FloatingWindow {
    public Context context;
    public WindowManager windowManager;
    public IconView floatingView;
    public WindowManager.LayoutParams layoutParams;
    public CaptureSession captureController;

    public FloatingWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        floatingView = new IconView(context);
        DragTouchListener dragListener = new DragTouchListener(this);
        CaptureClickListener captureListener = new CaptureClickListener(this);
        floatingView.setOnTouchListener(dragListener);
        floatingView.setOnClickListener(captureListener);
        this.initCaptureController();
    }

    /**
     * An existing session is kept, but its save listener is replaced on every call.
     */
    public void initCaptureController() {
        if (captureController == null)
            captureController = new CaptureSession(this.context);
        this.captureController.saveListener = new ScreenCaptureCallback(this);
    }

    public void show() {
        // Layout params are built on the first show only; later shows reuse them, including any
        // position a drag left.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = floatingView.width;
            layoutParams.height = (floatingView.height - ScreenUtil.getStatusBarHeight(context));
            layoutParams.gravity = Gravity.START;
            // The window neither blocks touches outside its bounds nor takes key focus.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older
            // versions use TYPE_SYSTEM_ALERT.
            layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // Starts on the right edge, the same x the drag listener snaps to on that side.
            layoutParams.x = getScreenWidth() - floatingView.width;
            floatingView.invalidate();
        }
        windowManager.addView(floatingView, layoutParams);
    }

    public void dismiss() {
        try {
            if (windowManager != null && floatingView != null) {
                windowManager.removeViewImmediate(floatingView);
                windowManager = null;
                floatingView = null;
            }
            if (captureController != null) {
                captureController.release();
                captureController = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getScreenWidth() {
        Point point = new Point();
        this.windowManager.getDefaultDisplay().getSize(point);
        return point.x;
    }
}
