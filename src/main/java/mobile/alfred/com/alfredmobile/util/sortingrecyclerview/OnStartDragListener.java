/*
 * Single-method listener that is given the view holder whose drag should start.
 */
package mobile.alfred.com.alfredmobile.util.sortingrecyclerview;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
