/*
 * Receives the reorder and dismiss events that SimpleItemTouchHelperCallback forwards from drags
 * and swipes.
 */
package mobile.alfred.com.alfredmobile.util.sortingrecyclerview;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
