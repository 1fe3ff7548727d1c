/*
 * Shows a full-window confirmation layout that closes itself 1200 ms after creation with a flip
 * animation. applyTrick, separate from that flow, starts a TricksCommandTask with the given host,
 * port and command.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import mobile.alfred.com.alfredmobile.R;

import unnamed.TricksCommandTask;

public class TricksAppliedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trick_applied);

        makeFullScreen();
        closeAfterDelay();
    }

    private void closeAfterDelay() {
        Handler handler = new Handler();
        // The delayed close goes through onBackPressed, so the timed close and the back key both
        // use the same flip transition.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 1200);
    }

    private void makeFullScreen() {
        // keep activity fullscreen mode
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every other window setting, and only the
        // width and height are set to fill the screen.
        layoutParams.copyFrom(this.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.animator.from_flip, R.animator.to_flip);
    }

    public void applyTrick(String command, String host, int port) {
        new TricksCommandTask(this, host, port, command).execute();
    }
}
