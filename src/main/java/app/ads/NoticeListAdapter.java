package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.NoticeList;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The view is not stored; both callbacks only read NoticeList.DEFAULT_STATE and change no state.
 */
public class NoticeListAdapter extends AdListener {

    public NoticeListAdapter(@NonNull NoticeList view) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError event) {
        int i = event.getCode();
        int state = NoticeList.DEFAULT_STATE;
    }

    @Override
    public void onAdLoaded() {
        int state = NoticeList.DEFAULT_STATE;
    }
}
