package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.ScheduleDialog;

public class ScheduleDialogSubscriber extends com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
{
    public final ScheduleDialog dialog;
    public final com.google.android.gms.ads.FullScreenContentCallback holder;

    public ScheduleDialogSubscriber(ScheduleDialog dialog, com.google.android.gms.ads.FullScreenContentCallback holder)
    {
        this.dialog = dialog;
        this.holder = holder;
    }

    @Override
    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError event)
    {
        switch ( event.getCode() )
        {
            case 0:
                break;
        }
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd o)
    {
        // The ad is stored on the dialog before the holder is attached.
        dialog.interstitialAd = o;
        dialog.interstitialAd.setFullScreenContentCallback(holder);
    }
}
