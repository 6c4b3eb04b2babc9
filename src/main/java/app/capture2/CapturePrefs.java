/*
 * Lazily creates one shared instance that writes the capture on/off flag into the app's private
 * "screencapture.pref" preferences, which are looked up again on every call.
 */
package app.capture2;

import android.content.Context;
import android.content.SharedPreferences;

import misazo.capture.screenshot.application.MyApplication;

public class CapturePrefs {

    public static CapturePrefs instance;

    public SharedPreferences getPreferences() {
        return MyApplication.instance.getSharedPreferences("screencapture.pref", Context.MODE_PRIVATE);
    }

    public void setCaptureStatus(boolean isCapturing) {
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        getPreferences().edit().putBoolean("capture_status", isCapturing).commit();
    }

    public static CapturePrefs getInstance() {
        if (instance == null) {
            instance = new CapturePrefs();
        }
        return instance;
    }
}
