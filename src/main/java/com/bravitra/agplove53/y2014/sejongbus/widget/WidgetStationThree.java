/*
 * Runs a three-style station widget that shows a saved station's list, reloads it and opens app
 * screens when tapped. updateStationThreeWidget builds the RemoteViews: it binds the list to
 * WidgetStationThreeService and attaches broadcast PendingIntents for rows, the reload button and
 * the title. It also applies colours and a title from the RouteInfo stored under "widget_pref_"
 * plus the widget id. onReceive takes those broadcasts back, reads the widget id, branches on the
 * action and then passes the intent to super.onReceive. That per-widget preference entry is read
 * on every redraw and tap and removed on deletion.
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
 * The custom actions here end in 3, which separates them from WidgetStationStackView's actions
 * ending in 4 even though both providers handle them the same way.
 */
public class WidgetStationThree extends AppWidgetProvider {

    /**
     * 위젯 업데이트
     */
    public void updateStationThreeWidget(Context context,     AppWidgetManager appWidgetManager, int appWidgetId) {

        // The whole RemoteViews is rebuilt and pushed on each call, replacing the previous views,
        // so every handler, colour and text has to be set again here.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
        // If the adapter has no rows, the list is hidden and tvMessage appears instead.
        remoteViews.setEmptyView(R.id.list, R.id.tvMessage);

        Intent recvIntentService = new Intent(context, WidgetStationThreeService.class);
        // The service intent goes through IntentExtras.putExtraWithUri with the widget id and
        // URI_INTENT_SCHEME before being bound as the list's remote adapter.
        IntentExtras.putExtraWithUri(recvIntentService, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
        remoteViews.setRemoteAdapter(R.id.list, recvIntentService);

        // 실제 클릭 이벤트 처리
        Intent recvIntentListItem = new Intent(context, WidgetStationThree.class);
        recvIntentListItem.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST3");
        recvIntentListItem.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the data to the intent's URI form, which contains the widget id, makes each
        // widget's intent distinct under Intent.filterEquals, so the PendingIntents of two widgets
        // stay separate.
        recvIntentListItem.setData(Uri.parse(recvIntentListItem.toUri(Intent.URI_INTENT_SCHEME)));
        // The widget id serves as the request code, and FLAG_UPDATE_CURRENT refreshes the extras
        // of a matching PendingIntent on each redraw.
        PendingIntent pendingIntentList = PendingIntent.getBroadcast(context, appWidgetId, recvIntentListItem, PendingIntent.FLAG_UPDATE_CURRENT);
        // This template is completed by each row's fill-in intent on a tap, giving the extras that
        // the ACTION_LIST3 branch of onReceive reads.
        remoteViews.setPendingIntentTemplate(R.id.list, pendingIntentList);

        // 새고침 버튼
        Intent recvIntent = new Intent(context, WidgetStationThree.class);
        recvIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD3");
        IntentExtras.putExtraWithUri(recvIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
        // This shares its request code with the other two PendingIntents, but its own action keeps
        // it distinct.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, recvIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A tap on ibReRoad returns as ACTION_RELOAD3, which refreshes only the list data.
        remoteViews.setOnClickPendingIntent(R.id.ibReRoad, pendingIntent);

        // 타이틀 버튼
        Intent recvIntentStart = new Intent(context, WidgetStationThree.class);
        recvIntentStart.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START3");
        IntentExtras.putExtraWithUri(recvIntentStart, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
        PendingIntent pendingIntentStart = PendingIntent.getBroadcast(context, appWidgetId, recvIntentStart, PendingIntent.FLAG_UPDATE_CURRENT);
        // A title tap returns as ACTION_START3, which opens StationReal for the saved station.
        remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, pendingIntentStart);
        
        // 타이틀 문자열 수정
        RouteInfo vo = (RouteInfo) PrefStore.load(context, "widget_pref_" + appWidgetId);
        // Without a saved RouteInfo, the error text replaces the title; the click handlers set
        // above remain bound.
        if (vo != null) {

            int bgColor = 0;
            int listBgColor = 0;

            // A stored colour must be something Color.parseColor accepts, such as #RRGGBB or
            // #AARRGGBB, or it throws IllegalArgumentException.
            if (!TextUtils.isEmpty(vo.titleColorHex)) {
                bgColor = Color.parseColor(vo.titleColorHex);
            } else {
                // An alpha byte of 00 makes an unset colour fully transparent.
                bgColor = Color.parseColor("#00ffffff");
            }

            if (!TextUtils.isEmpty(vo.contentColorHex)) {
                listBgColor = Color.parseColor(vo.contentColorHex);
            } else {
                listBgColor = Color.parseColor("#00ffffff");
            }

            // The title colour paints the reload button and the title, and the content colour
            // paints the list.
            remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", bgColor);
            remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", bgColor);
            remoteViews.setInt(R.id.list, "setBackgroundColor", listBgColor);

            String strTitle = "";
            
            strTitle += TextUtils.isEmpty(vo.stationName) ? "" : vo.stationName;
            // The name comes first, then the number and suffix in brackets. Name A with suffix B
            // yields A[formatNo(stationQr)B], and a missing name leaves only the brackets part.
            strTitle += "[" + RouteUtils.formatNo(vo.stationQr) + (TextUtils.isEmpty(vo.titleSuffix) ? "" : vo.titleSuffix) + "]";
            
            remoteViews.setTextViewText(R.id.tvStationTitle, strTitle);
        } else {
            // This is shown explicitly because setEmptyView alone would reveal it only while the
            // list is empty.
            remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tvMessage, context.getString(R.string.widget_error));
        }

        // Views are pushed only for a valid id.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without the extra, the id stays INVALID and every custom branch is skipped.
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        String action = intent.getAction();
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Nothing extra is needed here for these actions; super.onReceive dispatches them to
            // onUpdate and onAppWidgetOptionsChanged.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
                
            } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
                // Removes the widget's saved station when the widget is deleted.
                PrefStore.remove(context, "widget_pref_" + appWidgetId);
                
            } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD3".equals(action)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The list factory is told to reload its data and the rows are redrawn, while the
                // rest of the widget is left as it is.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
                
            } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST3".equals(action)) {
                
                // A row tap carries the row's fill-in extras, and the data is expected under the
                // key bundle; without it nothing happens.
                if (intent.hasExtra("bundle")) {
                    Bundle bundle = intent.getBundleExtra("bundle");
                    bundle.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            -1);

                    // The direct cast means any other Parcelable type stored under VO would throw
                    // ClassCastException.
                    RouteInfo routeInfo = (RouteInfo) bundle.getParcelable("VO");
                    
                    if (false == RouteUtils.isEmpty(routeInfo)) {
                        // 노선 정보가 누락되었다면
                        if(TextUtils.isEmpty(routeInfo.routeId)){
                            // Without a routeId the route screen cannot open, so a toast is shown
                            // instead.
                            Toast.makeText(context, R.string.msg_route_info_no, Toast.LENGTH_SHORT).show();
                            
                        }else{
                            Intent i = new Intent(context, RouteRealMain.class);
                            i.setAction(Intent.ACTION_MAIN);
                            // NEW_TASK lets a receiver's context start the activity, and CLEAR_TOP
                            // reuses an existing RouteRealMain and removes the activities above
                            // it.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            
                            // The saved station is loaded again. If it has been removed, the
                            // widget is redrawn to show the error instead of opening a screen.
                            RouteInfo vo = (RouteInfo) PrefStore.load(context, "widget_pref_" + appWidgetId);
                            if(vo == null){
                                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                updateStationThreeWidget(context, appWidgetManager, appWidgetId);
                            }else{
                                // The widget's station is stored on the clicked route, so both
                                // reach RouteRealMain inside the VO extra.
                                routeInfo.station = vo;
                                i.putExtra("VO", (Parcelable) routeInfo);
                                
                                context.startActivity(i);
                            }
                        }
                    }
                }
            } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START3".equals(action)) {
                
                RouteInfo vo = (RouteInfo) PrefStore.load(
                        context,
                        "widget_pref_" + appWidgetId);

                // With no saved station, the title tap only redraws the widget; otherwise
                // StationReal opens with the station as VO.
                if(vo == null){
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    updateStationThreeWidget(context, appWidgetManager, appWidgetId);
                    
                }else{
                    Intent i = new Intent(context, StationReal.class);
                    i.setAction(Intent.ACTION_MAIN);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("VO", (Parcelable) vo);
                    
                    context.startActivity(i);
                }
            }
        }

        // Every broadcast reaches the base class here, so the standard widget actions still reach
        // their callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Only the default behaviour runs, so resizing does not rebuild the views.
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
        // Redraws each widget id in order; an empty array does nothing.
        for (int appWidgetId : appWidgetIds) {
            updateStationThreeWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
