/*
 * Lists a route's stops in a RecyclerView and finds the boarding stop by comparing each stop's
 * stopId with route.station's stationId. That row gets its own label, white-on-orange colours and
 * a bold name; every other row shows a distance formatted by RouteUtils. setItems copies the given
 * list and then rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitra.agplove53.y2014.sejongbus.R;

import java.util.ArrayList;

import app.info.RouteInfo;
import util.RouteUtils;

/** A route's stops, each with its distance from the boarding stop, which is marked. */
public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.Holder> {
    private final Context context;
    private ArrayList<RouteInfo> items;
    private final RouteInfo route;

    public RouteAdapter(Context context, ArrayList<RouteInfo> items, RouteInfo route, Object unused, int mode) {
        this.context = context;
        this.items = items;
        this.route = route;
    }

    public void setItems(ArrayList<RouteInfo> list) {
        items = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so they describe a slot rather than a particular stop.
        return position;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_route_stop, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RouteInfo stop = items.get(position);
        // A route with no station, or a stop with no id, yields no boarding row. For example, a
        // stationId of "A" and a stopId of "A" mark that stop.
        boolean boarding = route.station != null && stop.stopId != null && stop.stopId.equals(route.station.stationId);
        holder.mark.setText(boarding ? "탑승" : RouteUtils.formatDistance(stop.cityCode, stop.cumulativeDistance));
        // Colour, background and typeface are set in both cases so a recycled boarding row doesn't
        // stay orange or bold. A background of 0 is fully transparent.
        holder.mark.setTextColor(ContextCompat.getColor(context, boarding ? R.color.white : R.color.black));
        holder.mark.setBackgroundColor(boarding ? ContextCompat.getColor(context, R.color.orange) : 0);
        holder.name.setText(stop.stopName);
        holder.name.setTypeface(null, boarding ? Typeface.BOLD : Typeface.NORMAL);
        // An empty serviceId drops the trailing space too, leaving only the direction text.
        holder.info.setText((TextUtils.isEmpty(stop.serviceId) ? "" : stop.serviceId + " ") + RouteUtils.formatDirection(stop.direction));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView mark;
        final TextView name;
        final TextView info;

        Holder(View itemView) {
            super(itemView);
            mark = itemView.findViewById(R.id.tvBus);
            name = itemView.findViewById(R.id.tvStationName);
            info = itemView.findViewById(R.id.tvStationInfo);
        }
    }
}
