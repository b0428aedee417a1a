/*
 * Dialog button listener that, whichever button is pressed, restarts the init screen's permission
 * check by calling InitActivity.startPermissionCheck with the held activity and true.
 */
package app.ads;

import android.content.DialogInterface;

import com.bravitra.agplove53.y2014.sejongbus.InitActivity;

public class InitActivityPermissionListener implements DialogInterface.OnClickListener
{
    public final InitActivity activity;

    public InitActivityPermissionListener(InitActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        InitActivity.startPermissionCheck(activity, true);
    }
}
