/*
 * A home-screen widget provider that shows a bookmark list for each widget instance and routes
 * taps on it to the matching screen. updateWidget builds the remote views. The list is backed by
 * WidgetBookMarkService, the reload button and title send broadcasts back to this provider, and
 * list rows fill in the ACTION_LIST5 template. Settings for each widget live in PrefStore under
 * "widget_pref_" plus the widget id; they set the colors and are removed when the widget is
 * deleted. onReceive dispatches on the action only for intents carrying a valid widget id, and
 * each path ends in the base class.
 */
package com.bravitra.agplove53.y2014.sejongbus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;
import com.bravitra.agplove53.y2014.sejongbus.MetroRouteReal;
import com.bravitra.agplove53.y2014.sejongbus.MetroStationReal;
import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.RouteRealMain;
import com.bravitra.agplove53.y2014.sejongbus.StationReal;
import com.bravitra.agplove53.y2014.sejongbus.StationRealOnlyMain;

import util.RouteUtils;
import util.PrefStore;

import app.info.RouteInfo;

import app.ads.IntentExtras;

public class WidgetBookMark extends AppWidgetProvider {

    /**
     * Rebuilds the whole view tree for one widget and pushes it. It is called from onUpdate and
     * whenever a click finds missing data, so it must work without stored settings.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.activity_widget_bookmark);
        // While the adapter has no rows, the layout shows tvMessage in place of the list.
        views.setEmptyView(R.id.list, R.id.tvMessage);

        Intent svcIntent = new Intent(context, WidgetBookMarkService.class);
        IntentExtras.putExtraWithUri(svcIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);

        views.setRemoteAdapter(R.id.list, svcIntent);

        Intent listIntent = new Intent(context, WidgetBookMark.class);
        listIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST5");
        listIntent.putExtra("appWidgetId", appWidgetId);
        // Encoding the intent as its own data URI makes it differ for each widget id. Together
        // with the id used as request code, this keeps the system from merging the templates of
        // different widgets into one PendingIntent.
        listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // keeping stale ones.
        PendingIntent clickPi = PendingIntent.getBroadcast(context, appWidgetId, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Each list row supplies a fill-in intent that is merged into this template. onReceive
        // expects the fill-in to carry a "bundle" extra holding a RouteInfo under "VO".
        views.setPendingIntentTemplate(R.id.list, clickPi);

        Intent intent = new Intent(context, WidgetBookMark.class);
        intent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD5");
        IntentExtras.putExtraWithUri(intent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
        // The reload and start intents share the request code and widget id but differ in action,
        // so they remain separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ibReRoad, pendingIntent);

        intent = new Intent(context, WidgetBookMark.class);
        intent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START5");
        IntentExtras.putExtraWithUri(intent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
        pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.tvStationTitle, pendingIntent);

        RouteInfo vo = (RouteInfo) PrefStore.load(context, "widget_pref_" + appWidgetId);
        if (vo != null) {
            // A missing color string falls back to fully transparent white, so whatever lies
            // behind the widget shows through.
            int buttonColor = !TextUtils.isEmpty(vo.titleColorHex) ? Color
                    .parseColor(vo.titleColorHex) : Color
                    .parseColor("#00ffffff");
            int listColor = !TextUtils.isEmpty(vo.contentColorHex) ? Color
                    .parseColor(vo.contentColorHex) : Color.parseColor("#00ffffff");

            views.setInt(R.id.ibReRoad, "setBackgroundColor", buttonColor);
            views.setInt(R.id.tvStationTitle, "setBackgroundColor",
                    buttonColor);
            views.setInt(R.id.list, "setBackgroundColor", listColor);

            views.setTextViewText(R.id.tvStationTitle,
                    context.getString(R.string.app_name)
                            + " "
                            + context
                            .getString(R.string.bookmark));
        } else {
            // Without stored settings, the message view is shown with the error string instead of
            // the title and colors.
            views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
            views.setTextViewText(R.id.tvMessage, context.getString(R.string.widget_error));
        }

        // An invalid id still builds the views, but they never reach the manager.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the extra keep INVALID_APPWIDGET_ID, skip every branch below and fall
        // through to the base class.
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        String action = intent.getAction();
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Update and options-change broadcasts are left to the base class, which dispatches
            // them to onUpdate and onAppWidgetOptionsChanged.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
                //nothing
            } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
                // Deleting a widget removes its stored settings, so no entry stays behind for the
                // removed id.
                PrefStore.remove(context, "widget_pref_" + appWidgetId);
            } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD5".equals(action)) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                // Reload only asks the list factory to refetch its data; the header views are not
                // rebuilt.
                mgr.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
            } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST5".equals(action)) {
                if (intent.hasExtra("bundle")) {
                    Bundle bundle = intent.getBundleExtra("bundle");
                    RouteInfo vo = bundle.getParcelable("VO");

                    // nextVo is read before the emptiness check and used only in the routeId
                    // branch, where an empty nested route also falls back to redrawing the widget.
                    RouteInfo nextVo = vo.route;
                    // A row with no usable data redraws the widget and returns right after the
                    // base call, so the final super.onReceive is not reached a second time.
                    if (RouteUtils.isEmpty(vo)) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        updateWidget(context, appWidgetManager, appWidgetId);
                        super.onReceive(context, intent);
                        return;
                    } else {
                        Intent callIntent = null;
                        // The saveKey picks the screen, and region "000" sends it to the metro
                        // activities.
                        if ("routeId".equals(vo.saveKey)) {
                            if ("000".equals(vo.region)) {
                                callIntent = new Intent(context, MetroRouteReal.class);
                            } else {
                                callIntent = new Intent(context, RouteRealMain.class);
                            }
                            if (RouteUtils.isEmpty(nextVo)) {
                                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                updateWidget(context, appWidgetManager, appWidgetId);
                                super.onReceive(context, intent);
                                return;
                            }
                            // The route screen receives the nested route, while the station
                            // screens below receive the row itself.
                            callIntent.putExtra("VO", (Parcelable) nextVo);
                        } else if ("stationId".equals(vo.saveKey)) {
                            if ("000".equals(vo.region)) {
                                callIntent = new Intent(context, MetroStationReal.class);
                            } else {
                                callIntent = new Intent(context, StationReal.class);
                            }
                            callIntent.putExtra("VO", (Parcelable) vo);
                        } else if ("routeId_stationId".equals(vo.saveKey)) {
                            callIntent = new Intent(context, StationRealOnlyMain.class);
                            // stationOverride is set before putExtra, so the value travels in the
                            // parceled row.
                            vo.stationOverride = "-99991";
                            callIntent.putExtra("VO", (Parcelable) vo);
                        }
                        // An unknown saveKey leaves callIntent null, and the widget is redrawn
                        // instead of opening a screen.
                        if (callIntent != null) {
                            callIntent.setAction(Intent.ACTION_MAIN);
                            // NEW_TASK is required because the context here belongs to a broadcast
                            // receiver, not an activity. CLEAR_TOP drops any activities above an
                            // existing instance of the target.
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(callIntent);
                        } else {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            updateWidget(context, appWidgetManager, appWidgetId);
                        }
                    }
                }
            } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START5".equals(action)) {
                // The title opens the main screen only when this widget still has stored settings.
                // Otherwise it redraws, which shows the error message.
                RouteInfo vo = (RouteInfo) PrefStore.load(context, "widget_pref_" + appWidgetId);
                if (vo == null) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    updateWidget(context, appWidgetManager, appWidgetId);
                } else {
                    Intent callIntent;
                    callIntent = new Intent(context, MainActivity.class);
                    callIntent.setAction(Intent.ACTION_MAIN);
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);
                }
            }
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int N = appWidgetIds.length;
        // Each id in the batch gets its own views and intents.
        for (int appWidgetId : appWidgetIds)
            updateWidget(context, appWidgetManager, appWidgetId);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
