package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public abstract class PermissionChecker {

    /**
     * Returns true when the permission is not granted. The overlay permission is checked with
     * canDrawOverlays on API 23+ and counts as granted below that.
     */
    public static boolean isPermissionDenied(Context context, String permission) {
        boolean b;
        if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            if (Build.VERSION.SDK_INT >= 23)
                b = Settings.canDrawOverlays(context);
            else
                b = true;
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            b = false;
        } else {
            b = true;
        }
        return !b;
    }
}
