/*
 * One class serves two tabs, chosen by the "SCHEDULE" argument that newInstance stores. The
 * schedule tab reads BookMarkDb.getBookmarkList() into a ScheduleAdapter, and the bookmark tab
 * reads query("") into a BookMarkAdapter. Rows are reloaded on every onResume, so changes made on
 * other screens show when the tab comes back.
 */
package station.arrival;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitra.agplove53.y2014.sejongbus.R;

import java.util.ArrayList;

import app.adapter.BookMarkAdapter;
import app.adapter.ScheduleAdapter;
import app.db.BookMarkDb;
import app.info.RouteInfo;

/** The first tab (bookmarks) or the last (schedules): the saved rows, each opening its screen. */
public class SavedListFragment extends Fragment {
    private boolean schedules;
    private BookMarkAdapter adapter;
    private TextView message;

    public static SavedListFragment newInstance(boolean schedules) {
        SavedListFragment f = new SavedListFragment();
        Bundle args = new Bundle();
        args.putBoolean("SCHEDULE", schedules);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the fragment acts as the bookmark tab.
        schedules = getArguments() != null && getArguments().getBoolean("SCHEDULE");
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        message = view.findViewById(R.id.tvMessage);
        RecyclerView list = view.findViewById(R.id.rvBodyList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // ScheduleAdapter is stored in the BookMarkAdapter field, so both tabs are filled through
        // the same setItems call.
        adapter = schedules ? new ScheduleAdapter(getContext(), null, new ArrayList<>(), 1)
                : new BookMarkAdapter(getContext(), null, new ArrayList<>(), 1);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BookMarkDb db = BookMarkDb.getInstance(requireContext());
        ArrayList<RouteInfo> rows = schedules ? db.getBookmarkList() : db.query("");
        // The read runs on the main thread, before the list and the message are updated.
        adapter.setItems(rows);
        message.setText(schedules ? R.string.msg_schedule_no : R.string.msg_bookmark_no);
        message.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
