package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.StationRealOnlyMain;

import j2.b_2;
import j2.i_2;

/**
 * The view argument is not stored. c and e only read event.a and StationRealOnlyMain.lastToast and
 * leave both untouched.
 */
public class StationRealOnlyMainAdapter extends b_2 {

    public StationRealOnlyMainAdapter(@NonNull StationRealOnlyMain view) { }

    @Override
    public void c(@NonNull i_2 event) {
        int i = event.a;
        Toast localToast = StationRealOnlyMain.lastToast;
    }

    @Override
    public void e() {
        Toast localToast = StationRealOnlyMain.lastToast;
    }
}
