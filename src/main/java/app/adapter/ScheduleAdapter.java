/*
 * Reuses BookMarkAdapter with withEnds false. No blank rows are added, so every row opens on tap
 * in mode 1 and shows its drag handle in mode 2, whatever its itemType.
 */
package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.info.RouteInfo;
import app.touch.OnStartDragListener;

/** The saved schedules, listed (mode 1) or reordered (mode 2) as the bookmarks are. */
public class ScheduleAdapter extends BookMarkAdapter {
    public ScheduleAdapter(Context context, OnStartDragListener dragListener, ArrayList<RouteInfo> items, int mode) {
        super(context, dragListener, items, mode, false);
    }
}
