/*
 * Dialog button handler that opens the system app-details settings screen for the activity's own
 * package, given as a "package:" URI. The screen is started for a result under request code 2000,
 * and the dialog and the clicked button are ignored.
 */
package app.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.gun0912.tedpermission.TedPermissionActivity;

public class OpenAppSettingsOnClick implements DialogInterface.OnClickListener {
    public final TedPermissionActivity activity;

    public OpenAppSettingsOnClick(TedPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + this.activity.getPackageName())), 2000);
    }
}
