/*
 * Shows the saved bookmarks in a list the user can reorder by dragging, and writes the new order
 * back to BookMarkDb. onCreate wires the RecyclerView, the adapter and an ItemTouchHelper, then
 * starts LoadBookMarkTask, whose result fills the adapter. Saving goes through a confirmation
 * dialog that starts SaveBookMarkTask. That task rewrites the table from the adapter's list and
 * closes the screen on success. The loadTask and saveTask fields double as in-progress flags: a
 * non-null loadTask blocks saving, and pausing cancels both tasks while onResume reloads an empty
 * list.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import app.adapter.BookMarkAdapter;
import base.BaseActivity;
import app.ads.AppFlags;
import app.ads.BookMarkSortAdsInitListener;
import app.ads.BookMarkSortAdListener;
import app.db.BookMarkDb;
import app.touch.ItemMoveCallback;
import app.touch.OnStartDragListener;
import app.info.RouteInfo;
import util.DividerItemDecoration;
import util.LocaleContextWrapper;
import util.RouteUtils;

public class BookMarkSort extends BaseActivity implements View.OnClickListener, OnStartDragListener {
	public RecyclerView recyclerView;
	public BookMarkAdapter adapter;
	public ItemTouchHelper itemTouchHelper;
	public ProgressBar progressBar;
	public RelativeLayout titleLayout;
	public TextView titleView;
	/**
	 * Non-null while a load is running; the save dialog's OK handler and onResume read it to tell
	 * whether the list is ready.
	 */
	public LoadBookMarkTask loadTask;
	public SaveBookMarkTask saveTask;
	public AdView adView;
	/**
	 * Static, so each toast reuses one instance and replaces its text rather than queueing
	 * another; each onCreate makes a fresh one for the new activity.
	 */
	public static Toast toastMessage = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		RouteUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_mark_sort);
		toastMessage = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		recyclerView = findViewById(R.id.rvBodyList);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
		recyclerView.setLayoutManager(linearLayoutManager);
		ArrayList<RouteInfo> items = new ArrayList<>();

		// Starts with an empty list; LoadBookMarkTask fills it through setItems once the database
		// query returns.
		adapter = new BookMarkAdapter(this,this, items, 2);
		recyclerView.setAdapter(adapter);

		recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.recyclerview_divider_item_decoration), 1, 2));
		final BookMarkAdapter sortAdapter = adapter;
		ItemMoveCallback callback = new ItemMoveCallback(sortAdapter,true);
		// The helper applies drag moves through ItemMoveCallback on this same adapter, so the
		// adapter's items list holds the order that SaveBookMarkTask later writes.
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		progressBar = findViewById(R.id.pbLoading);

		AppCompatImageButton btnBefore = findViewById(R.id.btnBefore);
		btnBefore.setOnClickListener(this);
		AppCompatImageButton btnSave = findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		FloatingActionButton fabSave = findViewById(R.id.fabSave);
		fabSave.setOnClickListener(this);
		titleLayout = findViewById(R.id.RLTitle);
		titleView = findViewById(R.id.actvTitle);

		// Any theme other than "white" paints the title bar in the theme's colorPrimary with white
		// text; "white" is also the value used when the key is unset.
		SharedPreferences setting = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
		String theme = setting.getString("S_APP_THEME", "white");
		if (!"white".equals(theme)) {
			int color = RouteUtils.getThemeColor(this,R.attr.colorPrimary);
			titleLayout.setBackgroundColor(color);
			titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadBookMarkTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// The shared flag lets MobileAds initialize only on the first screen that sees it set;
		// clearing it makes later screens that check the same flag skip initialization.
		if (AppFlags.adInitPending) {
			MobileAds.initialize(BookMarkSort.this, new BookMarkSortAdsInitListener(this));
			AppFlags.adInitPending = false;
		}
		adView = findViewById(R.id.ads);
		adView.setAdListener(new BookMarkSortAdListener(this));
		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
	}

	public class LoadBookMarkTask extends AsyncTask {

		@Override
		public void onPreExecute() {}

		@Override
		public Object doInBackground(Object... param) {
			publishProgress("1");
			// Runs on a worker thread; the list it returns reaches onPostExecute as param.
			ArrayList<RouteInfo> items = BookMarkDb.getInstance(BookMarkSort.this).query("");
			publishProgress("2");
			if (items.size() == 0) publishProgress("3", getString(R.string.msg_bookmark_no));
			return items;
		}

		// loading progress is not displayed on this screen
		@Override
		public void onProgressUpdate(Object... param) {}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Object param) {
			ArrayList<RouteInfo> items = (ArrayList<RouteInfo>) param;
			// Cleared before the finishing check so no stale reference claims a load is still
			// running; a null loadTask is what lets the save dialog's OK handler proceed.
			loadTask = null;
			if (isFinishing()) {
				return;
			}
			adapter.setItems(items);
		}

		@Override
		public void onCancelled() {
			// Runs instead of onPostExecute after cancel, so loadTask is not cleared here;
			// cancelTasks nulls it instead.
			publishProgress("2");
		}
	}

	public class SaveBookMarkTask extends AsyncTask {

		@Override
		public void onPreExecute() {}

		@Override
		public Object doInBackground(Object... param) {
			publishProgress("1");
			BookMarkDb db = BookMarkDb.getInstance(BookMarkSort.this);
			// Reads the adapter's list from the worker thread, in the order the user dragged the
			// rows into.
			ArrayList<RouteInfo> items = adapter.items;
			boolean result = true;
			try {
				// The table is emptied first and rebuilt row by row, so an exception partway
				// leaves only the rows inserted before it and the task reports failure.
				db.database.execSQL("delete from " + db.tableName);
				if (items.size() != 0) {
					// Only indices 1 through size-2 are visited, so the first and last entries are
					// not written. With five items, indices 1, 2 and 3 are saved with order 1, 2
					// and 3; a list of one or two items leaves the table empty.
					for (int i = 1; i < items.size() - 1; i++) {
						RouteInfo item = items.get(i);
						// Entries with itemType 0 are skipped, but order still takes the list
						// index, so the saved orders can have gaps.
						if (item.itemType != 0) {
							item.order = i;
							db.insert(item.saveKey, item.saveValue, item.viewName, item, true);
						}
					}
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			Boolean resultSet = result;
			publishProgress("2");
			return resultSet;
		}

		@Override
		public void onProgressUpdate(Object... param) {
			// Progress that arrives after the activity starts finishing is ignored, so views being
			// torn down are not touched.
			if (isFinishing()) {
				return;
			}
			switch ((String) param[0]) {
				case "1":
					progressBar.setVisibility(View.VISIBLE);
					break;
				case "2":
					if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}

		@Override
		public void onPostExecute(Object param) {
			boolean result = (Boolean) param;
			if (result) {
				String toastStr = getString(R.string.msg_save_ok);
				if (toastMessage == null) {
					toastMessage = Toast.makeText(BookMarkSort.this, toastStr, Toast.LENGTH_SHORT);
				}
				else toastMessage.setText(toastStr);
				// On success the screen closes right after the toast, with the same slide-out
				// animation used for back navigation.
				toastMessage.show();
				BookMarkSort.this.finish();
				overridePendingTransition(R.anim.b_1_front_in,R.anim.b_2_right_out);
			}
			else {
				// On failure the screen stays open, so the user can try saving again.
				String toastStr = getString(R.string.msg_save_error);
				if (toastMessage == null) {
					toastMessage = Toast.makeText(BookMarkSort.this, toastStr, Toast.LENGTH_SHORT);
				}
				else toastMessage.setText(toastStr);
				toastMessage.show();
			}
		}

		@Override
		public void onCancelled() {
			publishProgress("2");
		}
	}

	/**
	 * cancel(true) makes each task run onCancelled instead of onPostExecute, so the fields are
	 * nulled here rather than by the tasks.
	 */
	public void cancelTasks() {
		if (saveTask != null) {
			saveTask.cancel(true);
			saveTask = null;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the base context with the language from RouteUtils.getLanguage, so this screen's
		// resources resolve in that language.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase,RouteUtils.getLanguage(newBase)));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.b_1_front_in,R.anim.b_2_right_out);
	}

	@Override
	public void onClick(View view){
		getResources().getResourceName(view.getId());
		switch (view.getId()) {
			case R.id.btnBefore:
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task and
				// finishes the screens above it, rather than starting a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.b_1_front_in,R.anim.b_2_right_out);
				break;
			case R.id.btnSave:
			case R.id.fabSave:
				// Not cancelable, so the dialog closes only through OK or Cancel.
				AlertDialog.Builder alertDialogBuilderSave = new AlertDialog.Builder(this);
				String messageStr = getString(R.string.msg_save_want);
				AlertDialog.Builder builder = alertDialogBuilderSave
						.setMessage(messageStr)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										// Until the list has loaded there is no order to save.
										if (loadTask != null) {
											return;
										}
										// A save that is already running is cancelled before a new
										// one starts, so saveTask tracks only the newest task.
										if (saveTask != null) {
											saveTask.cancel(true);
											saveTask = null;
										}
										saveTask = new SaveBookMarkTask();
										saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
						)
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
								}
						);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				// The dialog's message view exists only after show(), so its text size is set
				// afterwards.
				TextView message = alertDialog.findViewById(android.R.id.message);
				message.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				break;
			default:
				break;
		}
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder holder) {
		// Called through OnStartDragListener; passes the holder to the helper attached in onCreate
		// to begin dragging that row.
		itemTouchHelper.startDrag(holder);
	}

	@Override
	public void onResume(){
		super.onResume();
		if (adView != null) adView.resume();
		// A load that a pause cancelled starts again.
		if (loadTask == null && adapter.items.isEmpty()) {
			loadTask = new LoadBookMarkTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onPause(){
		if (adView != null) adView.pause();
		super.onPause();
		// Leaving the screen cancels both load and save; onResume loads again. Both tasks'
		// onCancelled publish "2" to hide the spinner.
		cancelTasks();
	}

	@Override
	public void onDestroy(){
		if (adView != null) adView.destroy();
		super.onDestroy();
		cancelTasks();
	}
}
