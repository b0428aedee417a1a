/*
 * Lets the user pick a route at a stop and save it as a schedule bookmark. The select button shows
 * the interstitial when one has been assigned; otherwise it opens ListStationRoute with request
 * code 100. onActivityResult stores the returned "VO" in selected and labels it. Save writes
 * selected to BookMarkDb under SCHEDULE and closes the screen.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.ads.AppFlags;
import app.ads.ScheduleDialogAdListener;
import app.ads.ScheduleDialogAdsInitListener;
import app.ads.ScheduleDialogNavigator;
import app.ads.ScheduleDialogInterstitialLoadCallback;
import app.db.BookMarkDb;
import app.info.RouteInfo;
import base.BaseActivity;
import util.LocaleContextWrapper;
import util.RouteUtils;

/** Adds a schedule (CALL_TYPE "INSERT"): a route at a stop picked in ListStationRoute, with a name. */
public class ScheduleDialog extends BaseActivity implements View.OnClickListener {
    /**
     * Static and reused by showToast, so a new message replaces the text of the one toast instead
     * of queueing another; it is created in onCreate before any button can use it.
     */
    public static Toast lastToast;
    /**
     * Null until other code assigns it; while it is null, the select button opens the picker
     * straight away.
     */
    public InterstitialAd interstitialAd;
    /**
     * The route at a stop returned by the picker; null until the first OK result.
     */
    private RouteInfo selected;
    private TextView stationText;
    private EditText titleEdit;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_dialog);
        lastToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        stationText = findViewById(R.id.tvStation);
        titleEdit = findViewById(R.id.edTitle);
        findViewById(R.id.btnSelect).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);

        // AppFlags.adInitPending is shared by the screens: the first one to open initializes
        // MobileAds and clears the flag, so later screens skip this.
        if (AppFlags.adInitPending) {
            MobileAds.initialize(this, new ScheduleDialogAdsInitListener(this));
            AppFlags.adInitPending = false;
        }
        adView = findViewById(R.id.ads);
        adView.setAdListener(new ScheduleDialogAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());
        InterstitialAd.load(this, getString(R.string.app_name), new AdRequest.Builder().build(),
                new ScheduleDialogInterstitialLoadCallback(this, new ScheduleDialogNavigator(this)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSelect) {
            // After an interstitial, ScheduleDialogNavigator opens the picker when it is closed.
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(new Intent(this, ListStationRoute.class), 100);
                overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
            }
        } else if (id == R.id.btnSave) {
            // Nothing is saved until the picker has returned a stop that has a route.
            if (selected == null || selected.route == null) {
                showToast(stationText.getText().toString());
                return;
            }
            String title = titleEdit.getText().toString();
            // An empty title defaults to the stop name, a space and the route number, e.g. stop
            // "Terminal" with route "601" gives "Terminal 601".
            if (TextUtils.isEmpty(title)) {
                title = selected.stationName + " " + selected.route.routeNumber;
            }
            // The key joins routeId, "_", stationId and stationIdSub, e.g. route "R1", stop "S9"
            // and sub "A" give "R1_S9A".
            BookMarkDb.getInstance(this).insert(BookMarkDb.SCHEDULE,
                    selected.route.routeId + "_" + selected.stationId + selected.stationIdSub, title, selected, false);
            showToast(getString(R.string.msg_save_ok));
            finish();
        } else {
            finish();
        }
    }

    private void showToast(String text) {
        lastToast.setText(text);
        lastToast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data replaces selected; backing out of the picker keeps
        // the previous choice.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            selected = data.getParcelableExtra("VO");
            stationText.setText(selected.stationName + " / " + selected.route.routeNumber);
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
        // Wraps the base context in the language RouteUtils.getLanguage reports, so resources load
        // in that language from the start.
        super.attachBaseContext(LocaleContextWrapper.wrap(base, RouteUtils.getLanguage(base)));
    }
}
