/*
 * Handles a pick in the around screen's region list dialog. It filters the screen's full station
 * list to the chosen region, gives the result to the station adapter, relabels the region button
 * and scrolls to the top. It reads and writes the screen's public fields directly (allStations,
 * regionIndex, stationMessage, the adapter and the layout manager), so these must exist before the
 * dialog is shown. When nothing is left to show, the location-not-loaded text appears. Any
 * exception is printed and the dialog still closes.
 */
package app.ads;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bravitra.agplove53.y2014.sejongbus.MyAround;
import com.bravitra.agplove53.y2014.sejongbus.R;

import java.util.ArrayList;

import app.info.RouteInfo;

public class MyAroundRegionFilterListener implements DialogInterface.OnClickListener
{
    public final MyAround around;

    public MyAroundRegionFilterListener(MyAround around)
    {
        this.around = around;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // With no station list yet, the pick is ignored and the dialog just closes.
            if ( around.allStations != null )
            {
                // Stored first, so the index is kept even if a later step throws.
                around.regionIndex = which;

                String area;
                ArrayList<RouteInfo> items;
                around.stationMessage.setVisibility(View.VISIBLE);
                around.stationMessage.setText(around.getString(R.string.msg_dataing));

                // which indexes regionareaValues directly, so the dialog rows must match that
                // array in order and count; a mismatch that runs past its end ends in the catch.
                area = around.getResources().getStringArray(R.array.regionareaValues)[which];
                // An empty value stands for all regions, and the full list is shown.
                if ( TextUtils.isEmpty(area) )
                {
                    if ( around.allStations.size() > 0 )
                    {
                        around.stationMessage.setVisibility(View.GONE);
                        around.stationMessage.setText("");
                    }
                    else
                    {
                        around.stationMessage.setVisibility(View.VISIBLE);
                        around.stationMessage.setText(around.getString(R.string.msg_location_not_load));
                    }

                    // A new list is passed, so the adapter never holds allStations itself.
                    around.stationAdapter.setItems(new ArrayList<>(around.allStations));
                }
                else
                {
                    items = new ArrayList<>();
                    for (RouteInfo item : around.allStations)
                    {
                        // A null region never matches. Example: with the chosen value "A" and
                        // regions "A", "A" and null, two stations are shown and the message is
                        // hidden.
                        if ( (item.region != null) && (item.region.equals(area)) )
                        {
                            items.add(item);
                        }
                    }

                    if ( items.size() > 0 )
                    {
                        around.stationMessage.setVisibility(View.GONE);
                        around.stationMessage.setText("");
                    }
                    else
                    {
                        around.stationMessage.setVisibility(View.VISIBLE);
                        // The text for an empty result is the location-not-loaded message, as in
                        // the unfiltered branch.
                        around.stationMessage.setText(around.getString(R.string.msg_location_not_load));
                    }

                    around.stationAdapter.setItems(items);
                }

                AlertDialog dialog2 = (AlertDialog)dialog;
                // The label comes from the tapped row's text, not from the region value.
                String inputText = dialog2.getListView().getAdapter().getItem(which).toString();
                around.setRegionButtonText(inputText, false);

                // Back to the top, since the filtered list may be shorter than the old scroll
                // position.
                around.stationLayoutManager.scrollToPosition(0);
            }

            // Reached whether or not a list was loaded, so every pick closes the dialog.
            dialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dialog.dismiss();
        }
    }
}
