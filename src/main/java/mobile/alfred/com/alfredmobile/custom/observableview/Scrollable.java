package mobile.alfred.com.alfredmobile.custom.observableview;

import android.view.ViewGroup;

/**
 * Contract for scrolling views that report their vertical offset to an
 * ObservableScrollViewCallbacks listener and let a parent ViewGroup intercept their children's
 * touches.
 */
public interface Scrollable {
    /**
     * Get current vertical scroll position.
     * @return Vertical scroll position
     */
    int getCurrentScrollY();

    /**
     * Set a callback to listen scroll events.
     * @param listener Callback
     */
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Scroll vertically to the specified position.
     * @param scrollY Vertical scroll position to move
     */
    void scrollVerticallyTo(int scrollY);

    /**
     * Set the view group that intercepts touch events on the children of this Scrollable.
     * @param vg view group intercepting touch events
     */
    void setTouchInterceptionViewGroup(ViewGroup vg);
}
