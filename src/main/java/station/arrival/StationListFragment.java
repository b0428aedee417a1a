/*
 * Shows stop search results. search() and LoadAllTask each run a StationsTask through run(), which
 * cancels the one before, and the task's onPostExecute replaces the adapter's rows. There is no
 * history here, so turning search off only empties the list, and the no-data message shows for any
 * empty result.
 */
package station.arrival;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

import app.adapter.StationListAdapter;
import app.db.RouteStationDb;
import app.info.RouteInfo;
import util.DividerItemDecoration;

/** The stop search tab: stops by number (digits) or by name; all stops on request. */
public class StationListFragment extends Fragment {
    public AsyncTask allLoadTask;
    private AsyncTask loadTask;
    private StationListAdapter adapter;
    private StickyHeaderDecoration headers;
    private TextView message;
    private ProgressBar loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        message = view.findViewById(R.id.tvMessage);
        loading = view.findViewById(R.id.pbLoading);
        RecyclerView list = view.findViewById(R.id.rvBodyList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StationListAdapter(getActivity(), new ArrayList<RouteInfo>(), 1);
        adapter.setHasStableIds(true);
        list.setAdapter(adapter);
        headers = new StickyHeaderDecoration(adapter);
        list.addItemDecoration(headers);
        // Leading 0 and trailing 1: every row except the last gets a divider.
        list.addItemDecoration(new DividerItemDecoration(requireContext().getDrawable(R.drawable.recyclerview_divider_item_decoration), 0, 1));
        return view;
    }

    public void search(String query) {
        run(new SearchTask(query));
    }

    /** Off: the list is cleared until the next search. */
    public void setSearchActive(boolean active) {
        // Turning search on does nothing here; rows arrive only with the next search() or
        // LoadAllTask.
        if (!active) {
            if (loadTask != null) {
                // Cancelled first, so a running search cannot refill the list that is about to be
                // emptied.
                loadTask.cancel(true);
            }
            // The header cache is cleared before the rows change, as in onPostExecute.
            headers.clearHeaderCache();
            adapter.setItems(new ArrayList<RouteInfo>());
            message.setVisibility(View.GONE);
        }
    }

    private void run(AsyncTask task) {
        if (loadTask != null) {
            // A cancelled task gets onCancelled instead of onPostExecute, so an older search never
            // overwrites a newer one.
            loadTask.cancel(true);
        }
        loadTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    abstract class StationsTask extends AsyncTask {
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
            ArrayList<RouteInfo> stations = (ArrayList<RouteInfo>) result;
            loading.setVisibility(View.GONE);
            message.setText(R.string.msg_no_data);
            message.setVisibility(stations.isEmpty() ? View.VISIBLE : View.GONE);
            headers.clearHeaderCache();
            adapter.setItems(stations);
        }

        @Override
        public void onCancelled() {
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        }
    }

    public class LoadAllTask extends StationsTask {
        @Override
        ArrayList<RouteInfo> load() {
            // Loading all stops uses the same argument shape as a search; only the mode and the
            // empty query differ.
            return RouteStationDb.getInstance(requireContext()).getStations(6, "", "", "", "");
        }
    }

    class SearchTask extends StationsTask {
        private final String query;

        SearchTask(String query) {
            this.query = query;
        }

        @Override
        ArrayList<RouteInfo> load() {
            // a number is the start of a stop's number, anything else part of its name
            int mode = TextUtils.isDigitsOnly(query) ? 4 : 5;
            // Example: "1234" takes mode 4 and "City Hall" takes mode 5; the query is passed on
            // untrimmed.
            return RouteStationDb.getInstance(requireContext()).getStations(mode, query, "", "", "");
        }
    }
}
