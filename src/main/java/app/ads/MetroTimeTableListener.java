package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MetroTimeTable;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class MetroTimeTableListener implements changes.ChangeListener
{
    public MetroTimeTableListener(MetroTimeTable activity)
    {
    }

    @Override
    public void onChanged(changes.ChangeEvent changeEvent)
    {
    }
}
