package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MyAround;

import j2.b_2;
import j2.i_2;

/**
 * Holds no reference to the view; c and e only read event.a and MyAround.state and change nothing.
 */
public class MyAroundAdapter extends b_2 {

    public MyAroundAdapter(@NonNull MyAround view) { }

    @Override
    public void c(@NonNull i_2 event) {
        int i = event.a;
        int state = MyAround.state;
    }

    @Override
    public void e() {
        int state = MyAround.state;
    }
}
