/*
 * Confirms the naming dialog by creating a home-screen shortcut that reopens StationRealOnlyMain
 * on one station and route. The label is the typed name, or the field's hint when nothing was
 * typed. On Android 8.0 and later the shortcut is requested from ShortcutManager with an id made
 * from stationInfo's fields. Earlier versions send the launcher install broadcast instead. The
 * activity's stationInfo and route fields are read at click time, so both must be set by then.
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

import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.StationRealOnlyMain;

public class StationRealOnlyShortcutListener implements DialogInterface.OnClickListener
{
    public final StationRealOnlyMain main;
    public final EditText nameInput;

    public StationRealOnlyShortcutListener(StationRealOnlyMain main, EditText nameInput)
    {
        this.main = main;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String name = nameInput.getText().toString();
        // TextUtils.isEmpty checks only for zero length, so a name of just spaces is kept as the
        // label.
        if ( TextUtils.isEmpty(name) )
        {
            name = nameInput.getHint().toString();
        }

        Intent allStationIntent = new Intent(main.getApplicationContext(), StationRealOnlyMain.class);
        allStationIntent.setAction(Intent.ACTION_MAIN);
        // If StationRealOnlyMain is already in the task, the activities above it are cleared
        // instead of a new copy being stacked.
        allStationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extras carry the station keys from stationInfo, plus the route keys and the fixed
        // WIDGET_USE string "-99991" that every such shortcut gets.
        allStationIntent.putExtra("SHORTCUT", "Y");
        allStationIntent.putExtra("REGION", main.stationInfo.region);
        allStationIntent.putExtra("STATION_ID", main.stationInfo.stationId);
        allStationIntent.putExtra("STATION_ID_SUB", main.stationInfo.stationIdSub);
        // Route fields come from route here, while the shortcut id below reads them from
        // stationInfo.
        allStationIntent.putExtra("ROUTE_ID", main.route.routeId);
        allStationIntent.putExtra("ROUTE_ID_SUB", main.route.routeIdSub);
        allStationIntent.putExtra("STATION_ORDER", main.route.stationOrder);
        allStationIntent.putExtra("WIDGET_USE", "-99991");

        // Pinned shortcuts through ShortcutManager need API 26 (Android 8.0).
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            // The id joins stationInfo's fields and its route fields with no separator. The
            // same station with different route values therefore gets a distinct id.
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(main, new StringBuilder().append(main.stationInfo.region).append(main.stationInfo.stationId).append(main.stationInfo.stationIdSub).append(main.stationInfo.stationQr)
                    .append(main.stationInfo.routeNo).append(main.stationInfo.routeId).append(main.stationInfo.routeIdSub).toString());
            // The typed or hint name serves as both the short and the long label.
            builder.setShortLabel(name);
            builder.setLongLabel(name);
            builder.setIcon(Icon.createWithResource(main, R.drawable.ic_custom_widget_shortcut));

            // A shortcut intent must have an action, and this replaces the ACTION_MAIN set above
            // on this path only.
            allStationIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
            builder.setIntent(allStationIntent);

            ShortcutInfo shortcutInfo = builder.build();
            ShortcutManager shortcutManager = main.getSystemService(ShortcutManager.class);
            // With a null callback, the app gets no notice of whether the user accepted the pin.
            shortcutManager.requestPinShortcut(shortcutInfo, null);
        }
        else
        {
            //바로가기에 대한 추가 인텐트 생성
            Intent shortcutIntent = new Intent();
            // On this path the wrapped intent keeps ACTION_MAIN, and the shortcut is added only if
            // the launcher handles the broadcast; no reply is read.
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, allStationIntent);
            //바로가기의 타이틀 지정
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            //바로가기의 아이콘 지정
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(main.getApplicationContext(), R.drawable.ic_custom_widget_shortcut));
            //추가하려는 바로가기의 중복여부
            shortcutIntent.putExtra("duplicate", true);
            //바로가기의 액션 지정
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            //바로가기 추가 브로드캐스트
            main.sendBroadcast(shortcutIntent);
        }
    }
}
