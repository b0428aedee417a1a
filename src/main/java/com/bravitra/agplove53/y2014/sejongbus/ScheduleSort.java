/*
 * An activity that lets the user reorder bookmarked routes by dragging them, then writes the new
 * order back to the bookmark database. onCreate wires a vertical RecyclerView to a ScheduleAdapter
 * and an ItemTouchHelper, starts LoadScheduleTask to read the bookmarks off the main thread, and
 * loads a banner ad. The save buttons open a confirmation dialog whose OK button starts
 * SaveSortTask. That task stores each item's list position as its sort value, or empties the
 * bookmark table when no items remain, and then finishes the activity. The shared loadTask field
 * is cleared when loading completes, and the save path checks that field to tell whether the list
 * has loaded.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppFlags;
import app.ads.ScheduleSortAdsInitListener;
import app.ads.ScheduleSortAdListener;
import app.adapter.ScheduleAdapter;
import base.BaseActivity;
import app.db.BookMarkDb;
import app.info.RouteInfo;
import app.touch.ItemMoveCallback;
import app.touch.OnStartDragListener;
import util.LocaleContextWrapper;
import util.RouteUtils;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class ScheduleSort extends BaseActivity implements View.OnClickListener, OnStartDragListener {

    /**
     * Used as the scroll target after loading, so it means position 0, the first row.
     */
    public static final int INDEX_NONE = 0;

    public AdView adView;
    public TextView messageView, titleView;
    public RecyclerView bodyList;
    public ItemTouchHelper itemTouchHelper;
    public ScheduleAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RelativeLayout titleLayout;
    public ProgressBar progressBar;

    /**
     * Non-null from the start of the load until onPostExecute resets it; the save dialog refuses
     * to save while it is set.
     */
    public LoadScheduleTask loadTask;
    /**
     * Holds the most recent save; a new confirmed save cancels the previous one before replacing
     * it.
     */
    public SaveSortTask saveTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_sort);


        Toast.makeText(this, "", Toast.LENGTH_SHORT);

        bodyList = (RecyclerView) findViewById(R.id.rvBodyList);
        // Tells the RecyclerView that changes to its items never change its own size, so it can
        // skip a full re-layout on each update.
        bodyList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bodyList.setLayoutManager(layoutManager);

        // 2 selects the sort mode of the adapter
        adapter = new ScheduleAdapter(this, ScheduleSort.this, new ArrayList<RouteInfo>(), 2);
        bodyList.setAdapter(adapter);

        // The touch helper passes drag gestures through the callback to the adapter; drags are
        // started by onStartDrag below.
        ItemMoveCallback callback = new ItemMoveCallback(adapter, false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(bodyList);

        messageView = (TextView) findViewById(R.id.tvMessage);
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabSave);
        fab.setOnClickListener(ScheduleSort.this);

        AppCompatImageButton btnBefore = (AppCompatImageButton) findViewById(R.id.btnBefore);
        btnBefore.setOnClickListener(ScheduleSort.this);

        AppCompatImageButton btnSave = (AppCompatImageButton) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(ScheduleSort.this);

        // Cancels any earlier load before a new one starts, so only one task fills the adapter.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadScheduleTask();
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        titleLayout = (RelativeLayout) findViewById(R.id.RLTitle);
        titleView = (TextView) findViewById(R.id.actvTitle);

        // The title bar is recolored only when the stored theme is not "white"; a missing
        // preference defaults to "white" and keeps the layout's own colors.
        if (!"white".equals(getSharedPreferences("app_pref", Context.MODE_PRIVATE)
                .getString("S_APP_THEME", "white"))) {
            titleLayout.setBackgroundColor(RouteUtils.getThemeColor(this, R.attr.colorPrimary));
            titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
        }


        // The flag is a static field shared across the app, so clearing it after the first call
        // starts the SDK only once, even if this activity is opened again.
        if (AppFlags.adInitPending) {
            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, new ScheduleSortAdsInitListener(ScheduleSort.this));
            AppFlags.adInitPending = false;
        }

        // The ad view is resumed, paused and destroyed in the lifecycle methods below, each of
        // which checks it for null first.
        adView = (AdView) findViewById(R.id.ads);
        adView.setAdListener(new ScheduleSortAdListener(ScheduleSort.this));

        AdRequest.Builder builder = new AdRequest.Builder();

        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Called after super.onBackPressed so this slide animation replaces the default transition
        // of the finishing activity.
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    @Override
    public void onResume() {

        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {

        // The ad is paused before super.onPause; onResume resumes it after super.onResume, so the
        // ad only runs while the activity is active.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {


        super.onStop();
    }

    @Override
    public void attachBaseContext(Context base) {

        // Wraps the base context in the language chosen by RouteUtils, so every resource this
        // activity reads resolves in that locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(base, RouteUtils.getLanguage(base)));
    }

    @Override
    public void onClick(View view) {

        getResources().getResourceName(view.getId());

        switch (view.getId()) {

            // The floating button and the title-bar save button share one confirmation path.
            case R.id.fabSave:
            case R.id.btnSave: {

                AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleSort.this);
                String message = getString(R.string.msg_save_want);
                builder.setMessage(message);
                // Not cancelable, so the dialog closes only through its OK or Cancel button.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Until the list has loaded there is no order to save.
                        if (loadTask != null) {
                            return;
                        }
                        if (saveTask != null) {

                            saveTask.cancel(true);
                            saveTask = null;
                        }
                        saveTask = new SaveSortTask();
                        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                // The message view is looked up after show(), because the dialog builds its
                // content views only when it is shown; the text is then resized to 14dp.
                TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                break;
            }
            case R.id.btnBefore: {

                Intent intent = new Intent(ScheduleSort.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity on the back stack
                // and removes this activity above it, instead of creating another MainActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ScheduleSort.this.startActivity(intent);
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                break;
            }
        }
    }

    /* adapter listener */
    @Override
    public void onStartDrag(final RecyclerView.ViewHolder viewHolder) {
        // Reached through the OnStartDragListener this activity passes to the adapter; it hands
        // the touched row to the helper so a drag starts right away.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Progress values are String arrays of a stage code and a message: "1" shows the loading text,
     * "2" clears it, and "3" shows the no-schedule text.
     */
    public class LoadScheduleTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {

            String[] strings = (String[]) params;
            publishProgress(new String[]{"1", getString(R.string.msg_dataing)});

            ArrayList<RouteInfo> routeInfos;

            BookMarkDb data = BookMarkDb.getInstance(ScheduleSort.this);

            routeInfos = data.getBookmarkList();
            // Stage "2" clears the message once the list has been read; for an empty list stage
            // "3" follows, so the no-schedule text is what stays on screen.
            publishProgress(new String[]{"2", ""});

            if (routeInfos.size() == 0) {

                publishProgress(new String[]{"3", getString(R.string.msg_schedule_no)});
            }
            return routeInfos;
        }

        @Override
        public void onPostExecute(Object param) {

            // Runs on the main thread. loadTask is cleared before the finishing check, so saving
            // is allowed once the load has finished.
            ArrayList<RouteInfo> schedules = (ArrayList) param;
            loadTask = null;

            if (isFinishing()) {
                return;
            } else {

                adapter.setItems(schedules);
                if (schedules.size() > 0) {
                    // Only scrolls when there is at least one row, so an empty list is never
                    // scrolled.
                    layoutManager.scrollToPosition(INDEX_NONE);
                }
            }
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate(Object[] arg) {

            String[] strings = (String[]) arg;
            if (isFinishing()) {
                return;
            } else {
                // Maps the stage code to 0, 1 or 2; an unknown code leaves -1, which matches no
                // case and changes nothing.
                int index = -1;
                switch (strings[0]) {
                    case "1":
                        index = 0;
                        break;
                    case "2":
                        index = 1;
                        break;
                    case "3":
                        index = 2;
                        break;
                }

                switch (index) {
                    case 0:
                        messageView.setText(strings[1]);
                        break;
                    case 1:
                        messageView.setText(strings[1]);
                        break;
                    case 2:
                        messageView.setText(strings[1]);
                        break;
                }
            }
        }

        @Override
        public void onCancelled() {
            publishProgress(new String[]{"2", ""});
        }
    }

    /**
     * Its progress codes are "1" to show the progress bar and "2" to hide it.
     */
    public class SaveSortTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {

            String[] strings = (String[]) params;
            publishProgress(new String[]{"1"});

            if (adapter.items.size() != 0) {

                // 책갈피 db 업데이트
                BookMarkDb data = BookMarkDb.getInstance(ScheduleSort.this);

                // Starts at -1 and is incremented before each write, so the first item gets sort
                // 0. For example, items A, B and C in adapter order get sort values 0, 1 and 2.
                int index = -1;
                for (RouteInfo schedule : adapter.items) {

                    index++;
                    String query = "update " + data.tableName + " set  sort = ? where id = ?;";
                    // The sort value and the id are passed as bound arguments rather than built
                    // into the SQL text.
                    data.database.execSQL(query, new Object[]{String.valueOf(index), schedule.id});
                }
            } else {

                // 책갈피 db 아예 비움
                BookMarkDb data = BookMarkDb.getInstance(ScheduleSort.this);
                // With no items left in the adapter, every row of the bookmark table is deleted
                // instead of updated.
                String query = "delete from " + data.tableName + ";";
                data.database.execSQL(query);
            }

            publishProgress(new String[]{"2"});
            return null;
        }

        @Override
        public void onPostExecute(Object param) {

            ArrayList<RouteInfo> schedules = (ArrayList) param;
            if (isFinishing()) {
                return;
            } else {
                // After saving, the activity closes with the same slide animation that the back
                // button uses.
                finish();
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
            }
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate(Object[] arg) {

            String[] strings = (String[]) arg;
            if (isFinishing()) {
                return;
            } else {

                int index = -1;
                switch (strings[0]) {
                    case "1":
                        index = 0;
                        break;
                    case "2":
                        index = 1;
                        break;
                }

                switch (index) {
                    case 0:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // Hides the bar only if it exists and is currently visible.
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        }

        @Override
        public void onCancelled() {
            publishProgress(new String[]{"2"});
        }
    }
}
