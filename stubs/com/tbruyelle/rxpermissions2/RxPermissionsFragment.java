// Stand-in for RxPermissions' headless com.tbruyelle.rxpermissions2.RxPermissionsFragment (not
// served): asks the system for permissions and turns onRequestPermissionsResult into Permission
// results (granted, and shouldShowRequestPermissionRationale when denied).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissionsFragment extends Fragment {
    public static final int REQUEST_CODE = 42;
    private final Map<String, AsyncSubject<Permission>> pending = new HashMap<>();

    Observable<Permission> request(String[] permissions) {
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> ask = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), p) == PackageManager.PERMISSION_GRANTED) {
                results.add(Observable.just(new Permission(p, true, false)));
                continue;
            }
            AsyncSubject<Permission> s = pending.get(p);
            if (s == null) {
                s = AsyncSubject.create();
                pending.put(p, s);
                ask.add(p);
            }
            results.add(s);
        }
        if (!ask.isEmpty()) requestPermissions(ask.toArray(new String[0]), REQUEST_CODE);
        return Observable.concat(results);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        if (permissions.length == 0) { // the request was interrupted: every pending one is denied
            permissions = pending.keySet().toArray(new String[0]);
            grantResults = new int[0];
        }
        for (int i = 0; i < permissions.length; i++) {
            AsyncSubject<Permission> s = pending.remove(permissions[i]);
            if (s == null) continue;
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            s.onNext(new Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
            s.onComplete();
        }
    }
}
