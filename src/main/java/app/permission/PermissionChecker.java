/*
 * Decides whether one permission is still denied. The overlay permission is a special permission
 * that is not granted through a runtime request, so it is judged by the overlay setting. Every
 * other permission goes through ContextCompat.checkSelfPermission.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public abstract class PermissionChecker {

    public static boolean isPermissionDenied(Context context, String permission) {
        boolean granted;
        if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            // Before API 23 there is no overlay setting to query, so the overlay permission counts
            // as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                granted = Settings.canDrawOverlays(context);
            else
                granted = true;
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
        } else {
            granted = true;
        }
        return !granted;
    }
}
