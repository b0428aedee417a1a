package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroRouteReal;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class MetroRouteRealListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public MetroRouteRealListener(MetroRouteReal activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus changeEvent)
    {
    }
}
