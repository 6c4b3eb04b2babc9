// Stand-in for the runtime-permission library's headless fragment that receives the answers.
package h6;

import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

@SuppressWarnings("deprecation")
public class PermissionFragment extends Fragment {
    public static final int REQUEST_CODE = 42;

    /** Permission → the subject its pending request answers; a second ask while pending shares it. */
    public final Map<String, PublishSubject<a_2>> pending = new HashMap<>();

    public Observable<a_2> request(String permission) {
        PublishSubject<a_2> subject = pending.get(permission);
        if (subject == null) {
            subject = PublishSubject.create();
            pending.put(permission, subject);
            requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<a_2> subject = pending.remove(permissions[i]);
            if (subject == null) continue;
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new a_2(permissions[i], granted,
                    !granted && shouldShowRequestPermissionRationale(permissions[i])));
            subject.onComplete();
        }
    }
}
