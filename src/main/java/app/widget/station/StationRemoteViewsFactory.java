/*
 * Drives a home-screen list widget that shows bus arrivals at one saved station, one factory per
 * widget id. onDataSetChanged either opens the background-data settings in data saving mode or
 * starts a StationLoadTask. That task reads the saved RouteInfo from PrefStore, fetches the
 * station's routes, and reports progress codes that redraw the outer widget views. onPostExecute
 * stores the rows in items, wires the list adapter and click intents, and pushes the update. The
 * notify call in onPostExecute makes the host call onDataSetChanged again, and skipNextReload
 * makes that call keep the fresh items so getViewAt can build one row per route.
 */
package app.widget.station;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.ads.ExceptionUtil;
import app.ads.IntentExtras;
import app.bus.BusApi;
import app.error.ApiException;
import app.info.RouteInfo;
import text.ErrorMessageFormatter;
import androidx.core.content.ContextCompat;
import util.PrefStore;
import util.RouteUtils;

import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationStackView;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationStackViewService;

import java.util.ArrayList;

/**
 * Row views come from items, while the outer frame, meaning the title, reload button, message and
 * progress bar, lives in remoteViews and is pushed whole with updateAppWidget.
 */
public class StationRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public static String TAG = StationRemoteViewsFactory.class.getSimpleName();

    public Context context;
    public AppWidgetManager appWidgetManager;
    /**
     * Stays INVALID_APPWIDGET_ID when the creating intent has no widget id extra, and
     * onPostExecute then skips its push to the host.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Null means there are no rows to show, so getCount returns 0. It is cleared at the start of
     * each reload and set to null again when a load fails.
     */
    public ArrayList<RouteInfo> items;
    /**
     * Outer widget layout that progress updates and onPostExecute both change; it is rebuilt
     * before each load.
     */
    public RemoteViews remoteViews;
    /**
     * Names longer than 10 characters are cut to their first 9 plus "..", so a 12-character name
     * shows as 11 characters; a name of exactly 10 is kept whole.
     */
    public int maxNameLength = 9;

    public StationRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // The extra is read only when present, so the INVALID default survives otherwise.
        if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    @Override
    public void onCreate() {
        // No rows exist until the first load finishes.
        this.items = null;
        this.appWidgetManager = AppWidgetManager.getInstance(context);
        this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_stackview);
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a pending load
        // cannot set items or push views after destroy.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public int getCount() {
        return (items == null)? 0 : items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // Guards against a position outside the current list, including while items is null during
        // a reload.
        if(items == null || position < 0 || position >= items.size()) {
            return null;
        }

        RouteInfo dto = items.get(position);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.adapter_widget_station_stackview_other);

        remoteView.setTextViewText(R.id.tvRouteNumber, dto.routeNumber);
        // The route number's text colour follows the route kind, resolved to a colour string by
        // RouteUtils and parsed here.
        remoteView.setInt(R.id.tvRouteNumber, "setTextColor", Color.parseColor(RouteUtils.getRouteTypeColor(dto.routeKind)));
        remoteView.setTextViewText(R.id.tvRouteNumberSub, dto.routeNumberSub);

        // A null status becomes "", so the equals calls on status1 in the LLInfo02 switch below
        // cannot hit null.
        String status1 = (TextUtils.isEmpty(dto.arrivalStatus1)) ? "" : dto.arrivalStatus1;
        String status2 = (TextUtils.isEmpty(dto.arrivalStatus2)) ? "" : dto.arrivalStatus2;


        // Every text starts empty, so each branch below fills only its own fields and the rest
        // show blank in the row.
        String arrivalTime1 = "";
        String position1 = "";
        String stationName1 = "";
        String message1 = "";
        String currentStatus1 = "";
        String arrivalTime2 = "";
        String position2 = "";
        String stationName2 = "";
        String message2 = "";
        String currentStatus2 = "";

        // Status decides the layout of the first arrival: empty or "EMPTY" shows only a no-info
        // text; "START", "TURN" and "END" show a status text plus an optional bracketed message;
        // any other value is treated as a bus in service, with station, stops left and time.
        if(TextUtils.isEmpty(status1) || "EMPTY".equals(status1)) {

            currentStatus1 = context.getResources().getString(R.string.msg_arrive_no_info);
        } else {

            if ("START".equals(status1)) {

                // With a station, the text reads like "[ Central ] " followed by the standby
                // string; without one, only the standby string is shown.
                String beforeDriving = (TextUtils.isEmpty(dto.currentStationName1)) ? "" : "[ " + dto.currentStationName1 + " ] ";

                currentStatus1 = beforeDriving + context.getResources().getString(R.string.msg_route_start_stand_by);
                if(!TextUtils.isEmpty(dto.message1)) {
                    message1 = "[ " + dto.message1 + " ]";
                }
            } else if ("TURN".equals(status1)) {

                String turnStation = (TextUtils.isEmpty(dto.currentStationName1)) ? "" : "[ " + dto.currentStationName1 + " ] ";

                currentStatus1 = turnStation + context.getResources().getString(R.string.msg_route_turn_waiting);

                if(!TextUtils.isEmpty(dto.message1)) {
                    message1 = "[ " + dto.message1 + " ]";
                }
            } else if ("END".equals(status1)) {

                currentStatus1 = context.getResources().getString(R.string.msg_route_end);

                if(!TextUtils.isEmpty(dto.message1)) {
                    message1 = "[ " + dto.message1 + " ]";
                }
            } else {

                // In-service branch, where stationName1 opens a bracket that position1 closes. For
                // station "City Hall" and 3 stops the row reads "[ City Hall" then " | 3", the
                // place-before text and " ]". With no station it is "[ " and "3…" with no
                // separator, and with no stops it is "[ City Hall" then " ]".
                stationName1 = dto.currentStationName1;

                if(!TextUtils.isEmpty(stationName1)) {
                    String stationNameSub = stationName1;
                    if(stationName1.length() > 10) {
                        stationNameSub = stationName1.substring(0, maxNameLength) + "..";
                    }
                    stationName1 = "[ " + stationNameSub;
                } else {
                    stationName1 = "[ ";
                }

                // The separator appears only when both the station and the stop count are present.
                String comma = (TextUtils.isEmpty(dto.currentStationName1) || TextUtils.isEmpty(dto.remainStops1)) ? "" : " | ";
                if(TextUtils.isEmpty(dto.remainStops1)) {

                    position1 = " ]";
                } else {

                    position1 = comma + dto.remainStops1 + context.getResources().getString(R.string.msg_place_before) + " ]";
                }

                // Arrival time is formatted by the row's cityCode: "001" goes through
                // RouteUtils.formatArrivalTime, "003" is shown raw, and others get the minute
                // suffix. Each gets a leading space, so arrivalTime1 is non-empty only when this
                // branch ran, and that gates the seat and congestion texts below.
                switch (dto.cityCode) {
                    case "001":
                        arrivalTime1 = " " + RouteUtils.formatArrivalTime(dto.arrivalTime1);
                        break;
                    case "003":
                        arrivalTime1 = " " + dto.arrivalTime1;
                        break;
                    default:
                        arrivalTime1 = " " + dto.arrivalTime1 + context.getResources().getString(R.string.msg_minute);
                        break;
                }
            }
        }

        // Second arrival, built exactly like the first from the *2 fields.
        if(TextUtils.isEmpty(status2) || "EMPTY".equals(status2)) {

            currentStatus2 = context.getResources().getString(R.string.msg_arrive_no_info);
        } else {
            if ("START".equals(status2)) {

                String beforeDriving = (TextUtils.isEmpty(dto.currentStationName2)) ? "" : "[ " + dto.currentStationName2 + " ] ";

                currentStatus2 = beforeDriving + context.getResources().getString(R.string.msg_route_start_stand_by);

                if(!TextUtils.isEmpty(dto.message2)) {
                    message2 = "[ " + dto.message2 + " ]";
                }
            } else if ("TURN".equals(status2)) {

                String turnStation = (TextUtils.isEmpty(dto.currentStationName2)) ? "" : "[ " + dto.currentStationName2 + " ] ";

                currentStatus2 = turnStation + context.getResources().getString(R.string.msg_route_turn_waiting);

                if(!TextUtils.isEmpty(dto.message2)) {
                    message2 = "[ " + dto.message2 + " ]";
                }
            } else if ("END".equals(status2)) {

                currentStatus2 = context.getResources().getString(R.string.msg_route_end);

                if(!TextUtils.isEmpty(dto.message2)) {
                    message2 = "[ " + dto.message2 + " ]";
                }
            } else {

                stationName2 = dto.currentStationName2;

                if(!TextUtils.isEmpty(stationName2)) {

                    String stationNameSub = stationName2;
                    if(stationName2.length() > 10) {
                        stationNameSub = stationName2.substring(0, maxNameLength) + "..";
                    }
                    stationName2 = "[ " + stationNameSub;
                } else {
                    stationName2 = "[ ";
                }

                String comma = (TextUtils.isEmpty(dto.currentStationName2) || TextUtils.isEmpty(dto.remainStops2)) ? "" : " | ";
                // The test is written the opposite way round from the first arrival, but the
                // result is the same: " ]" alone when no stop count is given.
                if(!TextUtils.isEmpty(dto.remainStops2)) {

                    position2 = comma + dto.remainStops2 + context.getResources().getString(R.string.msg_place_before) + " ]";
                } else {
                    position2 = " ]";
                }

                switch (dto.cityCode) {
                    case "001":
                        arrivalTime2 = " " + RouteUtils.formatArrivalTime(dto.arrivalTime2);
                        break;
                    case "003":
                        arrivalTime2 = " " + dto.arrivalTime2;
                        break;
                    default:
                        arrivalTime2 = " " + dto.arrivalTime2 + context.getResources().getString(R.string.msg_minute);
                        break;
                }
            }
        }

        // "1" marks the last run; for busType, "1" adds the low-floor label, "4" adds a fixed
        // label, and any other value adds nothing.
        String isLast1 = ("1".equals(dto.isLast1))? "[ " + context.getResources().getString(R.string.msg_last_route) + " ] " : "";
        String isLast2 = ("1".equals(dto.isLast2))? "[ " + context.getResources().getString(R.string.msg_last_route) + " ] " : "";
        String routeCategory1 = ("1".equals(dto.busType1)) ? "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] " : ("4".equals(dto.busType1)) ? "[ 2층 ] " : "";
        String routeCategory2 = ("1".equals(dto.busType2)) ? "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] " : ("4".equals(dto.busType2)) ? "[ 2층 ] " : "";
        // Seats show only when the value is non-empty, not "-1", and the bus is in service, so
        // "12" shows as "[12] ".
        String remainSeat1 = (!TextUtils.isEmpty(dto.remainSeat1) && !dto.remainSeat1.equals("-1") && !TextUtils.isEmpty(arrivalTime1))? "[" + dto.remainSeat1 + "] " : "";
        String remainSeat2 = (!TextUtils.isEmpty(dto.remainSeat2) && !dto.remainSeat2.equals("-1") && !TextUtils.isEmpty(arrivalTime2))? "[" + dto.remainSeat2 + "] " : "";
        String congestion1 = "";
        String congestion2 = "";

        // Congestion is skipped for empty, "0" or "-1" values or a bus not in service, and also
        // when RouteUtils returns no text for the city and level.
        if (!TextUtils.isEmpty(dto.congestion1) && !dto.congestion1.equals("0") && !dto.congestion1.equals("-1") && !TextUtils.isEmpty(arrivalTime1)) {
            String str = RouteUtils.getCongestionText(dto.cityCode, dto.congestion1);
            if (!TextUtils.isEmpty(str)) {
                congestion1 = "[ " + str + " ] ";
            }
        }

        if (!TextUtils.isEmpty(dto.congestion2) && !dto.congestion2.equals("0") && !dto.congestion2.equals("-1") && !TextUtils.isEmpty(arrivalTime2)) {
            String str = RouteUtils.getCongestionText(dto.cityCode, dto.congestion2);
            if (!TextUtils.isEmpty(str)) {
                congestion2 = "[ " + str + " ] ";
            }
        }

        remoteView.setTextViewText(R.id.tvCurrentArrivalTime1, arrivalTime1);
        remoteView.setTextViewText(R.id.tvCurrentPosition1, position1);
        remoteView.setTextViewText(R.id.tvCurrentStationName1, stationName1);
        remoteView.setTextViewText(R.id.tvRemainSeat1, remainSeat1);
        remoteView.setTextViewText(R.id.tvCongestion1, congestion1);
        remoteView.setTextViewText(R.id.tvRouteCategory1, routeCategory1);
        remoteView.setTextViewText(R.id.tvIsLast1, isLast1);
        remoteView.setTextViewText(R.id.tvCurrentStatus1, currentStatus1);
        remoteView.setTextViewText(R.id.tvMessage1, message1);

        remoteView.setTextViewText(R.id.tvCurrentArrivalTime2, arrivalTime2);
        remoteView.setTextViewText(R.id.tvCurrentPosition2, position2);
        remoteView.setTextViewText(R.id.tvCurrentStationName2, stationName2);
        remoteView.setTextViewText(R.id.tvRemainSeat2, remainSeat2);
        remoteView.setTextViewText(R.id.tvCongestion2, congestion2);
        remoteView.setTextViewText(R.id.tvRouteCategory2, routeCategory2);
        remoteView.setTextViewText(R.id.tvIsLast2, isLast2);
        remoteView.setTextViewText(R.id.tvCurrentStatus2, currentStatus2);
        remoteView.setTextViewText(R.id.tvMessage2, message2);

        // A destination longer than 10 characters is cut to 9 plus ".." without the direction
        // suffix; a shorter one gets a space and the direction text, so "Terminal" reads "Terminal
        // " plus that suffix.
        String direction = "";
        String dest = dto.lastStation;
        if(TextUtils.isEmpty(dest)) {
            direction = "";
        } else {
            if(dest.length() > 10) {
                direction = direction + dest.substring(0, maxNameLength) + "..";
            } else {
                direction = direction + dest + " ";
                direction = direction + context.getResources().getString(R.string.msg_direction);
            }
        }
        remoteView.setTextViewText(R.id.tvRouteDestName, direction);

        if(TextUtils.isEmpty(direction)) {
            remoteView.setViewVisibility(R.id.tvRouteDestName, View.GONE);
        } else {
            remoteView.setViewVisibility(R.id.tvRouteDestName, View.VISIBLE);
        }

        // These five detail views are hidden in every row whatever the data, the destination
        // included.
        remoteView.setViewVisibility(R.id.tvRouteDestName, View.GONE);
        remoteView.setViewVisibility(R.id.tvNextStationName, View.GONE);
        remoteView.setViewVisibility(R.id.tvStartLastStationName, View.GONE);
        remoteView.setViewVisibility(R.id.tvInterval, View.GONE);
        remoteView.setViewVisibility(R.id.tvDrivingTime, View.GONE);

        // Only an "OK" status is drawn in black; every other status, empty included, is drawn in
        // gray.
        if("OK".equals(status1)) {
            remoteView.setInt(R.id.tvCurrentStatus1, "setTextColor", ContextCompat.getColor(context, R.color.black));
        } else {
            remoteView.setInt(R.id.tvCurrentStatus1, "setTextColor", ContextCompat.getColor(context, R.color.textGray));
        }

        if("OK".equals(status2)) {
            remoteView.setInt(R.id.tvCurrentStatus2, "setTextColor", ContextCompat.getColor(context, R.color.black));
        } else {
            remoteView.setInt(R.id.tvCurrentStatus2, "setTextColor", ContextCompat.getColor(context, R.color.textGray));
        }

        // Second info block by city: for "001" it shows when the first status is "OK" or the two
        // statuses differ, so two "EMPTY" statuses hide it; for "002" it shows unless both are
        // empty; for every other city it is hidden.
        switch (dto.cityCode) {
            case "001":
                if("OK".equals(status1) || !status1.equals(status2)) {
                    remoteView.setViewVisibility(R.id.LLInfo02, View.VISIBLE);
                } else {
                    remoteView.setViewVisibility(R.id.LLInfo02, View.GONE);
                }
                break;
            case "002":
                if(TextUtils.isEmpty(status1) && TextUtils.isEmpty(status2)) {
                    remoteView.setViewVisibility(R.id.LLInfo02, View.GONE);
                } else {
                    remoteView.setViewVisibility(R.id.LLInfo02, View.VISIBLE);
                }
                break;
            case "003":
            default:
                remoteView.setViewVisibility(R.id.LLInfo02, View.GONE);
                break;
        }

        // The fill-in intent is merged into the list's pending-intent template set in
        // onPostExecute, so a tap on RLBody broadcasts the list action carrying the widget id and
        // this row's RouteInfo in a Bundle under "bundle".
        Bundle extras = new Bundle();
        extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        extras.putParcelable("VO", dto);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("bundle", extras);
        remoteView.setOnClickFillInIntent(R.id.RLBody, fillInIntent);

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout, so one view type is enough.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * At most one load runs per factory, because any running one is cancelled before a new start
     * and on destroy.
     */
    public StationLoadTask loadTask;
    /**
     * Set by onPostExecute because its notifyAppWidgetViewDataChanged makes the host call
     * onDataSetChanged again. Without the flag that call would clear items and start another load
     * each time, and the rows would never show.
     */
    public boolean skipNextReload;

    @Override
    public void onDataSetChanged() {
        // The flag is used up by one call, so the next real refresh loads again.
        if(skipNextReload) {
            skipNextReload = false;
            return;
        }

        // Cleared first, so the list shows no rows while a load is running or when none starts.
        items = null;

        // In data saving mode no load starts and items stay null. Instead a runnable is posted to
        // the main thread and the system screen for this package's background data restriction is
        // opened.
        if(RouteUtils.isDataSavingMode(context)) {

            new Handler(Looper.getMainLooper()).postDelayed(new ShowDataSavingModeRunnable(this), 10l);


            Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            // A new task is needed to start an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } else {

            if(loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            // Each load fills fresh views, so actions do not pile up over reloads.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_stackview);
            loadTask = new StationLoadTask();
            // The thread pool runs this alongside other AsyncTasks instead of queueing it behind
            // them on the serial executor; the empty params are unused.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Progress values are String arrays whose first element is a code: "1" loading, "2" rows
     * found, "3" error with the message in the second element, and "4" no rows.
     */
    public class StationLoadTask extends AsyncTask {
        /**
         * Set only in the catch block; onPostExecute uses it to drop the result.
         */
        public Exception lastError;

        @SuppressWarnings("unchecked")
        @Override public Object doInBackground(Object[] params) {

            ArrayList<RouteInfo> result;
            // Shows the loading state before any work starts; onProgressUpdate runs on the main
            // thread.
            publishProgress(new String[]{"1"});

            try {

                // The key depends on the widget id, so id 42 reads "widget_pref_42". With nothing
                // saved, ApiException "1100" goes to the catch block and shows the formatted
                // error.
                RouteInfo selectedRouteObj = (RouteInfo) PrefStore.load(context, "widget_pref_" + appWidgetId);
                if(selectedRouteObj == null) {
                    throw new ApiException("1100");
                }

                // only the default type loads routes here; the others leave the list empty
                switch (selectedRouteObj.region) {
                    case "001": {
                        result = new ArrayList<>();
                        break;
                    }
                    case "002": {
                        result = new ArrayList<>();
                        break;
                    }
                    case "003": {
                        result = new ArrayList<>();
                        break;
                    }
                    default:
                        // Any other region fetches the station's routes with the saved station id
                        // and region.
                        result = BusApi.getStopRoutes(context,
                                selectedRouteObj.stationId,
                                selectedRouteObj.region);
                        break;
                }

                // An empty list shows the no-arrival text, so the three fixed regions above always
                // end on code "4".
                if(result.size() == 0) {
                    publishProgress(new String[] {"4"});
                } else {
                    publishProgress(new String[] {"2"});
                }
            } catch (Exception e) {

                // The result from ExceptionUtil is returned but not shown, since onPostExecute
                // sets items to null when lastError is set.
                this.lastError = e;
                result = ExceptionUtil.listOrEmpty(e);

                String message = context.getString(R.string.msg_data_try_again_later);

                // An ApiException message is passed through ErrorMessageFormatter; any other
                // exception shows the generic try-again text.
                if(e instanceof ApiException) {
                    String errmsg = e.getMessage();
                    String errorMsg = ErrorMessageFormatter.format(errmsg);
                    publishProgress(new String[] {"3", errorMsg});
                } else {
                    publishProgress(new String[] {"3", message});
                }
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override public void onPostExecute(Object result) {

            ArrayList<RouteInfo> data = (ArrayList<RouteInfo>) result;
            // Must be set before the notify call below, which triggers the next onDataSetChanged.
            skipNextReload = true;
            // After an error the list is empty, so the empty view shows the error text placed
            // there by progress code "3".
            items = lastError != null ? null : data;
            Context context = StationRemoteViewsFactory.this.context;


            remoteViews.setEmptyView(R.id.list, R.id.tvMessage);

            // The adapter intent carries the widget id, so the list in each widget binds to its
            // own factory.
            final Intent intent = new Intent(context, WidgetStationStackViewService.class);
            IntentExtras.putExtraWithUri(intent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
            remoteViews.setRemoteAdapter(R.id.list, intent);

            final Intent onItemClick = new Intent(context, WidgetStationStackView.class);
            onItemClick.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST4");
            IntentExtras.putExtraWithUri(onItemClick, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
            // Request code appWidgetId with FLAG_UPDATE_CURRENT keeps one pending intent per
            // widget and action. The three intents share that code but differ in action, so they
            // stay distinct.
            PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.list, onClickPendingIntent);

            final Intent reloadIntent = new Intent(context, WidgetStationStackView.class);
            reloadIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD4");
            IntentExtras.putExtraWithUri(reloadIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
            PendingIntent intentReload = PendingIntent.getBroadcast(context, appWidgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ibReRoad, intentReload);

            final Intent onTitleClickIntent = new Intent(context, WidgetStationStackView.class);
            onTitleClickIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START4");
            IntentExtras.putExtraWithUri(onTitleClickIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
            PendingIntent onTitlePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, onTitleClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, onTitlePendingIntent);

            // Read again on the main thread from the same key used by doInBackground, to style the
            // frame.
            RouteInfo selectedRouteObj = (RouteInfo) PrefStore.load(context, "widget_pref_" + appWidgetId);
            if(selectedRouteObj != null) {

                // An invalid or missing colour falls back to "#00ffffff", whose zero alpha makes
                // it fully transparent.
                int routeColor = (RouteUtils.isValidColor(selectedRouteObj.titleColorHex))? Color.parseColor(selectedRouteObj.titleColorHex) : Color.parseColor("#00ffffff");
                int listColor = (RouteUtils.isValidColor(selectedRouteObj.contentColorHex))? Color.parseColor(selectedRouteObj.contentColorHex) : Color.parseColor("#00ffffff");

                remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", routeColor);
                remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", routeColor);

                remoteViews.setInt(R.id.list, "setBackgroundColor", listColor);

                // The title joins name, city label and station code, so "Main St", "X" and "123"
                // read "Main St[X123]".
                String parmTitle = (TextUtils.isEmpty(selectedRouteObj.stationName))? "" : selectedRouteObj.stationName;
                String parmRouteType = RouteUtils.getCityLabel(selectedRouteObj.region);
                String parmStationName = (TextUtils.isEmpty(selectedRouteObj.stationQr))? "" : selectedRouteObj.stationQr;
                remoteViews.setTextViewText(R.id.tvStationTitle, parmTitle + "[" + parmRouteType + parmStationName + "]");

            } else {

                // With no saved route, the frame shows the widget error text instead of a title.
                remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                String parmMessage = context.getString(R.string.widget_error);
                remoteViews.setTextViewText(R.id.tvMessage, parmMessage);
            }

            // The notify call tells the host to reload rows through onDataSetChanged and
            // getViewAt, then the update pushes the styled frame.
            if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }

        /**
         * Each progress code changes only the loading bar and message, then pushes the whole frame
         * at once.
         */
        @Override public void onProgressUpdate(Object[] result) {

            String[] values = (String[]) result;
            String status = values[0];
            switch (status) {
                case "1":
                    remoteViews.setViewVisibility(R.id.pbLoading, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_dataing));
                    break;
                case "2":
                    remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    remoteViews.setViewVisibility(R.id.tvMessage, View.GONE);
                    remoteViews.setTextViewText(R.id.tvMessage, "");
                    break;
                case "3":
                    String tag = TAG;
                    String message = values[1];
                    remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tvMessage, message);
                    break;
                case "4":
                    remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tvMessage,  context.getString(R.string.msg_station_route_no_arrval));
                    break;
            }

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        @Override public void onCancelled() {
            publishProgress(new String[]{"3", ""});
            String tag = TAG;
        }

        @Override public void onPreExecute() {

        }
    }
}
