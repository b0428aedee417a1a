/*
 * Shows the routes serving one stop, each with its next two arrivals. onCreate takes the stop from
 * the "VO" extra or, for a shortcut, from RouteStationDb, then starts ArrivalsTask on the thread
 * pool. The task's onPostExecute refills routes, which the anonymous adapter and RouteHolder read
 * on the main thread. Tapping a row opens StationRealOnlyMain through openRoute. The favorite
 * buttons add or remove the stop in BookMarkDb under bookmarkKey. load and onDestroy cancel the
 * previous task, so only the newest result is shown.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import app.ads.AppFlags;
import app.ads.StationDialogCancelListener;
import app.ads.StationRealAdsInitListener;
import app.ads.StationRealAdListener;
import app.ads.StationShortcutDialogListener;
import app.bus.BusApi;
import app.db.BookMarkDb;
import app.db.RouteStationDb;
import app.error.ApiException;
import app.info.RouteInfo;
import base.BaseActivity;
import text.ErrorMessageFormatter;
import util.LocaleContextWrapper;
import util.RouteUtils;

/** Every route at a stop with its next two buses; a route opens its arrivals at this stop. */
public class StationReal extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as an empty RouteInfo, so the stationId check in onCreate also catches an intent that
     * has neither extra.
     */
    public RouteInfo stationInfo = new RouteInfo();
    /**
     * Final and owned by the activity. It changes only in onPostExecute, which runs on the main
     * thread, and every change must be followed by notifyDataSetChanged because the adapter reads
     * it live.
     */
    private final ArrayList<RouteInfo> routes = new ArrayList<>();
    private RecyclerView.Adapter<RouteHolder> adapter;
    private ProgressBar loading;
    private TextView message;
    private AppCompatImageButton addFavoriteButton;
    private AppCompatImageButton removeFavoriteButton;
    /**
     * The latest ArrivalsTask, kept so that a refresh or onDestroy can cancel it.
     */
    private AsyncTask loadTask;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_real);
        if (getIntent().hasExtra("VO")) {
            stationInfo = getIntent().getParcelableExtra("VO");
        } else if (getIntent().hasExtra("SHORTCUT")) {
            // A shortcut intent carries REGION, STATION_ID and STATION_ID_SUB instead of a
            // parcelled stop, so the stop is read back from RouteStationDb.
            stationInfo = RouteStationDb.getInstance(this).getStation(1, getIntent().getStringExtra("REGION"),
                    getIntent().getStringExtra("STATION_ID"), getIntent().getStringExtra("STATION_ID_SUB"));
        }
        // A stop without an id closes the screen before any view is bound and before any load
        // starts.
        if (TextUtils.isEmpty(stationInfo.stationId)) {
            RouteUtils.showToast(this, getString(R.string.msg_station_no_info));
            finish();
            return;
        }
        ((TextView) findViewById(R.id.actvTitle)).setText(stationInfo.stationName);
        ((TextView) findViewById(R.id.tvStationName)).setText(stationInfo.stationName);
        ((TextView) findViewById(R.id.tvStationQr)).setText(TextUtils.isEmpty(stationInfo.stationQr) ? "" : "[ " + stationInfo.stationQr + " ]");
        ((TextView) findViewById(R.id.tvStationArea)).setText(stationInfo.stationArea);
        loading = findViewById(R.id.pbLoading);
        message = findViewById(R.id.tvMessage);
        // These four buttons keep no state of their own, and all of them go through onClick.
        for (int id : new int[] {R.id.btnBefore, R.id.btnShortCut, R.id.btnMyAround, R.id.btnRefresh}) {
            findViewById(id).setOnClickListener(this);
        }
        addFavoriteButton = findViewById(R.id.btnAddFavorite);
        addFavoriteButton.setOnClickListener(this);
        removeFavoriteButton = findViewById(R.id.btnRemoveFavorite);
        removeFavoriteButton.setOnClickListener(this);
        // The stored bookmark state decides which of the add and remove buttons appears first.
        showBookmarked(BookMarkDb.getInstance(this).isBookmarked(stationInfo.region, "stationId", bookmarkKey()));

        RecyclerView list = findViewById(R.id.rvBodyList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RouteHolder>() {
            @NonNull
            @Override
            public RouteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RouteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_station_real, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RouteHolder holder, int position) {
                holder.bind(routes.get(position));
            }

            @Override
            public int getItemCount() {
                return routes.size();
            }
        };
        list.setAdapter(adapter);
        load();

        // The same AppFlags.adInitPending flag the other screens use: only the first screen to
        // open initializes MobileAds.
        if (AppFlags.adInitPending) {
            MobileAds.initialize(this, new StationRealAdsInitListener(this));
            AppFlags.adInitPending = false;
        }
        adView = findViewById(R.id.ads);
        adView.setAdListener(new StationRealAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Must give the same string for isBookmarked, insert and remove. A null stationIdSub adds
     * nothing: stationId "123" with sub "A" gives "123A", and with a null sub gives "123".
     */
    private String bookmarkKey() {
        return stationInfo.stationId + (stationInfo.stationIdSub == null ? "" : stationInfo.stationIdSub);
    }

    /**
     * Keeps exactly one of the two buttons visible.
     */
    private void showBookmarked(boolean bookmarked) {
        addFavoriteButton.setVisibility(bookmarked ? View.GONE : View.VISIBLE);
        removeFavoriteButton.setVisibility(bookmarked ? View.VISIBLE : View.GONE);
    }

    /**
     * After the previous task is cancelled, AsyncTask calls onCancelled instead of its
     * onPostExecute, so only the newest result reaches the list.
     */
    private void load() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ArrivalsTask();
        // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of waiting in
        // the serial default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBefore) {
            onBackPressed();
        } else if (id == R.id.btnRefresh) {
            load();
        } else if (id == R.id.btnMyAround) {
            openMyAround();
        } else if (id == R.id.btnShortCut) {
            // The name field starts with the stop name as both text and hint;
            // StationShortcutDialogListener receives the field so it can read it.
            EditText name = new EditText(this);
            name.setText(stationInfo.stationName);
            name.setHint(stationInfo.stationName);
            new AlertDialog.Builder(this)
                    .setMessage(R.string.msg_shortcut_insert)
                    .setView(name)
                    .setPositiveButton(R.string.msg_insert, new StationShortcutDialogListener(this, name))
                    .setNegativeButton(R.string.cancel, new StationDialogCancelListener(this))
                    .show();
        } else if (id == R.id.btnAddFavorite) {
            final EditText name = new EditText(this);
            name.setText(stationInfo.stationName);
            name.setHint(stationInfo.stationName);
            new AlertDialog.Builder(this)
                    .setMessage(R.string.msg_bookmark_insert)
                    .setView(name)
                    .setPositiveButton(R.string.msg_insert, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty input falls back to the hint, the stop's name.
                            String title = TextUtils.isEmpty(name.getText()) ? name.getHint().toString() : name.getText().toString();
                            // Stored under the "stationId" type with bookmarkKey; the buttons are
                            // swapped below without reading the database again.
                            BookMarkDb.getInstance(StationReal.this).insert("stationId", bookmarkKey(), title, stationInfo, false);
                            RouteUtils.showToast(StationReal.this, getString(R.string.msg_bookmark_insert_ok));
                            showBookmarked(true);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new StationDialogCancelListener(this))
                    .show();
        } else if (id == R.id.btnRemoveFavorite) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.msg_bookmark_remove)
                    .setPositiveButton(R.string.msg_remove, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes by region, type and key, the same three values isBookmarked
                            // checks in onCreate.
                            BookMarkDb.getInstance(StationReal.this).remove(stationInfo.region, "stationId", bookmarkKey());
                            RouteUtils.showToast(StationReal.this, getString(R.string.msg_bookmark_remove_ok));
                            showBookmarked(false);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new StationDialogCancelListener(this))
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse of the slide used when openRoute opens a route.
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    @Override
    public void onPause() {
        // The banner pauses and resumes together with the activity.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a running load so that its onPostExecute never runs against a destroyed screen.
        if (loadTask != null) {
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

    /**
     * A raw AsyncTask whose result is always an ArrayList<RouteInfo>: the one BusApi returns, or
     * an empty one after a failure.
     */
    class ArrivalsTask extends AsyncTask {
        /**
         * Formatted failure text; it stays null when the request succeeds.
         */
        private String error;

        @Override
        public void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            try {
                return BusApi.getStopRoutes(StationReal.this, stationInfo.stationId, stationInfo.stationIdSub);
            } catch (ApiException e) {
                error = ErrorMessageFormatter.format(e.getMessage());
                // An empty list keeps the cast and addAll in onPostExecute valid, and the failure
                // is reported through error instead.
                return new ArrayList<RouteInfo>();
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object result) {
            // A load that finishes after the user has left the screen changes nothing.
            if (isFinishing()) {
                return;
            }
            loading.setVisibility(View.GONE);
            routes.clear();
            routes.addAll((ArrayList<RouteInfo>) result);
            adapter.notifyDataSetChanged();
            // The message appears only when the list is empty. After a failure it shows the
            // formatted error, and for a stop with no routes it shows the no-arrivals text; a
            // result with three routes, for example, hides it.
            message.setText(error != null ? error : getString(R.string.msg_station_route_no_arrval));
            message.setVisibility(routes.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** One bus slot as a line: minutes and stops to go, or the state it is in. */
    private String arrivalText(String status, String minutes, String stops, String note) {
        // "OK".equals is null-safe, so a missing status falls through to the no-information text.
        // Stops in brackets are added only when present, and START and TURN add their note only
        // when one is present.
        if ("OK".equals(status)) {
            return getString(R.string.msg_about) + " " + minutes + getString(R.string.msg_minute) + " "
                    + getString(R.string.msg_after) + " " + getString(R.string.msg_arrval)
                    + (TextUtils.isEmpty(stops) ? "" : " [ " + stops + getString(R.string.msg_place_before) + " ]");
        } else if ("START".equals(status)) {
            return getString(R.string.msg_route_start_stand_by) + (TextUtils.isEmpty(note) ? "" : " [ " + note + " ]");
        } else if ("TURN".equals(status)) {
            return getString(R.string.msg_route_turn_waiting) + (TextUtils.isEmpty(note) ? "" : " [ " + note + " ]");
        }
        return getString(R.string.msg_arrive_no_info);
    }

    /**
     * The click listener is set once per holder and reads route, which bind replaces each time the
     * holder is recycled for another row.
     */
    class RouteHolder extends RecyclerView.ViewHolder {
        private final TextView number;
        private final TextView dest;
        private final TextView first;
        private final TextView second;
        private RouteInfo route;

        RouteHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.tvRouteNumber);
            dest = itemView.findViewById(R.id.tvRouteDestName);
            first = itemView.findViewById(R.id.tvInfo1);
            second = itemView.findViewById(R.id.tvInfo2);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoute(route);
                }
            });
        }

        void bind(RouteInfo r) {
            route = r;
            number.setText(r.routeNumber);
            // The string getRouteTypeColor returns must be one Color.parseColor accepts; otherwise
            // binding throws IllegalArgumentException.
            number.setTextColor(android.graphics.Color.parseColor(RouteUtils.getRouteTypeColor(r.routeType)));
            // Rows without a last station show no direction.
            dest.setText(TextUtils.isEmpty(r.lastStation) ? "" : r.lastStation + " " + getString(R.string.msg_direction));
            first.setText(arrivalText(r.arrivalStatus1, r.arrivalTime1, r.remainStops1, r.message1));
            second.setText(arrivalText(r.arrivalStatus2, r.arrivalTime2, r.remainStops2, r.message2));
        }
    }

    /** The route's arrivals at this stop. */
    private void openRoute(RouteInfo row) {
        // The route as stored in RouteStationDb; when that lookup has no routeId, the row from the
        // API is used as it is.
        RouteInfo route = RouteStationDb.getInstance(this).findRoute("007", row.routeId, "");
        if (TextUtils.isEmpty(route.routeId)) {
            route = row;
        }
        // The route and the override are set on the object clone() returns rather than on
        // stationInfo, which this screen keeps using.
        RouteInfo station = (RouteInfo) stationInfo.clone();
        station.route = route;
        station.stationOverride = "-99991";
        // The cast selects the Parcelable overload of putExtra.
        startActivity(new Intent(this, StationRealOnlyMain.class).putExtra("VO", (Parcelable) station));
        overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
    }
}
