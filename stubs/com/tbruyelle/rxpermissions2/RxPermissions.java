// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions, not served). Real work: each
// permission is checked with ContextCompat.checkSelfPermission; the others are asked for through a
// headless RxPermissionsFragment (tag "RxPermissions") added to the activity. requestEach emits one
// Permission per name, in order; request emits one Boolean (all granted). Use on the main thread.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;

public class RxPermissions {
    private final FragmentManager fragmentManager;
    private final Context context;

    public RxPermissions(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
        context = activity;
    }

    public RxPermissions(Fragment fragment) {
        fragmentManager = fragment.getChildFragmentManager();
        context = fragment.requireContext();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            Fragment f = fragmentManager.findFragmentByTag("RxPermissions");
            if (f == null) {
                f = new RxPermissionsFragment();
                fragmentManager.beginTransaction().add(f, "RxPermissions").commitNow();
            }
            return ((RxPermissionsFragment) f).request(permissions);
        });
    }

    /**
     * An empty permission list is not rejected here: requestEach completes with no items and
     * request emits true, whereas the library throws IllegalArgumentException when no permission
     * is given.
     */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }
}
