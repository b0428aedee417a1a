/*
 * Gives ListStationRoute an initialisation listener with an empty callback. Its constructor takes
 * the activity but keeps no reference, so creating or holding it has no effect on the picker
 * screen.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.ListStationRoute;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The finished initialisation is ignored, and the activity isn't stored.
 */
public class ListStationRouteAdsInitListener implements OnInitializationCompleteListener {

    public ListStationRouteAdsInitListener(@NonNull ListStationRoute activity) {

    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus status) {

    }
}
