/*
 * Lets a view holder react when an ItemTouchHelper gesture selects it and later clears it.
 */
package mobile.alfred.com.alfredmobile.util.sortingrecyclerview;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
