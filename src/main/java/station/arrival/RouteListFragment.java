/*
 * Holds one route list and fills it from whichever RoutesTask ran last: history from the bookmark
 * database, or a number search, all routes or the metro routes from RouteStationDb. Every load
 * goes through run(), which cancels the previous task so a cancelled older task never applies its
 * rows. The searchActive flag is set by search(), setSearchActive() and the load-all tasks. It
 * decides whether onResume reloads the history and whether an empty result shows the no-data
 * message.
 */
package station.arrival;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.bravitra.agplove53.y2014.sejongbus.R;

import java.util.ArrayList;

import app.adapter.RouteListAdapter;
import app.db.BookMarkDb;
import app.db.RouteStationDb;
import app.info.RouteInfo;
import util.DividerItemDecoration;

/**
 * The route search tab: the routes opened before (the search history) until a number is typed,
 * then the routes whose number contains it; all routes or the metro line on request.
 */
public class RouteListFragment extends Fragment {
    public AsyncTask allLoadTask;
    public AsyncTask metroLoadTask;
    private AsyncTask loadTask;
    private RouteListAdapter adapter;
    private StickyHeaderDecoration headers;
    private TextView message;
    private ProgressBar loading;
    /**
     * False while the history is showing; while it is true, onResume keeps whatever list is on
     * screen.
     */
    private boolean searchActive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        message = view.findViewById(R.id.tvMessage);
        loading = view.findViewById(R.id.pbLoading);
        RecyclerView list = view.findViewById(R.id.rvBodyList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RouteListAdapter(getActivity(), new ArrayList<RouteInfo>());
        adapter.setHasStableIds(true);
        list.setAdapter(adapter);
        headers = new StickyHeaderDecoration(adapter);
        list.addItemDecoration(headers);
        // Leading 1 and trailing 2: the first row and the last two rows get no divider.
        list.addItemDecoration(new DividerItemDecoration(requireContext().getDrawable(R.drawable.recyclerview_divider_item_decoration), 1, 2));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the tab, so history rows added while the tab was away appear.
        if (!searchActive) {
            run(new HistoryTask());
        }
    }

    public void search(String query) {
        searchActive = true;
        // The flag is set before the task runs. An empty result then shows the no-data message,
        // and a later onResume does not replace the results with history.
        run(new SearchTask(query));
    }

    /** Off: back to the search history. */
    public void setSearchActive(boolean active) {
        searchActive = active;
        if (!active) {
            run(new HistoryTask());
        }
    }

    private void run(AsyncTask task) {
        if (loadTask != null) {
            // cancel(true) may interrupt the query thread. A cancelled task gets onCancelled
            // instead of onPostExecute, so its rows are never applied.
            loadTask.cancel(true);
        }
        loadTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Loads a list of routes and shows it, or the no-data message. */
    abstract class RoutesTask extends AsyncTask {
        abstract ArrayList<RouteInfo> load();

        @Override
        public void onPreExecute() {
            // A task can be started before onCreateView has found the bar, hence the null check.
            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return load();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object result) {
            // The task can finish after the fragment is detached; the views are then left alone.
            if (!isAdded()) {
                return;
            }
            ArrayList<RouteInfo> routes = (ArrayList<RouteInfo>) result;
            loading.setVisibility(View.GONE);
            message.setText(R.string.msg_no_data);
            // An empty history shows nothing; the message appears only for an empty search or
            // load-all result.
            message.setVisibility(routes.isEmpty() && searchActive ? View.VISIBLE : View.GONE);
            // The sticky headers cache labels per row, so the cache is cleared before the rows
            // change.
            headers.clearHeaderCache();
            adapter.updateRoutes(routes);
        }

        @Override
        public void onCancelled() {
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        }
    }

    public class LoadAllTask extends RoutesTask {
        @Override
        ArrayList<RouteInfo> load() {
            // Set inside load(), on the background thread, so onPostExecute then treats the full
            // list like a search result.
            searchActive = true;
            return RouteStationDb.getInstance(requireContext()).getRoutes(1, "");
        }
    }

    public class LoadMetroTask extends RoutesTask {
        @Override
        ArrayList<RouteInfo> load() {
            searchActive = true;
            return RouteStationDb.getInstance(requireContext()).getRoutes(3, "");
        }
    }

    class SearchTask extends RoutesTask {
        private final String query;

        SearchTask(String query) {
            this.query = query;
        }

        @Override
        ArrayList<RouteInfo> load() {
            // The query is passed exactly as typed; no trimming happens here.
            return RouteStationDb.getInstance(requireContext()).getRoutes(2, query);
        }
    }

    /** The routes opened from this list, most recent first. */
    class HistoryTask extends RoutesTask {
        @Override
        ArrayList<RouteInfo> load() {
            ArrayList<RouteInfo> list = new ArrayList<>();
            BookMarkDb db = BookMarkDb.getInstance(requireContext());
            // the history insert stores NULL for empty text, which these rows join into their labels
            try (Cursor c = db.database.rawQuery("SELECT id, region, routeType, routeId, routeIdSub, routeNumber, ifnull(routeNumberSub, ''),"
                    + " routeArea, distance, drivingCount, weekInterval, ifnull(startStation, ''), ifnull(lastStation, ''), weekStartTime, weekLastTime, regdate"
                    + " FROM " + db.tableName + " WHERE saveKey = ? ORDER BY regdate DESC", new String[] {BookMarkDb.HISTORY})) {
                while (c.moveToNext()) {
                    RouteInfo vo = new RouteInfo();
                    // Columns are read by position, so these reads must follow the SELECT order
                    // exactly; indexes 6, 11 and 12 already hold "" instead of NULL.
                    vo.id = c.getInt(0);
                    vo.region = c.getString(1);
                    vo.routeType = c.getString(2);
                    vo.routeId = c.getString(3);
                    vo.routeIdSub = c.getString(4);
                    vo.routeNumber = c.getString(5);
                    vo.routeNumberSub = c.getString(6);
                    vo.routeArea = c.getString(7);
                    vo.distance = c.getString(8);
                    vo.drivingCount = c.getString(9);
                    vo.weekInterval = c.getString(10);
                    vo.startStation = c.getString(11);
                    vo.lastStation = c.getString(12);
                    vo.weekStartTime = c.getString(13);
                    vo.weekLastTime = c.getString(14);
                    vo.historyDate = c.getString(15);
                    // The key is the first ten characters of regdate, so rows sharing that leading
                    // part share a key. A regdate must therefore have at least ten characters, and
                    // a NULL one gives an empty key.
                    vo.historyKey = vo.historyDate == null ? "" : vo.historyDate.substring(0, 10);
                    // "A" and "B" give "A ~ B"; with both ends empty the note is just " ~ ".
                    vo.historyNote = vo.startStation + " ~ " + vo.lastStation;
                    list.add(vo);
                }
            }
            // The try block has closed the cursor before the list is returned.
            return list;
        }
    }
}
