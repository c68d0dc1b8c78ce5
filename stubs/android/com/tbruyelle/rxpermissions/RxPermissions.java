// Stand-in for the RxPermissions library (rx 1): request(...) emits whether all permissions are granted,
// asking Android through a headless fragment as an activity does.
package com.tbruyelle.rxpermissions;

import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) { this.activity = activity; }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            // With no permissions this emits true, unlike RxPermissions, which throws
            // IllegalArgumentException asking for at least one.
            boolean granted = true;
            for (String p : permissions) {
                granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) return Observable.just(true);
            RequestFragment f = new RequestFragment();
            activity.getSupportFragmentManager().beginTransaction().add(f, "RxPermissions").commitNowAllowingStateLoss();
            f.requestPermissions(permissions, 42);
            return f.subject;
        });
    }

    /** Headless fragment that asks for the permissions and removes itself after the answer. */
    public static class RequestFragment extends Fragment {
        final PublishSubject<Boolean> subject = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
            subject.onNext(granted);
            subject.onCompleted();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
