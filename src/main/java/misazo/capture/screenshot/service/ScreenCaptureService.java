/*
 * Owns at most one FloatingWindow for the life of the service. The first start command posts the
 * foreground notification and then shows the window, and later start commands find it present and
 * do nothing. Destruction dismisses the window, clears the field, and broadcasts the stop whether
 * or not a window existed.
 */
package misazo.capture.screenshot.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import app.overlay.FloatingWindow;
import misazo.capture.screenshot.R;

/**
 * Keeps the floating capture icon on screen while capture is on. Destroyed, it removes the icon
 * and tells MainActivity through "com.update.bottom.view".
 */
public class ScreenCaptureService extends Service {
    public FloatingWindow floatingWindow;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the existing window, so the icon is added to the screen
        // only once.
        if (floatingWindow == null) {
            startForegroundNotification();
            floatingWindow = new FloatingWindow(this);
            floatingWindow.show();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until something starts it again.
        return START_NOT_STICKY;
    }

    /**
     * From API 29 a media projection needs a foreground service of type mediaProjection.
     */
    public void startForegroundNotification() {
        // Below API 29 no foreground notification is posted at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("capture", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "capture").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name)).build();
        // Entered the foreground with the media-projection type before the window is created and
        // shown.
        startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    @Override
    public void onDestroy() {
        if (floatingWindow != null) {
            floatingWindow.dismiss();
            floatingWindow = null;
        }
        // Sent even when no window existed, so MainActivity always learns that capture stopped.
        sendBroadcast(new Intent("com.update.bottom.view"));
        super.onDestroy();
    }
}
