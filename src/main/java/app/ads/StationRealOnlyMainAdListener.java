/*
 * An AdMob AdListener for StationRealOnlyMain: the loaded and failed-to-load overrides are empty,
 * and the @NonNull marks only inform lint, since nothing here reads the arguments.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.StationRealOnlyMain;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Every ad event is ignored, and the activity isn't stored.
 */
public class StationRealOnlyMainAdListener extends AdListener {

    public StationRealOnlyMainAdListener(@NonNull StationRealOnlyMain activity) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }

    @Override
    public void onAdLoaded() {
    }
}
