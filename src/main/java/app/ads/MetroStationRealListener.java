package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroStationReal;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class MetroStationRealListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public MetroStationRealListener(MetroStationReal activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus changeEvent)
    {
    }
}
