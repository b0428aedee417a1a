/*
 * Callback that receives the view holder whose drag should begin.
 */
package app.touch;

import androidx.recyclerview.widget.RecyclerView;

/** Told when a row's drag handle is pressed. */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
