/*
 * Callback with two outcomes: everything granted, or the denied permission names.
 */
package app.permission;

import java.util.List;

/** Told once how a permission request ended. */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
