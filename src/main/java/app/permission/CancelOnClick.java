package app.permission;

import android.content.DialogInterface;

import com.gun0912.tedpermission.TedPermissionActivity;

public class CancelOnClick implements DialogInterface.OnClickListener {
    public final TedPermissionActivity activity;

    public CancelOnClick(TedPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button calls checkPermissions with false. The dialog and the button index are ignored.
        this.activity.checkPermissions(false);
    }
}
