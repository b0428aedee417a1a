package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroRouteReal;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class MetroRouteRealListener implements changes.ChangeListener
{
    public MetroRouteRealListener(MetroRouteReal activity)
    {
    }

    @Override
    public void onChanged(changes.ChangeEvent changeEvent)
    {
    }
}
