/*
 * Asks the server to remove a home, checking the user's password, and then drops that home from
 * the cached user. The constructor reads the Container from the application. sendRequest runs on
 * the background thread: it hashes the password with the stored salt and calls homeRemove with the
 * home id, the hash and the user id. handleResult reports the outcome through the settings
 * activity's own dialogs and its onHomeLeft callback.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dialog.CallGetUserHomeDataPopup;
import mobile.alfred.com.ui.settings.SlidingTabDetailHomeSettingActivity;

public class DeleteHomeTask extends AsyncTask<Void, Void, OperationResult> {

    private static GideonController gideonController;
    private SlidingTabDetailHomeSettingActivity activity;
    private String homeId;
    private String password;
    private Container container;

    public DeleteHomeTask(SlidingTabDetailHomeSettingActivity activity, String homeId, String password) {
        this.activity = activity;
        this.homeId = homeId;
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
        this.password = password;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    protected OperationResult sendRequest(Void... params) {
        gideonController =
                Controllers.getGideonController(new EncryptedConfigLoader(activity));
        // The salt comes from the container, which LoginTask fills on login. If it is null, only
        // the log line is skipped; the null is still passed to md5Of.
        String salt = container.getSalt();
        if (salt != null) {
            Log.d("SALT", salt);
        }
        String hash = TokenUtils.md5Of(password, salt);

        try {
            Log.d("deleteHome parameters", "homeId: " + homeId + " userId: " + container.getUser().getId());
            return gideonController.homeRemove(homeId, hash, container.getUser().getId())
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null result, which comes from an IOException, is shown as authentication failed, and so is
     * any code not listed. 501 shows the generic error string, while 400/408 and 500 show the
     * server message as an oops or error dialog.
     */
    protected void handleResult(OperationResult result) {
        Log.d("UpdateHomeTask", "" + result);
        if (result == null) {
            activity.showErrorDialog(activity.getResources().getString(R.string.authentication_failed));
            return;
        }
        Integer code = result.getCode();
        switch (code) {
            case 200:
                boolean homeFound = false;
                User user = container.getUser();
                // Break follows the removal inside the for-each, so the iterator is not advanced
                // after the list has changed.
                for (Home home : user.getHomes()) {
                    if (home.getId().equals(homeId)) {
                        user.getHomes().remove(home);
                        container.setUser(user);
                        homeFound = true;
                        activity.onHomeLeft(home.getId());
                        break;
                    }
                }
                // If the server confirmed the deletion but the home is not in the cached list, a
                // CallGetUserHomeDataPopup activity is started with the error message.
                // FLAG_ACTIVITY_NEW_TASK is added to its intent.
                if (!homeFound) {
                    Intent intent = new Intent(activity, CallGetUserHomeDataPopup.class);
                    intent.putExtra("message", activity.getResources().getString(R.string.there_was_an_error));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
            case 400:
            case 408:
                activity.showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                break;
            case 500:
                activity.showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                break;
            case 501:
                activity.showErrorDialog("" + activity.getResources().getString(R.string.generic_error));
                break;
            default:
                activity.showErrorDialog(activity.getResources().getString(R.string.authentication_failed));
                break;
        }
    }


}
