/*
 * Screen for a metro route passed as "VO", or an empty RouteInfo when there is none. It shows the
 * end stations, operating times and interval, then lists the stations from RouteStationDb.
 * Stations are kept only for region "000" and sorted by stationQr as text. Tapping a station opens
 * MetroStationReal. The timetable button opens MetroTimeTable with an adjusted copy of the route.
 * Any other click, in practice btnBefore, acts as back.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.adapter.StationListAdapter;
import app.ads.AppFlags;
import app.ads.MetroRouteRealAdsInitListener;
import app.ads.MetroRouteRealAdListener;
import app.db.RouteStationDb;
import app.info.RouteInfo;
import base.BaseActivity;
import util.LocaleContextWrapper;
import util.RouteUtils;

/** A metro line from the route DB: its times and its stations; the timetable from the title bar. */
public class MetroRouteReal extends BaseActivity implements View.OnClickListener {
    /**
     * The default object keeps the text setup below from dereferencing null when no "VO" extra is
     * given.
     */
    private RouteInfo routeInfo = new RouteInfo();
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_route_real);
        if (getIntent().hasExtra("VO")) {
            routeInfo = getIntent().getParcelableExtra("VO");
        }
        ((TextView) findViewById(R.id.actvTitle)).setText(routeInfo.routeNumber);
        ((TextView) findViewById(R.id.tvRouteInfo)).setText(routeInfo.startStation + " ~ " + routeInfo.lastStation
                + "\n" + getString(R.string.msg_scheduled_time) + " : " + routeInfo.weekStartTime + " ~ " + routeInfo.weekLastTime
                + (TextUtils.isEmpty(routeInfo.weekInterval) ? "" : "\n" + getString(R.string.msg_route_interval) + " : " + routeInfo.weekInterval));
        findViewById(R.id.btnBefore).setOnClickListener(this);
        findViewById(R.id.btnTimeTable).setOnClickListener(this);

        ArrayList<RouteInfo> stations = new ArrayList<>();
        // The region filter below runs on whatever getStations(2, "", "", "", "") returns.
        for (RouteInfo s : RouteStationDb.getInstance(this).getStations(2, "", "", "", "")) {
            if ("000".equals(s.region)) {
                stations.add(s);
            }
        }
        Collections.sort(stations, new Comparator<RouteInfo>() {
            @Override
            public int compare(RouteInfo a, RouteInfo b) {
                // String.valueOf turns a null code into "null". The comparison is by text, so "10"
                // sorts before "9".
                return String.valueOf(a.stationQr).compareTo(String.valueOf(b.stationQr));
            }
        });
        RecyclerView list = findViewById(R.id.rvBodyList);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous subclass supplies the row tap, which passes the tapped station on as the
        // next screen's "VO".
        list.setAdapter(new StationListAdapter(this, stations, 1) {
            @Override
            protected void onRowClick(RouteInfo station) {
                startActivity(new Intent(MetroRouteReal.this, MetroStationReal.class).putExtra("VO", (Parcelable) station));
            }
        });
        TextView message = findViewById(R.id.tvMessage);
        message.setText(R.string.msg_no_data);
        // The no-data message shows only when no station passed the region filter.
        message.setVisibility(stations.isEmpty() ? View.VISIBLE : View.GONE);

        if (AppFlags.adInitPending) {
            MobileAds.initialize(this, new MetroRouteRealAdsInitListener(this));
            AppFlags.adInitPending = false;
        }
        adView = findViewById(R.id.ads);
        adView.setAdListener(new MetroRouteRealAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnTimeTable) {
            // The clone takes the new routeCode and routeTitle, so the routeInfo behind this
            // screen is left unchanged.
            RouteInfo vo = (RouteInfo) routeInfo.clone();
            // MetroTimeTable receives the route's region in routeCode.
            vo.routeCode = routeInfo.region;
            vo.routeTitle = routeInfo.startStation + "~" + routeInfo.lastStation;
            startActivity(new Intent(this, MetroTimeTable.class).putExtra("VO", (Parcelable) vo));
        } else {
            // Every view registered here except btnTimeTable goes back.
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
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
