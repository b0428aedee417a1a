/*
 * Drives a home-screen widget that shows arrival info for one saved route at one stop. Each
 * broadcast goes to onReceive, which first stores the context, a fresh RemoteViews, the manager
 * and the widget id in instance fields that every later step reads. It then dispatches on the
 * action: reload starts RouteLoadTask, alarm sets a flag and reloads, start opens the station
 * screen, and delete drops the saved settings. The task loads the saved RouteInfo, fetches
 * arrivals off the main thread and reports phases as string signals. On success it hands the list
 * to updateWidget, which redraws the widget and, if the alarm flag is set, opens a dialog or shows
 * a toast.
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
import app.adapter.MessageFormatter;
import app.error.ApiException;
import app.info.RouteInfo;
import text.ErrorMessageFormatter;
import util.PrefStore;
import util.RouteUtils;

import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.StationReal;
import com.bravitra.agplove53.y2014.sejongbus.StationRealDialog;

import java.util.ArrayList;

public class WidgetStationTwo extends AppWidgetProvider {
	public Context context;
	public AppWidgetManager appWidgetManager = null;
	public RemoteViews views;
	/**
	 * Set from the last broadcast that carried EXTRA_APPWIDGET_ID, so an intent without that extra
	 * reuses the previous value; 0 makes updateWidget return at once.
	 */
	public int widgetId = 0;

	public RouteLoadTask loadTask;
	/**
	 * Progress is sent as String arrays: "1" means loading started, "2" means data arrived, and
	 * "3" with a second element means stop and show that message.
	 */
	public class RouteLoadTask extends AsyncTask {
		public Exception error;
		@Override
		public void onPreExecute() {
			// Signal "3" with an empty message hides the route number and spinner and blanks the
			// message line before the work begins.
			publishProgress(new String[]{"3", ""});
		}
		@Override
		public Object doInBackground(Object[] params) {
			String[] signals = (String[]) params;
			publishProgress(new String[]{"1"});
			ArrayList<RouteInfo> result = new ArrayList<RouteInfo>();
			try {
				// Settings are keyed per widget, so widget 17 reads "widget_pref_17"; any
				// exception from here or the fetch goes to the catch below.
				RouteInfo searchVo = (RouteInfo) PrefStore.load(context, "widget_pref_"+ widgetId);
				RouteInfo sVo = searchVo.route;
				String routeType = searchVo.region;
				// Regions "001", "002" and "003" get an empty list, which updateWidget shows as
				// "no info"; any other region fetches routes using the station id, route id and
				// route key.
				switch (routeType) {
				case "001":
					result = new ArrayList<RouteInfo>();
					break;
				case "002":
					result = new ArrayList<RouteInfo>();
					break;
				case "003":
					result = new ArrayList<RouteInfo>();
					break;
				default:
					result = BusApi.getStopRoutesByRouteWithFallback(context, searchVo.stationId, sVo.routeId, sVo.routeKey);
					break;
				}
				// Published only after the fetch returns, so the spinner and message are hidden
				// only on success.
				publishProgress(new String[]{"2"});
			} catch (final Exception e) {
				// Setting error makes onPostExecute skip updateWidget, so the "3" message
				// published below stays on screen.
				error = e;
				result = ExceptionUtil.listOrEmpty(e);
				String message = context.getString(R.string.msg_data_try_again_later);
				if (e instanceof ApiException) {
					// ApiException messages are reformatted for display; every other exception
					// shows the generic "try again later" text.
					message = ErrorMessageFormatter.format(e.getMessage());
				}
				
				publishProgress(new String[]{"3", message});
			}
			return result;
		}
		@Override
		public void onProgressUpdate(Object[] params) {
			String[] signals = (String[]) params;
			switch (signals[0]) {
			case "1":
				views.setViewVisibility(R.id.tvRouteNumber, View.VISIBLE);
				views.setTextViewText(R.id.tvRouteTime, "");
				views.setTextViewText(R.id.tvRoutePlace, "");
				views.setViewVisibility(R.id.pbLoading,View.VISIBLE);
				views.setViewVisibility(R.id.tvMessage,View.VISIBLE);
				views.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_dataing));
				break;
			case "2":
				views.setViewVisibility(R.id.pbLoading, View.GONE);
				views.setViewVisibility(R.id.tvMessage,View.GONE);
				views.setTextViewText(R.id.tvMessage, "");
				break;
			case "3":
				views.setViewVisibility(R.id.tvRouteNumber, View.INVISIBLE);
				views.setViewVisibility(R.id.pbLoading, View.GONE);
				views.setViewVisibility(R.id.tvMessage,View.VISIBLE);
				views.setTextViewText(R.id.tvMessage, signals[1]);
				break;
			}
			// Partial, so the click intents the widget already has stay.
			appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
		}
		@Override
		public void onPostExecute(Object result) {
			ArrayList<RouteInfo> vos = (ArrayList<RouteInfo>) result;
			// On failure the alarm flag is cleared, so a later plain reload will not open the
			// alarm dialog.
			if (error != null) {
				if (alarmRequested) {
					alarmRequested = false;
				}
			} else {
				updateWidget(context, appWidgetManager, widgetId, vos);
			}
		}
		@Override
		public void onCancelled() {
		}
	}

	/**
	 * Static, so repeated alarm taps reuse one toast and replace its text instead of queueing new
	 * toasts.
	 */
	public static Toast sToast = null;
	/**
	 * Set by the alarm action and cleared either by updateWidget or by a failed load.
	 */
	public boolean alarmRequested = false;
	final Runnable dataSavingRunnable=new Runnable()
	{
		@Override
		public void run() {
			Toast.makeText(context, R.string.msg_data_saving_mode,
					Toast.LENGTH_SHORT).show();
			views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
			views.setTextViewText(R.id.tvMessage,context.getString(R.string.msg_data_saving_mode));
			// A full update, so it replaces every view setting sent to the widget before.
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	};
	/**
	 * In data-saving mode no load starts: the message is posted to the main looper 10 ms later and
	 * the app's background-data settings screen is opened. Otherwise any running task is cancelled
	 * before a new one starts on the thread-pool executor.
	 */
	public void reload() {
		if(RouteUtils.isDataSavingMode(context))
		{
			new Handler(Looper.getMainLooper()).postDelayed(dataSavingRunnable,10);
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
			Uri uri =Uri.parse("package:"+context.getPackageName());
			intent.setData(uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		if(loadTask!=null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new RouteLoadTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	public void updateWidget(Context context,AppWidgetManager appWidgetManager, int appWidgetId,ArrayList<RouteInfo> vos) {
		if(appWidgetId==0)return;
    	// The settings are read again here rather than passed in from the task, so this method
    	// also works when called from onUpdate or the start action.
    	RouteInfo searchVo = (RouteInfo)PrefStore.load(context, "widget_pref_"+appWidgetId);
		String place = "";
        // Without a saved route only the error text can be drawn, and no click intents are
        // attached.
        if (searchVo == null||searchVo.route==null) {
			views.setTextViewText(R.id.tvRouteTime,"");
			views.setTextViewText(R.id.tvRoutePlace,"");
			views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
			views.setTextViewText(R.id.tvMessage, this.context.getString(R.string.widget_error));
			views.setViewVisibility(R.id.pbLoading,View.GONE);
			appWidgetManager.updateAppWidget(appWidgetId, views);
			return;
		}
		RouteInfo sVo = searchVo.route;
		Intent intent = new Intent(context, WidgetStationTwo.class);
		intent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD2");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// toUri encodes the action, component and widget id into the data, so each widget and
		// action gets its own PendingIntent even though all three use the widget id as request
		// code; FLAG_UPDATE_CURRENT refreshes the extras on a match.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent pendingReloadIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.RLMain, pendingReloadIntent);
		intent = new Intent(context, WidgetStationTwo.class);
		intent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_ALARM2");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.ibAlarm, alarmIntent);
		intent = new Intent(context, WidgetStationTwo.class);
		intent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START2");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent startIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.tvStationName,startIntent);
		// Both colors start fully transparent. A valid titleColorHex colors the station name, and
		// a valid contentColorHex colors the route, place, time and alarm views.
		int bgcolor = Color.parseColor("#00ffffff");
		int bgtitcolor = Color.parseColor("#00ffffff");
		if(RouteUtils.isValidColor(searchVo.titleColorHex))
		{
			bgcolor = Color.parseColor(searchVo.titleColorHex);
		}
		if(RouteUtils.isValidColor(searchVo.contentColorHex))
		{
			bgtitcolor = Color.parseColor(searchVo.contentColorHex);
		}
		views.setInt(R.id.tvStationName, "setBackgroundColor", bgcolor);
		views.setInt(R.id.tvRouteNumber, "setBackgroundColor", bgtitcolor);
		views.setInt(R.id.tvRoutePlace, "setBackgroundColor", bgtitcolor);
		views.setInt(R.id.tvRouteTime, "setBackgroundColor", bgtitcolor);
		views.setInt(R.id.ibAlarm, "setBackgroundColor", bgtitcolor);
		String etitle = RouteUtils.getRouteTypeName(searchVo.region);
		String minute = TextUtils.isEmpty(sVo.routeDirection)?"":RouteUtils.formatDirection(sVo.routeDirection);
		String route = TextUtils.isEmpty(sVo.routeName)?"":sVo.routeName;
		String eNumber = TextUtils.isEmpty(searchVo.stationQr)?"":searchVo.stationQr;
		String requestTitle = TextUtils.isEmpty(searchVo.stationName)?"":searchVo.stationName;
		// Example: station "Central", type name "T" and QR "123" give "Central[T123]"; empty parts
		// drop out, leaving at least "[T]".
		requestTitle += "[" + etitle + eNumber + "]";
		views.setTextViewText(R.id.tvStationName, requestTitle);
		views.setTextViewText(R.id.tvRouteNumber, route +" ["+ etitle + minute+"]");
		// The time line shows the touch prompt until arrival data replaces it below.
		views.setTextViewText(R.id.tvRouteTime, context.getString(R.string.msg_touch));
		views.setTextViewText(R.id.tvRoutePlace, "");
		
		// A null list comes from onUpdate: only the header, colors and click intents are drawn,
		// and alarm handling is skipped.
		if(vos==null)
		{
			appWidgetManager.updateAppWidget(appWidgetId, views);
			return;
		}
		String placeText;
		if(vos.size()>0)
		{
			// Only the first entry in the list is shown.
			RouteInfo aVo = vos.get(0);
			String mesageType = TextUtils.isEmpty(aVo.arrivalStatus)?"":aVo.arrivalStatus;
			String txt;
			String note;
			if("OK".equals(mesageType))
			{
				// remainingStops gets the station suffix appended. It stays empty when there is no
				// stop count.
				place = TextUtils.isEmpty(aVo.remainingStops)?"":aVo.remainingStops+this.context.getString(R.string.msg_place_before);
				if(!TextUtils.isEmpty(aVo.currentStop))
				{
					
				}
				txt = TextUtils.isEmpty(aVo.arrivalInfo)?"":aVo.arrivalInfo;
				if(!TextUtils.isEmpty(txt))
				{
					// City "001" goes through formatArrivalTime, "003" is shown as received, and
					// "002" and any other city wrap the value in the msg_minute format.
					switch (aVo.cityCode) 
					{
					case "001":
						txt = RouteUtils.formatArrivalTime(txt);
						break;
					case "002":
						txt = TextUtils.isEmpty(txt)?"":MessageFormatter.format(this.context, R.string.msg_minute, new StringBuilder().append(txt));
						break;
					case "003":
						txt = TextUtils.isEmpty(txt)?"":txt;
						break;
					default:
						txt = TextUtils.isEmpty(txt)?"":MessageFormatter.format(this.context, R.string.msg_minute, new StringBuilder().append(txt));
					}
				}
				// The OK case adds no note, so the place line is just the stop count.
				note = "";
			}
			else
			{
				// Non-OK statuses map to fixed messages; an unknown non-empty status leaves the
				// time line empty.
				if("START".equals(mesageType))
				{
					txt = this.context.getString(R.string.msg_route_start_stand_by);
				}
				else if("TURN".equals(mesageType))
				{
					txt = this.context.getString(R.string.msg_route_turn_waiting);
				}
				else if("END".equals(mesageType))
				{
					txt = this.context.getString(R.string.msg_route_end);
				}
				else if(TextUtils.isEmpty(mesageType)||"EMPTY".equals(mesageType))
				{
					txt = this.context.getString(R.string.msg_arrive_no_info);
				}
				else 
				{
					txt = "";
				}
				// Example: turnText "X" becomes "\n[ X ]", shown on a new line under the place
				// text.
				note = TextUtils.isEmpty(aVo.turnText)?"":"\n[ "+aVo.turnText+" ]";
			}
			if(!TextUtils.isEmpty(aVo.remainSeats)&&!aVo.remainSeats.equals("-1"))
			{
				if(!TextUtils.isEmpty(aVo.vehicleId))
				{
				}
			}
			if(!TextUtils.isEmpty(aVo.congestionCode)&&!aVo.congestionCode.equals("0")&&!aVo.congestionCode.equals("-1"))
			{
				if(!TextUtils.isEmpty(aVo.vehicleId))
				{
					String label = RouteUtils.getCongestionText(aVo.cityCode,aVo.congestionCode);
				}
			}
			if("1".equals(aVo.lastBus)) //막차
			{
				String label = this.context.getResources().getString(R.string.msg_last_route);
			}
			if("1".equals(aVo.lowFloor)) //저상
			{
				String label = this.context.getResources().getString(R.string.msg_low_floor);
			}
			else if("4".equals(aVo.lowFloor))
			{
			}
			views.setTextViewText(R.id.tvRouteTime, txt);
			placeText = place + note;
		}
		else
		{
			// An empty list, such as for regions "001" to "003", shows msg_arrive_info with
			// msg_no_title in place of a stop.
			views.setTextViewText(R.id.tvRouteTime,this.context.getResources().getString(R.string.msg_arrive_info));
			placeText = this.context.getResources().getString(R.string.msg_no_title);
		}
		views.setTextViewText(R.id.tvRoutePlace, placeText);
		// The widget is redrawn before alarm handling, so it is current even when the dialog
		// opens.
		appWidgetManager.updateAppWidget(appWidgetId, views);
		if(alarmRequested)
		{
			// Cleared first, so each alarm tap is handled at most once whatever the outcome.
			alarmRequested = false;
			// vos is non-null here because a null list returned earlier; the alarm dialog needs a
			// first entry with status OK.
			if(vos.size()==0||!"OK".equals(vos.get(0).arrivalStatus))
			{
				if(sToast == null)
				{
					sToast=Toast.makeText(this.context, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
				}
				else
				{
					sToast.setText(R.string.msg_station_route_no_alarm);
				}
				sToast.show();
				
				return;
			}

			intent = new Intent(this.context, StationRealDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("S_ALARM_CALL_CLASS","ACTIVITY");
			intent.putExtra("S_ALARM_CALL_TYPE","ONE");
			intent.putExtra("S_SCHEDULE_YN","N");
			intent.putExtra("S_ARRIVAL_YN", "N");
	        // The first arrival's vehicleId is copied into the saved route object before it goes
	        // into the dialog as the VO extra.
	        searchVo.route.vehicleId = vos.get(0).vehicleId;
	        intent.putExtra("VO", (Parcelable)searchVo);
	        this.context.startActivity(intent);

		}
	}	

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}
	@Override
	public void onDisabled(Context context) {
		
	}
	@Override
	public void onEnabled(Context context) {
		
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// These fields must be set before any branch below, because reload, the task and
		// updateWidget read them and not the parameters alone.
		this.context = context;
		views = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_two);
		appWidgetManager = AppWidgetManager.getInstance(context);
		if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
			widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		String action = intent.getAction();
		
		// Invalid ids, updates and option changes do nothing here; super.onReceive at the end
		// sends them to the standard callbacks.
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
			
	    }
		else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			//  해당 ID에 대한 설정값 삭제 
			PrefStore.remove(context, "widget_pref_"+widgetId);
	    }
		else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD2".equals(action)) {
			reload();
	    }
		else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_ALARM2".equals(action)) {
			// The dialog opens from updateWidget once the reload succeeds.
			alarmRequested = true;
			reload(); // reload가 끝나고 다이얼로그 표시
	    }
		else if ("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START2".equals(action)) {
		    
			RouteInfo searchVo = (RouteInfo)PrefStore.load(context, "widget_pref_"+widgetId);
			
			// With no saved settings, updateWidget finds none either and shows the widget error
			// text instead of opening the screen.
			if(searchVo==null){
				ArrayList<RouteInfo> vos = new ArrayList<RouteInfo>();
				updateWidget(context, appWidgetManager, widgetId, vos);
			} else {
				
				Intent intent2 = new Intent(context, StationReal.class);
				intent2.setAction(Intent.ACTION_MAIN);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("VO", (Parcelable)searchVo);
				context.startActivity(intent2);
			}
	    }
        // Called last, so onUpdate and the other callbacks run with the fields above already set.
        super.onReceive(context, intent);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each widget gets a null list, so the widget is drawn from its saved settings only, with
		// no network fetch, until it is tapped.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			// 각 위젯에 대한 설정값 불러오기
			updateWidget(context, appWidgetManager,appWidgetIds[i],null);
		}

	}
}
