/*
 * Drag rules for reordering RecyclerView rows vertically. Swiping and long-press dragging are both
 * off, so a drag starts only when ItemTouchHelper.startDrag is called. Each accepted move is
 * reported to the adapter through Movable.onRowMoved. With fixedEnds, the current first and last
 * positions can neither be dragged nor be dropped onto.
 */
package app.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets rows be dragged up and down to a new place. With fixedEnds, the first and last rows (a
 * header and a footer) stay where they are.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {
    /** A list whose rows can be moved. */
    public interface Movable {
        void onRowMoved(int from, int to);
    }

    private final RecyclerView.Adapter<?> adapter;
    private final boolean fixedEnds;

    /**
     * The intersection bound makes the adapter implement Movable, so the cast in onMove always
     * succeeds.
     */
    public <A extends RecyclerView.Adapter<?> & Movable> ItemMoveCallback(A adapter, boolean fixedEnds) {
        this.adapter = adapter;
        this.fixedEnds = fixedEnds;
    }

    private boolean fixed(int position) {
        // The end positions are worked out from the live item count. With 5 items, positions 0 and
        // 4 are fixed; with 1 item, position 0 is both ends.
        return fixedEnds && (position == 0 || position == adapter.getItemCount() - 1);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags mean ItemTouchHelper never starts a drag on this row.
        return fixed(viewHolder.getAdapterPosition()) ? 0 : makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Only the target is checked. A false result leaves the dragged row in place, so it never
        // moves into the header or footer slot.
        if (fixed(to.getAdapterPosition())) {
            return false;
        }
        ((Movable) adapter).onRowMoved(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
