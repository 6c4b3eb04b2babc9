// Stand-in for the runtime-permission library's requester (RxJava 2, asks through a headless fragment).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

@SuppressWarnings("deprecation")
public class RxPermissions {
    /** Tag of the headless RxPermissionsFragment in the activity's fragment manager. */
    public static final String TAG = "RxPermissions";

    public final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** One result: at once when already granted, else when the person answers. */
    public Observable<Permission> requestEach(String permission) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(new Permission(permission, true, false));
        }
        FragmentManager manager = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment.request(permission);
    }
}
