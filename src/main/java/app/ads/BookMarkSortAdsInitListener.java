/*
 * Gives BookMarkSort an initialisation listener with an empty callback. Creating it has no side
 * effects, and nothing in it refers back to the screen.
 */
package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.BookMarkSort;

/**
 * The finished initialisation is ignored, and the activity isn't stored.
 */
public class BookMarkSortAdsInitListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public BookMarkSortAdsInitListener(BookMarkSort activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus status)
    {
    }
}
