/*
 * Play Core failure listener that prints the exception, then passes the held activity and code to
 * MainActivity.handleUpdateResult, the same call the update check makes when no update is found.
 */
package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

public class MainErrorCallback implements com.google.android.play.core.tasks.OnFailureListener
{
    public final MainActivity activity;
    public final int resultCode;

    public MainErrorCallback(MainActivity activity, int resultCode)
    {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void onFailure(Exception e)
    {
        e.printStackTrace();

        MainActivity.handleUpdateResult(activity, resultCode);
    }
}
