// Stand-in for the runtime-permission library's requester (RxJava 2, asks through a headless fragment).
package h6;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

@SuppressWarnings("deprecation")
public class c_2 {
    /** Tag of the headless PermissionFragment in the activity's fragment manager. */
    public static final String TAG = "h6.PermissionFragment";

    public final Activity activity;

    public c_2(Activity activity) {
        this.activity = activity;
    }

    /** One result: at once when already granted, else when the person answers. */
    public Observable<a_2> a(String permission) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(new a_2(permission, true, false));
        }
        FragmentManager manager = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment.request(permission);
    }
}
