/*
 * Gives live search: after every edit, the list fragment on the current page either leaves search
 * mode, when the field is empty, or searches the whole current text. Only page 1 (routes) and page
 * 2 (stations) react. The fragments are found through the tag FragmentPagerAdapter gives each
 * page.
 */
package app.ads;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

import station.arrival.RouteListFragment;
import station.arrival.StationListFragment;

public class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public SearchTextWatcher(@NonNull MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field turns search mode off rather than searching for an empty string.
        if (TextUtils.isEmpty(s.toString())) {
            if (activity.viewPager.getCurrentItem() == 1) {
                // The tag "android:switcher:<pagerId>:1" finds the route page; the cast assumes
                // that page holds a RouteListFragment, and a page not yet created would give null.
                RouteListFragment fragment = (RouteListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + activity.viewPager.getCurrentItem());
                fragment.setSearchActive(false);

            } else if (activity.viewPager.getCurrentItem() == 2) {
                StationListFragment fragment = (StationListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + activity.viewPager.getCurrentItem());
                fragment.setSearchActive(false);

            }
        } else {
            // Each edit searches the whole current text, so typing "12" searches "1" and then
            // "12".
            if (activity.viewPager.getCurrentItem() == 1) {
                RouteListFragment fragment = (RouteListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + activity.viewPager.getCurrentItem());
                fragment.search(s.toString());
            } else if (activity.viewPager.getCurrentItem() == 2) {
                StationListFragment fragment = (StationListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + activity.viewPager.getCurrentItem());
                fragment.search(s.toString());
            }
        }

    }
}
