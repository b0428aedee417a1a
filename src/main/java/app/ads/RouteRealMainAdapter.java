package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.RouteRealMain;

import j2.b_2;
import j2.i_2;

/**
 * The view is not stored; c and e only read RouteRealMain.lastToast and change nothing.
 */
public class RouteRealMainAdapter extends b_2 {

    public RouteRealMainAdapter(@NonNull RouteRealMain view) { }

    @Override
    public void c(@NonNull i_2 event) {
        int i = event.a;
        Toast localToast = RouteRealMain.lastToast;
    }

    @Override
    public void e() {
        Toast localToast = RouteRealMain.lastToast;
    }
}
