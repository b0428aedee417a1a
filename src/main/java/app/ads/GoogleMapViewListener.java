package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.GoogleMapView;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class GoogleMapViewListener implements changes.ChangeListener
{
    public GoogleMapViewListener(GoogleMapView activity)
    {
    }

    @Override
    public void onChanged(changes.ChangeEvent changeEvent)
    {
    }
}
