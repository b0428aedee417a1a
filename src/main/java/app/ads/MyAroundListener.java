package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MyAround;

/**
 * Change callbacks are ignored, and the activity argument is not kept.
 */
public class MyAroundListener implements changes.ChangeListener
{
    public MyAroundListener(MyAround activity)
    {
    }

    @Override
    public void onChanged(changes.ChangeEvent changeEvent)
    {
    }
}
