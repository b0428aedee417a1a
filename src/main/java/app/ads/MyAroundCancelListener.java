/*
 * Dialog button listener for the around screen that cancels its dialog on any button, so any
 * cancel listener set on the dialog runs too.
 */
package app.ads;

import android.content.DialogInterface;

import com.bravitra.agplove53.y2014.sejongbus.MyAround;

public class MyAroundCancelListener implements DialogInterface.OnClickListener
{
    public MyAroundCancelListener(MyAround around)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
