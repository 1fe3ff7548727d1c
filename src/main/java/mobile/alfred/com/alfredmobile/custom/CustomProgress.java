/*
 * Replaces the bar's indeterminate drawable with a red CircularProgressDrawable, set up the same
 * way from each constructor.
 */
package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;

/**
 * Indeterminate progress spinner drawn as the app's red turning arc, the same one its progress
 * dialogs show.
 */
public class CustomProgress extends ProgressBar {

    public CustomProgress(Context context) {
        super(context);
        init();
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This converts 3 dp to pixels: at density 2.0 the stroke is 6 px.
        float strokeWidth = 3 * getResources().getDisplayMetrics().density;
        // The indeterminate drawable set next is only drawn in indeterminate mode.
        setIndeterminate(true);
        setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, strokeWidth));
    }
}
