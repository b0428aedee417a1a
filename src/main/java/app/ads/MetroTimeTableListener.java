package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroTimeTable;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class MetroTimeTableListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public MetroTimeTableListener(MetroTimeTable activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus changeEvent)
    {
    }
}
