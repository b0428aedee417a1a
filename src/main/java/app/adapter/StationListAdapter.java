/*
 * Binds stop rows into the adapter_route layout and groups them under sticky headers keyed by
 * region, with header text from RouteUtils.getCityLabel. Row and header views share one Holder
 * class, and only holders whose layout lacks tvHeader get a click listener. Taps go to onRowClick,
 * which subclasses such as RouteListAdapter replace along with binding and header ids. In modes 2
 * and 3 the context must be a ListStationRoute, since it is cast to that.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.bravitra.agplove53.y2014.sejongbus.ListStationRoute;
import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.StationReal;

import java.util.ArrayList;

import app.info.RouteInfo;
import util.RouteUtils;

/**
 * A list of stops under their region's header. A tap opens the stop's arrivals (mode 1), or in
 * the picker lists the stop's routes (mode 2) or sets the stop for a widget (mode 3).
 */
public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.Holder>
        implements StickyHeaderAdapter<StationListAdapter.Holder> {
    protected final Context context;
    /**
     * Replaced by setItems; clicks read it by adapter position, so it must match the last data the
     * view was told about.
     */
    protected ArrayList<RouteInfo> items;
    protected final int mode;

    public StationListAdapter(Context context, ArrayList<RouteInfo> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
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
        return position;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_route, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RouteInfo vo = items.get(position);
        // Fields the stop row doesn't use are blanked, leaving only the name, QR code and area.
        holder.type.setText("");
        holder.number.setText(vo.stationName);
        holder.region.setText(TextUtils.isEmpty(vo.stationQr) ? "" : "[" + vo.stationQr + "]");
        holder.station.setText(vo.stationArea);
        holder.info.setText("");
        holder.time.setText("");
        holder.date.setText("");
    }

    /** What a tap on a row does. */
    protected void onRowClick(RouteInfo vo) {
        // Mode 1 opens the stop's arrivals, mode 2 hands the stop to the activity, and any other
        // mode, 3 included, goes to the widget.
        if (mode == 1) {
            context.startActivity(new Intent(context, StationReal.class).putExtra("VO", (Parcelable) vo));
        } else if (mode == 2) {
            ((ListStationRoute) context).loadRoutes(vo);
        } else {
            ((ListStationRoute) context).updateWidget(vo, false);
        }
    }

    @Override
    public long getHeaderId(int position) {
        String region = items.get(position).region;
        // The region, read as a number, is the header id, so rows of one region share a header. An
        // empty or non-digit region gives 0: for example, "12" gives 12 and "A1" gives 0.
        return TextUtils.isEmpty(region) || !TextUtils.isDigitsOnly(region) ? 0 : Long.parseLong(region);
    }

    @Override
    public Holder onCreateHeaderViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_stick_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(Holder holder, int position) {
        // The label comes from the region of the row at the position the decoration asks about.
        holder.header.setText(RouteUtils.getCityLabel(items.get(position).region));
    }

    public class Holder extends RecyclerView.ViewHolder {
        public final TextView header;
        public final TextView type;
        public final TextView number;
        public final TextView region;
        public final TextView station;
        public final TextView info;
        public final TextView time;
        public final TextView date;

        Holder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.tvHeader);
            type = itemView.findViewById(R.id.tvRouteType);
            number = itemView.findViewById(R.id.tvRouteNumber);
            region = itemView.findViewById(R.id.tvRegion);
            station = itemView.findViewById(R.id.tvStation);
            info = itemView.findViewById(R.id.tvInfo);
            time = itemView.findViewById(R.id.tvTime);
            date = itemView.findViewById(R.id.tvDate);
            // findViewById returns null when the layout has no tvHeader. That marks the holder as
            // a row, so header holders get no click listener.
            if (header == null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int p = getAdapterPosition();
                        // Skips taps that arrive while the row has no adapter position, such as
                        // during removal.
                        if (p != RecyclerView.NO_POSITION) {
                            onRowClick(items.get(p));
                        }
                    }
                });
            }
        }
    }
}
