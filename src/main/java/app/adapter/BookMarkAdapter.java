/*
 * Shows saved RouteInfo rows in a RecyclerView. In mode 1 a tap opens the matching screen; in mode
 * 2 the drag handle reorders the rows. setItems copies the list and, when withEnds is set, wraps
 * it in two blank placeholder rows that binding and clicks skip by their itemType 0. A touch on a
 * handle starts a drag through OnStartDragListener, and the moves come back through onRowMoved,
 * which swaps entries in items. The static open needs only a Context and a saved row, so it runs
 * without an adapter instance.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitra.agplove53.y2014.sejongbus.MetroRouteReal;
import com.bravitra.agplove53.y2014.sejongbus.MetroStationReal;
import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.RouteRealMain;
import com.bravitra.agplove53.y2014.sejongbus.StationReal;
import com.bravitra.agplove53.y2014.sejongbus.StationRealDialog;
import com.bravitra.agplove53.y2014.sejongbus.StationRealOnlyMain;

import java.util.ArrayList;
import java.util.Collections;

import app.db.BookMarkDb;
import app.info.RouteInfo;
import app.touch.ItemMoveCallback;
import app.touch.OnStartDragListener;

/**
 * The saved bookmarks: in mode 1 a list whose rows open the screen they name, in mode 2 a list
 * whose rows are dragged into a new order by their handles. The first and last rows are blank
 * placeholders (itemType 0) around the bookmarks.
 */
public class BookMarkAdapter extends RecyclerView.Adapter<BookMarkAdapter.Holder> implements ItemMoveCallback.Movable {
    public final Context context;
    public final OnStartDragListener dragListener;
    public ArrayList<RouteInfo> items;
    public final int mode;
    /**
     * When false, as in ScheduleAdapter, no placeholders are added, and every row counts as real
     * whatever its itemType.
     */
    private final boolean withEnds;

    public BookMarkAdapter(Context context, OnStartDragListener dragListener, ArrayList<RouteInfo> items, int mode) {
        // The public constructor always turns placeholders on.
        this(context, dragListener, items, mode, true);
    }

    protected BookMarkAdapter(Context context, OnStartDragListener dragListener, ArrayList<RouteInfo> items, int mode, boolean withEnds) {
        this.context = context;
        this.dragListener = dragListener;
        // The constructor keeps the given list as it is; only setItems adds the placeholder rows.
        this.items = items;
        this.mode = mode;
        this.withEnds = withEnds;
    }

    public void setItems(ArrayList<RouteInfo> list) {
        // Working on a copy keeps the placeholders and later swaps out of the caller's list.
        items = new ArrayList<>(list);
        // An empty list stays empty, so the view shows no rows rather than two blank ones. For
        // example, 3 bookmarks become 5 items, with blanks at positions 0 and 4.
        if (withEnds && !items.isEmpty()) {
            items.add(0, new RouteInfo());
            items.add(new RouteInfo());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_saved, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RouteInfo vo = items.get(position);
        boolean row = !withEnds || vo.itemType != 0;
        // INVISIBLE, not GONE, keeps a placeholder's height in the layout while hiding its
        // content.
        holder.itemView.setVisibility(row ? View.VISIBLE : View.INVISIBLE);
        holder.dragHandle.setVisibility(mode == 2 && row ? View.VISIBLE : View.GONE);
        // Texts are cleared so a recycled holder doesn't show the bookmark it last displayed.
        if (!row) {
            holder.name.setText("");
            holder.detail.setText("");
            return;
        }
        holder.name.setText(vo.viewName);
        // A row without a route gets an empty RouteInfo so route.routeNumber can be read, and
        // nonNull turns null fields into "".
        RouteInfo route = vo.route == null ? new RouteInfo() : vo.route;
        String detail;
        int color;
        // saveKey chooses the text and colour. routeId gives the route number on blue, stationId
        // gives the stop name on green, and any other key, schedules included, gives "stop /
        // number" on orange.
        if ("routeId".equals(vo.saveKey)) {
            detail = "노선 " + nonNull(route.routeNumber);
            color = R.color.blue;
        } else if ("stationId".equals(vo.saveKey)) {
            detail = "정류장 " + nonNull(vo.stationName);
            color = R.color.green500;
        } else {
            detail = nonNull(vo.stationName) + " / " + nonNull(route.routeNumber);
            color = R.color.orange500;
        }
        holder.detail.setText(detail);
        holder.typeColor.setBackgroundColor(ContextCompat.getColor(context, color));
    }

    @Override
    public void onRowMoved(int from, int to) {
        // Swaps the two entries in items, the list that binding and clicks read by position, and
        // animates the move.
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
    }

    /** Opens the screen a saved row names: its route, its stop, its route at its stop, or its schedule's alarm. */
    public static void open(Context context, RouteInfo vo) {
        Intent intent;
        if ("routeId".equals(vo.saveKey)) {
            // A region of "000" picks the Metro screens over the bus screens. Route rows pass only
            // vo.route, while stop rows pass the whole saved row.
            intent = new Intent(context, "000".equals(vo.region) ? MetroRouteReal.class : RouteRealMain.class);
            intent.putExtra("VO", (Parcelable) vo.route);
        } else if ("stationId".equals(vo.saveKey)) {
            intent = new Intent(context, "000".equals(vo.region) ? MetroStationReal.class : StationReal.class);
            intent.putExtra("VO", (Parcelable) vo);
        } else if (BookMarkDb.SCHEDULE.equals(vo.saveKey)) {
            // a schedule offers its alarm, which runs in schedule mode
            intent = new Intent(context, StationRealDialog.class);
            intent.putExtra("S_ALARM_CALL_TYPE", "ONE");
            intent.putExtra("S_ALARM_CALL_CLASS", "ACTIVITY");
            intent.putExtra("S_SCHEDULE_YN", "Y");
            intent.putExtra("VO", (Parcelable) vo);
        } else {
            intent = new Intent(context, StationRealOnlyMain.class);
            // The override is written onto the given row itself before it is sent, so the caller's
            // object keeps the new value.
            vo.stationOverride = "-99991";
            intent.putExtra("VO", (Parcelable) vo);
        }
        context.startActivity(intent);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * An inner class, so its listeners read the adapter's mode, withEnds, items and context as
     * they stand at click time.
     */
    public class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;
        final TextView typeColor;
        final TextView dragHandle;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvViewName);
            detail = itemView.findViewById(R.id.tvSaveKey);
            typeColor = itemView.findViewById(R.id.tvTypeColor);
            dragHandle = itemView.findViewById(R.id.tvDragHandle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = getAdapterPosition();
                    // Opens only in mode 1, only for a real adapter position, and never for a
                    // placeholder. NO_POSITION occurs while the row is being removed or the data
                    // is awaiting layout.
                    if (mode == 1 && p != RecyclerView.NO_POSITION && (!withEnds || items.get(p).itemType != 0)) {
                        open(context, items.get(p));
                    }
                }
            });
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the first touch-down starts the drag, and a null listener leaves the
                    // handle inert. Returning false lets the rest of the gesture go on to the
                    // view's other handlers.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragListener != null) {
                        dragListener.onStartDrag(Holder.this);
                    }
                    return false;
                }
            });
        }
    }
}
