/*
 * Feeds a pager with exactly one StationRealFragment, whose arguments carry the given stop under
 * "VO". The stop's name is the page title.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.info.RouteInfo;
import station.arrival.StationRealFragment;

/** StationRealOnlyMain's page: one route at one stop. */
public class StationPagerAdapter extends FragmentPagerAdapter {
    private final RouteInfo station;

    public StationPagerAdapter(FragmentManager fm, Context context, RouteInfo station) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.station = station;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and a new Bundle. FragmentPagerAdapter asks for one only
        // when it holds no fragment for the position.
        StationRealFragment fragment = new StationRealFragment();
        Bundle args = new Bundle();
        args.putParcelable("VO", (Parcelable) station);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return station.stationName;
    }
}
