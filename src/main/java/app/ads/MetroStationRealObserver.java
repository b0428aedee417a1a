package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroStationReal;

/**
 * Every event code is ignored, disposal does nothing, and the activity isn't stored.
 */
public class MetroStationRealObserver extends events.ObserverBase
{
    public MetroStationRealObserver(MetroStationReal activity)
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
