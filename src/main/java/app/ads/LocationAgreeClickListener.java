/*
 * Click listener that opens the WebBrowser screen with the extra TYPE set to "LocationAgree" and
 * no transition animation.
 */
package app.ads;

import android.content.Intent;
import android.view.View;

import base.BaseActivity;
import com.bravitra.agplove53.y2014.sejongbus.WebBrowser;

public class LocationAgreeClickListener implements View.OnClickListener
{
    public final BaseActivity activity;

    public LocationAgreeClickListener(BaseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, WebBrowser.class);
        intent.putExtra("TYPE", "LocationAgree");
        activity.startActivity(intent);
        // Zero for both enter and exit turns the switch animation off; it has to follow
        // startActivity to apply to that switch.
        activity.overridePendingTransition(0, 0);
    }
}
