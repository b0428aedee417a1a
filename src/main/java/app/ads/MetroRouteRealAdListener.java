/*
 * An AdMob AdListener for MetroRouteReal whose load-success and load-failure overrides have empty
 * bodies, so neither outcome runs any app code.
 */
package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroRouteReal;

/**
 * Every ad event is ignored, and the activity isn't stored.
 */
public class MetroRouteRealAdListener extends com.google.android.gms.ads.AdListener
{
    public MetroRouteRealAdListener(MetroRouteReal activity)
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
