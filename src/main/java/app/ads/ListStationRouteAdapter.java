package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.ListStationRoute;

import j2.b_2;
import j2.i_2;

/**
 * The view is not stored; c and e only read ListStationRoute.noIndex and change no state.
 */
public class ListStationRouteAdapter extends b_2 {

    public ListStationRouteAdapter(@NonNull ListStationRoute view) { }

    @Override
    public void c(@NonNull i_2 event) {
        int i = event.a;
        int index = ListStationRoute.noIndex;
    }

    @Override
    public void e() {
        int index = ListStationRoute.noIndex;
    }
}
