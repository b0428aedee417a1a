/*
 * Shows a bus route's timetable in a RecyclerView for the day type chosen with radio buttons, with
 * buttons to go back to the main screen and to reload. loadTimeTable cancels any running
 * LoadTimeTableTask and starts a new one. It runs from onCreate, on every radio change, on both
 * refresh buttons, and on resume after a pause has cancelled the task. The task reports its state
 * through publishProgress codes: "1" for loading, "2" for cleared, and "3" for a message. It
 * fetches rows with BusApi.getRouteTimetable and hands the list to the adapter through
 * ListUpdateTask.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import com.google.android.gms.ads.AdRequest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import app.adapter.ListUpdateTask;
import app.adapter.RouteTimeTableAdapter;
import com.google.android.gms.ads.MobileAds;
import app.bus.BusApi;
import base.BaseActivity;
import app.ads.AppFlags;
import app.ads.ExceptionUtil;
import app.ads.RouteTimeTableAdListener;
import app.ads.RouteTimeTableAdsInitListener;
import androidx.core.content.ContextCompat;
import app.error.ApiException;
import app.info.RouteInfo;
import text.ErrorMessageFormatter;
import util.DividerItemDecoration;
import util.LocaleContextWrapper;
import util.RouteUtils;

public class RouteTimeTable extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	public static Toast lastToast = null;
	/**
	 * The running timetable fetch. onPause and onDestroy cancel it and set it to null, and
	 * onResume uses that null to trigger a reload.
	 */
	public LoadTimeTableTask loadTask;
	public RouteTimeTableAdapter timeTableAdapter;
	public TextView titleView;
	public RelativeLayout titleLayout;
	public TextView messageView;
	public ProgressBar progressBar;
	public RouteInfo routeInfo = new RouteInfo();
	public RecyclerView recyclerView;
	public AdView adView;
    public RadioButton weekdayButton;
    public RadioButton saturdayButton;
    public RadioButton sundayButton;
	public FloatingActionButton refreshButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_time_table);

		lastToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// Without a "VO" extra, routeInfo stays the empty default and the fetch is made with its
		// route id.
		if (getIntent().hasExtra("VO")) {
			routeInfo = getIntent().getParcelableExtra("VO");
		}

        recyclerView = (RecyclerView) findViewById(R.id.rvBodyList);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(RouteTimeTable.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        
        ArrayList<RouteInfo> list = new ArrayList<RouteInfo>();
        timeTableAdapter = new RouteTimeTableAdapter(this, list);
        // Stable ids let RecyclerView match rows across list updates, using the adapter's item
        // ids.
        timeTableAdapter.setHasStableIds(true);
		recyclerView.setAdapter(timeTableAdapter);
		
        Drawable devider = getDrawable(R.drawable.recyclerview_divider_item_decoration);
        DividerItemDecoration decoration = new DividerItemDecoration(devider, 1, 2);
        recyclerView.addItemDecoration(decoration);

		// The floating refresh button hides while the list scrolls and comes back once scrolling
		// stops.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
		        	refreshButton.show();
				}
	        }

	        @Override
	        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	        	// Scrolling down always hides the button; scrolling up hides it only when it is
	        	// currently shown.
	        	if (dy > 0 || (dy < 0 && refreshButton.isShown())) {
		            refreshButton.hide();
		        }
	        }
	    });

        RadioGroup dayRadioGroup = (RadioGroup) findViewById(R.id.rgDay);
        dayRadioGroup.setOnCheckedChangeListener(this);

        weekdayButton = (RadioButton) findViewById(R.id.rbWeekday);
        saturdayButton = (RadioButton) findViewById(R.id.rbSaturday);
        sundayButton = (RadioButton) findViewById(R.id.rbSunday);
        RadioButton vacationWeekdayButton = (RadioButton) findViewById(R.id.rbVacationWeekday);
		messageView = (TextView) findViewById(R.id.tvMessage);
		progressBar = (ProgressBar) findViewById(R.id.pbLoading);

		refreshButton = findViewById(R.id.fabRefresh);
		refreshButton.setOnClickListener(this);

        ((AppCompatImageButton) findViewById(R.id.btnBefore)).setOnClickListener(this);
        ((AppCompatImageButton) findViewById(R.id.btnRefresh)).setOnClickListener(this);

		// doInBackground reads the day buttons, and the progress codes use messageView and
		// progressBar. All of these are assigned above, so this call has to stay after them.
		loadTimeTable();

		titleLayout = (RelativeLayout) findViewById(R.id.RLTitle);
		titleView = (TextView) findViewById(R.id.actvTitle);
		// For example, route number "5" gives "[ 5 ] " followed by the timetable label.
		titleView.setText("[ " + routeInfo.routeNumber + " ] " + getString(R.string.routeTimeTable));
		
		SharedPreferences preferences = getSharedPreferences("app_pref", MODE_PRIVATE);
		String currentAppTheme = preferences.getString("S_APP_THEME", "white");
		if (!"white".equals(currentAppTheme)) {
			titleLayout.setBackgroundColor(RouteUtils.getThemeColor(this, R.attr.colorPrimary));
			titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
		}
		
		// Same process-wide flag as the route screen: the SDK is initialized only if no earlier
		// activity has already done it.
		if (AppFlags.adInitPending) {
			MobileAds.initialize(this, new RouteTimeTableAdsInitListener(this));
			AppFlags.adInitPending = false;
		}

		adView = findViewById(R.id.ads);
		adView.setAdListener(new RouteTimeTableAdListener(this));
		adView.loadAd(new AdRequest.Builder().build());
    }
    
    /**
     * Only one fetch runs at a time. A newer request cancels the older one, so a late result for
     * the previous day choice cannot overwrite the list.
     */
    public void loadTimeTable() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadTimeTableTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    
    public class LoadTimeTableTask extends AsyncTask {
		@Override
		public void onPreExecute() {
			// Code "2" clears the message and hides the progress bar before loading starts.
			publishProgress(new String[]{"2"});
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object doInBackground(Object[] params) {
			ArrayList<RouteInfo> routeTimeTableInfoList = null;
			// Code "1" shows the loading text and the progress bar.
			publishProgress(new String[]{"1"});

			try {
				// The checked day radio picks the runs shown; none checked is the vacation weekday.
				String day = weekdayButton.isChecked() ? "week" : saturdayButton.isChecked() ? "sat"
						: sundayButton.isChecked() ? "holi" : "vacation";
				String routeId = routeInfo.routeId;
				try {
					// Any failure inside the API call is rethrown as ApiException "2004", which
					// the outer catch handles.
					routeTimeTableInfoList = BusApi.getRouteTimetable(3, 10, routeId, day);
				} catch (Exception e) {
					e.printStackTrace();
					throw new ApiException("2004");
				}
				publishProgress(new String[]{"2"});

				// An empty result is still returned as the list, and code "3" shows the no-data
				// text.
				if (routeTimeTableInfoList.size() == 0) {
					String noDataMessage = getString(R.string.msg_no_data);
					publishProgress(new String[]{"3", noDataMessage});
				}
			} catch (Exception e) {
				publishProgress(new String[]{"2"});

				// API 에러처리
				routeTimeTableInfoList = ExceptionUtil.listOrEmpty(e);
				// In the error path, the list comes from ExceptionUtil.listOrEmpty. An
				// ApiException's message is formatted by ErrorMessageFormatter; any other
				// exception keeps the plain no-data text.
				String noDataMessage = getString(R.string.msg_no_data);
				if (e instanceof ApiException) {
					noDataMessage = ErrorMessageFormatter.format(e.getMessage());
				}
				try {
					// The error text is shown twice: through ShowMessageRunnable on the UI thread,
					// and as code "3" in the message view.
					RouteTimeTable.this.runOnUiThread(new ShowMessageRunnable(RouteTimeTable.this, noDataMessage));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				publishProgress(new String[]{"3", noDataMessage});
			}

			return routeTimeTableInfoList;
		}

		@Override
		public void onPostExecute(Object arrivalStationInfoList) {
			ArrayList<RouteInfo> routeTimeTableInfoList = (ArrayList<RouteInfo>) arrivalStationInfoList;
			// Nothing is updated once the activity is finishing.
			if (isFinishing()) {
				return;
			}

			// A non-empty list gets a blank RouteInfo added at the front and the end, so 3 runs
			// become 5 rows. An empty list is passed on as it is.
			if (routeTimeTableInfoList.size() > 0) {
				routeTimeTableInfoList.add(0, new RouteInfo());
				routeTimeTableInfoList.add(new RouteInfo());
			}
			((BaseActivity) timeTableAdapter.context).runOnUiThread(new ListUpdateTask(timeTableAdapter, routeTimeTableInfoList));
		}

		@Override
		public void onProgressUpdate(Object[] values) {
			// The values are the String array given to publishProgress, either [code] or [code,
			// message].
			String[] progressValues = (String[]) values;
			if (isFinishing()) {
				return;
			}

			String progressType = progressValues[0];
			switch (progressType) {
			case "1":
				messageView.setText(R.string.msg_dataing);
				messageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				break;
			case "2":
				messageView.setText("");
				messageView.setVisibility(View.GONE);
				// The progress bar is hidden only if it is currently visible.
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				break;
			case "3":
                // Code "3" carries its text in the second element and leaves the progress bar
                // alone. In both fetch paths, code "2" has already hidden the bar just before.
                String message = progressValues[1];
				messageView.setText(message);
				messageView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onCancelled() {
			
		}
    }
    
    @Override
    public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }
    
    @Override
    public void onClick(View v) {
    	Intent intent = null;
    	String resourceName = getResources().getResourceName(v.getId());
    	switch (v.getId()) {
    	case R.id.btnBefore:
    		intent = new Intent(RouteTimeTable.this, MainActivity.class);
            // This returns to the existing MainActivity and removes the screens above it, instead
            // of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    		break;
    			
    	// The title-bar refresh button and the floating refresh button both restart the fetch.
    	case R.id.btnRefresh:
    	case R.id.fabRefresh:
    		loadTimeTable();
    		break;
		}
    }

    @Override
    public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

    	super.onDestroy();
    	// The task is cancelled after super.onDestroy, so a pending result is not delivered to the
    	// destroyed screen.
    	if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
    }

    @Override
    public void onPause() {
		if (adView != null) {
			adView.pause();
		}

    	super.onPause();

		// Cancelled on every pause; onResume loads again.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
    }

	@Override
	public void attachBaseContext(Context newBase) {
    	// The base context is wrapped by LocaleContextWrapper with the language from
    	// RouteUtils.getLanguage.
    	super.attachBaseContext(LocaleContextWrapper.wrap(newBase, RouteUtils.getLanguage(newBase)));
	}

    @Override
    public void onResume() {
    	super.onResume();
    	if (adView != null) {
    		adView.resume();
    	}
		// After onCreate the task is already set, so only a resume that follows a pause, which
		// nulled the task, starts a reload.
		if (loadTask == null) {
			loadTimeTable();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		// Any day change reloads the timetable, and the task reads which button is checked at the
		// moment it runs.
		loadTimeTable();
	}
}
