/*
 * Dialog button handler that keeps the InitActivity it was built with and, on any press, hands
 * control back to that activity's continueInit.
 */
package app.ads;

import android.content.DialogInterface;

import com.bravitra.agplove53.y2014.sejongbus.InitActivity;

public class InitActivityLaterListener implements DialogInterface.OnClickListener
{
    public final InitActivity activity;

    public InitActivityLaterListener(InitActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Resumes initialization whichever button was pressed, because which is ignored.
        activity.continueInit();
    }
}
