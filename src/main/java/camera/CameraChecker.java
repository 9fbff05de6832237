/*
 * Asks the package manager whether the device reports any camera (front, back or external),
 * without opening one.
 */
package camera;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the device has a camera the face certification screen can open. */
public class CameraChecker {
    public static boolean isCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
