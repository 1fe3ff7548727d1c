/*
 * Handles a tap on a trick widget. If a user is logged in, it vibrates. If the broadcast carries a
 * trick id, it starts VerifyTrickTask for that trick and the user, shows a toast and logs an
 * analytics event. The received context is kept in a field for applyTrick.
 */
package mobile.alfred.com.ui.widget.tricks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Toast;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.VerifyTrickTask;

public class BroadcastReceiverTrickWidget extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Container container = new Container(context);
        String idTrick = intent.getStringExtra("trick_id");
        String nameTrick = intent.getStringExtra("trick_name");
        String homeName = intent.getStringExtra("home_name");
        // A fresh Container over the received context decides whether anyone is logged in. Without
        // a user, nothing is sent.
        if (container.getUser() != null) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(150);
            }
            // A missing trick id yields the trick-not-found toast. Analytics are logged only when
            // a trick is actually dispatched.
            if (idTrick != null) {
                applyTrick(idTrick, container.getUser().getId());
                // For home "Casa", the toast reads "Casa: " + applying_trick + " " + the
                // translated trick name.
                Toast.makeText(context, homeName + ": " + context.getString(R.string.applying_trick) + " " + DeviceType.getTranslatedNameTrick(nameTrick), Toast.LENGTH_LONG).show();
                ((GideonApplication) context.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("widget")
                        .setAction("click_widget")
                        .setLabel("widget_trick").build());
            } else {
                Toast.makeText(context, R.string.trick_not_found_current_home, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, R.string.not_logged_in_gideon, Toast.LENGTH_LONG).show();
        }
    }

    private void applyTrick(String trickId, String userId) {
        new VerifyTrickTask(context, trickId, userId).execute();
    }

}
