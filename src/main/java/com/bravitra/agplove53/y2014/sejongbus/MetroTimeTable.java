/*
 * Shows a metro route's timetable for a weekday, Saturday or holiday schedule, chosen first from
 * today's date and afterwards by three buttons. onCreate reads the route from the "VO" extra,
 * picks dayType and its label, builds the list and the title, and calls showNoticeAndLoad. That
 * method may show a morning snackbar, then restarts LoadTimeTableTask. The task reports its state
 * to the UI thread through publishProgress codes ("1" loading, "2" done, "3" message). On
 * completion it fills the adapter and scrolls to the current hour. Each day button updates dayType
 * and its label, then reloads through updateTitle.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.adapter.TimeTableAdapter;
import app.error.ApiException;
import base.BaseActivity;
import app.ads.AppFlags;
import app.ads.ExceptionUtil;
import app.ads.MetroTimeTableAdsInitListener;
import app.ads.MetroTimeTableAdListener;
import app.util.AppUtils;
import app.info.RouteInfo;
import text.ErrorMessageFormatter;
import util.DividerItemDecoration;
import util.LocaleContextWrapper;
import util.RouteUtils;

public class MetroTimeTable extends BaseActivity implements View.OnClickListener {
	public RecyclerView recyclerView;
	public TimeTableAdapter adapter;
	public LinearLayoutManager layoutManager;
	/**
	 * Schedule kind: "1" weekday, "2" Saturday, "3" holiday. onCreate and the day buttons set it
	 * together with dayTypeLabel, the bracketed text placed in the title.
	 */
	public String dayType = "1";
	public String dayTypeLabel = "";
	/**
	 * Kept as an empty RouteInfo when the intent has no "VO" extra, so the title and the task read
	 * its default fields.
	 */
	public RouteInfo routeInfo = new RouteInfo();
	public String routeName = "";
	public TextView titleView;
	public TextView messageView;
	public RelativeLayout titleLayout;
	public ProgressBar progressBar;
	public LoadTimeTableTask loadTask;
	public AdView adView;
	public static final int NO_RESULT = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		RouteUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metro_time_table);
		Toast.makeText(this, "", Toast.LENGTH_SHORT);

		if (getIntent().hasExtra("VO")) routeInfo = getIntent().getParcelableExtra("VO");

		String checkHoliDay = "0";
		String dateTime = "";
		String busDayCode = "4";

		try {
			Date now;
			// The "kk" pattern counts hours 1 to 24, so during the midnight hour it yields "24"
			// and yesterday's date is used; at 00:30 on a Monday, the date classified is the
			// Sunday before.
			String hour = (new SimpleDateFormat("kk", Locale.KOREA)).format(new Date());
			if ("24".equals(hour)) {
				Calendar yesterCal = Calendar.getInstance();
				yesterCal.add(Calendar.DATE, -1);
				now = yesterCal.getTime();
				dateTime = (new SimpleDateFormat("yyyyMMdd", Locale.KOREA)).format(now);
			}
			else {
				now = new Date();
				dateTime = (new SimpleDateFormat("yyyyMMdd", Locale.KOREA)).format(now);
			}
			// Each result of AppUtils.classifyDay maps to a busDayCode: "0" weekday, "1" Saturday,
			// "2" Sunday, "3" holiday. Its two error results, an exception, or an unlisted value
			// all leave "4".
			checkHoliDay = AppUtils.classifyDay(dateTime);
			switch (checkHoliDay) {
				case "WEEK":
					busDayCode = "0";
					break;
				case "SATUR":
					busDayCode = "1";
					break;
				case "SUN":
					busDayCode = "2";
					break;
				case "HOLI":
					busDayCode = "3";
					break;
				case "ERROR_VERIFY":
					busDayCode = "4";
					break;
				case "ERROR_WEEK":
					busDayCode = "4";
					break;
				default:
					break;
			}
		} catch (Exception e) {
			busDayCode = "4";
			e.printStackTrace();
		}

		// Only a holiday ("3") forces the holiday schedule. Every other code, including the
		// errors, falls back to the device's current day of week, so a Saturday gives dayType "2".
		// This reads the unadjusted clock, so during the midnight hour it uses today's weekday,
		// not yesterday's.
		if (!"3".equals(busDayCode)) {
			Calendar cal = Calendar.getInstance();
			switch (cal.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					dayType = "3";
					dayTypeLabel = " [" + getString(R.string.msg_holiDay) + "] ";
					break;
				case Calendar.SATURDAY:
					dayType = "2";
					dayTypeLabel = " [" + getString(R.string.msg_saturDay) + "] ";
					break;
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					dayType = "1";
					dayTypeLabel = " [" + getString(R.string.msg_weekDay) + "] ";
					break;
			}
		}
		else {
			dayType = "3";
			dayTypeLabel = " [" + getString(R.string.msg_holiDay) + "] ";
		}

		recyclerView = findViewById(R.id.rvBodyList);
		layoutManager = new LinearLayoutManager(MetroTimeTable.this,LinearLayoutManager.VERTICAL,false);
		recyclerView.setLayoutManager(layoutManager);
		ArrayList<RouteInfo> items = new ArrayList<>();
		// Starts empty; the task's "1" progress clears it again, and onPostExecute fills it.
		adapter = new TimeTableAdapter(MetroTimeTable.this,items);
		adapter.setShowHeader(true);
		recyclerView.setAdapter(adapter);
		DividerItemDecoration divider = new DividerItemDecoration(ContextCompat.getDrawable(MetroTimeTable.this, R.drawable.recyclerview_divider_item_decoration_metro_time_table), 0, 2);
		recyclerView.addItemDecoration(divider);
		titleView = findViewById(R.id.actvTitle);

		messageView = findViewById(R.id.tvMessage);
		progressBar = findViewById(R.id.pbLoading);

		findViewById(R.id.btnWeekDay).setOnClickListener(this);
		findViewById(R.id.btnSaturDay).setOnClickListener(this);
		findViewById(R.id.btnHoliDay).setOnClickListener(this);
		AppCompatImageButton btnBefore = findViewById(R.id.btnBefore);
		btnBefore.setOnClickListener(this);
		AppCompatImageButton btnShortCut = findViewById(R.id.btnShortCut);
		btnShortCut.setOnClickListener(this);

		// A null or empty routeTitle leaves routeName empty, so the title shows only the bracketed
		// number, the day label and the timetable text.
		routeName = (!TextUtils.isEmpty(routeInfo.routeTitle) ? RouteUtils.formatRouteName(routeInfo.routeTitle) : "");
		titleView.setText("[" + routeInfo.routeNumber + "] " + routeName + dayTypeLabel + getString(R.string.routeTimeTable));

		// Runs before titleLayout is looked up and the theme applied; the load task touches only
		// the adapter, messageView and progressBar, which are all assigned above.
		showNoticeAndLoad();

		titleLayout = findViewById(R.id.RLTitle);
		titleView = findViewById(R.id.actvTitle);

		SharedPreferences setting = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
		String theme = setting.getString("S_APP_THEME", "white");
		// Any theme other than "white" (the default when the key is unset) paints the title bar in
		// colorPrimary with white text.
		if (!"white".equals(theme)) {
			int color = RouteUtils.getThemeColor(this,R.attr.colorPrimary);
			titleLayout.setBackgroundColor(color);
			titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
		}

		// The shared flag lets MobileAds initialize only on the first screen that sees it set;
		// clearing it makes later screens skip the call.
		if (AppFlags.adInitPending) {
			MobileAds.initialize(MetroTimeTable.this, new MetroTimeTableAdsInitListener(this));
			AppFlags.adInitPending = false;
		}
		adView = findViewById(R.id.ads);
		adView.setAdListener(new MetroTimeTableAdListener(this));
		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
	}

	public void showNoticeAndLoad() {
		// The notice appears only inside the window passed to RouteUtils.isWithinTime (7:00 to
		// 9:00), and only while the "MetroTimeTable_SnackBar" preference, default true, stays set.
		if (RouteUtils.isWithinTime(7, 0, 9, 0)) {
			SharedPreferences setting = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
			boolean isShow = setting.getBoolean("MetroTimeTable_SnackBar",true);
			if (isShow) {
				Snackbar snackbar = Snackbar.make(MetroTimeTable.this.findViewById(android.R.id.content), R.string.msg_metro_delay, Snackbar.LENGTH_LONG);
				View layout = snackbar.getView();
				layout.setBackground(ContextCompat.getDrawable(MetroTimeTable.this, R.drawable.snackbar_container_margin_use));
				TextView textView = layout.findViewById(R.id.snackbar_text);
				textView.setTextColor(Color.WHITE);
				TextView action = layout.findViewById(R.id.snackbar_action);
				action.setTextColor(Color.YELLOW);
				Typeface typeface = action.getTypeface();
				action.setTypeface(typeface, Typeface.BOLD);
				// The close action stores false under that key, so later loads skip the notice.
				snackbar.setAction(getString(R.string.msg_close), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SharedPreferences setting = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = setting.edit();
						editor.putBoolean("MetroTimeTable_SnackBar",false);
						editor.apply();
					}
				});
				snackbar.show();
			}
		}

		// A running load is cancelled before the new one starts, so switching days quickly leaves
		// only the latest task in loadTask.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadTimeTableTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class LoadTimeTableTask extends AsyncTask {

		@Override
		public void onPreExecute() {}

		@Override
		public Object doInBackground(Object... param) {
			publishProgress("1");
			ArrayList<RouteInfo> items = new ArrayList<>();
			try {
				// A null routeCode makes this string switch throw NullPointerException, which the
				// catch below turns into the delayed-data message.
				switch (routeInfo.routeCode) {
					case "000":
						items = new ArrayList<>();
						break;
					default:
						break;
				}
				publishProgress("2");
				// An empty list queues code "3" with the no-data text, which shows after "2" has
				// hidden the loading text.
				if (items.size() == 0) {
					publishProgress("3", getString(R.string.msg_no_data));
				}
			} catch (Exception e) {
				publishProgress("2");
				// The default message is the two-line delayed/try-later text; an ApiException
				// replaces it with ErrorMessageFormatter's rendering of the exception message.
				items = ExceptionUtil.listOrEmpty(e);
				String message = getString(R.string.msg_data_delayed) + "\n" + getString(R.string.msg_data_try_again_later);
				if (e instanceof ApiException) message = ErrorMessageFormatter.format(e.getMessage());
				// Exceptions from RouteUtils.showMessage are caught, so the failure message still
				// reaches messageView through code "3".
				try {
					RouteUtils.showMessage(MetroTimeTable.this, message, true ,3);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				publishProgress("3", message);
			}
			return items;
		}

		@Override
		public void onProgressUpdate(Object... param) {
			if (isFinishing()) {
				return;
			}
			switch ((String) param[0]) {
				case "1":
					// Code "1" empties the list and shows the loading text and spinner, so rows
					// from the previous day type disappear at once.
					adapter.setItems(new ArrayList<RouteInfo>());
					messageView.setText(R.string.msg_dataing);
					messageView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					break;
				case "2":
					messageView.setText("");
					messageView.setVisibility(View.GONE);
					if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
					break;
				case "3":
					messageView.setText((String) param[1]);
					messageView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Object param) {
			ArrayList<RouteInfo> items = (ArrayList<RouteInfo>) param;
			if (isFinishing()) {
				return;
			}
			adapter.setItems(items);
			if (items.size() > 0) {
				try {
					Calendar c = Calendar.getInstance();
					// "k" gives the hour as 1 to 24 without a leading zero, compared with each
					// item's hour. At 14:05 the first row whose hour is "14" is chosen; at 00:10
					// the value is "24".
					String currHour = (new SimpleDateFormat("k", Locale.KOREA).format(c.getTime()));
					int selectedIndex = -1;
					for (int i=0; i < items.size(); i++) {
						RouteInfo item = items.get(i);
						if (currHour.equals(item.hour)) {
							selectedIndex = i;
							break;
						}
					}
					if (selectedIndex != -1) {
						// The row is placed a quarter of the list's height below the top: an
						// 800-pixel list gives an offset of 200. A height of 0 means the list is
						// not measured yet, so no scroll happens.
						int height = recyclerView.getMeasuredHeight();
						if (height != 0) layoutManager.scrollToPositionWithOffset(selectedIndex, height / 4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled() {
			// Runs instead of onPostExecute after cancel, so code "2" hides the loading text and
			// the spinner.
			publishProgress("2");
		}
	}

	/**
	 * Rebuilds the title with the current dayTypeLabel in the same format as onCreate, then
	 * reloads.
	 */
	public void updateTitle() {
		titleView.setText("[" + routeInfo.routeNumber + "] " + routeName + dayTypeLabel + getString(R.string.routeTimeTable));
		showNoticeAndLoad();
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the base context with the language from RouteUtils.getLanguage, so this screen's
		// strings resolve in that language.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase,RouteUtils.getLanguage(newBase)));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.b_1_front_in,R.anim.b_2_right_out);
	}

	@Override
	public void onClick(View view) {
		// Each day button sets dayType and its label, then updateTitle rewrites the title and
		// restarts the load.
		switch (view.getId()) {
			case R.id.btnWeekDay:
				dayType = "1";
				dayTypeLabel = " [" + getString(R.string.msg_weekDay) + "] ";
				updateTitle();
				break;
			case R.id.btnSaturDay:
				dayType = "2";
				dayTypeLabel = " [" + getString(R.string.msg_saturDay) + "] ";
				updateTitle();
				break;
			case R.id.btnHoliDay:
				dayType = "3";
				dayTypeLabel = " [" + getString(R.string.msg_holiDay) + "] ";
				updateTitle();
				break;
			case R.id.btnBefore:
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and finishes the
				// screens above it, rather than starting a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.b_1_front_in,R.anim.b_2_right_out);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		if (adView != null) adView.resume();
	}

	@Override
	public void onPause(){
		if (adView != null) adView.pause();
		super.onPause();
		// Leaving the screen cancels the load and clears loadTask; a new load starts only through
		// showNoticeAndLoad, from onCreate or a day button.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onDestroy(){
		if (adView != null) adView.destroy();
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}
}
