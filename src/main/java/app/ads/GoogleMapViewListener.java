package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.GoogleMapView;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class GoogleMapViewListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public GoogleMapViewListener(GoogleMapView activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus changeEvent)
    {
    }
}
