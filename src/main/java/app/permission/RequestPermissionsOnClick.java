package app.permission;

import android.content.DialogInterface;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.util.List;

/**
 * Dialog button handler that passes the list given at construction, by reference, to the
 * activity's requestPermissions on click.
 */
public class RequestPermissionsOnClick implements DialogInterface.OnClickListener {
    public final TedPermissionActivity activity;
    public final List permissions;

    public RequestPermissionsOnClick(TedPermissionActivity activity, List permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.requestPermissions(this.permissions);
    }
}
