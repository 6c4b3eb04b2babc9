/*
 * Builds an opt-in crash reporter in two stages. init wraps a context in a Config, and the setters
 * only record flags. apply then installs a process-wide default uncaught-exception handler, but
 * only when both enabled and catchSystemErrors are true. That handler logs the error if debug is
 * set, posts a notification in Notification mode, and finally forwards to the handler that was the
 * default when apply ran. The handler reads debug and displayMode when an error arrives, so
 * changing them after apply still takes effect, while enabled and catchSystemErrors only matter at
 * apply time.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import misazo.capture.screenshot.R;

/**
 * Shows uncaught errors to the user. Settings are only collected until apply() installs them.
 */
public class AppMonitor {

    /**
     * Notification is the only mode; with displayMode left null the handler shows nothing and only
     * logs or forwards.
     */
    public enum DisplayMode {
        Notification
    }

    public static Config init(Context context) {
        return new Config(context);
    }

    /**
     * Plain holder of settings; none of them changes behaviour until apply is called.
     */
    public static class Config {
        public Context context;
        public boolean debug;
        public DisplayMode displayMode;
        public boolean enabled;
        public boolean catchSystemErrors;

        public Config(Context context) {
            this.context = context;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void setDisplayMode(DisplayMode displayMode) {
            this.displayMode = displayMode;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setCatchSystemErrors(boolean catchSystemErrors) {
            this.catchSystemErrors = catchSystemErrors;
        }

        /**
         * Enabled and catching system errors, an uncaught error is shown in the display mode, then
         * handed on to the handler that was the default before.
         */
        public void apply() {
            // Either flag false returns before touching anything, so the existing default handler
            // stays in place.
            if (!enabled || !catchSystemErrors) {
                return;
            }
            // Captured before the replacement, so the new handler can forward to it; calling apply
            // twice puts the second handler in front of the first.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    if (debug) {
                        Log.e("AppMonitor", "Uncaught error", throwable);
                    }
                    if (displayMode == DisplayMode.Notification) {
                        showNotification(throwable);
                    }
                    // Forwarded last, so the earlier handler still receives every error after the
                    // notification is posted.
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }

        public void showNotification(Throwable throwable) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            // From API 26 a notification must name a channel; re-creating the channel with the
            // same id on each error leaves the existing one in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("app_monitor", "Errors", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, "app_monitor");
            }
            // The title is the throwable's simple class name; String.valueOf turns a null message
            // into the text "null" rather than passing null.
            builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(throwable.getClass().getSimpleName())
                    .setContentText(String.valueOf(throwable.getMessage()));
            // The fixed id 1 means each later error replaces the previous notification instead of
            // adding another.
            manager.notify(1, builder.build());
        }
    }
}
