/*
 * Handles a tap on the home-state quick-settings widget. It reads the home id, user id and method
 * extras from the broadcast and always logs an analytics event. When a user is logged in, it
 * vibrates, starts UpdateUserHomeStateTask and shows a toast naming the home and the target state.
 * The received context is kept in a field, so getHomeName, showDone and showError work only after
 * onReceive has run. The receiver itself is handed to the task.
 */
package mobile.alfred.com.ui.widget.quicksettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Toast;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.Home;
import unnamed.UpdateUserHomeStateTask;

public class BroadcastReceiverQuickSettingsWidget extends BroadcastReceiver {
    /**
     * Reassigned at the start of every onReceive; the helper and toast methods below read it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String idHome = intent.getStringExtra("homeID");
        String idUser = intent.getStringExtra("userID");
        String method = intent.getStringExtra("method");
        ((GideonApplication) context.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("widget")
                .setAction("click_widget")
                .setLabel("widget_home_state").build());
        // A fresh Container over the received context decides whether anyone is logged in. Without
        // a user, no task is started and only the not-logged-in toast appears.
        if (new Container(context).getUser() != null) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(150);
            }
            // The task starts before the toast text is built, so the toast announces the request,
            // not its outcome.
            new UpdateUserHomeStateTask(this, idUser, method, idHome, context).execute();
            String homeName = getHomeName(idHome);
            // The raw "home" and "away" keys are swapped for their localized labels. Any other
            // value is shown as received.
            if (method.equalsIgnoreCase("home")) {
                method = context.getResources().getString(R.string.set_state_home);
            } else if (method.equalsIgnoreCase("away")) {
                method = context.getResources().getString(R.string.set_state_away);
            }
            // For a home named "Casa" and method "away", this reads changing_state_of, then " Casa
            // ", then the in string, then the away label.
            Toast.makeText(context, context.getString(R.string.changing_state_of) + " " + homeName + " " + context.getString(R.string.in) + " " + method, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.not_logged_in_gideon, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Searches the homes of the application-wide Container's user, comparing ids without case, and
     * returns "" when none match. Unlike the WidgetQuickSettings version, there is no null check
     * on the user.
     */
    private String getHomeName(String idHome) {
        Container container = ((GideonApplication) context.getApplicationContext()).getContainer();
        for (Home h : container.getUser().getHomes()) {
            if (h.getId().equalsIgnoreCase(idHome))
                return h.getName();
        }
        return "";
    }

    public void showDone() {
        Toast.makeText(context, context.getResources().getText(R.string.done), Toast.LENGTH_LONG).show();
    }

    public void showError() {
        Toast.makeText(context, context.getResources().getText(R.string.error), Toast.LENGTH_LONG).show();
    }
}
