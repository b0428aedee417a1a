/*
 * Receives the result of an interstitial ad load for a ScheduleDialog. On success it hands the ad
 * to the dialog's interstitialAd field and attaches the full-screen callback given at
 * construction. On failure nothing changes, so the field keeps whatever it held before.
 */
package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.ScheduleDialog;

public class ScheduleDialogInterstitialLoadCallback extends com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
{
    public final ScheduleDialog dialog;
    /**
     * Set once and attached unchanged to every ad this callback receives.
     */
    public final com.google.android.gms.ads.FullScreenContentCallback fullScreenCallback;

    public ScheduleDialogInterstitialLoadCallback(ScheduleDialog dialog, com.google.android.gms.ads.FullScreenContentCallback fullScreenCallback)
    {
        this.dialog = dialog;
        this.fullScreenCallback = fullScreenCallback;
    }

    @Override
    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error)
    {
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad)
    {
        // The ad is stored on the dialog before the full-screen callback is attached.
        dialog.interstitialAd = ad;
        dialog.interstitialAd.setFullScreenContentCallback(fullScreenCallback);
    }
}
