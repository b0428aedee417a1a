package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.NoticeList;

import j2.b_2;
import j2.i_2;

/**
 * The view is not stored; c and e only read NoticeList.DEFAULT_STATE and change no state.
 */
public class NoticeListAdapter extends b_2 {

    public NoticeListAdapter(@NonNull NoticeList view) { }

    @Override
    public void c(@NonNull i_2 event) {
        int i = event.a;
        int state = NoticeList.DEFAULT_STATE;
    }

    @Override
    public void e() {
        int state = NoticeList.DEFAULT_STATE;
    }
}
