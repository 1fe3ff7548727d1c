/* Stand-in for the Flic library's FlicBroadcastReceiver (io.flic.lib, not served by any registry):
 * a BroadcastReceiver for the button events the Flic app sends. It decodes the intent (the button
 * id and the event: down, up, single click, double click or hold, whether it was queued and how
 * long ago) into the callbacks the app overrides. */
package io.flic.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class FlicBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_BUTTON_EVENT = "io.flic.lib.BUTTON_EVENT";
    public static final String EXTRA_BUTTON_ID = "button_id";
    /** One of "down", "up", "single_click", "double_click", "hold", "removed". */
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_WAS_QUEUED = "was_queued";
    public static final String EXTRA_TIME_DIFF = "time_diff";

    private static final String TAG = "FlicBroadcastReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        onRequestAppCredentials(context);
        String buttonId = intent.getStringExtra(EXTRA_BUTTON_ID);
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (buttonId == null || event == null) {
            Log.w(TAG, "event without button or kind: " + intent);
            return;
        }
        FlicButton button = FlicManager.knownButton(context, buttonId);
        boolean wasQueued = intent.getBooleanExtra(EXTRA_WAS_QUEUED, false);
        int timeDiff = intent.getIntExtra(EXTRA_TIME_DIFF, 0);
        switch (event) {
            case "down":
            case "up":
                onButtonUpOrDown(context, button, wasQueued, timeDiff, event.equals("up"), event.equals("down"));
                break;
            case "single_click":
                onButtonClickOrHold(context, button, wasQueued, timeDiff, true, false);
                onButtonSingleOrDoubleClick(context, button, wasQueued, timeDiff, true, false);
                onButtonSingleOrDoubleClickOrHold(context, button, wasQueued, timeDiff, true, false, false);
                break;
            case "double_click":
                onButtonSingleOrDoubleClick(context, button, wasQueued, timeDiff, false, true);
                onButtonSingleOrDoubleClickOrHold(context, button, wasQueued, timeDiff, false, true, false);
                break;
            case "hold":
                onButtonClickOrHold(context, button, wasQueued, timeDiff, false, true);
                onButtonSingleOrDoubleClickOrHold(context, button, wasQueued, timeDiff, false, false, true);
                break;
            case "removed":
                onButtonRemoved(context, button);
                break;
            default:
                Log.w(TAG, "unknown Flic event " + event);
        }
    }

    /** The app sets its credentials here (FlicManager.setAppCredentials) before any event. */
    protected abstract void onRequestAppCredentials(Context context);

    public void onButtonUpOrDown(Context context, FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
        Log.d(TAG, button.getButtonId() + (isUp ? " up" : " down"));
    }

    public void onButtonClickOrHold(Context context, FlicButton button, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold) {
        Log.d(TAG, button.getButtonId() + (isClick ? " click" : " hold"));
    }

    public void onButtonSingleOrDoubleClick(Context context, FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) {
        Log.d(TAG, button.getButtonId() + (isSingleClick ? " single click" : " double click"));
    }

    public void onButtonSingleOrDoubleClickOrHold(Context context, FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {
        Log.d(TAG, button.getButtonId() + (isSingleClick ? " single click" : isDoubleClick ? " double click" : " hold"));
    }

    public void onButtonRemoved(Context context, FlicButton button) {
        Log.d(TAG, button.getButtonId() + " removed");
    }
}
