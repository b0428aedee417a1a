package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MyAround;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Holds no reference to the view; both callbacks only read event.getCode() and MyAround.state and change nothing.
 */
public class MyAroundAdapter extends AdListener {

    public MyAroundAdapter(@NonNull MyAround view) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError event) {
        int i = event.getCode();
        int state = MyAround.state;
    }

    @Override
    public void onAdLoaded() {
        int state = MyAround.state;
    }
}
