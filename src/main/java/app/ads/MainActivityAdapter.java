package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

import j2.b_2;
import j2.i_2;

/**
 * The view is not stored; c and e only read MainActivity.toast and change nothing.
 */
public class MainActivityAdapter extends b_2 {

    public MainActivityAdapter(@NonNull MainActivity view) { }

    @Override
    public void c(@NonNull i_2 event) {
        int i = event.a;
        Toast localToast = MainActivity.toast;
    }

    @Override
    public void e() {
        Toast localToast = MainActivity.toast;
    }
}
