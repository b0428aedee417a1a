/*
 * An Android screen for choosing a bus stop, and a route at it, from bookmarks or a text search;
 * when opened to set up a home-screen widget, it binds the choice to that widget. onCreate builds
 * two RecyclerViews (stations and routes), a search field, a region filter button and an ad, then
 * starts StationListLoadTask to fill the station list. Text in the search field runs
 * StationSearchTask instead, and loadRoutes runs RouteLoadTask to list the routes at one stop.
 * updateWidget writes the widget's RemoteViews, saves the choice under "widget_pref_" plus the
 * widget id, and hands over to the colour settings screen. Each task type is held in a single
 * field, and starting a new one cancels the one before it.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationOne;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationSettingColor;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationStackView;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationStackViewService;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationThree;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationThreeService;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationTwo;

import adapter.RouteListAdapter;
import app.adapter.StationListAdapter;
import app.error.ApiException;
import base.BaseActivity;
import app.bus.BusApi;
import androidx.core.content.ContextCompat;
import app.ads.AppFlags;
import app.ads.ExceptionUtil;
import app.ads.IntentExtras;
import app.ads.ListStationRouteAdListener;
import app.ads.ListStationRouteCancelListener;
import app.ads.ListStationRouteAdsInitListener;
import app.ads.ListStationRouteRegionFilterListener;
import app.ads.TextViewUtils;
import app.db.BookMarkDb;
import app.db.RouteStationDb;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import app.info.RouteInfo;
import text.ErrorMessageFormatter;
import app.text.TextAppender;
import util.DividerItemDecoration;
import util.LocaleContextWrapper;
import util.PrefStore;
import util.RouteUtils;

import java.util.ArrayList;

public class ListStationRoute extends BaseActivity implements View.OnClickListener {
	public TextView stationMessage;
	public TextView routeMessage;

	public RecyclerView stationRecycler;
	public StationListAdapter stationAdapter;
	public LinearLayoutManager stationLayoutManager;
	public RecyclerView routeRecycler;

	public AppCompatImageButton beforeButton;
	public AppCompatImageButton myAroundButton;
	public EditText searchField;

	public RelativeLayout titleLayout;
	public TextView titleText;
	public FloatingActionButton regionButton;

	/**
	 * Copy of the station list last delivered by either load task, set in their onPostExecute and
	 * kept separate from the list handed to the adapter.
	 */
	public ArrayList<RouteInfo> allStations = new ArrayList<>();

	public RouteListAdapter routeAdapter;
	public StickyHeaderDecoration stationDecoration;

	/**
	 * Stays 0 unless the launching intent carries a widget id.
	 */
	public int appWidgetId = 0;
	/**
	 * Empty unless launched for a widget, so none of the contains checks in onCreate or
	 * updateWidget match in a normal launch.
	 */
	public String providerName = "";
	// 3 when opened for a widget, 2 otherwise
	public int launchMode = 2;

	/**
	 * Each task field holds the most recent task of its kind, so that the next start or onDestroy
	 * can cancel it.
	 */
	public RouteLoadTask routeLoadTask;
	public StationListLoadTask stationListTask;
	public StationSearchTask stationSearchTask;

	public AdView adView;
	/**
	 * Checked item of the region dialog, passed to setSingleChoiceItems; setRegionButtonText
	 * resets it to 0 when asked to drop the filter.
	 */
	public int regionIndex = 0;
	/**
	 * Stop whose routes were last requested; loadRoutes sets it so that a later updateWidget call
	 * with search true can build the stop label from it.
	 */
	public RouteInfo selectedStation = new RouteInfo();

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(
				LocaleContextWrapper.wrap(
						newBase,
						RouteUtils.getLanguage(newBase))
		);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the views inflated
		// below pick it up.
		RouteUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_station_route);
		Toast.makeText(this, "", Toast.LENGTH_SHORT);

		Intent intent = getIntent();
		// A widget id in the intent means the activity serves as a widget's configuration screen;
		// launchMode 3 is then handed to both adapters.
		if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
			appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// The provider's class name later picks the layout branch in updateWidget, matched by
			// simple name with contains.
			providerName = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId).provider.getClassName();
			launchMode = 3;
		} else {
			launchMode = 2;
		}

		// The two list-style widgets store a whole stop without a route (see updateWidget), so the
		// route pane is hidden for them.
		if (providerName.contains("WidgetStationThree") || providerName.contains("WidgetStationStackView")) {
			View LLRoute = findViewById(R.id.LLRoute);
			LLRoute.setVisibility(View.GONE);
		}

		stationRecycler = (RecyclerView)findViewById(R.id.rvBodyStationList);
		stationRecycler.setHasFixedSize(true);
		stationLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		stationRecycler.setLayoutManager(stationLayoutManager);
		stationAdapter = new StationListAdapter(this, new ArrayList<RouteInfo>(), launchMode);
		stationAdapter.setHasStableIds(true);

		stationRecycler.setAdapter(stationAdapter);
		// Clears the sticky header cache whenever the adapter reports a full change, so headers
		// are redrawn for the new items. It reads stationDecoration, which is assigned on the next
		// lines, before any load task can deliver data.
		stationAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				stationDecoration.clearHeaderCache();
			}
		});
		stationDecoration = new StickyHeaderDecoration(stationAdapter);
		stationRecycler.addItemDecoration(stationDecoration);

		Drawable bodyRouteDDdrawable = getDrawable(R.drawable.recyclerview_divider_item_decoration);
		stationRecycler.addItemDecoration(new DividerItemDecoration(bodyRouteDDdrawable, 1, 2));

		routeRecycler = (RecyclerView)findViewById(R.id.rvBodyRouteList);
		routeRecycler.setHasFixedSize(true);
		LinearLayoutManager routeLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		routeRecycler.setLayoutManager(routeLayoutManager);
		routeAdapter = new RouteListAdapter(this, new ArrayList<RouteInfo>(), new RouteInfo(), launchMode);
		routeAdapter.setHasStableIds(true);
		routeRecycler.setAdapter(routeAdapter);
		// Declared final so the anonymous observer below can capture it.
		final StickyHeaderDecoration routeDecoration = new StickyHeaderDecoration(routeAdapter);
		routeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				routeDecoration.clearHeaderCache();
			}
		});

		Drawable bodyStationDDdrawable = getDrawable(R.drawable.recyclerview_divider_item_decoration);
		routeRecycler.addItemDecoration(new DividerItemDecoration(bodyStationDDdrawable, 1, 2));
		routeRecycler.addItemDecoration(routeDecoration);

		stationMessage = (TextView) findViewById(R.id.tvStationMessage);
		routeMessage = (TextView) findViewById(R.id.tvRouteMessage);
		beforeButton = (AppCompatImageButton) findViewById(R.id.btnBefore);
		myAroundButton = (AppCompatImageButton) findViewById(R.id.btnMyAround);
		beforeButton.setOnClickListener(this);
		myAroundButton.setOnClickListener(this);

		searchField = (EditText) findViewById(R.id.edSearch);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit clears the route list, because the routes shown belong to a stop that
				// may no longer be listed. Empty text reloads the bookmarks without the progress
				// screen; other text starts a search. Each keystroke therefore cancels and
				// replaces the previous search.
				routeAdapter.setItems(new ArrayList<RouteInfo>());
				if (TextUtils.isEmpty(s.toString())) {
					reloadStations(false);
				} else {
					searchStations(s.toString());
				}
			}
		});
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				getResources().getResourceName(v.getId());
				// The search key starts a search only for non-empty text. The listener returns
				// true for every action, so no action falls through to default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextViewUtils.isEmpty(v)) {
						routeAdapter.setItems(new ArrayList<RouteInfo>());
						searchStations(v.getText().toString());
					}
					return true;
				}

				return true;
			}
		});

		// The first load passes true, so RouteUtils.prepareScreen runs before the task starts;
		// later reloads from the search field skip it.
		reloadStations(true);

		titleLayout = (RelativeLayout)findViewById(R.id.RLTitle);
		titleText = (TextView) findViewById(R.id.actvTitle);
		regionButton = (FloatingActionButton)findViewById(R.id.fabRegionArea);
		regionButton.setOnClickListener(ListStationRoute.this);
		setRegionButtonText(getString(R.string.msg_filter), true);
		// The theme preference defaults to "white"; any other value recolours the title bar, title
		// text and search field.
		String theme = getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("S_APP_THEME", "white");
		if (!"white".equals(theme)) {
			titleLayout.setBackgroundColor(RouteUtils.getThemeColor(this, R.attr.colorPrimary));
			titleText.setTextColor(ContextCompat.getColor(this, R.color.white));
			searchField.setTextColor(ContextCompat.getColor(this, R.color.gray));
			searchField.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
		}

		// AppFlags.adInitPending is static, so this setup runs once per process, not once per
		// activity.
		if (AppFlags.adInitPending) {
			MobileAds.initialize(this, new ListStationRouteAdsInitListener(this));
			AppFlags.adInitPending = false;
		}
		// The banner request is made on every creation, whether or not the one-time MobileAds
		// initialisation above ran.
		adView = (AdView)findViewById(R.id.ads);
		adView.setAdListener(new ListStationRouteAdListener(this));
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		AdRequest adRequest = adRequestBuilder.build();
		adView.loadAd(adRequest);
	}

	/**
	 * The floating button shows an image, so the label is drawn to a bitmap by
	 * RouteUtils.createTextBitmap. Passing removeFilter true also resets regionIndex, so the next
	 * region dialog preselects item 0.
	 */
	public void setRegionButtonText(String text, boolean removeFilter) {
		if (removeFilter) regionIndex = 0;
		regionButton.setImageBitmap(RouteUtils.createTextBitmap(text, 30.0f, -1));
		regionButton.setScaleType(ImageView.ScaleType.CENTER);
		regionButton.setAdjustViewBounds(false);
		regionButton.show();
	}

	/**
	 * Cancelling the running task first means its result cannot overwrite the newer one, because a
	 * cancelled AsyncTask gets onCancelled instead of onPostExecute. The thread pool executor lets
	 * this task run alongside a search or route load.
	 */
	public void reloadStations(boolean progress) {
		if (progress) {
			RouteUtils.prepareScreen(this);
		}
		if (stationListTask != null) {
			stationListTask.cancel(true);
			stationListTask = null;
		}
		stationListTask = new StationListLoadTask();
		stationListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Same cancel-then-start pattern as reloadStations; the query travels as the task's only
	 * parameter, read back as args[0].
	 */
	public void searchStations(String q) {
		if (stationSearchTask != null) {
			stationSearchTask.cancel(true);
			stationSearchTask = null;
		}
		stationSearchTask = new StationSearchTask();
		stationSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{q});
	}

	/**
	 * The stop is recorded before the task starts, so selectedStation already names it when the
	 * user later picks a route from the list.
	 */
	public void loadRoutes(RouteInfo stationRoute) {
		selectedStation = stationRoute;
		if (routeLoadTask != null) {
			routeLoadTask.cancel(true);
			routeLoadTask = null;
		}
		routeLoadTask = new RouteLoadTask();
		routeLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RouteInfo[]{stationRoute});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
	}

	/**
	 * btnBefore closes the screen with the same slide-out animation as the back key. fabRegionArea
	 * opens a non-cancelable single-choice dialog, so it closes only through the region listener
	 * or the cancel button.
	 */
	@Override
	public void onClick(View view) {
		getResources().getResourceName(view.getId());
		switch (view.getId()) {
			case R.id.btnBefore:
				finish();
				overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
				break;
			case R.id.fabRegionArea:
				AlertDialog.Builder regionDialogBuilder = new AlertDialog.Builder(ListStationRoute.this);
				regionDialogBuilder.setTitle(R.string.msg_area_select);
				regionDialogBuilder.setCancelable(false);
				regionDialogBuilder.setSingleChoiceItems(R.array.regionarea, regionIndex, new ListStationRouteRegionFilterListener(this));
				regionDialogBuilder.setNegativeButton(getString(R.string.cancel), new ListStationRouteCancelListener(this));
				regionDialogBuilder.create().show();
				break;
		}
	}

	/**
	 * For the one-route widgets, a call with search false only records the stop and loads its
	 * routes; a call with search true builds the widget. The list widgets are built at once. After
	 * building, the widget is updated, RESULT_OK is returned with the widget id, and the colour
	 * settings screen opens for the same id.
	 */
	public void updateWidget(RouteInfo stationRoute, boolean search) {
		RemoteViews widgetView = null;

		if (providerName.contains("WidgetStationOne")) {
			// without a chosen route, show the routes of the station first
			if (!search) {
				selectedStation = stationRoute;
				loadRoutes(selectedStation);
				return;
			}

			// Three broadcasts to WidgetStationOne are wired up: reload on the whole body, alarm
			// on the alarm button and start on the stop name.
			widgetView = new RemoteViews(getPackageName(), R.layout.activity_widget_station_one);
			Intent intent1 = new Intent(this, WidgetStationOne.class);
			intent1.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD1");
			IntentExtras.putExtraWithUri(intent1, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			// All three PendingIntents share appWidgetId as request code but have different
			// actions, so they stay distinct. FLAG_UPDATE_CURRENT replaces the extras of any
			// earlier intent with the same action and id.
			PendingIntent actionPendingOne1 = PendingIntent.getBroadcast(this, appWidgetId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.RLMain, actionPendingOne1);

			Intent intent2 = new Intent(this, WidgetStationOne.class);
			intent2.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_ALARM1");
			IntentExtras.putExtraWithUri(intent2, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent actionPendingOne2 = PendingIntent.getBroadcast(this, appWidgetId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.ibAlarm, actionPendingOne2);

			Intent intent3 = new Intent(this, WidgetStationOne.class);
			intent3.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START1");
			IntentExtras.putExtraWithUri(intent3, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent actionPendingOne3 = PendingIntent.getBroadcast(this, appWidgetId, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.tvStationName, actionPendingOne3);

			// Station fields come from selectedStation, recorded by loadRoutes, while route fields
			// come from the route item passed in. Empty station codes or directions become "".
			String type = RouteUtils.getTypePrefix(selectedStation.region);
			String stationCode = TextUtils.isEmpty(selectedStation.stationQr) ? "" : selectedStation.stationQr;
			String direction = TextUtils.isEmpty(stationRoute.routeDirection) ? "" : RouteUtils.formatDirection(stationRoute.routeDirection);

			StringBuilder stationNameBuilder = new StringBuilder();
			TextAppender.append(stationNameBuilder, selectedStation.stationName, "[", type, stationCode);
			// Both labels end with a "]" appended here, closing the bracket passed to
			// TextAppender.
			widgetView.setTextViewText(R.id.tvStationName, stationNameBuilder.append("]").toString());
			StringBuilder routeNumberBuilder = new StringBuilder();
			TextAppender.append(routeNumberBuilder, stationRoute.routeNumber, " [", type, direction);
			widgetView.setTextViewText(R.id.tvRouteNumber, routeNumberBuilder.append("]").toString());
			// Time and place start as a placeholder and empty text until the widget receives data.
			widgetView.setTextViewText(R.id.tvRouteTime, getString(R.string.msg_touch));
			widgetView.setTextViewText(R.id.tvRoutePlace, "");

			// store the data
			selectedStation.route = stationRoute;
			// The route is attached to the stop and the pair is saved under a key built from the
			// widget id, so each widget instance keeps its own choice.
			PrefStore.save(this, selectedStation, "widget_pref_" + appWidgetId);
		} else if (providerName.contains("WidgetStationTwo")) {
			// without a chosen route, show the routes of the station first
			if (!search) {
				selectedStation = stationRoute;
				loadRoutes(selectedStation);
				return;
			}
			widgetView = new RemoteViews(getPackageName(), R.layout.activity_widget_station_two);
			Intent intentTwo1 = new Intent(this, WidgetStationTwo.class);
			intentTwo1.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD2");
			IntentExtras.putExtraWithUri(intentTwo1, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent actionPendingTwo1 = PendingIntent.getBroadcast(this, appWidgetId, intentTwo1, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.RLMain, actionPendingTwo1);

			Intent intentTwo2 = new Intent(this, WidgetStationTwo.class);
			intentTwo2.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_ALARM2");
			IntentExtras.putExtraWithUri(intentTwo2, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent actionPendingTwo2 = PendingIntent.getBroadcast(this, appWidgetId, intentTwo2, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.ibAlarm, actionPendingTwo2);

			Intent intentTwo3 = new Intent(this, WidgetStationTwo.class);
			intentTwo3.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START2");
			IntentExtras.putExtraWithUri(intentTwo3, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent actionPendingTwo3 = PendingIntent.getBroadcast(this, appWidgetId, intentTwo3, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.tvStationName, actionPendingTwo3);

			String type = RouteUtils.getTypePrefix(selectedStation.region);
			String stationCode = TextUtils.isEmpty(selectedStation.stationQr) ? "" : selectedStation.stationQr;
			String direction = TextUtils.isEmpty(stationRoute.routeDirection) ? "" : RouteUtils.formatDirection(stationRoute.routeDirection);

			StringBuilder stationNameBuilder = new StringBuilder();
			TextAppender.append(stationNameBuilder, selectedStation.stationName, "[", type, stationCode);
			widgetView.setTextViewText(R.id.tvStationName, stationNameBuilder.append("]").toString());
			StringBuilder routeNumberBuilder = new StringBuilder();
			TextAppender.append(routeNumberBuilder, stationRoute.routeNumber, " [", type, direction);
			widgetView.setTextViewText(R.id.tvRouteNumber, routeNumberBuilder.append("]").toString());
			widgetView.setTextViewText(R.id.tvRouteTime, getString(R.string.msg_touch));
			widgetView.setTextViewText(R.id.tvRoutePlace, "");

			// store the data
			selectedStation.route = stationRoute;
			PrefStore.save(this, selectedStation, "widget_pref_" + appWidgetId);
		} else if (providerName.contains("WidgetStationThree")) {
			// The list widget gets its rows from WidgetStationThreeService through
			// setRemoteAdapter, and tvMessage is shown while the list is empty.
			widgetView = new RemoteViews(getPackageName(), R.layout.activity_widget_station_three);
			widgetView.setEmptyView(R.id.list, R.id.tvMessage);
			Intent svcIntent = new Intent(this, WidgetStationThreeService.class);
			IntentExtras.putExtraWithUri(svcIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			widgetView.setRemoteAdapter(R.id.list, svcIntent);

			Intent clickIntent = new Intent(this, WidgetStationThree.class);
			clickIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST3");
			IntentExtras.putExtraWithUri(clickIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent clickPending = PendingIntent.getBroadcast(this, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Rows in a collection widget cannot carry their own PendingIntents, so a single
			// ACTION_LIST3 template is set and each row supplies its fill-in intent.
			widgetView.setPendingIntentTemplate(R.id.list, clickPending);

			Intent intent1 = new Intent(this, WidgetStationThree.class);
			intent1.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD3");
			IntentExtras.putExtraWithUri(intent1, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent actionPendingThree1 = PendingIntent.getBroadcast(this, appWidgetId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.ibReRoad, actionPendingThree1);

			Intent intent2 = new Intent(this, WidgetStationThree.class);
			intent2.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START3");
			IntentExtras.putExtraWithUri(intent2, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent actionPendingThree2 = PendingIntent.getBroadcast(this, appWidgetId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.tvStationTitle, actionPendingThree2);

			// store the data
			PrefStore.save(this, stationRoute, "widget_pref_" + appWidgetId);
		} else if (providerName.contains("WidgetStationStackView")) {
			widgetView = new RemoteViews(getPackageName(), R.layout.activity_widget_station_stackview);
			widgetView.setEmptyView(R.id.list, R.id.tvMessage);
			Intent svcIntent = new Intent(this, WidgetStationStackViewService.class);
			IntentExtras.putExtraWithUri(svcIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			widgetView.setRemoteAdapter(R.id.list, svcIntent);

			Intent clickIntent = new Intent(this, WidgetStationStackView.class);
			clickIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST4");
			IntentExtras.putExtraWithUri(clickIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent clickPending = PendingIntent.getBroadcast(this, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setPendingIntentTemplate(R.id.list, clickPending);

			Intent intent1 = new Intent(this, WidgetStationStackView.class);
			intent1.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD4");
			IntentExtras.putExtraWithUri(intent1, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent actionPendingThree1 = PendingIntent.getBroadcast(this, appWidgetId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.ibReRoad, actionPendingThree1);

			Intent intent2 = new Intent(this, WidgetStationStackView.class);
			intent2.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START4");
			IntentExtras.putExtraWithUri(intent2, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.URI_INTENT_SCHEME);
			PendingIntent actionPendingThree2 = PendingIntent.getBroadcast(this, appWidgetId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.tvStationTitle, actionPendingThree2);

			// store the data
			PrefStore.save(this, stationRoute, "widget_pref_" + appWidgetId);
		}
		// Instruct the widget manager to update the widget
		AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId, widgetView);
		// Make sure we pass back the original appWidgetId
		Intent resultValue = new Intent();
		// Returning RESULT_OK with the same widget id tells the launcher that the widget
		// configuration succeeded.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		// Configuration continues in WidgetStationSettingColor for the same widget id, and this
		// screen then finishes.
		Intent widgetintent = new Intent(this, WidgetStationSettingColor.class);
		widgetintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		startActivity(widgetintent);
		finish();
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
	}

	@Override
	public void onDestroy() {
		// The ad is destroyed before super.onDestroy, and any task still running is cancelled so
		// it delivers no results to the torn-down views.
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		// A load still running ends here, with its progress dialog.
		if (routeLoadTask != null) {
			routeLoadTask.cancel(true);
			// Only RouteLoadTask owns a dialog; it is dismissed here so it does not outlive the
			// activity.
			if (routeLoadTask.dialog != null) {
				routeLoadTask.dialog.dismiss();
			}
		}
		if (stationListTask != null) {
			stationListTask.cancel(true);
		}
		if (stationSearchTask != null) {
			stationSearchTask.cancel(true);
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		// The ad is paused before super.onPause and resumed after super.onResume, mirroring the
		// activity's lifecycle order.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Loads the routes at one stop in the background, shows a modal progress dialog while loading,
	 * and hands the result to routeAdapter. It reports progress through the same "1"/"2"/"3" codes
	 * as the station tasks.
	 */
	public class RouteLoadTask extends AsyncTask {
		public Dialog dialog;
		public RelativeLayout mainLayout;
		public ProgressBar progressBar;
		public TextView titleView;

		@Override
		public void onPreExecute() {
			// Clears any message left by the previous load before the new one starts.
			routeMessage.setText("");
			routeMessage.setVisibility(View.VISIBLE);
			publishProgress(new String[]{"2", ""});
		}

		@Override
		public Object doInBackground(Object[] params) {
			// loadRoutes passes a RouteInfo[], so the cast holds; only the first element is read.
			RouteInfo[] routeInfo = (RouteInfo[])params;
			publishProgress(new String[]{"1", getString(R.string.msg_dataing)});
			ArrayList<?> routeInfo_return = null;
			try {
                // Type codes "001", "002" and "003" make no request and give an empty list, which
                // then shows the no-data message; every other type fetches the routes at the stop by
                // stationId and routeCode.
                switch(routeInfo[0].region) {
                    case "001":
                        routeInfo_return = new ArrayList<RouteInfo>();
                        break;
                    case "002":
                        routeInfo_return = new ArrayList<RouteInfo>();
                        break;
                    case "003":
                        routeInfo_return = new ArrayList<RouteInfo>();
                        break;
                    default:
                        routeInfo_return = BusApi.getStopRoutes(ListStationRoute.this, routeInfo[0].stationId, routeInfo[0].routeCode);
                        break;
                }
				// The dialog is closed before the no-data message, so both are never visible
				// together.
				publishProgress(new String[]{"2", ""});
				if (routeInfo_return.size() == 0) {
					publishProgress(new String[]{"3", getString(R.string.msg_no_data)});
				}
			} catch (Exception e) {
				publishProgress(new String[]{"2", ""});
				routeInfo_return = ExceptionUtil.listOrEmpty(e);
				final String message = getString(R.string.msg_data_try_again_later);
				publishProgress(new String[]{"3", e instanceof ApiException
						? ErrorMessageFormatter.format(e.getMessage())
						: message});
			}
			return routeInfo_return;
		}

		// "1": loading, "2": done, "3": show message
		@Override
		public void onProgressUpdate(Object[] values) {
			final String[] args = (String[])values;
			// Progress posted after the activity starts finishing is dropped, so no dialog is
			// opened on a closing window.
			if (ListStationRoute.this.isFinishing()) {
				return;
			}
			switch(args[0]) {
                case "1":
                    routeMessage.setText(args[1]);
                    routeMessage.setVisibility(View.VISIBLE);
                    // A new dialog is built on each "1" update. The RLMain area is hidden, leaving
                    // only the title and a red indeterminate bar, and the dialog is
                    // non-cancelable, so it closes through code "2", onDestroy or the cancel
                    // button handled by RouteLoadCancelListener with this task.
                    AlertDialog.Builder progerssDialogBuilder = new AlertDialog.Builder(ListStationRoute.this);
                    View dialoglayout = getLayoutInflater().inflate(R.layout.progressbar_style_horizontal, null);

                    titleView = (TextView)dialoglayout.findViewById(R.id.tvTitle);
                    mainLayout = (RelativeLayout)dialoglayout.findViewById(R.id.RLMain);
                    progressBar = (ProgressBar)dialoglayout.findViewById(R.id.progressbar);
                    TextView percent = (TextView)dialoglayout.findViewById(R.id.tvPercent);
					TextView current = (TextView)dialoglayout.findViewById(R.id.tvCurrent);
					TextView total = (TextView)dialoglayout.findViewById(R.id.tvTotal);

                    titleView.setText(ListStationRoute.this.getString(R.string.msg_searching));
                    progressBar.setIndeterminate(true);
                    mainLayout.setVisibility(View.GONE);

                    progressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.RED));

                    progerssDialogBuilder.setView(dialoglayout);
                    progerssDialogBuilder.setCancelable(false);

                    progerssDialogBuilder.setPositiveButton(android.R.string.cancel, new RouteLoadCancelListener(this));

                    dialog = progerssDialogBuilder.create();
                    dialog.show();
                    break;
				case "2":
					routeMessage.setText(args[1]);
					routeMessage.setVisibility(View.GONE);
					if(!ListStationRoute.this.isFinishing()) {
						// Dismiss runs only when a dialog exists and is showing, because
						// onPreExecute sends "2" before any dialog has been built.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					break;
				case "3":
                    routeMessage.setText(args[1]);
                    routeMessage.setVisibility(View.VISIBLE);
					break;
			}
		}

		/**
		 * A cancelled load leaves the route list as it was.
		 */
		@Override
		public void onCancelled() {
		}

		@Override
		public void onPostExecute(Object result) {
			// doInBackground returns an ArrayList on each path, so this unchecked cast holds.
			ArrayList<RouteInfo> list = (ArrayList<RouteInfo>)result;
			routeAdapter.setItems(list);
		}
	}

	/**
	 * Loads the bookmarks of type 2 from BookMarkDb into the station list, with progress shown in
	 * stationMessage only.
	 */
	public class StationListLoadTask extends AsyncTask {

		@Override
		public void onPreExecute() {
			publishProgress(new String[]{"2", ""});
		}

		@Override
		public Object doInBackground(Object[] params) {
			publishProgress(new String[]{"1", getString(R.string.msg_dataing)});
			ArrayList<RouteInfo> list = BookMarkDb.getInstance(ListStationRoute.this).getBookmarksByType(2);
			publishProgress(new String[]{"2", ""});
			// An empty bookmark list leaves the no-data message visible after the progress text is
			// hidden.
			if (list.size() == 0) {
				publishProgress(new String[]{"3", getString(R.string.msg_no_data)});
			}
			return list;
		}

		// "1": loading, "2": done, "3": show message
		@Override
		public void onProgressUpdate(Object[] values) {
			final String[] args = (String[])values;
			if (ListStationRoute.this.isFinishing()) {
				return;
			}
			switch(args[0]) {
                case "1":
                    stationMessage.setText(args[1]);
                    stationMessage.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    stationMessage.setText(args[1]);
                    stationMessage.setVisibility(View.GONE);
                    break;
                case "3":
                    stationMessage.setText(args[1]);
                    stationMessage.setVisibility(View.VISIBLE);
                    break;
			}
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onPostExecute(Object result) {
			ArrayList<RouteInfo> list = (ArrayList<RouteInfo>)result;
			// A fresh list is unfiltered, so the button label returns to the filter text and
			// regionIndex to 0.
			setRegionButtonText(getString(R.string.msg_filter), true);
			// Stored as a new ArrayList, so later changes to the list handed to the adapter do not
			// alter allStations.
			ListStationRoute.this.allStations = new ArrayList<>(list);
			stationAdapter.setItems(list);
			// With stations, the view jumps to the top; with none, focus moves to the search field
			// so the user can search instead.
			if (list.size() > 0) {
				stationLayoutManager.scrollToPosition(0);
			} else {
				searchField.requestFocus();
			}
		}
	}

	/**
	 * Searches RouteStationDb for stops matching the query and replaces the station list with the
	 * result.
	 */
	public class StationSearchTask extends AsyncTask {
		@Override
		public void onPreExecute() {
			publishProgress(new String[]{"2", ""});
		}

		@Override
		public Object doInBackground(Object[] params) {
			final String[] args = (String[])params;
			publishProgress(new String[]{"1", getString(R.string.msg_dataing)});
			ArrayList<RouteInfo> list = null;
			try {
				// Exceptions from the database are caught and turned into the result through
				// ExceptionUtil.listOrEmpty, so the code below reads the list's size without a
				// null check.
				list = RouteStationDb.getInstance(ListStationRoute.this).getStations(3, args[0], "", "", "");
			} catch (Exception e1) {
				list = ExceptionUtil.listOrEmpty(e1);
			}
			publishProgress(new String[]{"2", ""});
			if (list.size() == 0) {
				publishProgress(new String[]{"3", getString(R.string.msg_no_data)});
			}
			return list;
		}

		// "1": loading, "2": done, "3": show message
		@Override
		public void onProgressUpdate(Object[] values) {
			final String[] args = (String[])values;
			if (ListStationRoute.this.isFinishing()) {
				return;
			}
			switch(args[0]) {
                case "1":
                    stationMessage.setText(args[1]);
                    stationMessage.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    stationMessage.setText(args[1]);
                    stationMessage.setVisibility(View.GONE);
                    break;
                case "3":
                    stationMessage.setText(args[1]);
                    stationMessage.setVisibility(View.VISIBLE);
                    break;
			}
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onPostExecute(Object result) {
			ArrayList<RouteInfo> list = (ArrayList<RouteInfo>)result;
			// Same bookkeeping as StationListLoadTask.onPostExecute, but without scrolling or
			// moving focus, since the user is still typing in the search field.
			setRegionButtonText(getString(R.string.msg_filter), true);
			ListStationRoute.this.allStations = new ArrayList<>(list);
			stationAdapter.setItems(list);
		}
	}

}
