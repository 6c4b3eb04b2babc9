/*
 * Captures the newest mirrored frame from the session's ImageReader, turns it into a Bitmap, shows
 * it in the floating preview overlay on the main thread, and writes it as PNG to a timestamped
 * path built from saveDir. All outcomes are reported through session.notifySaveResult, and the
 * acquired frame is closed on every exit path so the two-image reader is not exhausted. The
 * preview runnable and the file write run concurrently and both read session.screenshot and
 * session.savedFilePath, so those fields must not be reassigned until both finish.
 */
package app.capture2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.application.MyApplication;
import misazo.capture.screenshot.launchera.StartActivity;

import app.overlay2.BackKeyListener;
import app.overlay2.CloseListener;
import app.overlay2.DeleteListener;
import app.overlay2.EditListener;
import app.overlay2.FocusRunnable;
import app.overlay2.ScreenshotOverlay;
import app.overlay2.ShareListener;
import app.overlay2.ToggleListener;

public class ImageSaveTask implements Runnable {

    public final CaptureSession session;


    public ImageSaveTask(CaptureSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            // The newest frame, older ones are dropped; null when no new frame is ready.
            this.session.currentImage = this.session.imageReader.acquireLatestImage();
            // No frame is ready yet, so a failure toast is shown and failure is also reported;
            // there is nothing to close.
            if (session.currentImage == null) {
                ScreenUtil.showToast(R.string.image_save_fail);
                session.notifySaveResult(false);
                if (this.session.currentImage != null) {
                    this.session.currentImage.close();
                    this.session.currentImage = null;
                }
                return;
            }

            int imageWidth = this.session.currentImage.getWidth();
            int imageHeight = this.session.currentImage.getHeight();
            final Image.Plane[] planes = this.session.currentImage.getPlanes();
            // RGBA_8888 frames come in a single plane, so only plane 0 is read.
            ByteBuffer buffer = planes[0].getBuffer();

            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Counts the extra padding pixels at the end of each row. For example, width 1080,
            // pixelStride 4 and rowStride 4352 give (4352 - 4320) / 4 = 8.
            int rowPadding = (rowStride - pixelStride * imageWidth) / pixelStride;

            // The bitmap is made as wide as a padded row so copyPixelsFromBuffer reads the buffer
            // row for row. The next line crops it to the real size, for example from 1088x2340
            // down to 1080x2340.
            this.session.screenshot = Bitmap.createBitmap(imageWidth + rowPadding, imageHeight, Bitmap.Config.ARGB_8888);
            this.session.screenshot.copyPixelsFromBuffer(buffer);
            this.session.screenshot = Bitmap.createBitmap(this.session.screenshot, 0, 0, imageWidth, imageHeight);
            // The reader holds at most 2 open images, so the frame goes back once copied.
            this.session.currentImage.close();
            this.session.currentImage = null;

            // currentImage is already closed and null at this point, so only the failure report
            // applies.
            if (this.session.screenshot == null) {
                session.notifySaveResult(false);
                if (this.session.currentImage != null) {
                    this.session.currentImage.close();
                    this.session.currentImage = null;
                }
                return;
            }

            // The path is saveDir's string with "_<millis>.tqy" appended. The file lands inside
            // saveDir only if that string ends with a separator; otherwise it sits beside a file
            // named like the directory.
            this.session.savedFilePath = this.session.saveDir
                               +"_" + System.currentTimeMillis() + ".tqy";

            // Views and the WindowManager must be used on the main thread. This runnable runs
            // alongside the file write below, and it reads screenshot and savedFilePath when it
            // runs.
            MyApplication.instance.getMainHandler().post(new Runnable() {
                @Override
                public void run() {

                    // The overlay is created only when the session has none.
                    ScreenshotOverlay overlay = session.floatWindow;
                    if (overlay == null) {
                        overlay = new ScreenshotOverlay(session.context);
                        session.floatWindow = overlay;
                    }
                    overlay.filePath = session.savedFilePath;
                    Bitmap bitmap = session.screenshot;
                    // Resets the flag for this new capture before the overlay is shown.
                    overlay.sdcardUpdated = false;
                    // release sets windowManager to null, so this setup runs again after a
                    // release. Views, the animator and layout params are each built only if they
                    // are still missing.
                    if (overlay.windowManager == null){
                        overlay.windowManager = (WindowManager) overlay.context.getSystemService(Context.WINDOW_SERVICE);
                        if (overlay.focusView == null) {
                            LayoutInflater inflater = (LayoutInflater) overlay.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            overlay.focusView = inflater.inflate(R.layout.capturescreenlayout, null);
                            overlay.previewImage = (ImageView) overlay.focusView.findViewById(R.id.imageview);
                            overlay.imageView = (ImageView) overlay.focusView.findViewById(R.id.imagebg);
                            if (overlay.animator == null){
                                // Unfolds the preview vertically from 0 to full height over 300 ms
                                // each time it is shown.
                                overlay.animator = ObjectAnimator.ofFloat(overlay.focusView, "scaleY", 0, 1).setDuration(300);
                            }
                            overlay.toolbarView = overlay.focusView.findViewById(R.id.top_view);
                            overlay.barView = overlay.focusView.findViewById(R.id.bottom_view);
                            // The native banner loads only when the ad model exists and its flag
                            // equals 1.
                            if ( StartActivity.adModel != null && StartActivity.adModel.getIsfbEnable()==1){
                                FrameLayout fbNativeBanner = (FrameLayout)overlay.focusView.findViewById(R.id.fbntivebanner);
                                MyApplication.loadFacebookNativeBanner(overlay.context, fbNativeBanner, StartActivity.adModel.getFbNativeBanner());
                            }
                            overlay.previewImage.setOnClickListener(new ToggleListener(overlay));
                            overlay.focusView.findViewById(R.id.back_btn).setOnClickListener(new CloseListener(overlay));
                            overlay.focusView.findViewById(R.id.shell_image).setOnClickListener(new ShareListener(overlay));
                            overlay.focusView.setOnKeyListener(new BackKeyListener(overlay));
                            overlay.focusView.findViewById(R.id.edit_image).setOnClickListener(new EditListener(overlay));
                            overlay.focusView.findViewById(R.id.delete_image).setOnClickListener(new DeleteListener(overlay));
                            overlay.focusView.post(new FocusRunnable(overlay));
                        }
                        if (overlay.layoutParams == null){
                            overlay.layoutParams = new WindowManager.LayoutParams();
                            overlay.layoutParams.width = ScreenUtil.getScreenWidth(overlay.context);
                            // The window spans the screen minus the status bar.
                            overlay.layoutParams.height = ScreenUtil.getScreenHeight(overlay.context)-ScreenUtil.getStatusBarHeight(overlay.context);
                            overlay.layoutParams.format = PixelFormat.RGBA_8888;
                            // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY;
                            // older versions use TYPE_SYSTEM_ALERT.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                overlay.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                            } else {
                                overlay.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                            }
                        }
                    }

                    overlay.toolbarView.setVisibility(View.VISIBLE);
                    overlay.barView.setVisibility(View.VISIBLE);
                    int statusBarHeight = ScreenUtil.getStatusBarHeight(overlay.context);
                    // The preview is inset by status-bar heights. For example, a 1080x2340 screen
                    // with a 60 px status bar gives 2340 - 240 = 2100 high and 1080 - 120 = 960
                    // wide.
                    int height = ScreenUtil.getScreenHeight(overlay.context)-statusBarHeight*4;
                    int width = ScreenUtil.getScreenWidth(overlay.context)-statusBarHeight*2;
                    overlay.imageView.getLayoutParams().height= height;
                    overlay.imageView.getLayoutParams().width= width;
                    overlay.previewImage.getLayoutParams().height = height;
                    overlay.previewImage.getLayoutParams().width = width;
                    overlay.previewImage.setImageBitmap(bitmap);
                    // The view is added on every capture; it must have been removed since the last
                    // one, or addView fails.
                    overlay.windowManager.addView(overlay.focusView, overlay.layoutParams);
                    overlay.animator.start();
                    // The overlay keeps the shown bitmap only after the view has been added.
                    overlay.bitmap = bitmap;
                }});

            // mkdirs' result is not checked; a missing parent shows up as createNewFile throwing
            // and is then reported as failure by the catch block.
            File dir = new File(this.session.saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(this.session.savedFilePath);
            // An existing file at the path is kept and overwritten; only a failed creation reports
            // failure.
            if (!file.exists() && !file.createNewFile()) {
                session.notifySaveResult(false);
                return;
            }

            boolean written;
            // Try-with-resources closes the stream even if compress throws. PNG is lossless, so
            // the quality of 100 is ignored.
            try (FileOutputStream out = new FileOutputStream(file)) {
                written = this.session.screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                // The broadcast is sent whatever compress returned, but only if flush does not
                // throw.
                MyApplication.instance.sendBroadcast(new Intent("com.update.sdcard.data"));
            }
            // Reported once the file is written and closed.
            session.notifySaveResult(written);

        } catch (Exception err) {
            // Checked exceptions and runtime exceptions are reported as a failed save, and a frame
            // still open goes back to the reader.
            err.printStackTrace();
            session.notifySaveResult(false);
            if (this.session.currentImage != null) {
                this.session.currentImage.close();
                this.session.currentImage = null;
            }
        } catch (Throwable err) {
            if (this.session.currentImage != null) {
                this.session.currentImage.close();
                this.session.currentImage = null;
            }
            throw err;
        }
    }

}
