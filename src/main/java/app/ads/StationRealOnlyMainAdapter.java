package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.StationRealOnlyMain;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The view argument is not stored. onAdFailedToLoad and onAdLoaded only read event.getCode() and StationRealOnlyMain.lastToast and
 * leave both untouched.
 */
public class StationRealOnlyMainAdapter extends AdListener {

    public StationRealOnlyMainAdapter(@NonNull StationRealOnlyMain view) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError event) {
        int i = event.getCode();
        Toast localToast = StationRealOnlyMain.lastToast;
    }

    @Override
    public void onAdLoaded() {
        Toast localToast = StationRealOnlyMain.lastToast;
    }
}
