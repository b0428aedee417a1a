/*
 * Shows real-time information for one bus route in a paged view, with buttons for the map, going
 * back to the main screen, a home-screen shortcut, refreshing the first page, and adding or
 * removing a bookmark. onCreate takes the route from the "VO" extra or, for a "SHORTCUT" launch,
 * looks it up by region and ids in RouteStationDb, and it finishes if that gives no route id. A
 * background LoadBookmarkTask asks BookMarkDb whether the route is bookmarked and makes exactly
 * one of the two favorite buttons visible. The remove and insert dialogs in onClick switch that
 * same pair of buttons. The task is cancelled on pause and on destroy, and onResume starts it
 * again.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import com.google.android.gms.ads.AdRequest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.bravitra.agplove53.y2014.sejongbus.view.ViewPagerFixed;
import com.viewpagerindicator.TitlePageIndicator;

import com.google.android.gms.ads.MobileAds;
import base.BaseActivity;
import app.ads.AppFlags;
import app.ads.RouteRealMainAdListener;
import app.ads.RouteRealMainCancelListener;
import app.ads.RouteRealMainAdsInitListener;
import app.ads.ShortcutDialogListener;
import androidx.core.content.ContextCompat;
import app.db.BookMarkDb;
import app.db.RouteStationDb;
import station.arrival.RouteFragment;
import app.info.RouteInfo;
import pager.RoutePagerAdapter;
import text.TextConcat;
import util.LocaleContextWrapper;
import util.RouteUtils;

public class RouteRealMain extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static and shared by every instance of this screen. The bookmark messages call setText on
	 * this one Toast object instead of building a new one each time.
	 */
	public static Toast lastToast = null;
	public RoutePagerAdapter pagerAdapter = null;
	public ViewPagerFixed viewPager = null;
	/**
	 * Starts as an empty RouteInfo and is replaced in onCreate from the intent. If the route id is
	 * still empty after that, onCreate finishes the activity.
	 */
	public RouteInfo routeInfo = new RouteInfo();
	public TextView titleView;
	public RelativeLayout titleLayout;
	public AppCompatImageButton removeFavoriteButton;
	public AppCompatImageButton addFavoriteButton;
	/**
	 * The running bookmark lookup. It is null when no lookup runs, and onPause and onDestroy set
	 * it back to null; onResume relies on that null to know it must start a new one.
	 */
	public LoadBookmarkTask loadTask;
	public AdView adView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the views inflated
        // later use it.
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_route_real_main);
		// Created with empty text so that the later handlers only need to call setText on it.
		lastToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		// AppFlags.adInitPending is a process-wide flag. The first activity that checks it
		// initializes MobileAds and clears it, and later activities skip the call.
		if (AppFlags.adInitPending) {
			MobileAds.initialize(this, new RouteRealMainAdsInitListener(this));
			AppFlags.adInitPending = false;
		}

		adView = findViewById(R.id.ads);
		adView.setAdListener(new RouteRealMainAdListener(this));
		adView.loadAd(new AdRequest.Builder().build());

		// There are two launch paths. "VO" carries a parcelled RouteInfo. "SHORTCUT" carries the
		// strings REGION, ROUTE_ID and ROUTE_ID_SUB, and any missing one is read as "". With
		// neither extra, routeInfo stays the empty default, and the else branch below finishes the
		// activity.
		if (getIntent().hasExtra("VO")) {
			routeInfo = getIntent().getParcelableExtra("VO");
		} else if (getIntent().hasExtra("SHORTCUT")) {
			String routeRegion = getIntent().getExtras().getString("REGION", "");
			String routeId = getIntent().getExtras().getString("ROUTE_ID", "");
			String routeIdSub = getIntent().getExtras().getString("ROUTE_ID_SUB", "");
			
			routeInfo = RouteStationDb.getInstance(this).findRoute(routeRegion, routeId, routeIdSub);
			// If the database lookup gives a route with an empty id, the activity shows an error
			// and returns before any view is bound.
			if (TextUtils.isEmpty(routeInfo.routeId)) {
				RouteUtils.showToast(this, getString(R.string.shortcut_error));				
				finish();
				return;
			}
		}

		// Views and listeners are wired only for a route that has an id; otherwise an error toast
		// is shown and the activity finishes.
		if (!TextUtils.isEmpty(routeInfo.routeId)) {
			pagerAdapter = new RoutePagerAdapter(fragmentManager(), this, routeInfo);
			viewPager = (ViewPagerFixed) findViewById(R.id.pager);
			viewPager.setAdapter(pagerAdapter);
	
			TitlePageIndicator titlePageIndicator = findViewById(R.id.indicator);
			titlePageIndicator.setViewPager(viewPager);
			// The indicator's selected colour follows the route's region, parsed from the colour
			// string that RouteUtils returns for the region code.
			titlePageIndicator.setSelectedColor(Color.parseColor(RouteUtils.getRegionColor(routeInfo.regionCode)));
	
			( (AppCompatImageButton) findViewById(R.id.btnMap)).setOnClickListener(this);
			( (AppCompatImageButton) findViewById(R.id.btnBefore)).setOnClickListener(this);
			( (AppCompatImageButton) findViewById(R.id.btnShortCut)).setOnClickListener(this);
			( (AppCompatImageButton) findViewById(R.id.btnRefresh)).setOnClickListener(this);
	
			removeFavoriteButton = (AppCompatImageButton) findViewById(R.id.btnRemoveFavorite);
			removeFavoriteButton.setOnClickListener(this);
			addFavoriteButton = (AppCompatImageButton) findViewById(R.id.btnAddFavorite);
			addFavoriteButton.setOnClickListener(this);
	
			titleLayout = (RelativeLayout) findViewById(R.id.RLTitle);
			titleView = (TextView) findViewById(R.id.actvTitle);
			
			// Any stored theme other than "white" recolours the title bar with the theme's
			// colorPrimary and sets white title text. "white" is also the default when nothing is
			// stored.
			SharedPreferences preferences = getSharedPreferences("app_pref", MODE_PRIVATE);
			String currentAppTheme = preferences.getString("S_APP_THEME", "white");
			if (!"white".equals(currentAppTheme)) {
				titleLayout.setBackgroundColor(RouteUtils.getThemeColor(this, R.attr.colorPrimary));
				titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
			}
			// Any earlier lookup is cancelled before a new one starts, so only one task ever
			// updates the favorite buttons.
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			loadTask = new LoadBookmarkTask();
			// Runs on the shared thread pool instead of AsyncTask's default serial executor, so it
			// does not wait behind other queued tasks.
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			RouteUtils.showToast(this, getString(R.string.msg_unknown_error));
			finish();
		}
    }
    
    /**
     * This is a raw AsyncTask. doInBackground returns the bookmark flag as an Object, and
     * onPostExecute unboxes it on the UI thread.
     */
    public class LoadBookmarkTask extends AsyncTask {
		@Override
		public void onPreExecute() {
			
		}

		@Override
		public Object doInBackground(Object[] params) {
			// The bookmark key is the type "routeId" plus routeId and routeIdSub joined together.
			// For example, routeId "100" and sub "01" give "10001". The insert and remove calls in
			// onClick use this same key.
			return BookMarkDb.getInstance(RouteRealMain.this).isBookmarked(routeInfo.region, "routeId", routeInfo.routeId + routeInfo.routeIdSub);
		}

		@Override
		public void onPostExecute(Object result) {
			boolean bookmarked = (Boolean) result;
			// Exactly one of the two favorite buttons is shown, matching the stored bookmark
			// state.
			if (bookmarked) { 
				removeFavoriteButton.setVisibility(View.VISIBLE);
				addFavoriteButton.setVisibility(View.GONE);
			} else {
				removeFavoriteButton.setVisibility(View.GONE);
				addFavoriteButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgressUpdate(Object[] values) {
		}
		
		@Override
		public void onCancelled() {
			
		}
    }
    
    @Override
    public void onBackPressed() {
		super.onBackPressed();
		
		// The reverse slide animation is set after super.onBackPressed so that it replaces the
		// default closing transition.
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }
    
    @Override
    public void onClick(View v) {
    	@SuppressWarnings("UnusedAssignment") 
    	Intent intent = null;
    	String resourceName = getResources().getResourceName(v.getId());
		String regionName = RouteUtils.getRegionLabel(routeInfo.region);
		String regionCode = RouteUtils.getRegionCode(routeInfo.regionCode);
		// The " / subtitle" suffix is added only when the route has a subtitle.
		String directionInfo = TextUtils.isEmpty(routeInfo.subtitle) ? "" : " / " + routeInfo.subtitle;
		// This is the default name for both the shortcut dialog and the bookmark dialog. It starts
		// with "[", the region label, the region code and "] ". For example, label "L" and code
		// "C" give the prefix "[LC] ". TextConcat.join then adds the route number and the
		// direction suffix.
		String defaultValue = TextConcat.join(new StringBuilder().append("[").append(regionName).append(regionCode).append("] "), routeInfo.routeNumber, directionInfo);
        AlertDialog dialog;
    	
    	switch (v.getId()) {
    	case R.id.btnMap:
            // The map screen receives CALL_TYPE "ROUTE" and the same parcelled route.
            intent = new Intent(this, GoogleMapView.class);
            intent.putExtra("CALL_TYPE", "ROUTE");
            intent.putExtra("VO", (Parcelable) routeInfo);
            startActivity(intent);

            overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
    		break;
    		
    	case R.id.btnBefore:
    		intent = new Intent(RouteRealMain.this, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP returns to the existing MainActivity in the task
            // and removes the screens above it, instead of stacking a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    		break;
    		
    	case R.id.btnShortCut:
	        final AlertDialog.Builder shortCutBuilder = new AlertDialog.Builder(this);
	        shortCutBuilder.setMessage(getString(R.string.msg_shortcut_insert));
	
	        final EditText edtShortCutName = new EditText(this);
	        edtShortCutName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			// The field is pre-filled with the default name, which is also set as the hint, so an
			// emptied field still shows it.
			edtShortCutName.setText(defaultValue);
			edtShortCutName.setHint(defaultValue);
			edtShortCutName.setTextColor(ContextCompat.getColor(this, R.color.pink));
			edtShortCutName.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
			shortCutBuilder.setView(edtShortCutName);
	
			// The shortcut itself is created by ShortcutDialogListener, which is handed the edit
			// field holding the name.
			shortCutBuilder.setPositiveButton(getString(R.string.msg_insert), new ShortcutDialogListener(this, edtShortCutName));
			shortCutBuilder.setNegativeButton(getString(R.string.cancel), new RouteRealMainCancelListener(this));
	
			final AlertDialog shortCutDialog = shortCutBuilder.create();
			// Clearing these window flags lets the dialog's EditText take focus and receive
			// keyboard input. SOFT_INPUT_STATE_VISIBLE then opens the keyboard as soon as the
			// dialog shows.
			shortCutDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			shortCutDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			// The dialog's message view exists only after show(), so the text-size change on the
			// next line has to come after this call.
			shortCutDialog.show();
			( (TextView) shortCutDialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			
			break;
			
    	case R.id.btnRefresh:
    		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
    		// pages, so only page 0 is refreshed. Before that page exists the lookup returns null
    		// and there is nothing to refresh.
    		RouteFragment routeFragment = (RouteFragment) fragmentManager()
                    .findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
            if (routeFragment != null) {
                routeFragment.refresh();
            }
    		break;
    		
    	case R.id.btnRemoveFavorite:
	        final AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
	        deleteBuilder.setMessage(getString(R.string.msg_bookmark_remove));
	
			deleteBuilder.setPositiveButton(getString(R.string.msg_remove), new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			// The remove uses the same region, type and key as the lookup. On success the
	    			// add button is shown. On failure an error toast appears and the remove button
	    			// stays visible.
	    			boolean deleteResult = BookMarkDb.getInstance(RouteRealMain.this).remove(routeInfo.region, "routeId", routeInfo.routeId + routeInfo.routeIdSub);
	    			if (deleteResult) {
	    				if (lastToast == null) {
	    					lastToast = Toast.makeText(RouteRealMain.this, R.string.msg_bookmark_remove_ok, Toast.LENGTH_SHORT);
	    				} else {
	    					lastToast.setText(R.string.msg_bookmark_remove_ok);
	    				}
				    	lastToast.show();

				    	removeFavoriteButton.setVisibility(View.GONE);
				    	addFavoriteButton.setVisibility(View.VISIBLE);
	    			} else {
	    				if (lastToast == null) {
	    					lastToast = Toast.makeText(RouteRealMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
	    				} else {
	    					lastToast.setText(R.string.msg_error);
	    				}
				    	lastToast.show();
				    	
				    	removeFavoriteButton.setVisibility(View.VISIBLE);
				    	addFavoriteButton.setVisibility(View.GONE);
	    			}
	        	}
	        });
	
	        deleteBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			// Unlike the two dialogs with a text field, this one has no input, so the focus and
			// keyboard flags are not changed.
			dialog = deleteBuilder.create();
			dialog.show();
			( (TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			
	    	break;
	    	
    	case R.id.btnAddFavorite:
	        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(getString(R.string.msg_bookmark_insert));
	
	        final EditText edtTitle = new EditText(this);
	        edtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	        
			// Uses the same default name and hint as the shortcut dialog.
			edtTitle.setText(defaultValue);
			edtTitle.setHint(defaultValue);
			edtTitle.setTextColor(ContextCompat.getColor(this, R.color.pink));
			edtTitle.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
			builder.setView(edtTitle);
	
			builder.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// If the user clears the field, the hint, which is the default name, becomes
					// the bookmark title.
					String title = edtTitle.getText().toString();
					if ( TextUtils.isEmpty(title) ) {
						title = edtTitle.getHint().toString();
					}
					
					// The stored entry is a new RouteInfo that carries the region and wraps the
					// current route. It is saved under the same routeId+routeIdSub key that the
					// lookup and the remove use.
					RouteInfo vo = new RouteInfo();
					vo.region = routeInfo.region;
					vo.route = routeInfo;
					BookMarkDb.getInstance(RouteRealMain.this).insert("routeId", routeInfo.routeId + routeInfo.routeIdSub, title, vo, false);
					
					if (lastToast == null) {
						lastToast = Toast.makeText(RouteRealMain.this, R.string.msg_bookmark_insert_ok, Toast.LENGTH_SHORT);
					} else {
						lastToast.setText(R.string.msg_bookmark_insert_ok);
					}
					lastToast.show();
					
					// The buttons are switched right away, without running another bookmark
					// lookup.
					removeFavoriteButton.setVisibility(View.VISIBLE);
			    	addFavoriteButton.setVisibility(View.GONE);
	    		}
	    	});
	
	        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
	    		}
			});

			dialog = builder.create();
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dialog.show();
			( (TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			
	    	break;
    	}
    }

    @Override
    public void onDestroy() {
    	// The ad is destroyed before super.onDestroy. The lookup is cancelled afterwards, so its
    	// onPostExecute cannot run against a destroyed screen.
    	if (adView != null) {
    		adView.destroy();
    	}

		super.onDestroy();
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
    }

    @Override
    public void onPause() {
		// The ad is paused before super.onPause, and onResume resumes it after super.onResume.
		if (adView != null) {
			adView.pause();
		}

    	super.onPause();
    	
		// The task is cancelled on every pause, not only on destroy; onResume checks again.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
    }

	@Override
	public void attachBaseContext(Context newBase) {
    	// The base context is wrapped by LocaleContextWrapper with the language from
    	// RouteUtils.getLanguage before the activity uses it.
    	super.attachBaseContext(LocaleContextWrapper.wrap(newBase, RouteUtils.getLanguage(newBase)));
	}

    @Override
    public void onResume() {
    	super.onResume();
    	if (adView != null) {
    		adView.resume();
    	}
		// After onCreate the task already exists, so the first resume starts nothing new. After a
		// pause has nulled it, the lookup runs again, but not while the activity is finishing.
		if (loadTask == null && !isFinishing()) {
			loadTask = new LoadBookmarkTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
	}
}
