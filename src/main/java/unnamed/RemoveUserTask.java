/*
 * Asks the server to delete the current user's account and reports the outcome on the account
 * settings screen. doInBackground runs on a worker thread: it builds the controller, hashes the
 * entered password with the salt kept in the application's container, and sends the removal
 * request. onPostExecute runs on the UI thread with that result. It closes the progress dialog,
 * then either logs out on code 200 or shows a dialog chosen by the result code. A null result,
 * which doInBackground returns when the request throws an IOException, is handled like an
 * unrecognised code.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.settings.SettingsAccountActivity;

public class RemoveUserTask extends AsyncTask<Void, Void, OperationResult> {

    private SettingsAccountActivity activity;
    /**
     * Static, so one controller is shared by every instance of this task; each run replaces it in
     * doInBackground before using it.
     */
    private static GideonController controller;
    private String userId;
    private String password;
    private Container container;
    /**
     * Set in doInBackground and read by sendRemoveUserRequest, so it is only valid after the
     * hashing step has run.
     */
    private String hash;

    public RemoveUserTask(SettingsAccountActivity activity, String userId, String password) {
        this.activity = activity;
        this.userId = userId;
        this.password = password;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // The controller and the container are both fetched here on the worker thread, once per
        // run, rather than in the constructor.
        controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));
        container = ((GideonApplication) activity.getApplication()).getContainer();
        String salt = container.getSalt();
        // The request carries this salted digest instead of the password as typed. The salt comes
        // from the container, so it must already be loaded there.
        hash = TokenUtils.md5Of(password, salt);
        try {
            return sendRemoveUserRequest();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning null sends onPostExecute to its generic error branch instead of letting
            // the exception end the task.
            return null;
        }
    }

    /**
     * Reads the controller and hash fields, so it must only be called after doInBackground has
     * assigned both.
     */
    private OperationResult sendRemoveUserRequest() throws IOException {
        Log.d("removeUser", "userId: " + userId);
        // execute() performs the call synchronously on the calling worker thread and surfaces
        // network failures as IOException.
        return controller.userRemove(hash, userId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        Log.d("TAGPRINT", "RESULT " + result);
        // The progress dialog is closed before the branch, so it goes away whatever the result is.
        activity.dismissProgressDialog();
        if (result != null) {
            switch (result.getCode()) {
                case 200:
                    activity.logout();
                    break;
                // For 501 the dialog shows the fixed generic_error string; the server's message is
                // not used.
                case 501:
                    showErrorDialog("" + activity.getResources().getString(R.string.generic_error));
                    break;
                // Both 400 and 408 show the "oops" dialog, with text built by ServerErrorMessages
                // from the server's message.
                case 400:
                case 408:
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;
                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;
                // Any other code, and the null result below, gets the fixed there_was_an_error
                // text.
                default:
                    showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
        }
    }

    /**
     * Shows a MaterialDialog with the error title and icon and a single OK button. The positive
     * callback only calls the default behaviour, so pressing OK just closes it.
     */
    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.error))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                })
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Same layout as showErrorDialog, with the oops title instead of the error title.
     */
    private void showOopsDialog(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.oops))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                })
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Left empty, so a cancelled task does nothing. Because AsyncTask skips onPostExecute after
     * cancellation, the progress dialog is not dismissed here either.
     */
    @Override
    protected void onCancelled() {
    }

}
