/*
 * getItemOffsets reserves space below each qualifying row, and onDraw paints the divider into that
 * space. Both ask hasDivider, so the reserved space and the drawing always match.
 */
package util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider drawn under each row of a vertical list, except under the first rows and the last
 * rows given (a header and a footer have none).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int leadingRows;
    private final int trailingRows;

    public DividerItemDecoration(Drawable divider, int leadingRows, int trailingRows) {
        this.divider = divider;
        this.leadingRows = leadingRows;
        this.trailingRows = trailingRows;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Example: 10 items with leading 1 and trailing 2 give dividers on positions 1 to 7. Rows
        // being removed have NO_POSITION and get none.
        return position != RecyclerView.NO_POSITION && position >= leadingRows && position < count - trailingRows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With a null divider no space is reserved, and onDraw draws nothing.
        if (divider != null && hasDivider(view, parent)) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The divider starts below the row's bottom margin and spans the list's width
                // inside its padding.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        }
    }
}
