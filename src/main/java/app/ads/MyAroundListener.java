package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MyAround;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class MyAroundListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public MyAroundListener(MyAround activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus changeEvent)
    {
    }
}
