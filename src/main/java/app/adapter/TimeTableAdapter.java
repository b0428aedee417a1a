/*
 * Extends RouteTimeTableAdapter, filling its routes list and using its HEADER and ROW view types.
 * When showHeader is on and there are rows, position 0 is the header and every data position
 * shifts by one. For example, with the header on and 5 hours, the count is 6 and position 3 binds
 * routes.get(2).
 */
package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.info.RouteInfo;

/** The metro timetable: a row per hour with its departures, under a header row when asked. */
public class TimeTableAdapter extends RouteTimeTableAdapter {
    private boolean showHeader;

    public TimeTableAdapter(Context context, ArrayList<RouteInfo> items) {
        super(context, items);
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<RouteInfo> items) {
        // Clears and refills the parent's list in place, so the caller's list isn't the one kept.
        routes.clear();
        routes.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty table gets no header row either, so nothing shows.
        return routes.size() + (showHeader && !routes.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return showHeader && position == 0 ? HEADER : ROW;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (getItemViewType(position) == HEADER) {
            bindHeader(holder);
        } else {
            bindRow(holder, routes.get(showHeader ? position - 1 : position));
        }
    }

    @Override
    protected void bindHeader(Holder holder) {
        // Blanks the header text when showHeader is off.
        holder.first.setText(showHeader ? "시" : "");
        holder.second.setText(showHeader ? "출발" : "");
    }

    @Override
    protected void bindRow(Holder holder, RouteInfo hour) {
        holder.first.setText(hour.hour);
        holder.second.setText(hour.departureTime);
    }
}
