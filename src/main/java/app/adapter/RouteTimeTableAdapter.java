/*
 * Feeds a RecyclerView with a two-column timetable built from a list of RouteInfo runs.
 * getItemViewType picks each row's kind from its position alone: the first is the header, the last
 * is the footer, and every other is a run. onCreateViewHolder inflates the layout for that kind,
 * and onBindViewHolder fills its two text views. The adapter keeps the caller's list object, so
 * the caller must notify the adapter after changing it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitra.agplove53.y2014.sejongbus.R;

import java.util.ArrayList;

import app.info.RouteInfo;

/**
 * A timetable: its list holds a blank entry at each end, shown as a header row naming the columns
 * and a footer row, and a run (departure and arrival time) in each entry between.
 */
public class RouteTimeTableAdapter extends RecyclerView.Adapter<RouteTimeTableAdapter.Holder> {
    static final int HEADER = 0;
    static final int ROW = 1;
    static final int FOOTER = 2;

    public final Context context;
    public final ArrayList<RouteInfo> routes;

    public RouteTimeTableAdapter(Context context, ArrayList<RouteInfo> routes) {
        this.context = context;
        this.routes = routes;
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an entry's id shifts when entries before it are added
        // or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With five entries, position 0 is HEADER, 4 is FOOTER and 1 to 3 are ROW. A one-entry
        // list yields only a header because position 0 is tested first, and an empty list shows
        // nothing.
        return position == 0 ? HEADER : position == getItemCount() - 1 ? FOOTER : ROW;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each of the three layouts must contain tv01 and tv02, since Holder looks up both
        // whatever the view type.
        int layout = viewType == HEADER ? R.layout.adapter_default_header
                : viewType == FOOTER ? R.layout.adapter_default_footer : R.layout.adapter_time_table;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        switch (getItemViewType(position)) {
            case HEADER:
                bindHeader(holder);
                break;
            case FOOTER:
                holder.first.setText(context.getString(R.string.msg_data_delayed));
                holder.second.setText("");
                break;
            default:
                // Runs are read at the same index as the position, so the blank entries at either
                // end are never passed to bindRow.
                bindRow(holder, routes.get(position));
        }
    }

    protected void bindHeader(Holder holder) {
        holder.first.setText("출발 시간 / 도착 시간");
        holder.second.setText("");
    }

    protected void bindRow(Holder holder, RouteInfo run) {
        holder.first.setText(run.departureTime);
        holder.second.setText(run.arrivalTime);
    }

    /**
     * Looks up the two text views once when the holder is created, so binding does not search the
     * view tree again.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView first;
        public final TextView second;

        Holder(View itemView) {
            super(itemView);
            first = itemView.findViewById(R.id.tv01);
            second = itemView.findViewById(R.id.tv02);
        }
    }
}
