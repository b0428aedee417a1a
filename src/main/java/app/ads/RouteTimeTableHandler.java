package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.RouteTimeTable;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Keeps no reference to the view, and ignores every event.
 */
public class RouteTimeTableHandler implements OnInitializationCompleteListener {

    public RouteTimeTableHandler(@NonNull RouteTimeTable view) {

    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus event) {

    }
}
