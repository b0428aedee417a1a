/*
 * Dialog button handler that passes a fixed permission list to the TedPermissionActivity's
 * permissionResult whenever any button is clicked, whichever button it is. The activity and the
 * list are public final fields, set once by the constructor and never replaced.
 */
package app.permission;

import android.content.DialogInterface;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.util.List;

public class PermissionResultOnClick implements DialogInterface.OnClickListener {
    public final TedPermissionActivity activity;
    public final List permissions;

    public PermissionResultOnClick(TedPermissionActivity activity, List permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes the stored permission list to permissionResult on every click. It is the same list given at
        // construction, not a copy.
        this.activity.permissionResult(this.permissions);
    }
}
