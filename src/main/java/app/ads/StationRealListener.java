package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.StationReal;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class StationRealListener implements changes.ChangeListener
{
    public StationRealListener(StationReal activity)
    {
    }

    @Override
    public void onChanged(changes.ChangeEvent changeEvent)
    {
    }
}
