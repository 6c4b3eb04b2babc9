// Stand-in for the runtime-permission library's headless fragment that receives the answers.
package com.tbruyelle.rxpermissions2;

import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Keeps one pending subject per permission; each answer fills its subject once, then completes and
 * drops it, so a later ask starts a new request.
 */
@SuppressWarnings("deprecation")
public class RxPermissionsFragment extends Fragment {
    public static final int REQUEST_CODE = 42;

    /** Permission → the subject its pending request answers; a second ask while pending shares it. */
    public final Map<String, PublishSubject<Permission>> pending = new HashMap<>();

    public Observable<Permission> request(String permission) {
        PublishSubject<Permission> subject = pending.get(permission);
        if (subject == null) {
            subject = PublishSubject.create();
            pending.put(permission, subject);
            requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked here, unlike the library, which ignores results whose
        // code is not its own.
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<Permission> subject = pending.remove(permissions[i]);
            if (subject == null) continue;
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted,
                    !granted && shouldShowRequestPermissionRationale(permissions[i])));
            subject.onComplete();
        }
    }
}
