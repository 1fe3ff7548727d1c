/*
 * Sends the whole User object to the server as an update and, on a 200, makes that object the
 * Container's user. The homes list is detached from the user for the request and reattached
 * afterwards. Three constructors take a settings-name screen, any Activity, or a transparent
 * activity, and each fetches the Container from the application. In onPostExecute, the name screen
 * gets a success or error dialog and the transparent activity is finished with a result code. The
 * plain Activity path only updates the Container on success.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.SimpleTransparentActivity;
import mobile.alfred.com.ui.settings.SettingsNameActivity;

public class UpdateUserTask extends AsyncTask<Void, Void, OperationResult> {

    private SettingsNameActivity nameActivity;
    private SimpleTransparentActivity transparentActivity;

    private Activity activity;

    private User user;

    private Container container;

    public UpdateUserTask(SettingsNameActivity nameActivity, User user) {
        this.nameActivity = nameActivity;
        this.user = user;
        this.container = ((GideonApplication) this.nameActivity.getApplication()).getContainer();
    }

    public UpdateUserTask(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
        this.container = ((GideonApplication) this.activity.getApplication()).getContainer();
    }

    public UpdateUserTask(SimpleTransparentActivity transparentActivity, User user) {
        this.transparentActivity = transparentActivity;
        this.user = user;
        this.container = ((GideonApplication) this.transparentActivity.getApplication()).getContainer();
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        GideonController controller = null;

        // The controller is built from whichever of the three references is set, checked in this
        // order.
        if (nameActivity != null)
            controller = Controllers.getGideonController(new EncryptedConfigLoader(nameActivity));
        else if (activity != null)
            controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));
        else
            controller = Controllers.getGideonController(new EncryptedConfigLoader(transparentActivity));
        ArrayList<Home> homes = null;
        try {
            // the homes are left out of the request and put back afterwards
            if (user.getHomes() != null)
                homes = new ArrayList<>(user.getHomes());
            user.setHomes(null);


            // The request is sent synchronously, and the user object sent has its homes set to
            // null at this point.
            OperationResult op = controller.userUpdate(user).execute();
            user.setHomes(homes);
            return op;
        }
        catch (IOException e) {
            // Homes are also restored when the request throws IOException, so the caller's User
            // holds its homes again on both paths.
            user.setHomes(homes);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        Log.d("UPDATE USER TASK", ""+result);

        // For the plain Activity path a null result shows nothing.
        if (result == null) {
            if (nameActivity != null)
                nameActivity.showErrorDialog();
            else if (transparentActivity != null){
                transparentActivity.setResult(Activity.RESULT_CANCELED);
                transparentActivity.finish();
            }
        } else {
            switch (result.getCode()) {

                case 200:
                    // The same User instance, with its homes restored, replaces the Container's
                    // user, but only on 200.
                    container.setUser(user);

                    if (nameActivity != null)
                        nameActivity.showSuccessDialog();
                    else if (transparentActivity != null){
                        transparentActivity.setResult(Activity.RESULT_OK);
                        transparentActivity.finish();
                    }
                    break;

                // A 500 and any other non-200 code are handled exactly like a null result: an
                // error dialog, or RESULT_CANCELED and finish.
                case 500:
                    if (nameActivity != null)
                        nameActivity.showErrorDialog();
                    else if (transparentActivity != null){
                        transparentActivity.setResult(Activity.RESULT_CANCELED);
                        transparentActivity.finish();
                    }
                    break;

                default:
                    if (nameActivity != null)
                        nameActivity.showErrorDialog();
                    else if (transparentActivity != null){
                        transparentActivity.setResult(Activity.RESULT_CANCELED);
                        transparentActivity.finish();
                    }
                    break;
            }

        }
    }
}
