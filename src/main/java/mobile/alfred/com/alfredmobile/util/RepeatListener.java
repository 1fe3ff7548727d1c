/*
 * Everything runs through one Handler created with the listener, so it has to be built on a thread
 * with a Looper, normally the UI thread. touchedView is the state shared by the touch events and
 * the repeating runnable.
 */
package mobile.alfred.com.alfredmobile.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks once when the view is pressed and then keeps clicking while it is
 * held: the first repeat after initialInterval ms, the next ones every normalInterval ms. Lifting
 * the finger or cancelling the touch stops the repeats.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (touchedView == null) {
                return;
            }
            // The next repeat is posted before clicking, so the cadence does not drift with the
            // listener's own work: with 400 and 100 the clicks land at 0, 400, 500, 600 ms and so
            // on.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        if (clickListener == null) {
            throw new IllegalArgumentException("null click listener");
        }
        if (initialInterval < 0 || normalInterval < 0) {
            throw new IllegalArgumentException("negative interval");
        }
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any chain left from an earlier press, so a second down cannot run two
                // repeat loops at once.
                handler.removeCallbacks(repeat);
                touchedView = view;
                view.setPressed(true);
                handler.postDelayed(repeat, initialInterval);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                if (touchedView != null) {
                    touchedView.setPressed(false);
                }
                touchedView = null;
                return true;
            // Moves and other actions are not consumed and do not stop the repeats; only up or
            // cancel does.
            default:
                return false;
        }
    }
}
