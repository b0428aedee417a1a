package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.RouteTimeTable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The view is not stored; both callbacks only read RouteTimeTable.lastToast and change nothing.
 */
public class RouteTimeTableAdapter extends AdListener {

    public RouteTimeTableAdapter(@NonNull RouteTimeTable view) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError event) {
        int i = event.getCode();
        Toast localToast = RouteTimeTable.lastToast;
    }

    @Override
    public void onAdLoaded() {
        Toast localToast = RouteTimeTable.lastToast;
    }
}
