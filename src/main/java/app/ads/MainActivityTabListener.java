/*
 * Keeps the ViewPager in step with the chosen tab and swaps the toolbar controls to suit each of
 * the four pages. Pages 0 and 3 show the title with the sort and nearby buttons. Pages 1 and 2
 * replace the title with a cleared, focused search field set up for routes or stations. The metro
 * button stays hidden on every page, and the nearby button is shown on every page.
 */
package app.ads;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.bravitra.agplove53.y2014.sejongbus.MainActivity;
import com.bravitra.agplove53.y2014.sejongbus.R;

/**
 * Only onTabSelected reacts to tabs; onTabReselected and onTabUnselected are empty.
 */
public class MainActivityTabListener implements TabLayout.OnTabSelectedListener {

    public final MainActivity activity;

    public MainActivityTabListener(@NonNull MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The branches test the index read back from the pager after it was set, so they follow
        // the page actually shown; an index above 3 leaves every view as it was.
        activity.viewPager.setCurrentItem(tab.getPosition());
        int currentItem = activity.viewPager.getCurrentItem();
        if (currentItem == 0) {
            activity.titleText.setVisibility(View.VISIBLE);
            activity.searchEdit.setVisibility(View.GONE);
            activity.metroButton.setVisibility(View.GONE);
            activity.allButton.setVisibility(View.GONE);
            activity.addScheduleButton.setVisibility(View.GONE);
            activity.sortButton.setVisibility(View.VISIBLE);
            activity.myAroundButton.setVisibility(View.VISIBLE);
        } else if (currentItem == 1) {
            activity.titleText.setVisibility(View.GONE);
            activity.searchEdit.setVisibility(View.VISIBLE);
            activity.metroButton.setVisibility(View.GONE);
            activity.allButton.setVisibility(View.VISIBLE);
            activity.addScheduleButton.setVisibility(View.GONE);
            activity.sortButton.setVisibility(View.GONE);
            activity.myAroundButton.setVisibility(View.VISIBLE);
            activity.searchEdit.setText("");
            activity.searchEdit.setHint(activity.getString(R.string.msg_route_check));
            activity.searchEdit.setInputType(EditorInfo.TYPE_CLASS_PHONE);
            activity.searchEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
            // Focusing the field lets typing start right away after switching to this page.
            activity.searchEdit.requestFocus();
        } else if (currentItem == 2) {
            activity.titleText.setVisibility(View.GONE);
            activity.searchEdit.setVisibility(View.VISIBLE);
            activity.metroButton.setVisibility(View.GONE);
            activity.allButton.setVisibility(View.VISIBLE);
            activity.addScheduleButton.setVisibility(View.GONE);
            activity.sortButton.setVisibility(View.GONE);
            activity.myAroundButton.setVisibility(View.VISIBLE);
            activity.searchEdit.setText("");
            activity.searchEdit.setHint(activity.getString(R.string.msg_station_check));
            activity.searchEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            activity.searchEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
            activity.searchEdit.requestFocus();
        } else if (currentItem == 3) {
            activity.titleText.setVisibility(View.VISIBLE);
            activity.searchEdit.setVisibility(View.GONE);
            activity.metroButton.setVisibility(View.GONE);
            activity.allButton.setVisibility(View.GONE);
            activity.addScheduleButton.setVisibility(View.VISIBLE);
            activity.sortButton.setVisibility(View.VISIBLE);
            activity.myAroundButton.setVisibility(View.VISIBLE);
        }

    }
}
