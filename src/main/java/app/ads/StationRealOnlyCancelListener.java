/*
 * Dialog button listener that cancels its dialog whichever button is pressed, so any cancel
 * listener set on that dialog also runs.
 */
package app.ads;

import android.content.DialogInterface;

import com.bravitra.agplove53.y2014.sejongbus.StationRealOnlyMain;

public class StationRealOnlyCancelListener implements DialogInterface.OnClickListener
{
    public StationRealOnlyCancelListener(StationRealOnlyMain main)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
