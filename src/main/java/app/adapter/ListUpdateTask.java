/*
 * Runnable that swaps the owner adapter's routes contents for the given items and then tells the
 * adapter its whole data set changed.
 */
package app.adapter;

import java.util.ArrayList;

public class ListUpdateTask implements Runnable {
    public final RouteTimeTableAdapter owner;
    public final ArrayList items;

    public ListUpdateTask(final RouteTimeTableAdapter owner, final ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        owner.routes.clear();
        owner.routes.addAll(items);
        owner.notifyDataSetChanged();
    }

}
