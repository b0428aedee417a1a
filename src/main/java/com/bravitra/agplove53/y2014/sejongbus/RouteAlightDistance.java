/*
 * Shows how far each stop on a route is for alighting, for the route and station passed in the
 * "VO" intent extra, and scrolls once to the chosen station. onCreate copies the extra into VO and
 * its nested station into _vo, then builds the list, title, buttons, ads and help snackbar, and
 * starts the first load through reloadData. DataLoadTask fetches in the background, drives the
 * loading views through publishProgress codes, and gives the list to the adapter in onPostExecute.
 * reloadData, onPause, onDestroy and onResume share the dataLoadTask field: a pause or destroy
 * cancels the task and clears the field, and resume starts a new load only when the field is null.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.adapter.RouteAdapter;
import app.bus.BusApi;
import base.BaseActivity;
import app.ads.AppFlags;
import app.ads.ExceptionUtil;
import app.ads.RouteAlightDistanceAdListener;
import app.ads.RouteAlightDistanceAdsInitListener;
import app.error.ApiException;
import text.ErrorMessageFormatter;
import app.info.RouteInfo;
import util.DividerItemDecoration;
import util.LocaleContextWrapper;
import util.RouteUtils;

public class RouteAlightDistance extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public RouteAdapter adapter;
    public LinearLayoutManager layoutManager;
    public TextView messageText;
    public ProgressBar progressBar;
    public FloatingActionButton refreshButton;
    public FloatingActionButton helpButton;
    /**
     * VO keeps the empty default RouteInfo when the intent has no "VO" extra; _vo becomes
     * VO.station only when RouteUtils.isEmpty reports it non-empty.
     */
    public RouteInfo VO = new RouteInfo();
    public RouteInfo _vo = new RouteInfo();
    /**
     * Sent to BusApi as the station argument and used to find the row to scroll to. onPostExecute
     * clears it after the first non-empty list, so later reloads send an empty string.
     */
    public String searchStationId = "";
    public String odsaystationid = "";
    public String busArrivalId = "";
    public String targetStationId = "";
    /**
     * The load currently tracked; null after onPause or onDestroy, and onResume checks that null
     * to decide whether to load again.
     */
    public DataLoadTask dataLoadTask;
    public RelativeLayout RLTitle;
    public TextView actvTitle;
    public AdView mAdView;

    /**
     * Raw AsyncTask: the params are ignored, progress values are String arrays, and the result is
     * an ArrayList of RouteInfo.
     */
    public class DataLoadTask extends AsyncTask {
        public DataLoadTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(Object[] progress) {
            // Status codes: "1" shows the loading message, spinner and refresh indicator; "2"
            // hides all three; "3" shows the text in values[1]; "4" clears the message.
            String[] values = (String[]) progress;

            // Progress can arrive after the user leaves; once the activity is finishing, the views
            // are left alone.
            if (isFinishing()) {
                return;
            }

            String status = values[0];

            switch (status) {
                case "1":
                    RouteAlightDistance.this.messageText.setText(R.string.msg_dataing);
                    RouteAlightDistance.this.messageText.setVisibility(View.VISIBLE);
                    RouteAlightDistance.this.progressBar.setVisibility(View.VISIBLE);
                    RouteAlightDistance.this.swipeRefresh.setRefreshing(true);
                    break;
                case "2":
                    RouteAlightDistance.this.messageText.setText("");
                    RouteAlightDistance.this.messageText.setVisibility(View.GONE);
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        RouteAlightDistance.this.progressBar.setVisibility(View.GONE);
                    }
                    RouteAlightDistance.this.swipeRefresh.setRefreshing(false);
                    break;
                case "3":
                    RouteAlightDistance.this.messageText.setText(values[1]);
                    RouteAlightDistance.this.messageText.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    RouteAlightDistance.this.messageText.setText("");
                    RouteAlightDistance.this.messageText.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<RouteInfo> list = new ArrayList<>();

            // The loading message goes up before any request, so a slow network still shows the
            // spinner.
            publishProgress(new String[]{"1"});
            try {
                String region = VO.region;

                // A null region makes this switch throw a NullPointerException, which the outer
                // catch turns into the generic delayed-data message.
                switch (region) {
                    case "001":
                    case "002":
                    case "003":
                        list = new ArrayList<>();
                        break;

                    default:
                        try {
                            // Two-step fetch: the first request uses the arguments 3 and 3. On any
                            // exception, the second uses 3 and 10. If both fail,
                            // ApiException("2004") reaches the outer catch, which formats that
                            // code through ErrorMessageFormatter.
                            list = BusApi.getRouteDistancesBis(RouteAlightDistance.this, 3, 3,
                                    VO.routeId,
                                    VO.routeDirection,
                                    searchStationId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // retry with the alternate request
                            try {
                                list = BusApi.getRouteDistancesMobile(RouteAlightDistance.this, 3, 10,
                                        VO.routeId,
                                        VO.routeDirection,
                                        searchStationId);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                throw new ApiException("2004");
                            }
                        }
                        break;
                }

                // The loader is hidden on the success path before the empty check, so an empty
                // result ends with only the no-data text visible.
                publishProgress(new String[]{"2"});
                if (list.size() == 0) {
                    publishProgress(new String[]{"3", getString(R.string.msg_no_data)});
                    return list;
                }
            }
            catch (Exception e) {
                // Error path: the loader is hidden first and the list is replaced by whatever
                // ExceptionUtil.listOrEmpty returns for the exception. The message is then shown
                // both through ShowMessageRunnable on the UI thread and in messageText through
                // code "3".
                publishProgress(new String[]{"2"});

                list = ExceptionUtil.listOrEmpty(e);
                String msg = getString(R.string.msg_data_delayed) + "\n" + getString(R.string.msg_data_try_again_later);
                // Only an ApiException replaces the generic two-line message; other exceptions,
                // such as a null region, keep it.
                if (e instanceof ApiException) {
                    msg = ErrorMessageFormatter.format(e.getMessage());
                }
                try {
                    RouteAlightDistance.this.runOnUiThread(new ShowMessageRunnable(RouteAlightDistance.this, msg));
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
                publishProgress(new String[]{"3", msg});
            }
            return list;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the UI thread and only for a task that was not cancelled, since AsyncTask
            // calls onCancelled instead.
            ArrayList<RouteInfo> list = (ArrayList) result;

            if (isFinishing()) {
                return;
            }

            // The adapter gets the list even when it is empty, so the rows from an earlier load
            // are replaced.
            RouteAlightDistance.this.adapter.setItems(list);

            // Scrolls once to the station passed in through _vo, matched by its stop id; with no
            // match the list stays where it is.
            if (list.size() > 0 && !TextUtils.isEmpty(searchStationId)) {
                int scrollI = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (searchStationId.equals(list.get(i).stopId)) {
                        scrollI = i;
                        break;
                    }
                }

                if (scrollI != -1) {
                    // A height of 0 means the list has not been laid out yet, and the scroll is
                    // skipped. With a height of 1600, the matched row is placed 400 pixels below
                    // the top.
                    int viewHeight = RouteAlightDistance.this.recyclerView.getMeasuredHeight();
                    if (viewHeight != 0) {
                        RouteAlightDistance.this.layoutManager.scrollToPositionWithOffset(scrollI, viewHeight / 4);
                    }
                }
                // The ids are cleared whether or not a row matched, so a pull-to-refresh never
                // jumps the list back.
                searchStationId = "";
                odsaystationid = "";
                busArrivalId = "";
            }
        }

        @Override
        public void onCancelled() {
            publishProgress(new String[]{"2"});
        }
    }

    /**
     * Cancels the running task with interruption before starting a new one, so only the newest
     * result is tracked. THREAD_POOL_EXECUTOR runs the task in parallel rather than behind other
     * AsyncTasks on the serial executor.
     */
    public void reloadData() {

        if (dataLoadTask != null) {
            dataLoadTask.cancel(true);
            dataLoadTask = null;
        }
        dataLoadTask = new DataLoadTask();
        dataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    /**
     * The close button's empty listener is enough, because AlertDialog dismisses itself when a
     * button is clicked.
     */
    public void showHelpDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(RouteAlightDistance.this)
                .setTitle(getString(R.string.msg_help_title))
                .setMessage(R.string.msg_alight_distance_help)
                .setPositiveButton(getString(R.string.msg_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();
        dialog.show();

        // The message view exists only after show(), so the 14dp text size has to be set after
        // that call.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-out animation replaces the default
        // transition for the finishing activity.
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_alight_distance);

        if (getIntent().hasExtra("VO")) {
            VO = getIntent().getParcelableExtra("VO");
            if (!RouteUtils.isEmpty(VO.station)) {
                _vo = VO.station;
            }
        }

        // A missing route id only raises a toast; setup continues and the load still runs with the
        // empty id.
        if (TextUtils.isEmpty(VO.routeId)) {
            String msg = "확인 메시지, _vo 값이 없다. 화면 닫음";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }

        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        this.swipeRefresh.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        this.swipeRefresh.setOnRefreshListener(this);

        this.recyclerView = (RecyclerView) findViewById(R.id.rvBodyList);
        this.recyclerView.setHasFixedSize(true);

        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // The adapter starts with an empty list; rows arrive only from DataLoadTask.onPostExecute.
        this.adapter = new RouteAdapter(this, new ArrayList(), VO, null, 2);
        this.adapter.setHasStableIds(true);
        this.recyclerView.setAdapter(this.adapter);

        int resDrawable = R.drawable.recyclerview_divider_item_decoration;
        Drawable drawable = getDrawable(resDrawable);

        DividerItemDecoration dividerItemDecoration
                = new DividerItemDecoration(drawable, 1, 2);

        this.recyclerView.addItemDecoration(dividerItemDecoration);

        // State 0 is RecyclerView.SCROLL_STATE_IDLE, so both buttons come back when scrolling
        // stops. Scrolling down always hides them. Scrolling up hides them only while the refresh
        // button is showing.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                if (state == 0) {
                    RouteAlightDistance.this.refreshButton.show();
                    RouteAlightDistance.this.helpButton.show();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 || (dy < 0 && RouteAlightDistance.this.refreshButton.isShown())) {
                    RouteAlightDistance.this.refreshButton.hide();
                    RouteAlightDistance.this.helpButton.hide();
                }
            }
        });

        this.progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        this.messageText = (TextView) findViewById(R.id.tvMessage);
        this.actvTitle = (TextView) findViewById(R.id.actvTitle);

        this.refreshButton = (FloatingActionButton) findViewById(R.id.fabRefresh);
        this.refreshButton.setOnClickListener(this);

        this.helpButton = (FloatingActionButton) findViewById(R.id.fabHelp);
        this.helpButton.setOnClickListener(this);

        ((AppCompatImageButton) findViewById(R.id.btnBefore)).setOnClickListener(this);
        ((AppCompatImageButton) findViewById(R.id.btnShortCut)).setOnClickListener(this);
        ((AppCompatImageButton) findViewById(R.id.btnMap)).setOnClickListener(this);
        ((AppCompatImageButton) findViewById(R.id.btnRemoveFavorite)).setOnClickListener(this);
        ((AppCompatImageButton) findViewById(R.id.btnAddFavorite)).setOnClickListener(this);
        ((AppCompatImageButton) findViewById(R.id.btnRefresh)).setOnClickListener(this);

        // The title is built as "[ " + city label + direction + " " + station name + " ] "
        // followed by the routeAlightDistance string. With label "A", direction "B" and name "C"
        // it reads "[ AB C ] " and then that string.
        String routeType = TextUtils.isEmpty(VO.region) ? "" : VO.region;
        routeType = RouteUtils.getCityLabel(routeType);

        String stationDirection = TextUtils.isEmpty(VO.routeDirection) ? "" : VO.routeDirection;
        stationDirection = RouteUtils.formatDirection(stationDirection);

        String placeName = TextUtils.isEmpty(_vo.stationName) ? "" : _vo.stationName;

        String placeToShow = "[ " + routeType + stationDirection + " " + placeName + " ] ";
        placeToShow += getString(R.string.routeAlightDistance);

        this.actvTitle.setText(placeToShow);

        // The same station id feeds both fields: searchStationId drives the one-time scroll and
        // is cleared, targetStationId is kept.
        this.searchStationId = TextUtils.isEmpty(_vo.stationId) ? "" : _vo.stationId;
        this.odsaystationid = TextUtils.isEmpty(_vo.odsaystationid) ? "" : _vo.odsaystationid;
        this.busArrivalId = TextUtils.isEmpty(_vo.busArrivalId) ? "" : _vo.busArrivalId;
        this.targetStationId = TextUtils.isEmpty(_vo.stationId) ? "" : _vo.stationId;

        // The first load starts before the title colour and ads are set up; it runs on
        // AsyncTask.THREAD_POOL_EXECUTOR and does not wait for them.
        reloadData();

        this.RLTitle = (RelativeLayout) findViewById(R.id.RLTitle);

        // An unset theme preference counts as "white". Any other theme paints the title bar with
        // the theme's colorPrimary and turns the title text white.
        SharedPreferences userSettings = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        String themeName = userSettings.getString("S_APP_THEME", "white");

        if (!"white".equals(themeName)) {
            this.RLTitle.setBackgroundColor(RouteUtils.getThemeColor(this, R.attr.colorPrimary));
            this.actvTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        // The static flag is cleared right after the call, so later onCreate calls skip
        // MobileAds.initialize while it stays false.
        if (AppFlags.adInitPending) {
            MobileAds.initialize(this, new RouteAlightDistanceAdsInitListener(this));

            AppFlags.adInitPending = false;
        }

        // Look up the AdView as a resource and load a request.
        this.mAdView = (AdView) findViewById(R.id.ads);
        mAdView.setAdListener(new RouteAlightDistanceAdListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        SharedPreferences pref = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        // The preference defaults to true and becomes false only when the snackbar action is
        // tapped. Until then, the hint appears on every visit.
        boolean snackBar = pref.getBoolean("RouteAlightDistance_SnackBar", true);

        if (snackBar) {

            final Snackbar sb = Snackbar.make(
                    findViewById(android.R.id.content), R.string.msg_alight_distance_help, Snackbar.LENGTH_LONG);

            View view = sb.getView();
            view.setBackground( getDrawable(R.drawable.snackbar_container_margin_use));

            TextView tvMessage = view.findViewById(R.id.snackbar_text);
            tvMessage.setTextColor(Color.WHITE);

            sb.setActionTextColor(Color.YELLOW);

            // Tapping the action stores the opt-out with apply(), which writes asynchronously, and
            // then opens the same help text in a dialog.
            sb.setAction(getString(R.string.msg_detail_view), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences pref = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editPref = pref.edit();
                    editPref.putBoolean("RouteAlightDistance_SnackBar", false);
                    editPref.apply();

                    showHelpDialog();
                }
            });
            sb.show();
            sb.show();
        }

    }

    @Override
    public void onClick(View v) {
        // Only btnBefore and btnMap set transition animations. Any other id leaves both at -1, and
        // the check at the end skips overridePendingTransition.
        int id = v.getId();

        int inAnim = -1;
        int outAnim = -1;

        switch (id) {

            case (R.id.btnBefore):
                Intent i = new Intent(RouteAlightDistance.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
                // finishes the activities above it, instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                inAnim = R.anim.b_1_front_in;
                outAnim = R.anim.b_2_right_out;
                break;

            case (R.id.btnMap):
                i = new Intent(RouteAlightDistance.this, GoogleMapView.class);
                i.putExtra("CALL_TYPE", "ROUTE");
                // The cast selects the Parcelable overload of putExtra. The map receives the whole
                // route under "VO" with CALL_TYPE "ROUTE".
                i.putExtra("VO", (Parcelable) VO);
                startActivity(i);
                inAnim = R.anim.a_1_right_in;
                outAnim = R.anim.a_2_back_out;
                break;

            case (R.id.btnRefresh):
            case (R.id.fabRefresh):
                reloadData();
                break;

            case (R.id.fabHelp):
                showHelpDialog();
                break;
        }

        if (inAnim > 0 && outAnim > 0) {
            overridePendingTransition(inAnim, outAnim);
        }
    }

    @Override
    public void onDestroy() {

        // The ad is destroyed before super.onDestroy. The load is then cancelled so onPostExecute
        // never runs for this screen.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();

        if (dataLoadTask != null) {
            dataLoadTask.cancel(true);
            dataLoadTask = null;
        }
    }

    @Override
    public void onPause() {

        // The ad is paused before super.onPause, mirroring onResume, which resumes it after
        // super.onResume.
        if (mAdView != null) {

            mAdView.pause();
        }
        super.onPause();

        // Leaving the screen cancels the running load; onResume loads again.
        if (dataLoadTask != null) {
            dataLoadTask.cancel(true);
            dataLoadTask = null;
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped with the chosen language before the activity uses it, so
        // getString and the layouts use that locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, RouteUtils.getLanguage(newBase)));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // On first start, onCreate has already set dataLoadTask, so no second load begins here.
        // After onPause has cleared it, returning to the screen loads again.
        if (dataLoadTask == null) {
            reloadData();
        }
    }

}
