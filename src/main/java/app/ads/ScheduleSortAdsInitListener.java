/*
 * Receives the Mobile Ads SDK's initialisation-complete callback for ScheduleSort; the
 * InitializationStatus with each adapter's state arrives and is never read.
 */
package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.ScheduleSort;

/**
 * The finished initialisation is ignored, and the activity isn't stored.
 */
public class ScheduleSortAdsInitListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public ScheduleSortAdsInitListener(ScheduleSort activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus status)
    {
    }
}
