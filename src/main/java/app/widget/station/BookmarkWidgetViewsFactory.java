/*
 * Supplies the rows of a home-screen bookmark list widget and rebuilds the widget's outer layout.
 * onDataSetChanged starts a BookmarkLoadTask, which reads bookmarks from BookMarkDb on a
 * background thread and reports loading, empty or error text through onProgressUpdate. On
 * completion, onPostExecute stores the list, wires the list adapter, the row click template and
 * the two buttons, and then asks the widget manager to refresh the list. That refresh calls
 * onDataSetChanged again, and skipNextUpdate makes that second call keep the loaded list instead
 * of starting another load. getViewAt then turns each stored RouteInfo into one row.
 */
package app.widget.station;

import androidx.core.content.ContextCompat;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetBookMark;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetBookMarkService;

import app.db.BookMarkDb;
import app.info.RouteInfo;
import app.ads.ExceptionUtil;
import app.ads.IntentExtras;
import text.ErrorMessageFormatter;
import app.text.TextFormatter;
import util.PrefStore;
import util.RouteUtils;
import app.error.ApiException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BookmarkWidgetViewsFactory
        implements RemoteViewsService.RemoteViewsFactory {
    public static String TAG = BookmarkWidgetViewsFactory.class.getSimpleName();
    /**
     * Stays 0 when the intent lacks the extra. onPostExecute then skips its final widget push,
     * while progress updates still go out under id 0.
     */
    public int appWidgetId = 0;
    /**
     * Null until a load succeeds, during a reload and after a failed load. In those cases getCount
     * reports 0 and getViewAt returns null.
     */
    public ArrayList<RouteInfo> bookmarks;
    public Context context;
    public AppWidgetManager appWidgetManager;
    /**
     * Outer widget layout. Both the load task and the progress updates write into it, and each
     * push sends the whole layout through updateAppWidget.
     */
    public RemoteViews remoteViews;
    /**
     * Set by onPostExecute so that the onDataSetChanged call caused by its own notify keeps the
     * list. That call clears it.
     */
    public boolean skipNextUpdate;
    /**
     * At most one load is kept. Starting a new load or onDestroy cancels the previous one.
     */
    public BookmarkLoadTask loadTask;

    public BookmarkWidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        if (intent.hasExtra("appWidgetId"))
            this.appWidgetId = intent.getIntExtra("appWidgetId", 0);
    }

    public int getCount() {
        if (this.bookmarks == null)
            return 0;
        else
            return this.bookmarks.size();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning null lets the host show its default loading row.
     */
    public RemoteViews getLoadingView() {
        return null;
    }

    /**
     * Every row uses the single adapter_widget_bookmark layout.
     */
    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Builds one row from the bookmark's view name, a bracketed label and a colour strip chosen by
     * saveKey and region, the name's text colour, a relative saved date, and a fill-in intent
     * carrying the widget id and the RouteInfo. A missing list or an out-of-range position gives
     * null.
     */
    public RemoteViews getViewAt(int position) {
        if ((this.bookmarks == null) || (position < 0) || (position >= this.bookmarks.size()))
            return null;
        RouteInfo item = bookmarks.get(position);
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.adapter_widget_bookmark);
        // A bookmark without a nested route gets an empty RouteInfo, so the ns reads below see
        // unset fields rather than a null reference.
        RouteInfo ns = item.route == null ? new RouteInfo() : item.route;

        // Each optional piece defaults to an empty string. Pieces appended after others get a
        // leading " / " only when present, so absent parts leave no stray separators.
        String id = "";
        if (!TextUtils.isEmpty(item.region)) id = item.region;

        // The city label is looked up from the region code. An empty region passes an empty
        // string.
        String routeDirectionName = RouteUtils.getCityLabel(id);
        String regionName = "";
        if (!TextUtils.isEmpty(item.regionName)) regionName = item.regionName;

        String stationDirectionName = "";
        if (!TextUtils.isEmpty(item.stationName)) stationDirectionName = item.stationName;

        String departureName = "";
        // Same station name as stationDirectionName, but with a separator so it can follow the
        // route number in the combined label.
        if (!TextUtils.isEmpty(item.stationName)) departureName = " / " + item.stationName;

        String routeName = "";
        if (!TextUtils.isEmpty(item.stationArea)) routeName = " / " + item.stationArea;

        String turnBusName = "";
        if (!TextUtils.isEmpty(item.stationQr)) turnBusName = " / " + RouteUtils.formatNo(item.stationQr);

        String nsName = "";
        if (!TextUtils.isEmpty(ns.routeNumber)) nsName = ns.routeNumber;

        String nsCode = "";
        if (!TextUtils.isEmpty(ns.routeType)) nsCode = ns.routeType;

        String nsTypeName = "";
        if (!TextUtils.isEmpty(nsCode)) nsTypeName = RouteUtils.getRouteTypeName(nsCode);

        String nsTurnBusName = "";
        if (!TextUtils.isEmpty(ns.routeDirection)) nsTurnBusName = " / " + ns.routeDirection;

        remoteViews.setTextViewText(R.id.tvViewName, item.viewName);

        int color = 0;
        int bgColor = 0;
        String  keyName = "";
        String  saveKey = item.saveKey;
        // saveKey picks one of four labelings. For example, routeId with region "000" and
        // routeNumber 5 gives "[5]" on brown. Any other region gives "[" + city label + type name
        // + "] 5" on blue, followed by " / " and the direction when one is set.
        if ("routeId".equals(saveKey)) {
            switch (id) {
                case "000": {
                    keyName = "[" + nsName + "]";
                    remoteViews.setTextViewText(R.id.tvSaveKey, keyName);
                    bgColor = ContextCompat.getColor(this.context, R.color.brown500);
                    break;
                }
                default: {
                    keyName = "[" + routeDirectionName + nsTypeName + "] " + nsName;
                    keyName += nsTurnBusName;
                    remoteViews.setTextViewText(R.id.tvSaveKey, keyName);
                    bgColor = ContextCompat.getColor(this.context, R.color.blue);
                }
            }
            remoteViews.setInt(R.id.tvTypeColor, "setBackgroundColor", bgColor);
            // Only route bookmarks colour the name with the route type's hex colour. Every other
            // case uses black.
            color = Color.parseColor(RouteUtils.getRouteTypeColor(nsCode));
        } else if ("stationId".equals(saveKey)) {
            switch (id) {
                case "000": {
                    String tmpCode = "";
                    // For this region the city label is replaced by a prefix taken from stationQr,
                    // which is skipped when stationQr is empty.
                    if (!TextUtils.isEmpty(item.stationQr)) tmpCode = RouteUtils.getStationCodePrefix(item.stationQr);
                    keyName = "[" + tmpCode + regionName + "] " + stationDirectionName;
                    remoteViews.setTextViewText(R.id.tvSaveKey, keyName);
                    bgColor = ContextCompat.getColor(this.context, R.color.bluegray500);
                    break;
                }
                default:
                    keyName = "[" + routeDirectionName + regionName + "] " + stationDirectionName;
                    keyName += routeName + turnBusName;
                    remoteViews.setTextViewText(R.id.tvSaveKey, keyName);
                    bgColor = ContextCompat.getColor(this.context, R.color.green500);
            }
            remoteViews.setInt(R.id.tvTypeColor, "setBackgroundColor", bgColor);
            color = ContextCompat.getColor(this.context, R.color.black);
        } else if ("routeId_stationId".equals(saveKey)) {
            bgColor = ContextCompat.getColor(this.context, R.color.orange500);
            // A combined bookmark shows the city and region in brackets, then the route number,
            // the station, the area and the formatted QR number, each added only when present.
            keyName = TextFormatter.concat(new StringBuilder().append("[").append(routeDirectionName).append(regionName).append("] ").append(nsName), departureName, routeName, turnBusName);
            remoteViews.setTextViewText(R.id.tvSaveKey, keyName);
            remoteViews.setInt(R.id.tvTypeColor, "setBackgroundColor", bgColor);
            color = ContextCompat.getColor(this.context, R.color.black);
        } else {
            color = ContextCompat.getColor(this.context, R.color.orange500);
            remoteViews.setInt(R.id.tvTypeColor, "setBackgroundColor", color);
            color = ContextCompat.getColor(this.context, R.color.black);
        }
        remoteViews.setInt(R.id.tvViewName, "setTextColor", color);

        // The date line is relative for up to three days back. A savedDateTime one calendar day
        // before today shows the yesterday string, and two days back shows "2" plus the days-ago
        // string. Four or more days, or any other difference daysBetween returns, falls back to
        // the stored savedDate.
        String date = item.savedDate;
        String dateTime = item.savedDateTime;
        try {
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.KOREA);
            // Both dates are cut to yyyyMMdd, so only the calendar day, and not the time of day,
            // reaches daysBetween.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            Date difDate = displayFormat.parse(dateTime);
            Date tday = new Date();
            int dateDiff = (int) RouteUtils.daysBetween(formatter.format(difDate), formatter.format(tday));
            switch (dateDiff) {
                case 0: {
                    date = this.context.getResources().getString(R.string.msg_today);
                    break;
                }
                case 1: {
                    date = this.context.getResources().getString(R.string.msg_yesterday);
                    break;
                }
                case 2:
                    date = 2 + this.context.getResources().getString(R.string.msg_day_ago);
                    break;
                case 3:
                    date = 3 + this.context.getResources().getString(R.string.msg_day_ago);
                    break;
                default:
                    date = item.savedDate;
            }
        }
        catch (Exception e) {
            // A null or malformed savedDateTime ends here and keeps the raw savedDate.
            date = item.savedDate;
        }

        String info = date + "\n" + item.savedTime;
        remoteViews.setTextViewText(R.id.tvDate, info);

        // This fill-in is merged into the list's pending-intent template set in onPostExecute, so
        // tapping a row broadcasts ACTION_LIST5 carrying this bundle.
        Bundle bundle = new Bundle();
        bundle.putInt("appWidgetId", this.appWidgetId);
        bundle.putParcelable("VO", item);

        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("bundle", bundle);
        remoteViews.setOnClickFillInIntent(R.id.RLBody, fillInIntent);
        return remoteViews;
    }

    /**
     * Prepares the widget manager and a first outer layout. The list stays null until a load
     * finishes.
     */
    public void onCreate()
    {
        this.bookmarks = null;
        this.appWidgetManager = AppWidgetManager.getInstance(this.context);
        this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.activity_widget_bookmark);
    }

    public void onDataSetChanged() {
        // A call that directly follows a finished load only clears the flag. Any other call drops
        // the list and the running task, then starts a fresh load.
        if (this.skipNextUpdate) {
            this.skipNextUpdate = false;
        } else {
            this.bookmarks = null;
            if (this.loadTask != null) {
                this.loadTask.cancel(true);
                this.loadTask = null;
            }
            // Each load fills fresh views, so actions do not pile up over reloads.
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.activity_widget_bookmark);
            this.loadTask = new BookmarkLoadTask();
            // Runs on the thread pool so the load does not wait behind other AsyncTasks in the
            // serial queue. The single empty-string argument becomes the key passed to
            // BookMarkDb.query.
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }
    }

    /**
     * Cancelling with interruption means that onCancelled runs instead of onPostExecute, so a
     * stale load never stores its list or pushes the layout.
     */
    public void onDestroy()
    {
        if (this.loadTask != null)
        {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    /**
     * Raw AsyncTask whose params, progress values and result are cast back to String[] and
     * ArrayList. It reports state through the string codes handled in onProgressUpdate and keeps
     * any failure in loadException.
     */
    public class BookmarkLoadTask extends AsyncTask {
        public Exception loadException;

        private BookmarkLoadTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public ArrayList<RouteInfo> doInBackground(Object[] params) {
            ArrayList list;
            String keyName = ((String[]) params)[0];
            // The loading state is shown before the query, so the user sees progress while the
            // database is read.
            publishProgress(new String[]{"1"});
            try {
                BookMarkDb bmdm = BookMarkDb.getInstance(BookmarkWidgetViewsFactory.this.context);
                list = bmdm.query(keyName);
                // An empty result shows the no-bookmark message but still counts as a success, and
                // the empty list is returned.
                if (list.size() == 0) {
                    publishProgress(new String[]{"4"});
                } else {
                    publishProgress(new String[]{"2"});
                }
            } catch (Exception exception) {
                this.loadException = exception;
                list = ExceptionUtil.listOrEmpty(exception);
                String info = BookmarkWidgetViewsFactory.this.context.getString(R.string.msg_data_try_again_later);
                if (this.loadException instanceof ApiException) {
                    info = ErrorMessageFormatter.format(exception.getMessage());
                }
                publishProgress(new String[]{"3", info});
            }
            return list;
        }

        @Override
        public void onCancelled() {
            publishProgress(new String[]{"3", ""});
        }

        @Override
        public void onPostExecute(Object result) {
            ArrayList resultList = (ArrayList) result;
            // Set before notifyAppWidgetViewDataChanged below, so the onDataSetChanged it triggers
            // does not restart the load.
            BookmarkWidgetViewsFactory.this.skipNextUpdate = true;
            if (this.loadException == null) {
                BookmarkWidgetViewsFactory.this.bookmarks = resultList;
            } else {
                BookmarkWidgetViewsFactory.this.bookmarks = null;
            }

            Context context = BookmarkWidgetViewsFactory.this.context;
            // When the list has no rows, the host shows tvMessage in its place.
            BookmarkWidgetViewsFactory.this.remoteViews.setEmptyView(R.id.list, R.id.tvMessage);

            Intent serviceIntent = new Intent(context, WidgetBookMarkService.class);
            IntentExtras.putExtraWithUri(serviceIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, BookmarkWidgetViewsFactory.this.appWidgetId, Intent.URI_INTENT_SCHEME);

            BookmarkWidgetViewsFactory.this.remoteViews.setRemoteAdapter(R.id.list, serviceIntent);

            Intent listIntent = new Intent(context, WidgetBookMark.class);
            listIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST5");
            IntentExtras.putExtraWithUri(listIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, BookmarkWidgetViewsFactory.this.appWidgetId, Intent.URI_INTENT_SCHEME);

            // The widget id serves as the request code, so each widget instance gets its own
            // pending intent per action. FLAG_UPDATE_CURRENT replaces the extras of an existing
            // one.
            PendingIntent listPendingIntent = PendingIntent.getBroadcast(context, BookmarkWidgetViewsFactory.this.appWidgetId, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            BookmarkWidgetViewsFactory.this.remoteViews.setPendingIntentTemplate(R.id.list, listPendingIntent);

            Intent reloadIntent = new Intent(context, WidgetBookMark.class);
            reloadIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD5");
            IntentExtras.putExtraWithUri(reloadIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, BookmarkWidgetViewsFactory.this.appWidgetId, Intent.URI_INTENT_SCHEME);

            PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(context, BookmarkWidgetViewsFactory.this.appWidgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            BookmarkWidgetViewsFactory.this.remoteViews.setOnClickPendingIntent(R.id.ibReRoad, reloadPendingIntent);

            Intent startIntent = new Intent(context, WidgetBookMark.class);
            startIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START5");
            IntentExtras.putExtraWithUri(startIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, BookmarkWidgetViewsFactory.this.appWidgetId, Intent.URI_INTENT_SCHEME);

            PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, BookmarkWidgetViewsFactory.this.appWidgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            BookmarkWidgetViewsFactory.this.remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, startPendingIntent);
            // Per-widget settings are stored under "widget_pref_" plus the id. Without them the
            // widget shows the error text and keeps its default colours and title.
            RouteInfo vo = (RouteInfo) PrefStore.load(context, "widget_pref_" + BookmarkWidgetViewsFactory.this.appWidgetId);
            if (vo == null) {
                BookmarkWidgetViewsFactory.this.remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                BookmarkWidgetViewsFactory.this.remoteViews.setTextViewText(R.id.tvMessage, BookmarkWidgetViewsFactory.this.context.getString(R.string.widget_error));
            } else {
                // Both colours default to fully transparent, and a stored hex value replaces them
                // only when RouteUtils.isValidColor accepts it.
                int widgetBgColor = Color.parseColor("#00ffffff");
                int listBgColor = Color.parseColor("#00ffffff");

                if (RouteUtils.isValidColor(vo.titleColorHex)) widgetBgColor = Color.parseColor(vo.titleColorHex);
                if (RouteUtils.isValidColor(vo.contentColorHex)) listBgColor = Color.parseColor(vo.contentColorHex);

                BookmarkWidgetViewsFactory.this.remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", widgetBgColor);
                BookmarkWidgetViewsFactory.this.remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", widgetBgColor);
                BookmarkWidgetViewsFactory.this.remoteViews.setInt(R.id.list, "setBackgroundColor", listBgColor);

                BookmarkWidgetViewsFactory.this.remoteViews.setTextViewText(R.id.tvStationTitle, context.getString(R.string.app_name) + " " + context.getString(R.string.bookmark));
            }

            // With id 0 nothing is pushed. Otherwise the notify leads to onDataSetChanged, which
            // skipNextUpdate absorbs, and to getViewAt for each row.
            if (BookmarkWidgetViewsFactory.this.appWidgetId != 0) {
                BookmarkWidgetViewsFactory.this.appWidgetManager.notifyAppWidgetViewDataChanged(BookmarkWidgetViewsFactory.this.appWidgetId, R.id.list);
                BookmarkWidgetViewsFactory.this.appWidgetManager.updateAppWidget(BookmarkWidgetViewsFactory.this.appWidgetId, BookmarkWidgetViewsFactory.this.remoteViews);
            }
        }

        @Override
        public void onProgressUpdate(Object[] params) {
            String[] values = (String[]) params;
            String str = values[0];
            switch (str) {
                case "1":
                    BookmarkWidgetViewsFactory.this.remoteViews.setViewVisibility(R.id.pbLoading, View.VISIBLE);
                    BookmarkWidgetViewsFactory.this.remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    BookmarkWidgetViewsFactory.this.remoteViews.setTextViewText(R.id.tvMessage, BookmarkWidgetViewsFactory.this.context.getString(R.string.msg_dataing));
                    break;
                case "2":
                    BookmarkWidgetViewsFactory.this.remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    BookmarkWidgetViewsFactory.this.remoteViews.setViewVisibility(R.id.tvMessage, View.GONE);
                    BookmarkWidgetViewsFactory.this.remoteViews.setTextViewText(R.id.tvMessage, "");
                    break;
                case "3":
                    BookmarkWidgetViewsFactory.this.remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    BookmarkWidgetViewsFactory.this.remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    BookmarkWidgetViewsFactory.this.remoteViews.setTextViewText(R.id.tvMessage, values[1]);
                    break;
                case "4":
                    BookmarkWidgetViewsFactory.this.remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    BookmarkWidgetViewsFactory.this.remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    BookmarkWidgetViewsFactory.this.remoteViews.setTextViewText(R.id.tvMessage, BookmarkWidgetViewsFactory.this.context.getString(R.string.msg_bookmark_no));
                    break;
            }
            BookmarkWidgetViewsFactory.this.appWidgetManager.updateAppWidget(BookmarkWidgetViewsFactory.this.appWidgetId, BookmarkWidgetViewsFactory.this.remoteViews);
        }
    }
}
