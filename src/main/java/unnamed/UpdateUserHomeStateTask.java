/*
 * Sends the user's home-or-away state to the server with a token, then records the new state in
 * the app-wide Container and informs the UI. One constructor takes a plain context; the other also
 * keeps a quick-settings widget, which receives showDone or showError. The Container is fetched at
 * construction from the application context. When a progress bar and label are attached,
 * onPostExecute hides the bar and sets the label to the new state on success, or to the opposite
 * state on failure.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.widget.quicksettings.BroadcastReceiverQuickSettingsWidget;

public class UpdateUserHomeStateTask extends AsyncTask<Void, Void, OperationResult> {

    private CustomTextViewRegular stateText;
    private ProgressBar progressBar;

    private String token;

    private String state;

    private String userId;

    private static GideonController controller;

    private BroadcastReceiverQuickSettingsWidget widget;

    private Container container;

    private Context context;

    public UpdateUserHomeStateTask(Context context, String token, String state, String userId) {
        this.token = token;
        this.state = state;
        this.userId = userId;
        // The cast throws ClassCastException at construction if the application object is not a
        // GideonApplication.
        this.container = ((GideonApplication) context.getApplicationContext()).getContainer();
        this.context = context;
    }

    public UpdateUserHomeStateTask(BroadcastReceiverQuickSettingsWidget widget, String token, String state, String userId, Context context) {
        this.token = token;
        this.state = state;
        this.userId = userId;
        this.widget = widget;
        this.container = ((GideonApplication) context.getApplicationContext()).getContainer();
        this.context = context;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(context));
        try {
            Log.e("GideonService","updateUserHomeState "+state);
            // Only IOException is caught here; it gives a null result, which onPostExecute treats
            // as failure.
            return controller.homeUpdateUserState(userId, state, token).execute();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(OperationResult result) {

        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);

        // Success needs a non-null result with code 200; everything else, including null, falls to
        // the else branch.
        if (result != null && result.getCode() == 200) {
                User user = container.getUser();
                // If the container holds no user, only the widget and label are updated.
                if (user != null) {
                    user.setState(state);
                    container.setUser(user);
                }

                if(widget != null){
                    widget.showDone();
                }
                if (progressBar != null) {
                    // The state is compared with "home" ignoring case, so "HOME" counts as home
                    // and any other value, such as "away", is shown as away.
                    if (state.equalsIgnoreCase("home")) {
                        stateText.setText(R.string.at_home_state_user);
                        stateText.setTextColor(context.getResources().getColor(R.color.green_gideon));
                    } else {
                        stateText.setText(R.string.away_state_user);
                        stateText.setTextColor(context.getResources().getColor(R.color.grey_gideon));
                    }
                }
            } else {
                if (progressBar != null) {
                    Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    // On failure the label is set to the opposite of the requested state: a failed
                    // request for "home" shows away, and any other failed request shows at home.
                    if (state.equalsIgnoreCase("home")) {
                        stateText.setText(R.string.away_state_user);
                        stateText.setTextColor(context.getResources().getColor(R.color.grey_gideon));
                    } else {
                        stateText.setText(R.string.at_home_state_user);
                        stateText.setTextColor(context.getResources().getColor(R.color.green_gideon));
                    }
                }

                if(widget != null){
                    widget.showError();
                }
            }
    }
}
