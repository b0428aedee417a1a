/*
 * On the dialog's button, builds a home-screen shortcut that reopens RouteRealMain on the route
 * currently shown, marked with SHORTCUT=Y and carrying its region and route ids. The label is the
 * name field's text, or its hint when the field is empty. From Android 8.0 (API 26) on,
 * ShortcutManager is asked to pin the shortcut. Older versions broadcast the launcher's
 * install-shortcut intent instead.
 */
package app.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.RouteRealMain;

public class ShortcutDialogListener implements DialogInterface.OnClickListener {
    public final RouteRealMain routeActivity;
    public final EditText nameField;

    public ShortcutDialogListener(@NonNull RouteRealMain routeActivity, @NonNull EditText nameField) {
        this.routeActivity = routeActivity;
        this.nameField = nameField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameField.getText().toString();
        if (TextUtils.isEmpty(name)) {
            name = nameField.getHint().toString();
        }

        Intent shortcutIntent = new Intent(routeActivity.getApplicationContext(), RouteRealMain.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        // CLEAR_TOP brings an existing RouteRealMain to the front and closes activities above it
        // instead of stacking another copy.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra("SHORTCUT", "Y");
        shortcutIntent.putExtra("REGION", routeActivity.routeInfo.region);                  //지역
        shortcutIntent.putExtra("ROUTE_ID", routeActivity.routeInfo.routeId);                //노선 아이디
        shortcutIntent.putExtra("ROUTE_ID_SUB", routeActivity.routeInfo.routeIdSub );           //노선 아이디 sub

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id joins region, route number, both route ids and both end stations, so the same
            // route always yields the same id, while a change in any part gives a separate
            // shortcut.
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(routeActivity,
                    routeActivity.routeInfo.region + routeActivity.routeInfo.routeNo + routeActivity.routeInfo.routeId + routeActivity.routeInfo.routeIdSub + routeActivity.routeInfo.startStation + routeActivity.routeInfo.endStation);
            builder.setShortLabel(name);
            builder.setLongLabel(name);
            builder.setIcon(Icon.createWithResource(routeActivity, R.drawable.ic_custom_widget_shortcut));
            // This replaces the ACTION_MAIN set above, but only for the pinned-shortcut branch.
            shortcutIntent.setAction("android.intent.action.CREATE_SHORTCUT");
            builder.setIntent(shortcutIntent);

            ShortcutInfo info = builder.build();
            ShortcutManager manager = routeActivity.getSystemService(ShortcutManager.class);

            // With no callback intent passed, the app is not told whether the user accepted the
            // pin.
            manager.requestPinShortcut(info, null);
        } else {

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(routeActivity.getApplicationContext(), R.drawable.ic_custom_widget_shortcut);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // This extra asks launchers that honour it to allow a second copy of a shortcut that
            // already exists.
            intent.putExtra("duplicate", true);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            routeActivity.getApplicationContext().sendBroadcast(intent);
        }

    }
}
