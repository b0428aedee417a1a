package app.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.gun0912.tedpermission.TedPermissionActivity;

public class OpenOverlaySettingsOnClick implements DialogInterface.OnClickListener {
    public final TedPermissionActivity activity;

    public OpenOverlaySettingsOnClick(TedPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // fromParts builds "package:" plus the activity's packageName, the form the overlay
        // settings screen takes. The result returns under request code 31.
        Uri uri = Uri.fromParts("package", this.activity.packageName, null);
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        this.activity.startActivityForResult(intent, 31);
    }
}
