/*
 * Entry point for permission requests. newBuilder returns a builder whose request method checks
 * the listener and the permission list, then either reports success at once or hands the request
 * to TedPermissionActivity. The listener is not put into the intent. It is pushed onto the
 * activity's static permissionListenerStack before startActivity runs. After the launch, each
 * permission is flagged in private shared preferences as already requested.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.util.ArrayDeque;

import app.component.ArrayUtils;

public class TedPermission extends PermissionChecker {
    public final static int defaultValue = 0;
    public static PermissionRequestBuilder newBuilder(Context context) {
        return new PermissionRequestBuilder(context);
    }

    public static class PermissionRequestBuilder extends BasePermissionBuilder<PermissionRequestBuilder>{

        PermissionRequestBuilder(Context context) {
            super(context);
        }

        /**
         * Throws IllegalArgumentException when no listener is set, or when ArrayUtils.isEmpty
         * judges the permission array empty. The listener is checked first.
         */
        public void request() {
            if (listener == null) {
                throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
            } else if (ArrayUtils.isEmpty(permissions)) {
                throw new IllegalArgumentException("You must setPermissions() on TedPermission");
            }
            // Before API 23 permissions are granted at install time, so the listener hears success
            // at once. No activity starts, no stack entry is made and no preferences are written.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                listener.onPermissionGranted();
            } else {
                // The titles and the settings button text are sent as null, while the settings
                // button is always enabled. FLAG_ACTIVITY_NEW_TASK lets startActivity work when
                // the context is not an activity.
                Intent intent = new Intent(this.context, TedPermissionActivity.class)
                        .putExtra("permissions", this.permissions)
                        .putExtra("rationale_title", (CharSequence) null)
                        .putExtra("rationale_message", this.rationaleMessage)
                        .putExtra("deny_title", (CharSequence) null)
                        .putExtra("deny_message", this.denyMessage)
                        .putExtra("package_name", this.context.getPackageName())
                        .putExtra("setting_button", true)
                        .putExtra("denied_dialog_close_text", this.deniedCloseText)
                        .putExtra("rationale_confirm_text", this.rationaleConfirmText)
                        .putExtra("setting_button_text", (CharSequence) null)
                        .putExtra("screen_orientation", screenOrientation)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                Context context = this.context;
                PermissionListener listener = this.listener;
                // The stack is created lazily on first use. Each request pushes exactly one
                // listener, so listeners from overlapping requests pile up in push order.
                if (TedPermissionActivity.permissionListenerStack == null)
                    TedPermissionActivity.permissionListenerStack = new ArrayDeque<>();
                TedPermissionActivity.permissionListenerStack.push(listener);

                context.startActivity(intent);
                // Every requested permission is marked as no longer a first request in private
                // prefs before any result is known.
                for (String p : permissions) {
                    this.context.getSharedPreferences("PREFS_NAME_PERMISSION", Context.MODE_PRIVATE).edit().putBoolean("IS_FIRST_REQUEST_" + p, false).apply();
                }
            }
        }
    }
}
