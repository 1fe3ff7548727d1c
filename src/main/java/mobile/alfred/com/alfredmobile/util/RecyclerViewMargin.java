package mobile.alfred.com.alfredmobile.util;

import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts margin on every side of each cell of a grid with columns columns, without doubling the gap
 * between neighbours.
 */
public class RecyclerViewMargin extends RecyclerView.ItemDecoration {
    private final int columns;
    private int margin;

    public RecyclerViewMargin(@IntRange(from = 0) int margin, @IntRange(from = 0) int columns) {
        this.margin = margin;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        outRect.right = margin;
        outRect.bottom = margin;

        // add top margin only for the first row to avoid double space between items
        if (position < columns) {
            outRect.top = margin;
        }
        // add left margin only for the item at the beginning of each row
        if (position % columns == 0) {
            outRect.left = margin;
        }
    }
}
