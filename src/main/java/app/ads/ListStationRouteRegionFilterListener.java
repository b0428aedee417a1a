package app.ads;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bravitra.agplove53.y2014.sejongbus.ListStationRoute;
import com.bravitra.agplove53.y2014.sejongbus.R;

import java.util.ArrayList;

import app.info.RouteInfo;

/**
 * which indexes both regionareaValues and the dialog's list adapter, so the array and the list
 * items must stay in the same order.
 */
public class ListStationRouteRegionFilterListener implements DialogInterface.OnClickListener
{
    public final ListStationRoute route;

    public ListStationRouteRegionFilterListener(ListStationRoute route)
    {
        this.route = route;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // With no station list loaded, the click only closes the dialog and regionIndex stays
            // unchanged.
            if ( route.allStations != null )
            {
                route.regionIndex = which;

                String area;
                ArrayList<RouteInfo> items;
                route.stationMessage.setVisibility(View.VISIBLE);
                route.stationMessage.setText(route.getString(R.string.msg_dataing));

                area = route.getResources().getStringArray(R.array.regionareaValues)[which];
                // An empty area value shows every station, copied into a new list so the adapter
                // never holds allStations itself.
                if ( TextUtils.isEmpty(area) )
                {
                    if ( route.allStations.size() > 0 )
                    {
                        route.stationMessage.setVisibility(View.GONE);
                        route.stationMessage.setText("");
                    }
                    else
                    {
                        route.stationMessage.setVisibility(View.VISIBLE);
                        route.stationMessage.setText(route.getString(R.string.msg_no_data));
                    }

                    route.stationAdapter.setItems(new ArrayList<>(route.allStations));
                }
                else
                {
                    items = new ArrayList<>();
                    for (RouteInfo item : route.allStations)
                    {
                        // Stations with a null region never match a specific area.
                        if ( (item.region != null) && (item.region.equals(area)) )
                        {
                            items.add(item);
                        }
                    }

                    if ( items.size() > 0 )
                    {
                        route.stationMessage.setVisibility(View.GONE);
                        route.stationMessage.setText("");
                    }
                    else
                    {
                        route.stationMessage.setVisibility(View.VISIBLE);
                        route.stationMessage.setText(route.getString(R.string.msg_no_data));
                    }

                    route.stationAdapter.setItems(items);
                }

                // The route list is emptied on every region pick, whatever the station filter
                // produced.
                route.routeAdapter.setItems(new ArrayList<>());

                AlertDialog dialog2 = (AlertDialog)dialog;
                String inputText = dialog2.getListView().getAdapter().getItem(which).toString();
                route.setRegionButtonText(inputText, false);

                route.stationLayoutManager.scrollToPosition(0);
            }

            dialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dialog.dismiss();
        }
    }
}
