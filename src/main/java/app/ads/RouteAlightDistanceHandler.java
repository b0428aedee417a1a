package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.RouteAlightDistance;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Keeps no reference to the view, and ignores every event.
 */
public class RouteAlightDistanceHandler implements OnInitializationCompleteListener {

    public RouteAlightDistanceHandler(@NonNull RouteAlightDistance view) {

    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus event) {

    }
}
