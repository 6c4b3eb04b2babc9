/*
 * Abstract base holding an activity, a position value and a state listener; the static create
 * method always returns a DefaultWindowHelper.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

public abstract class BaseWindowHelper {
    /**
     * Shared no-op default, so listener is not null unless a caller assigns null to it.
     */
    public static StateListener noopListener = new StateListener() {
        public void onStateChanged(boolean isShowing) {
        }
    };
    public int position;
    public Activity activity;
    public StateListener listener = noopListener;

    public interface StateListener {
        void onStateChanged(boolean isShowing);
    }

    public BaseWindowHelper(Activity activity, View anchorView, int position) {
        this.activity = activity;
        this.position = position;
    }

    public static BaseWindowHelper create(Activity activity, View anchorView, int position) {
        return new DefaultWindowHelper(activity, anchorView, position);
    }

}
