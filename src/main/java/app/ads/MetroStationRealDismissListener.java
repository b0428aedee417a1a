/*
 * Click listener that closes the metro station screen's popupDialog; the field is read at click
 * time, so it must be set by then.
 */
package app.ads;

import android.view.View;

import com.bravitra.agplove53.y2014.sejongbus.MetroStationReal;

public class MetroStationRealDismissListener implements View.OnClickListener
{
    public final MetroStationReal station;

    public MetroStationRealDismissListener(MetroStationReal station)
    {
        this.station = station;
    }

    @Override
    public void onClick(View view)
    {
        station.popupDialog.dismiss();
    }
}
