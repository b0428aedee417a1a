package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.StationReal;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class StationRealListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public StationRealListener(StationReal activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus changeEvent)
    {
    }
}
