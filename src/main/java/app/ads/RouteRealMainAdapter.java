package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.RouteRealMain;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The view is not stored; both callbacks only read RouteRealMain.lastToast and change nothing.
 */
public class RouteRealMainAdapter extends AdListener {

    public RouteRealMainAdapter(@NonNull RouteRealMain view) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError event) {
        int i = event.getCode();
        Toast localToast = RouteRealMain.lastToast;
    }

    @Override
    public void onAdLoaded() {
        Toast localToast = RouteRealMain.lastToast;
    }
}
