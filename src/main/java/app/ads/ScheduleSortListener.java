package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.ScheduleSort;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class ScheduleSortListener implements changes.ChangeListener
{
    public ScheduleSortListener(ScheduleSort activity)
    {
    }

    @Override
    public void onChanged(changes.ChangeEvent changeEvent)
    {
    }
}
