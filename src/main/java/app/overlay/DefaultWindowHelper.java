/*
 * Concrete subclass that adds no behaviour; BaseWindowHelper.create builds this type on every
 * call.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

public class DefaultWindowHelper extends BaseWindowHelper {

    public DefaultWindowHelper(Activity activity, View anchorView, int position) {
        super(activity, anchorView, position);
    }
}
