/*
 * Supplies the rows of one station widget's list: it loads the bus routes saved for that widget
 * and shows loading, empty or error text in the widget's own views. It builds one row per route,
 * with up to two arrival lines. onDataSetChanged starts a LoadTask on a thread pool, and the task
 * reports each state through onProgressUpdate. Its onPostExecute stores the routes, wires the
 * adapter service and click intents, sets the title and colors, then notifies the list. That
 * notify calls onDataSetChanged again, and the reloadSkipped flag turns that call into a no-op, so
 * getCount and getViewAt read the routes just stored.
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
import app.adapter.MessageFormatter;
import app.adapter.PlaceMessageFormatter;
import app.bus.BusApi;
import androidx.core.content.ContextCompat;
import app.error.ApiException;
import app.info.RouteInfo;
import text.ErrorMessageFormatter;
import util.PrefStore;
import util.RouteUtils;

import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationThree;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationThreeService;

import java.util.ArrayList;

public class StationWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    public static String TAG = StationWidgetFactory.class.getSimpleName();

    public Context context;
    /**
     * Stays 0 when the creating intent has no widget id extra; 0 is the value of
     * AppWidgetManager.INVALID_APPWIDGET_ID, so onPostExecute then skips the final notify and
     * update.
     */
    public int widgetId = 0;
    /**
     * Cut length for long names: a name longer than 10 characters keeps only its first 9 and gets
     * ".." appended, so a 12-character name shows as 9 characters plus ".."; a name of exactly 10
     * characters is shown whole.
     */
    public int maxNameLength = 9;
    /** 관련 RouteInfo 정보  */
    public ArrayList<RouteInfo> routes;
    /**
     * Set by onPostExecute just before it notifies the list; the next onDataSetChanged clears it
     * and returns at once, so the notify does not start another load or wipe the routes just
     * stored.
     */
    public boolean reloadSkipped;
    /**
     * Shared by every progress update and by onPostExecute; each load replaces it, and each update
     * pushes the whole object to the widget.
     */
    public RemoteViews widgetViews;
    public AppWidgetManager appWidgetManager;

    /**
     * Only the latest load is kept; a new reload or onDestroy cancels the one before it.
     */
    public LoadTask loadTask;


    /**
     * Reads the target widget id from the intent that the widget's RemoteViewsService passed in.
     */
    public StationWidgetFactory(Context context, Intent intent) {
        this.context = context;
        if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    @Override
    public void onCreate() {
        // Starting with no routes makes getCount return 0 until the first load finishes.
        this.routes = null;
        this.appWidgetManager = AppWidgetManager.getInstance(context);
        this.widgetViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
    }

    // 2. routes 변수를 갱신한다. 얘 호출되면 getViewAt() 바로 동작한다.
    @Override
    public void onDataSetChanged() {
        // Skips the data-changed call caused by onPostExecute's own notify, so routes keeps the
        // result that was just loaded.
        if(this.reloadSkipped) {
            this.reloadSkipped = false;
            return;
        }

        // Cleared before any branch, so in data-saving mode, or while a load runs, the list
        // reports no rows.
        this.routes = null;

        if(RouteUtils.isDataSavingMode(context)) {
            // The runnable is posted to the main looper after 10 ms, so it runs on the UI thread
            // after this method has returned.
            new Handler(Looper.getMainLooper()).postDelayed(new ShowDataSavingModeForRouteRunnable(this), 10);

            Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            // Needed because an activity started from a context that is not an Activity must open
            // in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        // Cancels a load still in flight so that two tasks never write into widgetViews at the
        // same time.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Each load fills fresh views, so actions do not pile up over reloads.
        widgetViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
        loadTask = new LoadTask();
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queueing
        // behind them on the serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /*
     * 1. 데이터를 읽어온다
     */
    public class LoadTask extends AsyncTask {

        public LoadTask() {
        }

        /**
         * Asks for progress state "3" with an empty message, which would hide the spinner and
         * blank the message text.
         */
        @Override
        public void onCancelled() {
            publishProgress(new String[]{"3", ""});
        }

        /**
         * Runs off the UI thread. It reports state "1" (loading) first, then "2" when routes were
         * found, "4" when the list is empty, or "3" plus a message on any exception. The list it
         * returns goes to onPostExecute.
         */
        @Override
        public Object doInBackground(Object[] params) {
            publishProgress(new String[]{"1"});

            ArrayList<RouteInfo> routes = null;

            try {
                // 위젯 Pref 에서 데이터 읽어오기. 위젯에 필요한 route 정보가 온다
                RouteInfo route = (RouteInfo) PrefStore.load(context, "widget_pref_" + widgetId);
                if (route == null) {
                    throw new ApiException("1100"); // 조회 실패 처리한다.
                }

                // For the regions "003", "002" and "001" no network call is made and the list
                // stays empty, which leads to state "4"; every other region asks BusApi for the
                // routes at the stored station and sub-station ids.
                switch (route.region) {
                    case "003": {
                        routes = new ArrayList<>();
                        break;
                    }
                    case "002": {
                        routes = new ArrayList<>();
                        break;
                    }
                    case "001": {
                        routes = new ArrayList<>();
                        break;
                    }
                    default:
                        routes = BusApi.getStopRoutes(context, route.stationId, route.stationIdSub);
                        break;
                }

                if (routes.size() == 0) {
                    publishProgress(new String[]{"4"});
                } else {
                    publishProgress(new String[]{"2"});
                }

            } catch (Exception e) {
                // Kept so that onPostExecute can tell a failed load from an empty one and publish
                // null routes when this is set.
                this.error = e;
                routes = ExceptionUtil.listOrEmpty(e);

                String defaultMessage = context.getString(R.string.msg_data_try_again_later);
                // Only an ApiException gets its message passed to ErrorMessageFormatter; any other
                // exception shows the generic try-again-later text.
                String showMessage = e instanceof ApiException ? ErrorMessageFormatter.format(e.getMessage()) : defaultMessage;

                publishProgress(new String[]{"3", showMessage});
            }

            return routes;
        }

        public Exception error;

        @Override
        public void onProgressUpdate(Object[] values) {
            // Every publishProgress call in this task passes a String array, so the cast holds;
            // index 0 is the state code, and for "3" index 1 holds the text to show.
            String[] ss = (String[]) values;

            switch (ss[0]) {
                case "3":
                    widgetViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    widgetViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    widgetViews.setTextViewText(R.id.tvMessage, ss[1]);
                    break;
                case "1":
                    widgetViews.setViewVisibility(R.id.pbLoading, View.VISIBLE);
                    widgetViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    widgetViews.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_dataing));
                    break;
                case "2":
                    widgetViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    widgetViews.setViewVisibility(R.id.tvMessage, View.GONE);
                    widgetViews.setTextViewText(R.id.tvMessage, "");
                    break;
                case "4":
                    widgetViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    widgetViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);

                    // 버스 도착 정보가 제공되지 않는 버스. (오류가 아닌 데이터 없이 서비스 되는 버스다)
                    widgetViews.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_station_route_no_arrval));
                    break;
            }

            // Each state change is pushed to the widget right away, so the spinner and message are
            // visible before the list itself is ready.
            appWidgetManager.updateAppWidget(widgetId, widgetViews);
        }

        @Override
        public void onPostExecute(Object result) {
            // Returns null when doInBackground returned null, but in that case error is set as
            // well, so only a successful load's list is stored.
            ArrayList<RouteInfo> networkRouteList = (ArrayList<RouteInfo>) result;

            // 다음 턴에 해당 onDataSetChanged를 또 호출 하지 않는다.
            reloadSkipped = true;

            // 결과 데이터를 업데이트 한 이후에 한제 getViewAt 호출에 사용할 데이터.
            StationWidgetFactory.this.routes = (error == null) ? networkRouteList : null;

            // Shadows the task's outer field so that the wiring code below can use a short name.
            Context context = StationWidgetFactory.this.context;

            // 커스텀 한 에러 메세지를 보여주기 위해 에러 메세지의 view id를 등록한다.
            widgetViews.setEmptyView(R.id.list, R.id.tvMessage);

            // RemoteViewsService와 대응시킨다. - 이렇게 해두어야 시스템에서 RemoteViewsService를 부를 수 있다.
            Intent svcIntent = new Intent(context, WidgetStationThreeService.class);
            // The same widget id is put on every intent below, so clicks and adapter calls resolve
            // back to this widget.
            IntentExtras.putExtraWithUri(svcIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId, Intent.URI_INTENT_SCHEME);
            widgetViews.setRemoteAdapter(R.id.list, svcIntent);


            // 리스트의 목록을 클릭할 때
            Intent listIntent = new Intent(context, WidgetStationThree.class);
            listIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST3");
            IntentExtras.putExtraWithUri(listIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId, Intent.URI_INTENT_SCHEME);

            // The request code is the widget id, and the three broadcasts differ by action, so
            // each widget gets its own PendingIntent for each action; FLAG_UPDATE_CURRENT replaces
            // the extras of an existing one.
            PendingIntent listPendingIntent = PendingIntent.getBroadcast(context, widgetId, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Acts as the template that each row's fill-in intent from getViewAt is merged into
            // when a row is tapped.
            widgetViews.setPendingIntentTemplate(R.id.list, listPendingIntent);


            Intent reloadIntent = new Intent(context, WidgetStationThree.class);
            reloadIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD3");
            IntentExtras.putExtraWithUri(reloadIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId, Intent.URI_INTENT_SCHEME);
            PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(context, widgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            widgetViews.setOnClickPendingIntent(R.id.ibReRoad, reloadPendingIntent);


            Intent startIntent = new Intent(context, WidgetStationThree.class);
            startIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START3");
            IntentExtras.putExtraWithUri(startIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId, Intent.URI_INTENT_SCHEME);
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, widgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            widgetViews.setOnClickPendingIntent(R.id.tvStationTitle, startPendingIntent);


            // 위젯 타이틀과 배경 색 지정
            {
                RouteInfo widgetPref = (RouteInfo) PrefStore.load(context, "widget_pref_" + widgetId);
                if(widgetPref != null) {
                    // 레이블 색
                    int bgColor = RouteUtils.isValidColor(widgetPref.titleColorHex) ? Color.parseColor(widgetPref.titleColorHex) : Color.parseColor("#00ffffff");
                    int fgColor = RouteUtils.isValidColor(widgetPref.contentColorHex) ? Color.parseColor(widgetPref.contentColorHex) : Color.parseColor("#00ffffff");
                    widgetViews.setInt(R.id.ibReRoad, "setBackgroundColor", bgColor);
                    widgetViews.setInt(R.id.tvStationTitle, "setBackgroundColor", bgColor);
                    // The title color paints the reload button and the title, while the content
                    // color paints the list area.
                    widgetViews.setInt(R.id.list, "setBackgroundColor", fgColor);

                    // 레이블 표시
                    final String alias = TextUtils.isEmpty(widgetPref.stationName) ? "" : widgetPref.stationName;
                    final String type = RouteUtils.getCityLabel(widgetPref.region);
                    final String node = TextUtils.isEmpty(widgetPref.stationQr) ? "" : widgetPref.stationQr;
                    // Builds the title as alias[label+node]; with the name "City Hall", a label L
                    // and stationQr "123", the title reads "City Hall[L123]".
                    widgetViews.setTextViewText(R.id.tvStationTitle, alias + "[" + type + node + "]");
                } else {
                    // 오류 메세지 표시
                    widgetViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    // With no saved preference for this widget, the title stays as the layout set
                    // it and the message view shows the widget error text.
                    widgetViews.setTextViewText(R.id.tvMessage, context.getString(R.string.widget_error));
                }
            }

            // Notifying first makes the host call onDataSetChanged, which returns at once because
            // of reloadSkipped, and then getCount and getViewAt, which read the routes stored
            // above.
            if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.list);
                appWidgetManager.updateAppWidget(widgetId, widgetViews);
            }
        }

        @Override
        public void onPreExecute() { }
    }

    @Override
    public void onDestroy() {
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public int getCount() {
        // A null list, set before a load or after a failed one, counts as zero rows.
        return routes == null ? 0 : routes.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // position will always range from 0 to getCount() - 1.
        ArrayList<RouteInfo> routes = this.routes;
        // The list is read into a local first, so a concurrent reset of the field cannot change it
        // between this check and the get below; any position out of range returns null.
        if(routes == null || !(position>=0 && position<routes.size())) {
            return null;
        }

        RouteInfo route = routes.get(position);

        RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.adapter_widget_station_three_other);


        // 버스 라벨
        rview.setTextViewText(R.id.tvRouteNumber, route.routeNumber); // 노선번호
        // The number's text color comes from the hex string that RouteUtils gives for the route
        // type.
        rview.setInt(R.id.tvRouteNumber, "setTextColor", Color.parseColor(RouteUtils.getRouteTypeColor(route.routeType)));

        // 서브 라벨
        rview.setTextViewText(R.id.tvRouteNumberSub, route.routeNumberSub); // 대표번호명


        // Null or empty states become "", so the equals checks further down never run on null.
        String state1 = TextUtils.isEmpty(route.arrivalStatus1) ? "" : route.arrivalStatus1;
        String state2 = TextUtils.isEmpty(route.arrivalStatus2) ? "" : route.arrivalStatus2;


        String currentMessage1 = "";
        String currentMessage2 = "";

        // 1번 FIRST 정보 구성
        String pos1 = "";
        String arrt1 = "";
        String stNm1 = "";
        String message1 = "";
        // Each state picks its own text: empty or "EMPTY" shows no-info; "START", "TURN" and "END"
        // show a status line and an optional bracketed message. Any other value, such as "OK",
        // fills the station, position and arrival-time fields instead, and those fields stay empty
        // in the other cases.
        if(TextUtils.isEmpty(state1) || "EMPTY".equals(state1)) {
            currentMessage1 = context.getResources().getString(R.string.msg_arrive_no_info);
        } else if("START".equals(state1)) {
            // 1-1. START인 경우
            String sn = "";
            if(!TextUtils.isEmpty(route.currentStationName1)) {
                sn = "[ " + route.currentStationName1 + " ] ";
            }
            final String start = MessageFormatter.format(context, R.string.msg_route_start_stand_by, new StringBuilder(sn));
            currentMessage1 = start;
            if(!TextUtils.isEmpty(route.message1)) {
                message1 = "[ " + route.message1 + " ]";
            }
        } else if("TURN".equals(state1)) {
            // 회차 대기
            String sn = "";
            if(!TextUtils.isEmpty(route.currentStationName1)) {
                sn = "[ " + route.currentStationName1 + " ] ";
            }
            final String turn = MessageFormatter.format(context, R.string.msg_route_turn_waiting, new StringBuilder(sn));
            currentMessage1 = turn;
            if(!TextUtils.isEmpty(route.message1)) {
                message1 = "[ " + route.message1 + " ]";
            }
        } else if("END".equals(state1)) {
            // 막차 종료
            final String end = context.getResources().getString(R.string.msg_route_end);
            currentMessage1 = end;
            if(!TextUtils.isEmpty(route.message1)) {
                message1 = "[ " + route.message1 + " ]";
            }
        } else {
            if(TextUtils.isEmpty(route.currentStationName1)) {
                stNm1 = "[ ";
            } else {
                // A current station name of 12 characters becomes "[ " plus its first 9 characters
                // plus ".."; the closing bracket is added through pos1.
                stNm1 = "[ " + (route.currentStationName1.length()>10 ? route.currentStationName1.substring(0, maxNameLength) + ".." : route.currentStationName1);
            }

            // The " | " separator appears only when both a station name and a remaining stop count
            // exist, so the position text reads "[ name | n... ]".
            if (!TextUtils.isEmpty(route.currentStationName1) && !TextUtils.isEmpty(route.remainStops1)) {
                pos1 = " | ";
            }
            if(TextUtils.isEmpty(route.remainStops1)) {
                pos1 += " ]";
            } else {
                // The separator and stop count are passed together as a StringBuilder, with " ]"
                // as the closing suffix.
                pos1 = PlaceMessageFormatter.format(context, R.string.msg_place_before, new StringBuilder(pos1).append(route.remainStops1), " ]");
            }


            final String sfx1;
            // City "001" formats the arrival time through RouteUtils, "003" shows it unchanged,
            // and all others append the minute unit, so a time of "5" becomes " 5" plus that unit.
            switch (route.cityCode) {
                case "001":
                    sfx1 = " " + RouteUtils.formatArrivalTime(route.arrivalTime1);
                    break;
                case "003":
                    sfx1 = " " + route.arrivalTime1;
                    break;
                case "002":
                default:
                    sfx1 = " " + route.arrivalTime1 + context.getResources().getString(R.string.msg_minute);
                    break;
            }
            arrt1 = sfx1;
        }
        rview.setTextViewText(R.id.tvCurrentArrivalTime1, arrt1);
        rview.setTextViewText(R.id.tvCurrentPosition1, pos1);
        rview.setTextViewText(R.id.tvCurrentStationName1, stNm1);




        // 2번 SECOND 정보 구성
        String pos2 = "";
        String arrt2 = "";
        String stNm2 = "";
        String message2 = "";
        // Mirrors the first line's logic using the second bus's fields; keep the two blocks in
        // step when changing either one.
        if(TextUtils.isEmpty(state2) || "EMPTY".equals(state2)) {
            currentMessage2 = context.getResources().getString(R.string.msg_arrive_no_info);
        } else if("START".equals(state2)) {
            // 1-1. START인 경우
            String sn = "";
            if(!TextUtils.isEmpty(route.currentStationName2)) {
                sn = "[ " + route.currentStationName2 + " ] ";
            }
            final String start = MessageFormatter.format(context, R.string.msg_route_start_stand_by, new StringBuilder(sn));
            currentMessage2 = start;
            if(!TextUtils.isEmpty(route.message2)) {
                message2 = "[ " + route.message2 + " ]";
            }
        } else if("TURN".equals(state2)) {
            // 회차 대기
            String sn = "";
            if(!TextUtils.isEmpty(route.currentStationName2)) {
                sn = "[ " + route.currentStationName2 + " ] ";
            }
            final String turn = MessageFormatter.format(context, R.string.msg_route_turn_waiting, new StringBuilder(sn));
            currentMessage2 = turn;
            if(!TextUtils.isEmpty(route.message2)) {
                message2 = "[ " + route.message2 + " ]";
            }
        } else if("END".equals(state2)) {
            // 막차 종료
            final String end = context.getResources().getString(R.string.msg_route_end);
            currentMessage2 = end;
            if(!TextUtils.isEmpty(route.message2)) {
                message2 = "[ " + route.message2 + " ]";
            }
        } else {
            if(TextUtils.isEmpty(route.currentStationName2)) {
                stNm2 = "[ ";
            } else {
                stNm2 = "[ " + (route.currentStationName2.length()>10 ? route.currentStationName2.substring(0, maxNameLength) + ".." : route.currentStationName2);
            }

            if (!TextUtils.isEmpty(route.currentStationName2) && !TextUtils.isEmpty(route.remainStops2)) {
                pos2 = " | ";
            }
            if(TextUtils.isEmpty(route.remainStops2)) {
                pos2 += " ]";
            } else {
                pos2 = PlaceMessageFormatter.format(context, R.string.msg_place_before, new StringBuilder(pos2).append(route.remainStops2), " ]");
            }


            final String sfx2;
            switch (route.cityCode) {
                case "001":
                    sfx2 = " " + RouteUtils.formatArrivalTime(route.arrivalTime2);
                    break;
                case "003":
                    sfx2 = " " + route.arrivalTime2;
                    break;
                case "002":
                default:
                    sfx2 = " " + route.arrivalTime2 + context.getResources().getString(R.string.msg_minute);
                    break;
            }
            arrt2 = sfx2;
        }
        rview.setTextViewText(R.id.tvCurrentArrivalTime2, arrt2);
        rview.setTextViewText(R.id.tvCurrentPosition2, pos2);
        rview.setTextViewText(R.id.tvCurrentStationName2, stNm2);


        // A value of "1" adds the bracketed last-bus label; any other value leaves it blank.
        String lastChuck1 = "1".equals(route.isLast1) ? PlaceMessageFormatter.format(context, R.string.msg_last_route, new StringBuilder("[ "), " ] ") : "";
        String lastChuck2 = "1".equals(route.isLast2) ? PlaceMessageFormatter.format(context, R.string.msg_last_route, new StringBuilder("[ "), " ] ") : "";

        // Bus type "1" adds the low-floor label, "4" adds the fixed double-decker tag, and any
        // other type adds nothing.
        String floorChuck1 = "1".equals(route.busType1) ? PlaceMessageFormatter.format(context, R.string.msg_low_floor, new StringBuilder("[ "), " ] ") : "4".equals(route.busType1) ? "[ 2층 ] " : "";
        String floorChuck2 = "1".equals(route.busType2) ? PlaceMessageFormatter.format(context, R.string.msg_low_floor, new StringBuilder("[ "), " ] ") : "4".equals(route.busType2) ? "[ 2층 ] " : "";

        // The seat count is hidden when it is missing, "-1", or when no arrival time was built,
        // which covers every state except the arrival branch.
        String remainSeatChuck1 = (TextUtils.isEmpty(route.remainSeat1) || route.remainSeat1.equals("-1") || TextUtils.isEmpty(arrt1)) ? "" : "[" + route.remainSeat1 + RouteUtils.getSeatUnit(context, route.cityCode) + "] ";
        String remainSeatChuck2 = (TextUtils.isEmpty(route.remainSeat2) || route.remainSeat2.equals("-1") || TextUtils.isEmpty(arrt2)) ? "" : "[" + route.remainSeat2 + RouteUtils.getSeatUnit(context, route.cityCode) + "] ";


        // 혼잡도
        String congestion1, congestion2;
        congestion1 = "";
        if(!TextUtils.isEmpty(route.congestion1)) {
            // The values "0" and "-1" show no congestion, and any other value is shown only when
            // an arrival time exists and RouteUtils gives back non-empty text for it.
            switch (route.congestion1) {
                case "0":
                case "-1":
                    congestion1 = "";
                    break;
                default:
                    if (!TextUtils.isEmpty(arrt1)) {
                        String congestionText = RouteUtils.getCongestionText(route.cityCode, route.congestion1);
                        congestion1 = (TextUtils.isEmpty(congestionText) ? "" : "[ " + congestionText + " ] ");
                    } else {
                        congestion1 = "";
                    }
                    break;
            }
        }

        congestion2 = "";
        if(!TextUtils.isEmpty(route.congestion2)) {
            switch (route.congestion2) {
                case "0":
                case "-1":
                    congestion2 = "";
                    break;
                default:
                    if (!TextUtils.isEmpty(arrt2)) {
                        String congestionText = RouteUtils.getCongestionText(route.cityCode, route.congestion2);
                        congestion2 = (TextUtils.isEmpty(congestionText) ? "" : "[ " + congestionText + " ] ");
                    } else {
                        congestion2 = "";
                    }
                    break;
            }
        }


        rview.setTextViewText(R.id.tvRemainSeat1, remainSeatChuck1);
        rview.setTextViewText(R.id.tvCongestion1, congestion1);
        rview.setTextViewText(R.id.tvRouteCategory1, floorChuck1);
        rview.setTextViewText(R.id.tvIsLast1, lastChuck1);
        rview.setTextViewText(R.id.tvCurrentStatus1, currentMessage1);
        rview.setTextViewText(R.id.tvMessage1, message1);

        rview.setTextViewText(R.id.tvRemainSeat2, remainSeatChuck2);
        rview.setTextViewText(R.id.tvCongestion2, congestion2);
        rview.setTextViewText(R.id.tvRouteCategory2, floorChuck2);
        rview.setTextViewText(R.id.tvIsLast2, lastChuck2);
        rview.setTextViewText(R.id.tvCurrentStatus2, currentMessage2);
        rview.setTextViewText(R.id.tvMessage2, message2);


        String directionName;
        // A destination longer than 10 characters is cut to 9 characters plus ".." and loses the
        // direction suffix; a shorter one keeps its full name followed by the direction word.
        if(TextUtils.isEmpty(route.lastStation)) {
            directionName = "";
        } else if(route.lastStation.length() > 10) {
            directionName = "" + route.lastStation.substring(0, maxNameLength) + "..";
        } else {
            directionName = "" + route.lastStation + " " + context.getResources().getString(R.string.msg_direction);
        }
        rview.setTextViewText(R.id.tvRouteDestName, directionName);
        // The destination view is collapsed whenever no name is left, so it takes up no space in
        // the row.
        if(TextUtils.isEmpty(directionName)) {
            rview.setViewVisibility(R.id.tvRouteDestName, View.GONE);
        } else {
            rview.setViewVisibility(R.id.tvRouteDestName, View.VISIBLE);
        }

        // 위젯에서 사용하지 않기 때문에 모두 숨긴다.
        rview.setViewVisibility(R.id.tvNextStationName, View.GONE);
        rview.setViewVisibility(R.id.tvStartLastStationName, View.GONE);
        rview.setViewVisibility(R.id.tvInterval, View.GONE);
        rview.setViewVisibility(R.id.tvDrivingTime, View.GONE);
        switch (route.cityCode) {
            case "001":
            case "002":
            case "003":
                break;
            default:
                if(!TextUtils.isEmpty(route.startLastStationName)) {
                }
                if(!TextUtils.isEmpty(route.interval)) {
                }
                break;
        }

        // Only the "OK" state draws the status text in black; all other states use the gray color.
        rview.setInt(R.id.tvCurrentStatus1, "setTextColor", "OK".equals(state1) ? ContextCompat.getColor(context, R.color.black) : ContextCompat.getColor(context, R.color.textGray));
        rview.setInt(R.id.tvCurrentStatus2, "setTextColor", "OK".equals(state2) ? ContextCompat.getColor(context, R.color.black) : ContextCompat.getColor(context, R.color.textGray));

        // City "001" hides the second line when both states match and are not "OK", for example
        // both "END". "002" hides it only when both states are empty. Every other city always
        // hides it.
        switch (route.cityCode) {
            case "001":
                // 두 줄 모두 같은 도착 정보 없음 상태이면 두 번째 줄을 숨긴다.
                if(!"OK".equals(state1) && state1.equals(state2)) {
                    rview.setViewVisibility(R.id.LLInfo02, View.GONE);
                } else {
                    rview.setViewVisibility(R.id.LLInfo02, View.VISIBLE);
                }
                break;
            case "002":
                if(TextUtils.isEmpty(state1) && TextUtils.isEmpty(state2)) {
                    rview.setViewVisibility(R.id.LLInfo02, View.GONE);
                } else {
                    rview.setViewVisibility(R.id.LLInfo02, View.VISIBLE);
                }
                break;
            default:
                rview.setViewVisibility(R.id.LLInfo02, View.GONE);
                break;
        }


        // set on click fill in intent
        Bundle b = new Bundle();
        b.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The row's route is sent as a Parcelable under "VO", together with the widget id, and
        // this fill-in intent is merged into the list's ACTION_LIST3 template when the row body is
        // tapped.
        b.putParcelable("VO", route);

        Intent intent = new Intent();
        intent.putExtra("bundle", b);
        rview.setOnClickFillInIntent(R.id.RLBody, intent);
        return rview;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout, so the host only needs one view type.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The item id is the row's position.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 시스템에서 기본 로딩 뷰를 사용한다.
     */
    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host use its default loading view while rows are built.
        return null;
    }


}
