/*
 * Runs a search when the keyboard's search action is pressed and the field has text. The text goes
 * to the route list fragment on page 1 or the station list fragment on page 2; other pages ignore
 * it.
 */
package app.ads;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

import station.arrival.RouteListFragment;
import station.arrival.StationListFragment;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchEditorActionListener(@NonNull MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        activity.getResources().getResourceName(v.getId());
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextViewUtils.isEmpty(v)) {
                if (activity.viewPager.getCurrentItem() == 1) {
                    // FragmentPagerAdapter tags its pages "android:switcher:<pagerId>:<position>",
                    // which is how the live fragment is found; a page that was never created gives
                    // null here.
                    RouteListFragment fragment = (RouteListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + activity.viewPager.getCurrentItem());
                    fragment.search(v.getText().toString());
                } else if (activity.viewPager.getCurrentItem() == 2) {
                    StationListFragment fragment = (StationListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + activity.viewPager.getCurrentItem());
                    fragment.search(v.getText().toString());
                }
            }
        }

        // Returning true consumes every editor action, search or not, so the keyboard's default
        // handling never runs.
        return true;
    }
}
