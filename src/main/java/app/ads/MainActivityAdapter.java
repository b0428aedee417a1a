package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The view is not stored; both callbacks only read MainActivity.toast and change nothing.
 */
public class MainActivityAdapter extends AdListener {

    public MainActivityAdapter(@NonNull MainActivity view) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError event) {
        int i = event.getCode();
        Toast localToast = MainActivity.toast;
    }

    @Override
    public void onAdLoaded() {
        Toast localToast = MainActivity.toast;
    }
}
