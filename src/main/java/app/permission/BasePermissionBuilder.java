/*
 * Holds the settings shared by permission requests: the context, the listener, the messages, the
 * permission array, the screen orientation and the button labels. The constructor fills the close
 * and confirm labels from string resources and leaves the orientation unspecified, and subclasses
 * read these public fields when they build a request.
 */
package app.permission;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.bravitra.agplove53.y2014.sejongbus.R;

public abstract class BasePermissionBuilder<T extends BasePermissionBuilder> {
    public Context context;
    public PermissionListener listener;
    public CharSequence rationaleMessage, denyMessage;
    public String[] permissions;
    public int screenOrientation;
    public CharSequence deniedCloseText, rationaleConfirmText;

    /**
     * context must be non-null, because the default button labels are read from its resources
     * here.
     */
    public BasePermissionBuilder(Context context) {
        this.context = context;
        deniedCloseText = context.getString(R.string.tedpermission_close);
        rationaleConfirmText = context.getString(R.string.tedpermission_confirm);
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
