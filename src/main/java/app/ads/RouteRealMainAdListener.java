/*
 * An AdMob AdListener for RouteRealMain: the loaded and failed-to-load overrides are empty, and
 * the @NonNull marks only inform lint, since nothing here reads the arguments.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.RouteRealMain;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Every ad event is ignored, and the activity isn't stored.
 */
public class RouteRealMainAdListener extends AdListener {

    public RouteRealMainAdListener(@NonNull RouteRealMain activity) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }

    @Override
    public void onAdLoaded() {
    }
}
