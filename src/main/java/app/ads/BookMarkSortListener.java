package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.BookMarkSort;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class BookMarkSortListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public BookMarkSortListener(BookMarkSort activity)
    {
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus changeEvent)
    {
    }
}
