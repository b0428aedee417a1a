package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.StationRealOnlyMain;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class StationRealOnlyListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public StationRealOnlyListener(StationRealOnlyMain activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus changeEvent)
    {
    }
}
