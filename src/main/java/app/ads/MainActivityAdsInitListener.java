/*
 * Gives MainActivity an initialisation listener with an empty callback. Its constructor takes the
 * activity but keeps no reference, so the finished initialisation changes nothing on the main
 * screen.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The finished initialisation is ignored, and the activity isn't stored.
 */
public class MainActivityAdsInitListener implements OnInitializationCompleteListener {

    public MainActivityAdsInitListener(@NonNull MainActivity activity) {

    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus status) {

    }
}
