package mobile.alfred.com.alfredmobile.custom.observableview;

/**
 * Listener that a Scrollable reports its scroll events to.
 */
public interface ObservableScrollViewCallbacks {
}
