/*
 * Shows live arrival information for one station on one route, and lets the user bookmark that
 * pair, add a home-screen shortcut for it, or open it on a map. The station and route come either
 * from a parcelable "VO" extra or from shortcut extras resolved through RouteStationDb; if either
 * id is empty, the activity finishes at once. onCreate builds a banner ad, the arrival pager and
 * the title-bar buttons, which all report to onClick. The bookmark check, the add dialog and the
 * remove dialog build the same "routeId_stationId" key, so the add and remove buttons follow the
 * stored bookmark. Two AsyncTasks do database reads off the main thread, and cancelTasks stops
 * both on pause and destroy.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.bravitra.agplove53.y2014.sejongbus.view.ViewPagerFixed;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

import adapter.StationPagerAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import base.BaseActivity;
import app.ads.AppFlags;
import app.ads.StationRealOnlyCancelListener;
import app.ads.StationRealOnlyMainAdsInitListener;
import app.ads.StationRealOnlyMainAdListener;
import app.ads.StationRealOnlyShortcutListener;
import androidx.core.content.ContextCompat;
import app.db.BookMarkDb;
import app.db.RouteStationDb;
import station.arrival.StationRealFragment;
import app.info.RouteInfo;
import util.LocaleContextWrapper;
import util.RouteUtils;

/**
 * Every title-bar button registers this activity as its click listener, so a single onClick
 * switches on the view id.
 */
public class StationRealOnlyMain extends BaseActivity implements View.OnClickListener {
	public ViewPagerFixed viewPager;
	public StationPagerAdapter pagerAdapter;
	public TextView titleView;
	/**
	 * Static, so it is shared by every instance; onCreate replaces it with a toast built on the
	 * current activity, and later messages call setText on it instead of making a new toast each
	 * time.
	 */
	public static Toast lastToast = null;
	public RelativeLayout titleLayout;
	public AppCompatImageButton removeFavoriteButton;
	public AppCompatImageButton addFavoriteButton;
	/**
	 * Kept in a field so a running check can be cancelled before a new one starts, and again in
	 * cancelTasks.
	 */
	public BookmarkCheckTask bookmarkCheckTask;
	public StationLoadTask stationLoadTask;
	/**
	 * Starts as an empty object rather than null, so the id checks in onCreate read fields even
	 * when neither launch extra was given.
	 */
	public RouteInfo stationInfo = new RouteInfo();
	/**
	 * Replaced by stationInfo.route only when that route is not empty; otherwise it stays empty
	 * and the routeId check in onCreate finishes the activity.
	 */
	public RouteInfo route = new RouteInfo();
	public AdView adView;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.b_1_front_in , R.anim.b_2_right_out);
	}
	
	@Override
	public void onClick(View v) {
		getResources().getResourceName(v.getId());
		// The label pieces are computed on every click, before the switch, even for buttons that
		// never use them.
		String routeRegion = RouteUtils.formatRegion(TextUtils.isEmpty(stationInfo.region)? "":(""+stationInfo.region));
		String routeStationName = TextUtils.isEmpty(stationInfo.stationName)? "":(""+stationInfo.stationName);
		String stationDetail1 = TextUtils.isEmpty(stationInfo.stationDetail1)? "":(" / "+stationInfo.stationDetail1);
		String stationDetail2 = TextUtils.isEmpty(stationInfo.stationDetail2)? "":(" / "+stationInfo.stationDetail2);
		String stationDetail3 = TextUtils.isEmpty(stationInfo.stationDetail3)? "":(" / "+RouteUtils.formatDetail(stationInfo.stationDetail3));
		String routeNumber = TextUtils.isEmpty(route.routeNumber)? "":(" "+route.routeNumber);
		// Each optional piece brings its own separator, so an empty field drops out with it; with
		// formatted region "R", station "Hall", route number "100" and only detail1 "North", the
		// label is "[RHall] 100 / North".
		final String defaultText = "["+routeRegion+routeStationName+"]"+routeNumber+stationDetail1+stationDetail2+stationDetail3;
		
		String msg = "";
		switch (v.getId()) {
			case R.id.btnBefore :
				Intent intent = new Intent(this, MainActivity.class);
				// SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front and
				// closes the activities above it, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
				break;
			case R.id.btnAddFavorite :
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				msg = getString(R.string.msg_bookmark_insert);
				builder.setMessage(msg);
				final EditText input = new EditText(this);
				input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				// The label is put in both text and hint, so the hint can stand in as the label if
				// the user clears the field.
				input.setText(defaultText);
				input.setHint(defaultText);
				input.setTextColor(ContextCompat.getColor(this, R.color.pink));
				input.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
				builder.setView(input);
				builder.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String insertStr = input.getText().toString();
						if (TextUtils.isEmpty(insertStr) == true) {
							insertStr = input.getHint().toString();
						}
						// The key joins routeId+routeIdSub, stationId+stationIdSub and
						// stationOrder with underscores; for example "R1", "", "S9", "a", "3"
						// gives "R1_S9a_3". The remove dialog and BookmarkCheckTask must build it
						// the same way.
						BookMarkDb.getInstance(StationRealOnlyMain.this).insert("routeId_stationId", (route.routeId + route.routeIdSub) + "_" + stationInfo.stationId + stationInfo.stationIdSub + "_" + route.stationOrder, insertStr, stationInfo, false);
						if (lastToast == null) {
							lastToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_bookmark_insert_ok, Toast.LENGTH_SHORT);
						} else {
							lastToast.setText(R.string.msg_bookmark_insert_ok);
						}
						lastToast.show();
						// The buttons are swapped right after the insert call, without reading any
						// result from it.
						removeFavoriteButton.setVisibility(View.VISIBLE);
						addFavoriteButton.setVisibility(View.GONE);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				// Clearing these flags lets the EditText inside the AlertDialog take focus and
				// raise the soft keyboard; the input mode then shows the keyboard as soon as the
				// dialog opens.
				alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				alert.show();
				// The message view is looked up only after show(), when the dialog's views exist,
				// so its text size can be set to match the input.
				TextView message = (TextView)alert.findViewById(android.R.id.message);
				message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

				break;
			case R.id.btnRefresh :
				// Before the page exists there is nothing to refresh.
				StationRealFragment page = (StationRealFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:"+viewPager.getId()+":0");
				if (page != null) {
					page.startAutoReload();
				}
				break;
			case R.id.btnRemoveFavorite :
				builder = new AlertDialog.Builder(this);
				msg = getString(R.string.msg_bookmark_remove);
				builder.setMessage(msg);
				builder.setPositiveButton(getString(R.string.msg_remove), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// Removal also passes the station region, along with the same key the
							// add dialog builds.
							BookMarkDb.getInstance(StationRealOnlyMain.this).remove(stationInfo.region, "routeId_stationId", (route.routeId + route.routeIdSub) + "_" + stationInfo.stationId + stationInfo.stationIdSub + "_" + route.stationOrder);
							if (lastToast == null) {
								lastToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_bookmark_remove_ok, Toast.LENGTH_SHORT);
							} else {
								lastToast.setText(R.string.msg_bookmark_remove_ok);
							}
							lastToast.show();
							removeFavoriteButton.setVisibility(View.GONE);
							addFavoriteButton.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							if (lastToast == null) {
								lastToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
							} else {
								lastToast.setText(R.string.msg_error);
							}
							lastToast.show();
							removeFavoriteButton.setVisibility(View.VISIBLE);
							addFavoriteButton.setVisibility(View.GONE);
						}
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alert2 = builder.create();
				alert2.show();
				TextView message2 = (TextView)alert2.findViewById(android.R.id.message);
				message2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

				break;
			case R.id.btnShortCut :
				builder = new AlertDialog.Builder(this);
				msg = getString(R.string.msg_shortcut_insert);
				builder.setMessage(msg);
				
				final EditText labelName = new EditText(this);
				labelName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				labelName.setText(defaultText);
				labelName.setHint(defaultText);
				labelName.setTextColor(ContextCompat.getColor(this, R.color.pink));
				labelName.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
				builder.setView(labelName);

				// The shortcut listener gets the EditText itself, so it reads whatever label the
				// user has typed when the positive button is pressed.
				builder.setPositiveButton(getString(R.string.msg_insert), new StationRealOnlyShortcutListener(this, labelName));
				builder.setNegativeButton(getString(R.string.cancel), new StationRealOnlyCancelListener(this));
				AlertDialog alert3 = builder.create();
				// The same focus and keyboard setup as the bookmark dialog, so the label field can
				// be edited.
				alert3.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				alert3.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				alert3.show();
				TextView message3 = (TextView)alert3.findViewById(android.R.id.message);
				message3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				break;
			case R.id.btnPlace :
				// Cancelling the earlier task means a cancelled load never reaches onPostExecute,
				// so repeated taps open the map from the latest load at most.
				if(stationLoadTask != null){
					stationLoadTask.cancel(true);
					stationLoadTask = null;
				}
				stationLoadTask = new StationLoadTask();
				// Mode 1 tells StationLoadTask to open the map in station mode after the
				// coordinate check.
				stationLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
				break;
			case R.id.btnMap :
				intent = new Intent(this, GoogleMapView.class);
				intent.putExtra("CALL_TYPE", "ROUTE");
				// The map gets copies rather than stationInfo itself, with the station copy attached to the
				// route copy.
				RouteInfo routeCopy = (RouteInfo)stationInfo.route.clone();
				routeCopy.station = (RouteInfo)stationInfo.clone();
				intent.putExtra("VO", (Parcelable) routeCopy);
				startActivity(intent);
				// Forward slide animation, the opposite of the pair used when going back.
				overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
				break;
			default :
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and setContentView, so the inflated views pick up the
		// theme.
		RouteUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_real_only_main);
		// Rebinds the shared toast to this activity's context.
		lastToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		// 구글 애드 배너
		if(AppFlags.adInitPending == true){
			// The flag is cleared right after the call, so later launches skip initialization
			// while the flag stays false.
			MobileAds.initialize(this, new StationRealOnlyMainAdsInitListener(this));
			AppFlags.adInitPending = false;
		}
		
		adView = (AdView)findViewById(R.id.ads);
		adView.setAdListener(new StationRealOnlyMainAdListener(this));
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		AdRequest adRequest = adRequestBuilder.build();
		adView.loadAd(adRequest);
		
		if (getIntent().hasExtra("VO")) {
			RouteInfo stationInfo = getIntent().getExtras().getParcelable("VO");
			this.stationInfo = stationInfo;
			
			// RouteUtils.isEmpty decides whether the parcelled route is usable.
			if (RouteUtils.isEmpty(stationInfo.route) == false) {
				route = stationInfo.route;
			}
		} else if (getIntent().hasExtra("SHORTCUT")) {
			String region = getIntent().getExtras().getString("REGION", "");
			String stationId = getIntent().getExtras().getString("STATION_ID", "");
			String stationIdSub = getIntent().getExtras().getString("STATION_ID_SUB", "");
			
			// For a shortcut, the station and route are rebuilt from the stored ids; stationOrder
			// and the WIDGET_USE value come straight from the extras.
			stationInfo = RouteStationDb.getInstance(this).getStation(1, region, stationId, stationIdSub);
			
			String routeId = getIntent().getExtras().getString("ROUTE_ID", "");
			String routeIdSub = getIntent().getExtras().getString("ROUTE_ID_SUB", "");
			route = RouteStationDb.getInstance(this).findRoute(region, routeId, routeIdSub);
			route.stationOrder = getIntent().getExtras().getString("STATION_ORDER", "");
			stationInfo.stationOverride = getIntent().getExtras().getString("WIDGET_USE", "-99991");
			// The route is attached to the station, so the pager adapter and the map button see it
			// through stationInfo.route.
			stationInfo.route = route;
			
			if (TextUtils.isEmpty(stationInfo.stationId) || TextUtils.isEmpty(stationInfo.route.routeId)) {
				// The early return is needed because finish() does not stop the rest of onCreate
				// from running.
				RouteUtils.showToast(this, getString(R.string.shortcut_error));
				finish();
				
				return;
			}
		}
		// Covers both launch paths and a launch with neither extra, where both objects stay empty;
		// returning here keeps the pager and buttons from being built with missing ids.
		if (TextUtils.isEmpty(stationInfo.stationId) || TextUtils.isEmpty(route.routeId)) {
			RouteUtils.showToast(this, getString(R.string.msg_unknown_error));
			finish();
			
			return;
		}
		
		pagerAdapter = new StationPagerAdapter(getSupportFragmentManager(), this, stationInfo);
		viewPager = (ViewPagerFixed) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		
		final TitlePageIndicator indicator = (TitlePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		// The indicator colour comes from the route's type, parsed from the colour string
		// RouteUtils returns.
		indicator.setSelectedColor(Color.parseColor(RouteUtils.getRouteTypeColor(stationInfo.route.routeType)));
		
		AppCompatImageButton btnBefore = (AppCompatImageButton) findViewById(R.id.btnBefore);
		btnBefore.setOnClickListener(this);
		
		AppCompatImageButton btnAddShortCut = (AppCompatImageButton) findViewById(R.id.btnShortCut);
		btnAddShortCut.setOnClickListener(this);
		
		AppCompatImageButton btnPlace = (AppCompatImageButton) findViewById(R.id.btnPlace);
		btnPlace.setOnClickListener(this);
		AppCompatImageButton btnMap = (AppCompatImageButton) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);
		
		removeFavoriteButton = (AppCompatImageButton) findViewById(R.id.btnRemoveFavorite);
		removeFavoriteButton.setOnClickListener(this);
		addFavoriteButton = (AppCompatImageButton) findViewById(R.id.btnAddFavorite);
		addFavoriteButton.setOnClickListener(this);
		
		AppCompatImageButton btnRefresh = (AppCompatImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		titleLayout = (RelativeLayout) findViewById(R.id.RLTitle);
		titleView = (TextView) findViewById(R.id.actvTitle);
		String appTheme = getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("S_APP_THEME", "white");
		// Any theme other than the default "white" gives the title bar the theme's primary colour
		// and white text.
		if("white".equals(appTheme) == false){
			titleLayout.setBackgroundColor(RouteUtils.getThemeColor(this, R.attr.colorPrimary));
			titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
		}
		
		if(bookmarkCheckTask != null){
			bookmarkCheckTask.cancel(true);
			bookmarkCheckTask = null;
		}
		bookmarkCheckTask = new BookmarkCheckTask();
		// The result decides which of the add and remove buttons is visible.
		bookmarkCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		
		// The notice comes back on each launch until the user taps its close action, which stores
		// false; letting it time out keeps the flag true.
		if(getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("StationRealOnlyMain_SnackBar", true) == true){
			final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_stationrealonly_notice, Snackbar.LENGTH_LONG);
			View snackBarView = snackbar.getView();
			snackBarView.setBackground(getDrawable(R.drawable.snackbar_container_margin_use));
			
			TextView snackbarTextView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
			snackbarTextView.setTextColor(Color.WHITE);

			TextView snackbarActionView = (TextView) snackBarView.findViewById(R.id.snackbar_action);
			snackbarActionView.setTextColor(Color.YELLOW);
			snackbarActionView.setTypeface(snackbarActionView.getTypeface(), Typeface.BOLD);
			snackbar.setAction(getString(R.string.msg_close), new View.OnClickListener() {
	            @Override
	            public void onClick(View clickView) {
	            	SharedPreferences.Editor editor = getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit();
		        	editor.putBoolean("StationRealOnlyMain_SnackBar", false);
		        	editor.apply();
	            }
	        });
			snackbar.show();
		}
	}
	
	/**
	 * Runs the bookmark lookup off the main thread with the same key as the dialogs, then shows
	 * either the add or the remove button on the main thread.
	 */
	public class BookmarkCheckTask extends AsyncTask {
		@Override
		public void onCancelled() {
		}
		
		@Override
		public Object doInBackground(Object[] p1) {
			String[] param = (String[]) p1;
			
			return BookMarkDb.getInstance(StationRealOnlyMain.this).isBookmarked(stationInfo.region, "routeId_stationId", (route.routeId + route.routeIdSub) + "_" + stationInfo.stationId + stationInfo.stationIdSub + "_" + route.stationOrder);
		}
		
		@Override
		public void onPostExecute(Object result) {
			if ((Boolean) result) {
				removeFavoriteButton.setVisibility(View.VISIBLE);
				addFavoriteButton.setVisibility(View.GONE);
			} else {
				removeFavoriteButton.setVisibility(View.GONE);
				addFavoriteButton.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onPreExecute() {
			
		}
		
		@Override
		public void onProgressUpdate(Object[] values) {
			String[] value = (String[]) values;
		}
	}
	/**
	 * Loads the current station's row and, when mode is 1 and both coordinates are non-zero, opens
	 * the map centred on that station.
	 */
	public class StationLoadTask extends AsyncTask {
		public int mode = 0;
		@Override
		public void onCancelled() {
		}
		
		@Override
		public Object doInBackground(Object[] p1) {
			Integer[] param = (Integer[]) p1;
			// The mode is taken from the first execute argument.
			mode = param[0];
			ArrayList<RouteInfo> list = null;
			
			try {
				list = RouteStationDb.getInstance(StationRealOnlyMain.this).getStations(7, "", stationInfo.region, stationInfo.stationId, stationInfo.stationIdSub);
			} catch (Exception e) {
				// A failed query becomes an empty list, so onPostExecute shows the no-info message
				// instead of failing.
				list = new ArrayList<RouteInfo>();
				e.printStackTrace();
			}
			
			return list;
		}
		
		@Override
		public void onPostExecute(Object result) {
			ArrayList<RouteInfo> list = (ArrayList<RouteInfo>) result;
			if (list.size() > 0) {
				// Only the first row returned is used.
				double latitude = list.get(0).latX;
				double longitude = list.get(0).longY;
				
				// A station needs both coordinates to be shown on the map
				if (latitude == 0 || longitude == 0) {
					RouteUtils.showMessage(StationRealOnlyMain.this, getString(R.string.msg_station_no_info), true, 2);
					return;
				}
				
				// Only mode 1 opens the map; any other mode stops after the coordinate check.
				if (mode == 1) {
					Intent intent = new Intent(StationRealOnlyMain.this, GoogleMapView.class);
					intent.putExtra("CALL_TYPE", "STATION");
					intent.putExtra("VO", (Parcelable) list.get(0));
					startActivity(intent);
					overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
				}
			} else {
				RouteUtils.showMessage(StationRealOnlyMain.this, getString(R.string.msg_station_no_info), true, 2);
				return;
			}
		}
		
		@Override
		public void onPreExecute() {
			
		}
		
		@Override
		public void onProgressUpdate(Object[] values) {
			String[] value = (String[]) values;
		}
	}
	
	@Override
	public void attachBaseContext(Context base) {
		// Wraps the base context with the chosen language, so every resource this activity loads
		// resolves in that locale.
		super.attachBaseContext(LocaleContextWrapper.wrap(base, RouteUtils.getLanguage(base)));
	}
	
	@Override
	public void onDestroy() {
		
		// The ad view is released before the activity tears down, and the background tasks are
		// cancelled after.
		if (adView != null) {
			adView.destroy();
		}
		
		super.onDestroy();
		cancelTasks();
	}
	
	/**
	 * cancel(true) interrupts a running task and keeps its onPostExecute from running; nulling the
	 * fields lets later clicks start fresh tasks. Called from both onPause and onDestroy.
	 */
	public void cancelTasks() {
		if (bookmarkCheckTask != null) {
			bookmarkCheckTask.cancel(true);
			bookmarkCheckTask = null;
		}
		if (stationLoadTask != null) {
			stationLoadTask.cancel(true);
			stationLoadTask = null;
		}
	}
	
	@Override
	public void onPause() {
		// The banner is paused together with the activity, and any pending bookmark check or map
		// load is dropped.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		cancelTasks();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the banner that onPause paused.
		if (adView != null) {
			adView.resume();
		}
	}
}
