// Stand-in for Google Mobile Ads' banner view (the SDK is not served here): a plain view that shows
// nothing. No ad is ever served: every request ends as a request that returned no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onAdFailedToLoad(LoadAdError.noFill());
                }
            });
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Only the listener is dropped; the real AdView also tears down its ad.
     */
    public void destroy() {
        listener = null;
    }
}
