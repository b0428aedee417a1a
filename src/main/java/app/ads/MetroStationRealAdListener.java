/*
 * An AdMob AdListener for MetroStationReal: both the loaded and the failed-to-load overrides are
 * empty, so an ad result changes nothing in the app.
 */
package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroStationReal;

/**
 * Every ad event is ignored, and the activity isn't stored.
 */
public class MetroStationRealAdListener extends com.google.android.gms.ads.AdListener
{
    public MetroStationRealAdListener(MetroStationReal activity)
    {
    }

    @Override
    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error)
    {
    }

    @Override
    public void onAdLoaded()
    {
    }
}
