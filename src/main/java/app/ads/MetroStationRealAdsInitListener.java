/*
 * Receives the Mobile Ads SDK's initialisation-complete callback for MetroStationReal; the
 * InitializationStatus handed in, with each adapter's state, is never read.
 */
package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroStationReal;

/**
 * The finished initialisation is ignored, and the activity isn't stored.
 */
public class MetroStationRealAdsInitListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public MetroStationRealAdsInitListener(MetroStationReal activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus status)
    {
    }
}
