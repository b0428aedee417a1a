/*
 * Gives GoogleMapView an initialisation listener with an empty callback. Creating it has no side
 * effects, and nothing in it refers back to the map screen.
 */
package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.GoogleMapView;

/**
 * The finished initialisation is ignored, and the activity isn't stored.
 */
public class GoogleMapViewAdsInitListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public GoogleMapViewAdsInitListener(GoogleMapView activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus status)
    {
    }
}
