/*
 * Shows one route's header and its stops in a list, filled by a background task that tries three
 * BusApi sources in turn; refresh() starts that task on creation and on every swipe. The task
 * writes the shared stops list only on the main thread, in onPostExecute, and the adapter reads
 * from it. Tapping a stop looks it up in RouteStationDb and opens the arrivals screen with a copy
 * of the route set to that stop's order. The timetable button opens RouteTimeTable with the route.
 */
package station.arrival;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.RouteTimeTable;
import com.bravitra.agplove53.y2014.sejongbus.StationRealOnlyMain;

import java.util.ArrayList;

import app.bus.BusApi;
import app.db.RouteStationDb;
import app.error.ApiException;
import app.info.RouteInfo;
import text.ErrorMessageFormatter;
import util.RouteUtils;

/** A route's stops in order, with the buses now at them; a stop opens the route's arrivals there. */
public class RouteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RouteInfo route;
    private final ArrayList<RouteInfo> stops = new ArrayList<>();
    private RecyclerView.Adapter<StopHolder> adapter;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loading;
    private TextView message;
    private AsyncTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with a "VO" Parcelable argument; every later step reads
        // route without a null check.
        route = getArguments().getParcelable("VO");
        View view = inflater.inflate(R.layout.fragment_route, container, false);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        loading = view.findViewById(R.id.pbLoading);
        message = view.findViewById(R.id.tvMessage);
        ((TextView) view.findViewById(R.id.tvRouteInfo)).setText(route.routeNumber + " [" + RouteUtils.getRouteTypeName(route.routeType) + "] "
                + (TextUtils.isEmpty(route.startStation) ? "" : route.startStation + " ~ " + route.lastStation));
        view.findViewById(R.id.btnTimeTable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast to Parcelable makes putExtra pick its Parcelable overload for the
                // RouteInfo.
                startActivity(new Intent(getContext(), RouteTimeTable.class).putExtra("VO", (Parcelable) route));
            }
        });
        RecyclerView list = view.findViewById(R.id.rvBodyList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<StopHolder>() {
            @NonNull
            @Override
            public StopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new StopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_route_stop, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull StopHolder holder, int position) {
                // Rows bind straight from stops, so that list must only change together with a
                // notifyDataSetChanged call, as onPostExecute does.
                holder.bind(stops.get(position));
            }

            @Override
            public int getItemCount() {
                return stops.size();
            }
        };
        list.setAdapter(adapter);
        // The first load starts here, before the view is returned; every view the task touches has
        // already been found above.
        refresh();
        return view;
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /** Loads the stops and buses again. */
    public void refresh() {
        // Cancelling the running task keeps a slower, older result from landing after a newer one,
        // because AsyncTask skips onPostExecute for a cancelled task.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new StopsTask();
        // The thread pool lets this load run alongside other AsyncTasks instead of waiting on the
        // serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class StopsTask extends AsyncTask {
        /**
         * Set on the background thread only when all three sources fail, and read afterwards in
         * onPostExecute on the main thread.
         */
        private String error;

        @Override
        public void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String routeId = route.routeId;
            try {
                // Each source gets the same arguments. The first one that returns without throwing
                // wins, and the next source is tried only after the one before it throws.
                return BusApi.getDirectedStopsBis(getContext(), 3, 10, routeId, route.routeType);
            } catch (Exception e1) {
                try {
                    return BusApi.getDirectedStopsMobile(getContext(), 3, 10, routeId, route.routeType);
                } catch (Exception e2) {
                    try {
                        return BusApi.getRouteStopsWithStatus(getContext(), 3, 10, routeId, route.routeType);
                    } catch (Exception e3) {
                        // Only the last exception decides the text: an ApiException's message goes
                        // through the formatter as a code, and any other exception uses code
                        // "2004".
                        error = e3 instanceof ApiException ? ErrorMessageFormatter.format(e3.getMessage()) : ErrorMessageFormatter.format("2004");
                        // The empty list makes onPostExecute show the message view, which then
                        // holds error.
                        return new ArrayList<RouteInfo>();
                    }
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object result) {
            // The task can finish after the fragment has been detached; in that case the views and
            // getString are left alone.
            if (!isAdded()) {
                return;
            }
            loading.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            stops.clear();
            stops.addAll((ArrayList<RouteInfo>) result);
            adapter.notifyDataSetChanged();
            // The text is always set but only shown when the list is empty; an empty route with no
            // error shows the no-data string.
            message.setText(error != null ? error : getString(R.string.msg_no_data));
            message.setVisibility(stops.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    class StopHolder extends RecyclerView.ViewHolder {
        private final TextView bus;
        private final TextView name;
        private final TextView info;
        /**
         * Holds the stop last bound to this holder. The click listener reads it at click time, so
         * a recycled holder opens its current stop.
         */
        private RouteInfo stop;

        StopHolder(View itemView) {
            super(itemView);
            bus = itemView.findViewById(R.id.tvBus);
            name = itemView.findViewById(R.id.tvStationName);
            info = itemView.findViewById(R.id.tvStationInfo);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStop(stop);
                }
            });
        }

        void bind(RouteInfo s) {
            stop = s;
            // hasBus is compared as text, so only the exact string "true" shows the plate and the
            // blue background. Any other value clears both (colour 0 is transparent), so a
            // recycled row keeps no old bus.
            boolean hasBus = "true".equals(s.hasBus);
            bus.setText(hasBus ? s.plateNo : "");
            bus.setBackgroundColor(hasBus ? ContextCompat.getColor(itemView.getContext(), R.color.blue) : 0);
            name.setText(s.stopName);
            // Example: serviceId "A1", direction "up" and lowFloor "1" give "A1 ", then the up
            // word, then the bracketed low-floor label. An empty serviceId drops both the prefix
            // and its space.
            info.setText((TextUtils.isEmpty(s.serviceId) ? "" : s.serviceId + " ") + RouteUtils.formatDirection(s.direction)
                    + ("1".equals(s.lowFloor) ? " [" + getString(R.string.msg_low_floor) + "]" : ""));
        }
    }

    /** The route's arrivals at this stop. */
    private void openStop(RouteInfo stop) {
        // When the lookup gives an empty stationId, only a long toast is shown and nothing opens.
        RouteInfo station = RouteStationDb.getInstance(requireContext()).getStation(1, "007", stop.stopId, "");
        if (TextUtils.isEmpty(station.stationId)) {
            RouteUtils.showMessage(getActivity(), getString(R.string.msg_station_no_info), true, 2);
            return;
        }
        // Working on a copy keeps the fragment's own route unchanged when stationOrder is set for
        // this stop.
        RouteInfo routeAtStop = (RouteInfo) route.clone();
        routeAtStop.stationOrder = stop.stopOrder;
        station.route = routeAtStop;
        station.stationOverride = "-99991";
        startActivity(new Intent(getContext(), StationRealOnlyMain.class).putExtra("VO", (Parcelable) station));
    }
}
