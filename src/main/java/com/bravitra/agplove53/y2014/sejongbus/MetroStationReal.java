/*
 * Screen for a metro station passed as "VO", or an empty RouteInfo when there is none. It shows
 * the name, the code in brackets and the area. The same text fills a popup dialog, built once in
 * onCreate and shown on each tap of the info text. The popup's close button gets a
 * MetroStationRealDismissListener bound to this activity, and popupDialog is a public field. A
 * banner ad loads last.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.ads.AppFlags;
import app.ads.MetroStationRealDismissListener;
import app.ads.MetroStationRealAdsInitListener;
import app.ads.MetroStationRealAdListener;
import app.info.RouteInfo;
import base.BaseActivity;
import util.LocaleContextWrapper;
import util.RouteUtils;

/** A metro station from the route DB; its details open in a popup. */
public class MetroStationReal extends BaseActivity {
    public AlertDialog popupDialog;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_station_real);
        RouteInfo station = getIntent().hasExtra("VO") ? getIntent().getParcelableExtra("VO") : new RouteInfo();
        ((TextView) findViewById(R.id.actvTitle)).setText(station.stationName);
        // A null stationArea leaves the second line empty instead of printing "null".
        String details = station.stationName + " [" + station.stationQr + "]\n" + (station.stationArea == null ? "" : station.stationArea);
        TextView info = findViewById(R.id.tvStationInfo);
        info.setText(details);
        findViewById(R.id.btnBefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View popup = View.inflate(this, R.layout.dialog_metro_station, null);
        ((TextView) popup.findViewById(R.id.tvContent)).setText(details);
        // The dialog is created once and reused, so repeated taps show the same instance.
        popupDialog = new AlertDialog.Builder(this).setView(popup).create();
        popup.findViewById(R.id.btnClose).setOnClickListener(new MetroStationRealDismissListener(this));
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.show();
            }
        });

        // Shares the once-per-process Mobile Ads initialization flag with the other screens.
        if (AppFlags.adInitPending) {
            MobileAds.initialize(this, new MetroStationRealAdsInitListener(this));
            AppFlags.adInitPending = false;
        }
        adView = findViewById(R.id.ads);
        adView.setAdListener(new MetroStationRealAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());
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
