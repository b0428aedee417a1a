/*
 * Handles a pick in the region list dialog of the station-route screen. It filters the activity's
 * full station list down to the chosen region and gives the result to the station adapter. It also
 * empties the route adapter, relabels the region button and scrolls back to the top. It reads and
 * writes the activity's public fields directly (allStations, regionIndex, stationMessage, both
 * adapters and the layout manager), so these must be set up before the dialog is shown. Any
 * exception is printed and the dialog still closes.
 */
package app.ads;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bravitra.agplove53.y2014.sejongbus.ListStationRoute;
import com.bravitra.agplove53.y2014.sejongbus.R;

import java.util.ArrayList;

import app.info.RouteInfo;

public class ListStationRouteRegionFilterListener implements DialogInterface.OnClickListener
{
    public final ListStationRoute activity;

    public ListStationRouteRegionFilterListener(ListStationRoute activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // With no station list loaded yet, nothing is filtered or relabelled and the dialog
            // just closes.
            if ( activity.allStations != null )
            {
                // The picked index is stored before any other step, so it is kept even if a later
                // step throws.
                activity.regionIndex = which;

                String area;
                ArrayList<RouteInfo> items;
                // The loading text shows first; each branch below then hides it or swaps in the
                // no-data text.
                activity.stationMessage.setVisibility(View.VISIBLE);
                activity.stationMessage.setText(activity.getString(R.string.msg_dataing));

                // which indexes the regionareaValues array directly, so the dialog's rows must
                // line up one to one with that array; an index past its end throws and ends in the
                // catch.
                area = activity.getResources().getStringArray(R.array.regionareaValues)[which];
                // An empty value means no region filter, and the whole list is shown.
                if ( TextUtils.isEmpty(area) )
                {
                    if ( activity.allStations.size() > 0 )
                    {
                        activity.stationMessage.setVisibility(View.GONE);
                        activity.stationMessage.setText("");
                    }
                    else
                    {
                        activity.stationMessage.setVisibility(View.VISIBLE);
                        activity.stationMessage.setText(activity.getString(R.string.msg_no_data));
                    }

                    // A new list is handed over, so the adapter and allStations do not share one
                    // list object.
                    activity.stationAdapter.setItems(new ArrayList<>(activity.allStations));
                }
                else
                {
                    items = new ArrayList<>();
                    for (RouteInfo item : activity.allStations)
                    {
                        // Stations with a null region never match a named region. Example: with
                        // the chosen value "A" and stations whose regions are "A", null and "B",
                        // only the first is kept and the message is hidden.
                        if ( (item.region != null) && (item.region.equals(area)) )
                        {
                            items.add(item);
                        }
                    }

                    // A filter that matches nothing shows the no-data text rather than a bare
                    // empty list.
                    if ( items.size() > 0 )
                    {
                        activity.stationMessage.setVisibility(View.GONE);
                        activity.stationMessage.setText("");
                    }
                    else
                    {
                        activity.stationMessage.setVisibility(View.VISIBLE);
                        activity.stationMessage.setText(activity.getString(R.string.msg_no_data));
                    }

                    activity.stationAdapter.setItems(items);
                }

                // The activity list is emptied on every region pick, whatever the station filter
                // produced.
                activity.routeAdapter.setItems(new ArrayList<>());

                AlertDialog dialog2 = (AlertDialog)dialog;
                // The button label is the text of the tapped dialog row, not the region value used
                // for filtering.
                String inputText = dialog2.getListView().getAdapter().getItem(which).toString();
                activity.setRegionButtonText(inputText, false);

                // Back to the top, since the new list may be shorter than the old scroll position.
                activity.stationLayoutManager.scrollToPosition(0);
            }

            // Reached whether or not a station list was loaded, so every pick closes the dialog.
            dialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dialog.dismiss();
        }
    }
}
