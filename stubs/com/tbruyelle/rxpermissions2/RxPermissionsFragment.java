// Stand-in for RxPermissions' headless com.tbruyelle.rxpermissions2.RxPermissionsFragment (not served):
// asks the system for the permissions not yet granted and turns onRequestPermissionsResult into
// Permission results (an interrupted request denies all pending ones).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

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
            if (!pending.containsKey(p)) {
                pending.put(p, AsyncSubject.create());
                ask.add(p);
            }
            results.add(pending.get(p));
        }
        if (!ask.isEmpty()) requestPermissions(ask.toArray(new String[0]), REQUEST_CODE);
        return Observable.concat(results);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        if (permissions.length == 0) permissions = pending.keySet().toArray(new String[0]);
        for (int i = 0; i < permissions.length; i++) {
            AsyncSubject<Permission> s = pending.remove(permissions[i]);
            // An answer for a name with no pending request is skipped here and the loop goes on,
            // unlike the library, which logs an error and stops at that name.
            if (s == null) continue;
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            s.onNext(new Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
            s.onComplete();
        }
    }
}
