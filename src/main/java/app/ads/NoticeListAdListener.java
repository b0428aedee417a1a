/*
 * An AdMob AdListener for NoticeList: the loaded and failed-to-load overrides are empty, and the
 * @NonNull marks only inform lint, since nothing here touches the arguments.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.NoticeList;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Every ad event is ignored, and the activity isn't stored.
 */
public class NoticeListAdListener extends AdListener {

    public NoticeListAdListener(@NonNull NoticeList activity) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }

    @Override
    public void onAdLoaded() {
    }
}
