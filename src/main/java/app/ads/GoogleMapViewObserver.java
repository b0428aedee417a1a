package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.GoogleMapView;

/**
 * Every event code is ignored, disposal does nothing, and the activity isn't stored.
 */
public class GoogleMapViewObserver extends com.google.android.gms.ads.AdListener
{
    public GoogleMapViewObserver(GoogleMapView activity)
    {
    }

    @Override
    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError event)
    {
        switch ( event.getCode() )
        {
        }
    }

    @Override
    public void onAdLoaded()
    {
    }
}
