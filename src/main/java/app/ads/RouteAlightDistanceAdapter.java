package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.RouteAlightDistance;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The view is not stored; both callbacks only read RouteAlightDistance.sToast and leave it unchanged.
 */
public class RouteAlightDistanceAdapter extends AdListener {

    public RouteAlightDistanceAdapter(@NonNull RouteAlightDistance view) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError event) {
        int i = event.getCode();
        Toast localToast = RouteAlightDistance.sToast;
    }

    @Override
    public void onAdLoaded() {
        Toast localToast = RouteAlightDistance.sToast;
    }
}
