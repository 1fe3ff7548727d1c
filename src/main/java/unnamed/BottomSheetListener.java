package unnamed;

import android.view.MenuItem;

/**
 * Receives the menu item the user picked in a sheet built by {@link BottomSheetBuilder}.
 */
public interface BottomSheetListener {

    void onMenuItemClick(MenuItem item);
}
