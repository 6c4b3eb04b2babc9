/*
 * Handles a tap on the floating icon by taking one screenshot. The icon is hidden first, and the
 * capture is posted to the view's queue. When the shared CaptureSession has no MediaProjection, it
 * gets one from the permission result that MyApplication holds. It then opens a virtual display,
 * and 300 ms later hands an ImageSaveTask to the session's executor.
 */
package app.overlay;

import android.content.Intent;
import android.view.View;

import app.capture2.CaptureSession;
import app.capture2.ImageSaveTask;
import misazo.capture.screenshot.application.MyApplication;
import misazo.capture.screenshot.service.ScreenCaptureService;

public class CaptureClickListener implements View.OnClickListener{
    public final FloatingWindow window;
    public CaptureClickListener(FloatingWindow window){
        this.window=window;
    }
    @Override
    public void onClick(View view) {
        window.floatingView.setVisibility(View.GONE);
        window.floatingView.post(new Runnable() {
            @Override
            public void run() {
                CaptureSession captSession=window.captureController;
                // The projection is built only once per session and reused on later taps; if
                // building it throws, the capture service is stopped and the code still goes on to
                // create the virtual display.
                if(captSession.mediaProjection==null) {
                    try {
                        Intent intent = MyApplication.instance.getProjectionIntent();
                        int resultCode = MyApplication.instance.getProjectionResultCode();
                        captSession.projectionManager =MyApplication.instance.getProjectionManager();
                        captSession.mediaProjection = captSession.projectionManager.getMediaProjection(resultCode, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.instance.stopService(new Intent(MyApplication.instance, ScreenCaptureService.class));
                    }
                }
                captSession.createVirtualDisplay();
                // give the virtual display time to render before saving the image
                MyApplication.instance.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CaptureSession captSession=window.captureController;
                        captSession.executor.execute(new ImageSaveTask(captSession));
                    }
                },300L);
            }
        });
    }
}
