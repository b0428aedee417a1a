/*
 * Reuses StationListAdapter's row layout, holder and click wiring to list routes instead of stops.
 * onBindViewHolder lets the parent fill the row, then overwrites its number, region and station
 * texts with route data. onRowClick replaces the parent's tap handling, and getHeaderId puts every
 * row under one header. Taps cast the context to ListStationRoute, so the adapter only works
 * inside that activity.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.ListStationRoute;
import com.bravitra.agplove53.y2014.sejongbus.R;

import java.util.ArrayList;

import app.adapter.StationListAdapter;
import app.info.RouteInfo;
import util.RouteUtils;

/**
 * The routes at the stop picked in ListStationRoute. A tap sets the route for a widget (mode 3),
 * or returns the stop with the route to the screen that asked for it (mode 2).
 */
public class RouteListAdapter extends StationListAdapter {
    public RouteListAdapter(Context context, ArrayList<RouteInfo> items, RouteInfo station, int mode) {
        super(context, items, mode);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The parent runs first so the texts it clears (type, info, time, date) are blank before
        // the route fields are written over the rest.
        super.onBindViewHolder(holder, position);
        RouteInfo vo = items.get(position);
        holder.number.setText(vo.routeNumber);
        holder.region.setText("[" + RouteUtils.getRouteTypeName(vo.routeType) + "]");
        // With no last stop the row shows nothing, rather than the direction word on its own.
        holder.station.setText(TextUtils.isEmpty(vo.lastStation) ? "" : vo.lastStation + " " + context.getString(R.string.msg_direction));
    }

    @Override
    protected void onRowClick(RouteInfo route) {
        ListStationRoute screen = (ListStationRoute) context;
        if (mode == 3) {
            screen.updateWidget(route, true);
        } else {
            // The route is attached to a copy, not to selectedStation itself, and that copy goes
            // back to the caller under "VO".
            RouteInfo station = (RouteInfo) screen.selectedStation.clone();
            station.route = route;
            screen.setResult(ListStationRoute.RESULT_OK, new Intent().putExtra("VO", (Parcelable) station));
            screen.finish();
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The same id for every position groups all routes under a single header, unlike the
        // parent's grouping by region.
        return -1;
    }
}
