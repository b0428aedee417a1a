package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.ScheduleSort;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class ScheduleSortListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public ScheduleSortListener(ScheduleSort activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus changeEvent)
    {
    }
}
