package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Keeps no reference to the view, and ignores every event.
 */
public class MainActivityHandler implements OnInitializationCompleteListener {

    public MainActivityHandler(@NonNull MainActivity view) {

    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus event) {

    }
}
