// Stand-in for TedPermission's request screen (the library is not served here; the rest of it
// stands in app/permission). It asks the platform for the permissions app.permission.TedPermission
// passes, shows the rationale and deny texts it was given, and tells the listener at the top of
// permissionListenerStack how the request ended.
package com.gun0912.tedpermission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import app.permission.OpenAppSettingsOnClick;
import app.permission.PermissionListener;
import app.permission.PermissionResultOnClick;
import app.permission.RequestPermissionsOnClick;

public class TedPermissionActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 10;

    public static Deque<PermissionListener> permissionListenerStack;

    public String packageName;
    private String[] permissions;
    private CharSequence rationaleMessage;
    private CharSequence denyMessage;
    private CharSequence deniedCloseText;
    private CharSequence rationaleConfirmText;
    private boolean hasSettingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        permissions = intent.getStringArrayExtra("permissions");
        rationaleMessage = intent.getCharSequenceExtra("rationale_message");
        denyMessage = intent.getCharSequenceExtra("deny_message");
        packageName = intent.getStringExtra("package_name");
        hasSettingButton = intent.getBooleanExtra("setting_button", true);
        deniedCloseText = intent.getCharSequenceExtra("denied_dialog_close_text");
        rationaleConfirmText = intent.getCharSequenceExtra("rationale_confirm_text");
        checkPermissions(false);
    }

    /**
     * SYSTEM_ALERT_WINDOW is checked with checkSelfPermission like any other permission;
     * TedPermission checks it with the overlay setting and asks for it on that settings screen.
     */
    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String p : permissions) {
                if (p != null && ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(p);
                }
            }
        }
        return denied;
    }

    /** Ends at once when all are granted; else asks, after the rationale where there is one. */
    public void checkPermissions(boolean fromSettings) {
        List<String> needed = deniedPermissions();
        if (needed.isEmpty()) {
            permissionResult(null);
        } else if (fromSettings) {
            permissionResult(needed);
        } else if (!TextUtils.isEmpty(rationaleMessage)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationaleMessage)
                    .setCancelable(false)
                    .setNegativeButton(rationaleConfirmText, new RequestPermissionsOnClick(this, needed))
                    .show();
        } else {
            requestPermissions(needed);
        }
    }

    public void requestPermissions(List<String> needed) {
        ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        List<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            permissionResult(null);
        } else if (TextUtils.isEmpty(denyMessage)) {
            permissionResult(denied);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(denyMessage)
                    .setCancelable(false)
                    .setNegativeButton(deniedCloseText, new PermissionResultOnClick(this, denied));
            if (hasSettingButton) {
                // The settings button reads OK here, not TedPermission's settings-button text.
                builder.setPositiveButton(android.R.string.ok, new OpenAppSettingsOnClick(this));
            }
            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 || requestCode == 30 || requestCode == 31) {
            checkPermissions(true);
        }
    }

    /** Tells the waiting listener the outcome (granted when nothing is denied) and closes. */
    public void permissionResult(List<String> denied) {
        PermissionListener listener = permissionListenerStack == null ? null : permissionListenerStack.poll();
        if (listener != null) {
            if (denied == null || denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
