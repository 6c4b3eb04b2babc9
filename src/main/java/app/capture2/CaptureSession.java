/*
 * Holds the state of one screen capture: the physical display size and density read at
 * construction, an ImageReader of that size, the MediaProjection, the floating overlay, and the
 * last frame, bitmap and file path. createVirtualDisplay mirrors the screen into the reader's
 * surface, so mediaProjection must be set before it is called. ImageSaveTask reads and writes
 * these public fields, and notifySaveResult reports its outcome on the main thread. release stops
 * the projection, closes the reader, dismisses the overlay and drops the bitmap.
 */
package app.capture2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import app.util.ScreenUtil;

import java.util.concurrent.ExecutorService;

import app.executor.ExecutorHelper;
import app.overlay.ScreenCaptureCallback;
import app.overlay2.ScreenshotOverlay;
import misazo.capture.screenshot.R;
import misazo.capture.screenshot.application.MyApplication;
import misazo.capture.screenshot.service.ScreenCaptureService;

public class CaptureSession {

    public Context context;
    public ExecutorService executor;
    public CaptureListener saveListener = null;

    public ImageReader imageReader = null;
    public MediaProjection mediaProjection = null;
    public MediaProjectionManager projectionManager = null;
    /**
     * Placeholder until the constructor reads the real density.
     */
    public int densityDpi = 1;
    public int screenHeight = 0;
    public int screenWidth = 0;

    public Bitmap screenshot = null;
    public String saveDir;
    public ScreenshotOverlay floatWindow;
    public Image currentImage;

    public String savedFilePath;

    public CaptureSession(Context context) {
        this.context = context;
        this.executor = ExecutorHelper.getInstance().getExecutor();
        this.saveDir = ScreenUtil.getSavePath();

        projectionManager = (MediaProjectionManager) MyApplication.instance.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // getRealMetrics reports the full physical size including system bars, so the reader
        // covers the whole mirrored screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) MyApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        densityDpi = displayMetrics.densityDpi;

        // The reader can hold at most two acquired images at a time, so each frame taken from it
        // must be closed before more can be acquired.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);

        floatWindow = new ScreenshotOverlay(this.context);
    }

    /**
     * Has no methods; notifySaveResult casts the stored listener to ScreenCaptureCallback to reach
     * its floating view.
     */
    public interface CaptureListener{

    }


    /**
     * Posted to the main thread because it changes a view and shows a toast. Nothing is shown
     * while saveListener is null. The cast assumes saveListener is a ScreenCaptureCallback.
     */
    public void notifySaveResult(final boolean success){
        MyApplication.instance.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (saveListener != null) {
                    // Show the floating view again and report the save result
                    ((ScreenCaptureCallback) saveListener).owner.floatingView.setVisibility(View.VISIBLE);
                    ScreenUtil.showToast(success ? R.string.image_save_success : R.string.image_save_fail);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void createVirtualDisplay() {
        try {
            // The display has the same size and density as the reader and sends its frames to the
            // reader's surface, with no callback or handler. If mediaProjection is still null, the
            // resulting exception lands in the catch block.
            mediaProjection.createVirtualDisplay(
                    "Capture_Screens", screenWidth, screenHeight, densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
        }catch (Exception e) {
            e.printStackTrace();
            // Any failure to start mirroring stops the capture service.
            MyApplication.instance.stopService(new Intent(MyApplication.instance, ScreenCaptureService.class));
        }
    }

    public void release() {
        if( mediaProjection != null ){
            // The projection is stopped before the reader is closed, so frames stop going to its
            // surface first.
            mediaProjection.stop();
            mediaProjection = null;
        }
        if( projectionManager != null ){
            projectionManager = null;
        }
        if (this.imageReader != null){
            this.imageReader.close();
            this.imageReader = null;
        }
        if (this.floatWindow != null){
            try {
                this.floatWindow.dismiss();
                this.floatWindow.windowManager = null;
                // The receiver is only unregistered when both it and the context exist. If dismiss
                // or unregister throws, windowManager is still cleared in the catch block.
                if (this.floatWindow.context != null && this.floatWindow.updateReceiver != null) {
                    this.floatWindow.context.unregisterReceiver(this.floatWindow.updateReceiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.floatWindow.windowManager = null;
            }
        }
        // The reference is dropped; the bitmap is not recycled here.
        screenshot = null;
    }
}
