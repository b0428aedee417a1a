/*
 * Runs a home-screen widget that lists data for one saved station, reloads the list and opens app
 * screens when tapped. updateStationStackWidget builds the RemoteViews. It binds the list to
 * WidgetStationStackViewService and attaches broadcast PendingIntents for list rows, the reload
 * button and the title. It then colours and titles the views from the RouteInfo saved under
 * "widget_pref_" plus the widget id. Those broadcasts come back to onReceive, which reads the
 * widget id, branches on the action string and then passes the intent to super.onReceive. The
 * per-widget preference entry is the shared state: every redraw and tap reads it, and deletion
 * removes it.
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
import android.widget.Toast;

import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.RouteRealMain;
import com.bravitra.agplove53.y2014.sejongbus.StationReal;

import util.RouteUtils;
import util.PrefStore;

import app.info.RouteInfo;

import app.ads.IntentExtras;

/**
 * The custom action strings here end in 4, which keeps them apart from WidgetStationThree's
 * actions ending in 3 even though both providers use the same handling.
 */
public class WidgetStationStackView extends AppWidgetProvider {

    /**
     * 위젯 업데이트
     */
    public void updateStationStackWidget(Context context,     AppWidgetManager appWidgetManager, int appWidgetId) {

        // A fresh RemoteViews is built on every call and pushed whole at the end, so every click
        // handler, colour and text must be set here each time, because the update replaces the
        // widget's previous views.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_stackview);
        // When the adapter reports zero rows, the list is hidden and tvMessage is shown in its
        // place.
        remoteViews.setEmptyView(R.id.list, R.id.tvMessage);

        Intent recvIntentService = new Intent(context, WidgetStationStackViewService.class);
        // The service intent goes through IntentExtras.putExtraWithUri with the widget id and
        // URI_INTENT_SCHEME before it is bound as the list's remote adapter.
        IntentExtras.putExtraWithUri(recvIntentService, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
        remoteViews.setRemoteAdapter(R.id.list, recvIntentService);

        // 실제 클릭 이벤트 처리
        Intent recvIntentListItem = new Intent(context, WidgetStationStackView.class);
        recvIntentListItem.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST4");
        recvIntentListItem.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the intent's own URI form, which includes the widget id extra, as its data makes
        // the intents of different widgets differ under Intent.filterEquals, so their
        // PendingIntents are not merged.
        recvIntentListItem.setData(Uri.parse(recvIntentListItem.toUri(Intent.URI_INTENT_SCHEME)));
        // The widget id is the request code, and FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing matching PendingIntent on each redraw.
        PendingIntent pendingIntentList = PendingIntent.getBroadcast(context, appWidgetId, recvIntentListItem, PendingIntent.FLAG_UPDATE_CURRENT);
        // This is a template: on a tap, each row's fill-in intent adds the extras that the
        // ACTION_LIST4 branch of onReceive reads.
        remoteViews.setPendingIntentTemplate(R.id.list, pendingIntentList);

        // 새고침 버튼
        Intent recvIntent = new Intent(context, WidgetStationStackView.class);
        recvIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD4");
        IntentExtras.putExtraWithUri(recvIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
        // This uses the same request code as the list and title PendingIntents, but its different
        // action keeps it a separate PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, recvIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A tap on ibReRoad comes back as ACTION_RELOAD4, which refreshes only the list data.
        remoteViews.setOnClickPendingIntent(R.id.ibReRoad, pendingIntent);

        // 타이틀 버튼
        Intent recvIntentStart = new Intent(context, WidgetStationStackView.class);
        recvIntentStart.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START4");
        IntentExtras.putExtraWithUri(recvIntentStart, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
        PendingIntent pendingIntentStart = PendingIntent.getBroadcast(context, appWidgetId, recvIntentStart, PendingIntent.FLAG_UPDATE_CURRENT);
        // A tap on the title comes back as ACTION_START4, which opens StationReal for the saved
        // station.
        remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, pendingIntentStart);
        
        // 타이틀 문자열 수정
        RouteInfo vo = (RouteInfo) PrefStore.load(context, "widget_pref_" + appWidgetId);
        // With no saved RouteInfo for this id, the error text is shown instead of a title; the
        // click handlers above stay bound either way.
        if (vo != null) {

            int bgColor = 0;
            int listBgColor = 0;

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
            // stored colour must be a valid form such as #RRGGBB or #AARRGGBB.
            if (!TextUtils.isEmpty(vo.titleColorHex)) {
                bgColor = Color.parseColor(vo.titleColorHex);
            } else {
                // The alpha byte is 00, so an unset colour leaves the background fully
                // transparent.
                bgColor = Color.parseColor("#00ffffff");
            }

            if (!TextUtils.isEmpty(vo.contentColorHex)) {
                listBgColor = Color.parseColor(vo.contentColorHex);
            } else {
                listBgColor = Color.parseColor("#00ffffff");
            }

            // The title colour fills both the reload button and the title, and the content colour
            // fills the list.
            remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", bgColor);
            remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", bgColor);
            remoteViews.setInt(R.id.list, "setBackgroundColor", listBgColor);

            String strTitle = "";
            
            strTitle += TextUtils.isEmpty(vo.stationName) ? "" : vo.stationName;
            // The title is the name, then the number and suffix in brackets. A station named A
            // with suffix B gives A[formatNo(stationQr)B], and an empty name leaves only the
            // bracketed part.
            strTitle += "[" + RouteUtils.formatNo(vo.stationQr) + (TextUtils.isEmpty(vo.titleSuffix) ? "" : vo.titleSuffix) + "]";
            
            remoteViews.setTextViewText(R.id.tvStationTitle, strTitle);
        } else {
            // This is made visible explicitly because setEmptyView would show it only while the
            // list is empty.
            remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tvMessage, context.getString(R.string.widget_error));
        }

        // The views are pushed only for a valid id.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The id stays INVALID when the extra is absent, and then none of the custom branches
        // below run.
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        String action = intent.getAction();
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Update and options-changed broadcasts need no work here; super.onReceive below
            // dispatches them to onUpdate and onAppWidgetOptionsChanged.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
                
            } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
                // This drops the widget's saved station, so no preference entry outlives the
                // widget.
                PrefStore.remove(context, "widget_pref_" + appWidgetId);
                
            } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD4".equals(action)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // This makes the framework ask the list factory to reload its data and redraw the
                // rows, without rebuilding the rest of the widget.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
                
            } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST4".equals(action)) {
                
                // A row tap arrives with that row's fill-in extras merged into the template, and
                // the data is expected under the key bundle; a tap without it does nothing.
                if (intent.hasExtra("bundle")) {
                    Bundle bundle = intent.getBundleExtra("bundle");
                    bundle.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            -1);

                    // The clicked row's route is cast directly, so a Parcelable of another type
                    // stored under VO would throw ClassCastException.
                    RouteInfo routeInfo = (RouteInfo) bundle.getParcelable("VO");
                    
                    if (false == RouteUtils.isEmpty(routeInfo)) {
                        // 노선 정보가 누락되었다면
                        if(TextUtils.isEmpty(routeInfo.routeId)){
                            // A route without a routeId cannot open the route screen, so only a
                            // short toast is shown.
                            Toast.makeText(context, R.string.msg_route_info_no, Toast.LENGTH_SHORT).show();
                            
                        }else{
                            Intent i = new Intent(context, RouteRealMain.class);
                            i.setAction(Intent.ACTION_MAIN);
                            // NEW_TASK is required to start an activity from a receiver's context.
                            // CLEAR_TOP brings an existing RouteRealMain forward and removes the
                            // activities above it.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            
                            // The widget's saved station is loaded again here. If it is gone, the
                            // widget is redrawn to show the error message instead of opening a
                            // screen.
                            RouteInfo vo = (RouteInfo) PrefStore.load(context, "widget_pref_" + appWidgetId);
                            if(vo == null){
                                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                updateStationStackWidget(context, appWidgetManager, appWidgetId);
                            }else{
                                // The widget's station is attached to the clicked route, so
                                // RouteRealMain receives both in the single VO extra.
                                routeInfo.station = vo;
                                i.putExtra("VO", (Parcelable) routeInfo);
                                
                                context.startActivity(i);
                            }
                        }
                    }
                }
            } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START4".equals(action)) {
                
                RouteInfo vo = (RouteInfo) PrefStore.load(
                        context,
                        "widget_pref_" + appWidgetId);

                // For a title tap, a missing saved station only redraws the widget with the error
                // text; otherwise StationReal opens with that station as VO.
                if(vo == null){
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    updateStationStackWidget(context, appWidgetManager, appWidgetId);
                    
                }else{
                    Intent i = new Intent(context, StationReal.class);
                    i.setAction(Intent.ACTION_MAIN);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("VO", (Parcelable) vo);
                    
                    context.startActivity(i);
                }
            }
        }

        // This runs for every broadcast, custom ones included, so the base class can still route
        // the standard widget actions to their callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // This keeps only the default behaviour, so a size change does not rebuild the views.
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
        // Each id is redrawn in turn, and an empty array does nothing.
        for (int appWidgetId : appWidgetIds) {
            updateStationStackWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
