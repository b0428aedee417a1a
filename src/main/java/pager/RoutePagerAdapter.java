/*
 * Gives the pager one page: a RouteFragment created with the route under the "VO" argument and
 * titled with its route number.
 */
package pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.info.RouteInfo;
import station.arrival.RouteFragment;

/** RouteRealMain's page: the route's stops with its buses. */
public class RoutePagerAdapter extends FragmentPagerAdapter {
    private final RouteInfo route;

    public RoutePagerAdapter(FragmentManager fm, Context context, RouteInfo route) {
        // Only the page on screen is resumed; other pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.route = route;
    }

    @Override
    public Fragment getItem(int position) {
        // position is ignored because getCount is 1; FragmentPagerAdapter calls this only when it
        // has no fragment for the page yet.
        RouteFragment fragment = new RouteFragment();
        Bundle args = new Bundle();
        args.putParcelable("VO", (Parcelable) route);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return route.routeNumber;
    }
}
