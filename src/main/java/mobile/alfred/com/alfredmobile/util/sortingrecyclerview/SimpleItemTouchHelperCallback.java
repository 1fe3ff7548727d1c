/*
 * Connects ItemTouchHelper to an ItemTouchHelperAdapter so RecyclerView rows can be reordered by
 * dragging and dismissed by swiping. ItemTouchHelper asks getMovementFlags for the allowed
 * directions, then calls onMove for each drag step and onSwiped when a swipe completes. These
 * calls become onItemMove and onItemDismiss on the adapter. Holders that implement
 * ItemTouchHelperViewHolder are told when they become active and when the gesture ends.
 */
package mobile.alfred.com.alfredmobile.util.sortingrecyclerview;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    /**
     * When false, ItemTouchHelper starts no drag on long press, so a drag must be started another
     * way, such as startDrag.
     */
    private boolean isLongPressDragEnabled = true;

    public static final float ALPHA_FULL = 1.0f;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
        isLongPressDragEnabled = true;
    }


    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, boolean longPressEnabled) {
        mAdapter = adapter;
        isLongPressDragEnabled = longPressEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isLongPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Grids still cannot swipe, because getMovementFlags gives them no swipe directions.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Set movement flags based on the layout manager
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Grid cells drag in four directions with no swipe; other layouts drag vertically and
            // swipe toward START or END.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A row never swaps with a row of another view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // The adapter's result is ignored; returning true tells ItemTouchHelper the move happened.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The direction i is unused, so a swipe either way dismisses the item.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Fade out the view as it is swiped out of the parent's bounds
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // On a 1000 px row, a dX of -250 gives alpha 1 - 250/1000 = 0.75; a full-width swipe
            // reaches 0.
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder itemViewHolder, int actionState) {
        // We only want the active item
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (itemViewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolderVH = (ItemTouchHelperViewHolder) itemViewHolder;
                itemViewHolderVH.onItemSelected();
            }
        }

        super.onSelectedChanged(itemViewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Undoes the fading from onChildDraw so that a cancelled swipe or a reused holder is not
        // left translucent.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            // Tell the view holder it's time to restore the idle state
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
