package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.ListStationRoute;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The view is not stored; both callbacks only read ListStationRoute.no and change no state.
 */
public class ListStationRouteAdapter extends AdListener {

    public ListStationRouteAdapter(@NonNull ListStationRoute view) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError event) {
        int i = event.getCode();
        int index = ListStationRoute.no;
    }

    @Override
    public void onAdLoaded() {
        int index = ListStationRoute.no;
    }
}
