/*
 * Asks the server to remove a user from a home, sending the home id, the user id and the admin id.
 * The result is reported on the home settings screen. doInBackground builds the controller and
 * makes the call on a worker thread. onPostExecute hides the keyboard and progress, then calls
 * onHomeLeft on code 200 or shows an oops or error dialog for the other codes. A null result,
 * returned when the call throws an IOException, gets the generic error message.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.settings.SlidingTabDetailHomeSettingActivity;

public class SendRemoveUserTask extends AsyncTask<Void, Void, OperationResult> {

    private SlidingTabDetailHomeSettingActivity activity;
    /**
     * Static and shared across instances; it is set again at the start of every doInBackground.
     */
    private static GideonController controller;
    private String adminId;
    private String currentHomeId;
    private String userId;

    public SendRemoveUserTask(SlidingTabDetailHomeSettingActivity activity, String adminId, String currentHomeId, String userId) {
        this.activity = activity;
        this.adminId = adminId;
        this.currentHomeId = currentHomeId;
        this.userId = userId;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // The controller is created on the worker thread each run, before the request uses it.
        controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));

        try {
            return sendRemoveRequest();
        } catch (IOException e) {
            e.printStackTrace();
            // Null makes onPostExecute show the generic error dialog.
            return null;
        }
    }

    /**
     * Uses the controller field, so it must only be called after doInBackground has assigned it.
     */
    private OperationResult sendRemoveRequest() throws IOException {
        Log.d("removeUserFromHome", "userId: " + userId + " currentHomeId " + currentHomeId + " adminId: " + adminId);
        return controller.userRemoveFromHome(currentHomeId, userId, adminId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult result) {

        Log.d("TAGPRINT", "RESULT " + result);

        // Runs before the result is checked, so the keyboard and progress are cleared on every
        // path.
        activity.hideKeyboardAndDismiss();
        if (result != null) {
            switch (result.getCode()) {
                case 200:
                    // The removed user's id is handed back so the activity can act on that member.
                    activity.onHomeLeft(userId);
                    break;
                // 400 and 408 share the oops dialog, with the prettified server message.
                case 400:
                case 408:
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;
                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;
                // Unrecognised codes, and the null result below, show the fixed there_was_an_error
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
     * Error-titled dialog with one OK button. The positive callback only defers to the default, so
     * OK just closes it.
     */
    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.error))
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
     * Same as showErrorDialog, with the oops title.
     */
    private void showOopsDialog(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.oops))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                })
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }

}
