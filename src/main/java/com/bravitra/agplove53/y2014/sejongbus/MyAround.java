/*
 * Lists the stops near the device's position. Each search takes the newest last-known fix from the
 * enabled providers and queries RouteStationDb.getNearbyStations on the thread pool through
 * NearbyTask. The result is kept in allStations, and the adapter gets a copy. A missing fix and an
 * empty result show different messages. The region button opens a single-choice dialog whose
 * listener gets this activity, which exposes allStations, regionIndex, stationAdapter and the
 * message view as public fields. A new search cancels the previous one and resets any region
 * filter.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import app.adapter.StationListAdapter;
import app.ads.AppFlags;
import app.ads.MyAroundAdListener;
import app.ads.MyAroundCancelListener;
import app.ads.MyAroundAdsInitListener;
import app.ads.MyAroundRegionFilterListener;
import app.db.RouteStationDb;
import app.info.RouteInfo;
import base.BaseActivity;
import util.DividerItemDecoration;
import util.LocaleContextWrapper;
import util.RouteUtils;

/** The stops within the set radius of the device's location, nearest first, by region. */
public class MyAround extends BaseActivity implements View.OnClickListener {
    /** 0 before a search, 1 while searching, 2 after it. */
    public static int state;
    /**
     * The full result of the last search. The adapter gets a copy, so narrowing its list by region
     * leaves this list whole for the next choice.
     */
    public ArrayList<RouteInfo> allStations;
    /**
     * The checked item in the region dialog. 0 means no filter.
     */
    public int regionIndex;
    public TextView stationMessage;
    public StationListAdapter stationAdapter;
    public LinearLayoutManager stationLayoutManager;
    private FloatingActionButton regionButton;
    private ProgressBar loading;
    private AsyncTask loadTask;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_around);
        ((TextView) findViewById(R.id.actvTitle)).setText("내 주변 정류장");
        stationMessage = findViewById(R.id.tvStationMessage);
        loading = findViewById(R.id.pbLoading);
        RecyclerView list = findViewById(R.id.rvBodyStationList);
        stationLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        list.setLayoutManager(stationLayoutManager);
        stationAdapter = new StationListAdapter(this, new ArrayList<RouteInfo>(), 1);
        stationAdapter.setHasStableIds(true);
        list.setAdapter(stationAdapter);
        // Sticky section headers are drawn from the same adapter that supplies the rows.
        list.addItemDecoration(new StickyHeaderDecoration(stationAdapter));
        list.addItemDecoration(new DividerItemDecoration(getDrawable(R.drawable.recyclerview_divider_item_decoration), 0, 1));
        findViewById(R.id.btnBefore).setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);
        regionButton = findViewById(R.id.fabRegionArea);
        regionButton.setOnClickListener(this);
        setRegionButtonText(getString(R.string.msg_filter), true);
        // The first search starts from onCreate, before the ad is set up.
        search();

        if (AppFlags.adInitPending) {
            MobileAds.initialize(this, new MyAroundAdsInitListener(this));
            AppFlags.adInitPending = false;
        }
        adView = findViewById(R.id.ads);
        adView.setAdListener(new MyAroundAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void setRegionButtonText(String text, boolean removeFilter) {
        // With removeFilter, the dialog will next show the first region item as checked.
        if (removeFilter) regionIndex = 0;
        // The label is drawn into a bitmap at size 30 and set as the button's image, centred
        // without scaling.
        regionButton.setImageBitmap(RouteUtils.createTextBitmap(text, 30.0f, -1));
        regionButton.setScaleType(ImageView.ScaleType.CENTER);
        regionButton.show();
    }

    /** The device's last known position, or null without one or without the permission. */
    private Location lastLocation() {
        // Either the fine or the coarse grant is enough. Only when both are missing does the
        // search run without a location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are read, and the newest fix wins. For example, a GPS fix at time
        // 1000 and a network fix at time 2000 give the network fix.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    private void search() {
        if (loadTask != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so an older search
            // cannot overwrite a newer one.
            loadTask.cancel(true);
        }
        // The location is read on the main thread before the task starts. A refresh uses whatever
        // fix is newest at that moment.
        loadTask = new NearbyTask(lastLocation());
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class NearbyTask extends AsyncTask {
        private final Location location;

        NearbyTask(Location location) {
            this.location = location;
        }

        @Override
        public void onPreExecute() {
            state = 1;
            loading.setVisibility(View.VISIBLE);
            stationMessage.setVisibility(View.VISIBLE);
            stationMessage.setText(R.string.msg_searching);
        }

        @Override
        public Object doInBackground(Object[] params) {
            if (location == null) {
                // A null result means there was no location. It stays distinct from an empty list
                // of stops.
                return null;
            }
            return RouteStationDb.getInstance(MyAround.this).getNearbyStations(location.getLatitude(), location.getLongitude());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object result) {
            // state becomes 2 even when the activity is finishing and the views are not updated.
            state = 2;
            if (isFinishing()) {
                return;
            }
            loading.setVisibility(View.GONE);
            allStations = result == null ? new ArrayList<RouteInfo>() : (ArrayList<RouteInfo>) result;
            // Each new result clears the region filter, so the button and regionIndex match the
            // unfiltered list.
            setRegionButtonText(getString(R.string.msg_filter), true);
            stationAdapter.setItems(new ArrayList<>(allStations));
            if (allStations.isEmpty()) {
                // The message is still visible from onPreExecute. Only its text changes here.
                stationMessage.setText(result == null ? R.string.msg_location_not_load : R.string.msg_no_data);
            } else {
                stationMessage.setVisibility(View.GONE);
            }
            // A new result always starts at the top, even after scrolling through an earlier one.
            stationLayoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBefore) {
            onBackPressed();
        } else if (id == R.id.btnRefresh) {
            search();
        } else if (id == R.id.fabRegionArea) {
            // The dialog cannot be dismissed by back or an outside tap. It closes through a choice
            // or the cancel button.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.msg_area_select)
                    .setCancelable(false)
                    .setSingleChoiceItems(R.array.regionarea, regionIndex, new MyAroundRegionFilterListener(this))
                    .setNegativeButton(getString(R.string.cancel), new MyAroundCancelListener(this))
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so this slide-out replaces the default transition.
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // Cancelling stops onPostExecute from updating views of a destroyed activity.
            loadTask.cancel(true);
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base, RouteUtils.getLanguage(base)));
    }
}
