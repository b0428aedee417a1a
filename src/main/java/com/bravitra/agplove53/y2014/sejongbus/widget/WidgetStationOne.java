/*
 * Renders a home-screen widget for one saved stop and route, and reacts to taps on it. Each
 * broadcast enters through onReceive, which stores the context, a fresh RemoteViews, the manager
 * and the widget id in fields that later methods read instead of taking them as arguments. Reload
 * and alarm taps go through requestReload, which starts a RouteLoader. The loader fetches arrivals
 * off the main thread, shows loading or error states by partial updates, and hands the list to
 * updateWidget. updateWidget draws the saved station, route and colors, wires three tap targets
 * back to this provider, and after an alarm tap opens the alarm dialog.
 */
package com.bravitra.agplove53.y2014.sejongbus.widget;

import app.bus.BusApi;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.ads.ExceptionUtil;
import app.info.RouteInfo;

import text.ErrorMessageFormatter;

import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.StationReal;
import com.bravitra.agplove53.y2014.sejongbus.StationRealDialog;

import util.PrefStore;
import util.RouteUtils;


import java.util.ArrayList;
import java.util.Objects;

import app.error.ApiException;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetStationOne extends AppWidgetProvider {
    /**
     * Static, so repeated "no alarm" messages reuse one Toast and replace its text instead of
     * stacking new ones.
     */
    public static Toast toast = null;

    /**
     * Set by onReceive. requestReload, updateWidget's string lookups and RouteLoader all read it,
     * so they must run after onReceive has stored it.
     */
    public Context context = null;
    /**
     * Read from the broadcast's EXTRA_APPWIDGET_ID. When that extra is absent the field keeps its
     * previous value, 0 at first, and 0 makes updateWidget return without drawing.
     */
    public int widgetId = 0;
    public RemoteViews views;
    public AppWidgetManager widgetManager = null;
    /**
     * The running fetch. requestReload cancels it before starting another, so only the newest
     * fetch goes on to redraw the widget.
     */
    public RouteLoader loader = null;

    /**
     * Set by an alarm tap. It is cleared either when updateWidget acts on the fetched arrivals or
     * when the fetch fails, so a later plain reload does not open the alarm dialog.
     */
    public boolean alarmRequested = false;
    /**
     * In data-saving mode no request is made: the user sees a notice and is sent to the system
     * screen for this app's background data restriction. Otherwise a new RouteLoader is started.
     */
    public void requestReload() {
        if (RouteUtils.isDataSavingMode(context)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // Posted to the main looper with a 10 ms delay so the Toast and the RemoteViews change
            // run on the UI thread. The message is pushed with a full updateAppWidget.
            mainHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.msg_data_saving_mode, Toast.LENGTH_SHORT).show();
                            views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                            views.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_data_saving_mode));
                            widgetManager.updateAppWidget(widgetId, views);
                        }
                    }, 10
            );

            // The "package:" URI points the settings screen at this app. FLAG_ACTIVITY_NEW_TASK is
            // required because the context comes from a broadcast receiver, not an Activity.
            Uri intentData = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, intentData);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (loader != null) {
                loader.cancel(true);
                loader = null;
            }
            // THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            loader = new RouteLoader();
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Draws one widget from its saved preference and an optional arrivals list. A null data (from
     * onUpdate) draws only station, route and a "touch" hint. An empty list shows a no-arrival
     * message. Otherwise only the first entry is shown. It writes into the views field, so
     * onReceive must have created it first.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ArrayList<RouteInfo> data) {
        // 0 is the fallback for a missing id extra and names no widget.
        if(appWidgetId == 0) return;
        RouteInfo prefData = (RouteInfo) PrefStore.load(context,"widget_pref_"+ appWidgetId);
        RouteInfo bookmarkData = null;
        if(prefData != null) {
            bookmarkData = prefData.route;
        }

        // With no saved preference, or no route inside it, the widget shows a generic error and
        // hides the spinner. It returns before any tap targets are wired.
        if(prefData == null || bookmarkData == null) {
            views.setTextViewText(R.id.tvRouteTime, "");
            views.setTextViewText(R.id.tvRoutePlace, "");
            views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
            views.setTextViewText(R.id.tvMessage, this.context.getString(R.string.widget_error));
            views.setViewVisibility(R.id.pbLoading, android.view.View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        // button intent
        Intent reloadIntent = new Intent(context, WidgetStationOne.class);
        // Tapping anywhere on the main layout broadcasts this reload action back to onReceive.
        reloadIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD1");
        reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the intent's own URI form as its data makes intents for different widgets
        // compare as different. PendingIntent.getBroadcast then does not hand one widget's
        // PendingIntent, extras included, to another. FLAG_UPDATE_CURRENT refreshes the extras of
        // a matching one.
        reloadIntent.setData(Uri.parse(reloadIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.RLMain, pendingIntent);

        // Built the same way for the alarm button. Its different action keeps it apart from the
        // reload PendingIntent, even though both use the widget id as request code.
        Intent alarmIntent = new Intent(context, WidgetStationOne.class);
        alarmIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_ALARM1");
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        alarmIntent.setData(Uri.parse(alarmIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ibAlarm, alarmPendingIntent);

        // Tapping the station name reaches onReceive's START branch, which opens the station
        // screen.
        Intent startIntent = new Intent(context, WidgetStationOne.class);
        startIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START1");
        startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startIntent.setData(Uri.parse(startIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.tvStationName, startPendingIntent);

        // A missing or invalid hex falls back to "#00ffffff", white with zero alpha, so the
        // background is fully transparent. The title color paints the station name; the content
        // color paints route number, place, time and alarm button.
        int tvStationNameBackgroundColor = (RouteUtils.isValidColor(prefData.titleColorHex)) ? Color.parseColor(prefData.titleColorHex) : Color.parseColor("#00ffffff");
        int tvRouteNumberBackgroundColor = (RouteUtils.isValidColor(prefData.contentColorHex)) ? Color.parseColor(prefData.contentColorHex) : Color.parseColor("#00ffffff");
        int tvRoutePlaceBackgroundColor = tvRouteNumberBackgroundColor;
        int tvRouteTimeBackgroundColor = tvRouteNumberBackgroundColor;
        int ibAlarmBackgroundColor = tvRouteNumberBackgroundColor;

        views.setInt(R.id.tvStationName, "setBackgroundColor", tvStationNameBackgroundColor);
        views.setInt(R.id.tvRouteNumber, "setBackgroundColor", tvRouteNumberBackgroundColor);
        views.setInt(R.id.tvRoutePlace, "setBackgroundColor", tvRoutePlaceBackgroundColor);
        views.setInt(R.id.tvRouteTime, "setBackgroundColor", tvRouteTimeBackgroundColor);
        views.setInt(R.id.ibAlarm, "setBackgroundColor", ibAlarmBackgroundColor);

        // display bookmark info
        String stationType = RouteUtils.getCityLabel(prefData.region);

        String routeVicinity = "";
        if(!TextUtils.isEmpty(bookmarkData.routeDirection)) {
            routeVicinity = RouteUtils.formatDirection(bookmarkData.routeDirection);
        }

        String routeName = "";
        if(!TextUtils.isEmpty(bookmarkData.routeName)) {
            routeName = bookmarkData.routeName;
        }

        String stationKeyword = "";
        if(!TextUtils.isEmpty(prefData.stationQr)) {
            stationKeyword = prefData.stationQr;
        }

        String stationNameText = "";

        if(!TextUtils.isEmpty(prefData.stationName)) {
            stationNameText = prefData.stationName;
        }

        // Example: name "Main St", city label "L" and keyword "123" give "Main St[L123]".
        stationNameText = stationNameText + "[" + stationType + stationKeyword + "]";

        views.setTextViewText(R.id.tvStationName, stationNameText);
        // Example: route "5", label "L" and formatted direction "D" give "5 [LD]".
        views.setTextViewText(R.id.tvRouteNumber, routeName + " [" + stationType + routeVicinity + "]");

        // Defaults kept when data is null: a "touch" hint in the time slot and an empty place
        // line.
        views.setTextViewText(R.id.tvRouteTime, context.getString(R.string.msg_touch));
        views.setTextViewText(R.id.tvRoutePlace, "");
        if(data != null) {
            if (data.size() > 0) {
                // display remaining time info
                RouteInfo routeInfo = data.get(0);
                // The time text goes to tvRouteTime. The stop count followed by the status detail
                // goes to tvRoutePlace.
                String routeRemainStationCount = "";
                String routeRemainTimeString = "";
                String routeDetailStatusString = "";

                String bsStatus = TextUtils.isEmpty(routeInfo.arrivalStatus) ? "" : routeInfo.arrivalStatus;

                // "OK" means a bus is on its way. The stop count gets a suffix string, and the
                // arrival value is formatted by city code.
                if ("OK".equals(bsStatus)) {
                    if (!TextUtils.isEmpty(routeInfo.remainingStops)) {
                        routeRemainStationCount = routeInfo.remainingStops + this.context.getString(R.string.msg_place_before);
                    }

                    String traffic = TextUtils.isEmpty(routeInfo.arrivalInfo) ? "" : routeInfo.arrivalInfo;
                    if (!TextUtils.isEmpty(traffic)) {
                        String msgTextTime = "";
                        // Example with arrivalInfo "7": code "002" shows "7" plus the minute
                        // string, "003" shows "7" as is, "001" uses formatArrivalTime, and any
                        // other code behaves like "002".
                        switch (routeInfo.cityCode) {
                            case "001":
                                msgTextTime = RouteUtils.formatArrivalTime(traffic);
                                break;
                            case "002":
                                if( !TextUtils.isEmpty(traffic) ) {
                                    msgTextTime = traffic + this.context.getString(R.string.msg_minute);
                                }
                                break;
                            case "003":
                                if( !TextUtils.isEmpty(traffic) ) {
                                    msgTextTime = traffic;
                                }
                                break;
                            default:
                                msgTextTime = traffic + this.context.getString(R.string.msg_minute);
                                break;
                        }

                        routeRemainTimeString = msgTextTime;
                    }
                } else if (TextUtils.isEmpty(bsStatus) || "EMPTY".equals(bsStatus)) {
                    // empty
                    routeRemainTimeString = this.context.getString(R.string.msg_arrive_no_info);
                    // Each non-OK status picks its own message. When turnText is non-empty it is
                    // appended on a new line as "[ text ]".
                    routeDetailStatusString = TextUtils.isEmpty(routeInfo.turnText) ? "" : "\n[ " + routeInfo.turnText + " ]";
                } else if ("START".equals(bsStatus)) {
                    routeRemainTimeString = this.context.getString(R.string.msg_route_start_stand_by);
                    routeDetailStatusString = TextUtils.isEmpty(routeInfo.turnText) ? "" : "\n[ " + routeInfo.turnText + " ]";
                } else if ("END".equals(bsStatus)) {
                    routeRemainTimeString = this.context.getString(R.string.msg_route_end);
                    routeDetailStatusString = TextUtils.isEmpty(routeInfo.turnText) ? "" : "\n[ " + routeInfo.turnText + " ]";
                } else if ("TURN".equals(bsStatus)) {
                    routeRemainTimeString = this.context.getString(R.string.msg_route_turn_waiting);
                    routeDetailStatusString = TextUtils.isEmpty(routeInfo.turnText) ? "" : "\n[ " + routeInfo.turnText + " ]";
                } else {
                    // 입력된 노선에 대한 신호대기, 운행종료, 회차대기 중 하나가 아닙니다.
                    routeDetailStatusString = TextUtils.isEmpty(routeInfo.turnText) ? "" : "\n[ " + routeInfo.turnText + " ]";
                }

                if (!TextUtils.isEmpty(routeInfo.locationNo)) {
                    switch (routeInfo.locationNo) {
                        case "-1":
                            break;
                        default:
                            if (!TextUtils.isEmpty(routeInfo.plateNo)) {
                            }
                            break;
                    }
                }

                if (!TextUtils.isEmpty(routeInfo.congestionCode)) {
                    switch (routeInfo.congestionCode) {
                        case "0":
                            break;
                        case "-1":
                            break;
                        default:
                            if (!TextUtils.isEmpty(routeInfo.plateNo)) {
                                String parsePosition = RouteUtils.formatPosition(routeInfo.cityCode, routeInfo.congestionCode);
                            }
                            break;
                    }
                }
                String lastStationText = "";
                if ("1".equals(routeInfo.lastRouteFlag)) {
                    lastStationText = this.context.getResources().getString(R.string.msg_last_route);
                }

                String lowFloorStr = "";

                if ("1".equals(routeInfo.lowFloor)) {
                    lowFloorStr = this.context.getResources().getString(R.string.msg_low_floor);
                } else if("4".equals(routeInfo.lowFloor)) {
                }

                views.setTextViewText(R.id.tvRouteTime, routeRemainTimeString);
                views.setTextViewText(R.id.tvRoutePlace, routeRemainStationCount + routeDetailStatusString);

            } else {
                // An empty list, as the loader returns for regions 001 to 003, shows the
                // no-arrival texts.
                views.setTextViewText(R.id.tvRouteTime, this.context.getResources().getString(R.string.msg_arrive_info));
                views.setTextViewText(R.id.tvRoutePlace, this.context.getResources().getString(R.string.msg_no_title));
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // The alarm request is consumed here whether or not it succeeds, and only after the
            // widget itself has been redrawn.
            if (alarmRequested) {
                // 알람 등록을 선택한 경우
                alarmRequested = false;

                // The dialog opens only when the first arrival reports "OK". Otherwise a "no
                // alarm" Toast is shown.
                if (data.size() != 0 && "OK".equals(data.get(0).arrivalStatus)) {
                    Intent intent = new Intent(this.context, StationRealDialog.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("S_ALARM_CALL_CLASS", "ACTIVITY");
                    intent.putExtra("S_ALARM_CALL_TYPE", "ONE");
                    intent.putExtra("S_SCHEDULE_YN", "N");
                    intent.putExtra("S_ARRIVAL_YN", "N");

                    // The plate number of the arriving bus is copied into the in-memory preference
                    // handed to the dialog. It is not saved back here.
                    prefData.route.plateNo = data.get(0).plateNo;

                    intent.putExtra("VO", (Parcelable) prefData);
                    this.context.startActivity(intent);
                } else {
                    if(toast == null) {
                        toast = Toast.makeText(this.context, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(R.string.msg_station_route_no_alarm);
                    }

                    toast.show();
                }
            }
        } else {
            // With data null, this pushes the station, route, colors and tap targets with the
            // default texts.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;
        // Each id is drawn without fetching; arrivals load on a reload or alarm tap. onReceive has
        // already set the views field before super.onReceive dispatches here.
        for (int i = 0; i < N; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i], null);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // 첫번째 앱 위젯이 생성될 때 호출됩니다.
    }

    @Override
    public void onDisabled(Context context) {
        // 마지막 앱 위젯이 삭제될 때 호출됩니다.
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These fields are reset on every broadcast. super.onReceive runs last so onUpdate and the
        // other callbacks find them filled. A new RemoteViews each time keeps settings from an
        // earlier broadcast from carrying over.
        this.context = context;
        views = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_one);

        this.widgetManager = AppWidgetManager.getInstance(context);
        if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        String action = intent.getAction();

        // Id 0 and the update and options broadcasts get no handling of their own. super.onReceive
        // below routes them to onUpdate or onAppWidgetOptionsChanged.
        if(this.widgetId == 0
                || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)
        ) {
        }

        else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Deleting a widget drops its saved preference, stored under "widget_pref_" plus the
            // id.
            PrefStore.remove(context,"widget_pref_" + widgetId);

        } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD1".equals(action)) {
            requestReload();
        } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_ALARM1".equals(action)) {
            // The flag is set before the reload so that updateWidget sees it when the fetched data
            // arrives.
            alarmRequested = true;
            requestReload();
        } else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START1".equals(action)) {
            // With no saved preference, updateWidget draws its error layout. Otherwise the station
            // screen opens with the preference passed as "VO".
            RouteInfo prefData = (RouteInfo) PrefStore.load(context,"widget_pref_" + widgetId);
            if(prefData == null) {
                updateWidget(context, widgetManager, widgetId, new ArrayList<RouteInfo>());
            } else {
                Intent intent2 = new Intent(context, StationReal.class);
                intent2.setAction(Intent.ACTION_MAIN);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("VO", (Parcelable)prefData);
                context.startActivity(intent2);
            }
        }

        super.onReceive(context, intent);
    }

    /**
     * Fetches arrivals for the saved stop and route. As an inner class it reads and writes the
     * provider's context, widgetId, views, widgetManager and alarmRequested. The first string
     * passed to publishProgress selects what onProgressUpdate draws: "1" loading, "2" loaded, "3"
     * an error with the second string as message.
     */
    public class RouteLoader extends AsyncTask {
        /**
         * Set only in doInBackground's catch. onPostExecute uses it to skip the redraw, so the
         * error message stays visible.
         */
        public Exception lastError;

        @Override
        public void onPostExecute(Object result) {
            ArrayList<RouteInfo> data = (ArrayList<RouteInfo>) result;
            // On failure the alarm request is dropped and updateWidget is not called, which leaves
            // the error view from progress code "3".
            if(lastError != null) {
                if(alarmRequested) {
                    // 알람 등록을 선택한 경우
                    alarmRequested = false;
                }
            } else {
                updateWidget(context, widgetManager, widgetId, data);
            }
        }

        @Override
        public void onCancelled() {
            this.publishProgress(new String[]{"3", ""});
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            // Update the remote view with the embedded data.
            switch(((String[])values)[0]) {
                case "1": // Keyword on Pre-Execute
                    views.setViewVisibility(R.id.tvRouteNumber, android.view.View.VISIBLE);
                    views.setTextViewText(R.id.tvRouteTime, "");
                    views.setTextViewText(R.id.tvRoutePlace, "");
                    views.setViewVisibility(R.id.pbLoading, android.view.View.VISIBLE);
                    views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    views.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_dataing));
                    break;
                case "2": // Parse Result
                    views.setViewVisibility(R.id.pbLoading, android.view.View.GONE);
                    views.setViewVisibility(R.id.tvMessage, android.view.View.GONE);
                    views.setTextViewText(R.id.tvMessage, "");
                    break;
                case "3": // show error
                    views.setViewVisibility(R.id.tvRouteNumber, android.view.View.INVISIBLE);
                    views.setViewVisibility(R.id.pbLoading, android.view.View.GONE);
                    views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    views.setTextViewText(R.id.tvMessage, ((String[])values)[1]);
                    break;
            }

            // Partial, so the click intents the widget already has stay.
            widgetManager.partiallyUpdateAppWidget(widgetId, views);
        }

        @Override
        public Object doInBackground(Object[] param) {
            String[] params = (String[]) param;
            // Shows the spinner and a loading message before any fetching.
            this.publishProgress(new String[]{"1"});

            ArrayList<RouteInfo> data = new ArrayList<RouteInfo>();

            try {
                RouteInfo prefData = (RouteInfo) PrefStore.load(context,"widget_pref_"+ widgetId);
                // A missing preference makes this line throw. The catch below turns that into the
                // generic retry message.
                RouteInfo bookmarkData = prefData.route;

                // Route types 001-003 yield an empty result here.
                switch (prefData.region) {
                    case "001":
                        // For these regions only the route's presence is checked. The result stays
                        // empty, which updateWidget shows as no arrival info.
                        Objects.requireNonNull(bookmarkData);
                        data = new ArrayList<RouteInfo>();
                        break;
                    case "002":
                        Objects.requireNonNull(bookmarkData);
                        data = new ArrayList<RouteInfo>();
                        break;
                    case "003":
                        Objects.requireNonNull(bookmarkData);
                        data = new ArrayList<RouteInfo>();
                        break;
                    default:
                        // Other regions query arrivals for the station, route id and route
                        // sequence through BusApi.
                        data = BusApi.getStopRoutesByRouteWithFallback(context, prefData.stationId, bookmarkData.routeId, bookmarkData.routeSeq);
                        break;
                }

                // Reached only on success; hides the spinner and message.
                this.publishProgress(new String[]{"2"});
            } catch (Exception e) { // 모든 예외에 대해 전송 예외 발생을 알리기 위함!
                lastError = e;
                // The list returned from here is ignored by onPostExecute, because lastError is
                // set.
                data = ExceptionUtil.listOrEmpty(e);

                String msgText = context.getString(R.string.msg_data_try_again_later);
                // An ApiException's message is formatted for display. Any other exception shows
                // the generic retry message.
                if (e instanceof ApiException) {
                    msgText = ErrorMessageFormatter.format(e.getMessage());
                }
                this.publishProgress(new String[]{"3", msgText});
            }

            return data;
        }

        @Override
        public void onPreExecute() {
        }
    }
}
