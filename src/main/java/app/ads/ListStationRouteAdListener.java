/*
 * Gives ListStationRoute an AdListener whose load and failure callbacks have empty bodies. Its
 * constructor stores nothing, so it can't keep the picker activity alive after it finishes.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.ListStationRoute;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Every ad event is ignored, and the activity isn't stored.
 */
public class ListStationRouteAdListener extends AdListener {

    public ListStationRouteAdListener(@NonNull ListStationRoute activity) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }

    @Override
    public void onAdLoaded() {
    }
}
