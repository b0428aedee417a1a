package app.ads;

import android.content.Intent;
import android.view.View;

import base.BaseActivity;
import com.bravitra.agplove53.y2014.sejongbus.WebBrowser;

public class LocationAgreeClickListener implements View.OnClickListener
{
    public final BaseActivity station;

    public LocationAgreeClickListener(BaseActivity station)
    {
        this.station = station;
    }

    @Override
    public void onClick(View view)
    {
        Intent gIntent = new Intent(station, WebBrowser.class);
        gIntent.putExtra("TYPE", "LocationAgree");
        station.startActivity(gIntent);
        // Opens WebBrowser with TYPE set to LocationAgree. Passing 0, 0 suppresses both the enter
        // and exit animations.
        station.overridePendingTransition(0, 0);
    }
}
