package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroRouteReal;

/**
 * Every event code is ignored, disposal does nothing, and the activity isn't stored.
 */
public class MetroRouteRealObserver extends events.ObserverBase
{
    public MetroRouteRealObserver(MetroRouteReal activity)
    {
    }

    @Override
    public void onEvent(events.ObserverEvent event)
    {
        switch ( event.code )
        {
        }
    }

    @Override
    public void onDispose()
    {
    }
}
