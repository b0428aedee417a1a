/*
 * Map screen for a RouteInfo passed as "VO". For CALL_TYPE "ROUTE", a background task loads the
 * route's stops and turns them into pending markers. Any other CALL_TYPE gives one marker for the
 * station. Markers wait in a list until both the map and the data exist; onMapReady and each data
 * arrival call showMarkers, which draws whatever is pending and empties the list. Lifecycle events
 * are forwarded to the MapView, and a banner ad is loaded after the map is set up.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import app.ads.AppFlags;
import app.ads.GoogleMapViewAdsInitListener;
import app.ads.GoogleMapViewAdListener;
import app.bus.BusApi;
import app.info.MapMarker;
import app.info.RouteInfo;
import base.BaseActivity;
import util.LocaleContextWrapper;
import util.RouteUtils;

/** A map of a route's stops (CALL_TYPE "ROUTE") or of one stop ("STATION"). */
public class GoogleMapView extends BaseActivity {
    private MapView mapView;
    private GoogleMap map;
    /**
     * Markers not yet drawn. The list is emptied after every draw, so no marker is added twice.
     */
    private final ArrayList<MapMarker> markers = new ArrayList<>();
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_view);
        findViewById(R.id.btnBefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RouteInfo vo = getIntent().getParcelableExtra("VO");
        TextView title = findViewById(R.id.actvTitle);
        mapView = findViewById(R.id.mapView);
        // MapView requires this call, with the saved state, before getMapAsync, plus the onResume,
        // onPause and onDestroy calls below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                showMarkers();
            }
        });
        // A missing or unknown CALL_TYPE falls to the single-station branch.
        if ("ROUTE".equals(getIntent().getStringExtra("CALL_TYPE"))) {
            title.setText(vo.routeNumber);
            new StopsTask(vo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            title.setText(vo.stationName);
            // The snippet shown under the station name is the station's stationQr.
            markers.add(new MapMarker(new LatLng(vo.latX, vo.longY), vo.stationName, vo.stationQr, vo));
            showMarkers();
        }

        // AppFlags.adInitPending is shared by every screen. The first screen to reach this point
        // initializes Mobile Ads and clears the flag, so it runs only once per process.
        if (AppFlags.adInitPending) {
            MobileAds.initialize(this, new GoogleMapViewAdsInitListener(this));
            AppFlags.adInitPending = false;
        }
        adView = findViewById(R.id.ads);
        adView.setAdListener(new GoogleMapViewAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void showMarkers() {
        // Before the map is ready, the markers stay pending, and onMapReady calls this method
        // again.
        if (map == null) {
            return;
        }
        for (MapMarker m : markers) {
            map.addMarker(new MarkerOptions().position(m.getPosition()).title(m.getTitle()).snippet(m.getSnippet()));
        }
        ((TextView) findViewById(R.id.tvMessage)).setText(markers.size() + "개 정류장");
        markers.clear();
    }

    /** The route's stops with their coordinates. */
    class StopsTask extends AsyncTask {
        private final RouteInfo route;

        StopsTask(RouteInfo route) {
            this.route = route;
        }

        @Override
        public Object doInBackground(Object[] params) {
            try {
                // If the BIS call throws, the mobile source is tried. If that throws too, an empty
                // list is returned, so the map just gets no stops.
                return BusApi.getRouteDetailsBis(GoogleMapView.this, 3, 10, route.routeId, route.routeType);
            } catch (Exception e) {
                try {
                    return BusApi.getRouteDetailsMobile(GoogleMapView.this, 3, 10, route.routeId, route.routeType);
                } catch (Exception e2) {
                    return new ArrayList<RouteInfo>();
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object result) {
            // Runs on the main thread once doInBackground returns, so appending to markers does
            // not race with showMarkers.
            for (RouteInfo stop : (ArrayList<RouteInfo>) result) {
                markers.add(new MapMarker(new LatLng(stop.latitude, stop.longitude), stop.stopName, stop.serviceId, stop));
            }
            showMarkers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        // adView is assigned only near the end of onCreate.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Each screen wraps its base context with the language from RouteUtils, so its resources
        // use that locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(base, RouteUtils.getLanguage(base)));
    }
}
