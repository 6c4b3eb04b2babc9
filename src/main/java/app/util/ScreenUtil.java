package app.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import app.capture2.CapturePrefs;
import misazo.capture.screenshot.application.MyApplication;

/**
 * Toasts, screen sizes and the folder that holds the captures.
 */
public class ScreenUtil {

    /**
     * Posted to the main thread, so background tasks may call it too.
     */
    public static void showToast(final int resId) {
        MyApplication.instance.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.instance, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The stored folder, else the public Pictures folder's "ScreenCapture"; ends in the separator.
     */
    public static String getStoragePath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "ScreenCapture" + File.separator;
        return CapturePrefs.getInstance().getPreferences().getString("storage_path", path);
    }

    public static void setStoragePath(String path) {
        CapturePrefs.getInstance().getPreferences().edit().putString("storage_path", path).apply();
    }

    /**
     * Captures are written as this folder + "_" + millis + ".tqy".
     */
    public static String getSavePath() {
        return getStoragePath();
    }

    public static String newOutputPath() {
        return getSavePath() + "_" + System.currentTimeMillis() + ".tqy";
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
