package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroTimeTable;

/**
 * Every event code is ignored, disposal does nothing, and the activity isn't stored.
 */
public class MetroTimeTableObserver extends events.ObserverBase
{
    public MetroTimeTableObserver(MetroTimeTable activity)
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
