package fcm.nossdaq.com.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    private static final int REQUEST_PERMISSIONS = 100;

    /**
     * Returns true when every permission is granted already; otherwise asks for the missing ones
     * and returns false, and the answer comes to the activity's onRequestPermissionsResult.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    /**
     * @return 0 all granted, 1 refused (the app may ask again), 2 refused for good
     */
    public static int onRequestPermissionsResult(Activity activity, int requestCode,
                                                 String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted, which counts as a refusal.
        if (grantResults.length == 0)
            return 1;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]) ? 1 : 2;
        }
        return 0;
    }
}
