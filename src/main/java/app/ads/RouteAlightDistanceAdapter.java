package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.RouteAlightDistance;

import j2.b_2;
import j2.i_2;

/**
 * The view is not stored; c and e only read RouteAlightDistance.sToast and leave it unchanged.
 */
public class RouteAlightDistanceAdapter extends b_2 {

    public RouteAlightDistanceAdapter(@NonNull RouteAlightDistance view) { }

    @Override
    public void c(@NonNull i_2 event) {
        int i = event.a;
        Toast localToast = RouteAlightDistance.sToast;
    }

    @Override
    public void e() {
        Toast localToast = RouteAlightDistance.sToast;
    }
}
