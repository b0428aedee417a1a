/*
 * Receives the Mobile Ads SDK's initialisation-complete callback for MyAround; the
 * InitializationStatus with each adapter's state arrives and is never read.
 */
package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MyAround;

/**
 * The finished initialisation is ignored, and the activity isn't stored.
 */
public class MyAroundAdsInitListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public MyAroundAdsInitListener(MyAround activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus status)
    {
    }
}
