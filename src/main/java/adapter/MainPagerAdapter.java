/*
 * Supplies the main screen's pager with a new fragment for each tab position and the tab's title
 * from a string resource. TITLES fixes the tab count, so getItem, getCount and getPageTitle must
 * stay in step with its order. Only the visible tab is resumed, because of
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
 */
package adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravitra.agplove53.y2014.sejongbus.R;

import station.arrival.RouteListFragment;
import station.arrival.SavedListFragment;
import station.arrival.StationListFragment;

/** The main screen's four tabs: bookmarks, route search, stop search, schedules. */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Index order is the tab order that getItem switches on: 0 bookmarks, 1 routes, 2 stops, 3
     * schedules.
     */
    private static final int[] TITLES = {R.string.bookmark, R.string.tab_route, R.string.tab_station, R.string.tab_schedule};
    private final Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new RouteListFragment();
            case 2:
                return new StationListFragment();
            default:
                // Positions 0 and 3 share SavedListFragment, and the flag is true only for 3. For
                // example, position 0 gives newInstance(false) and position 3 gives
                // newInstance(true).
                return SavedListFragment.newInstance(position == 3);
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }
}
