/*
 * Asks the server to send the registration email to the given address again and tells the user, on
 * the login screen, whether it worked. doInBackground builds the controller and makes the call on
 * a worker thread. onPostExecute closes the progress dialog and shows one dialog whose title and
 * text depend on the result code. Any failure during the request ends up as a null result and the
 * generic error dialog.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.login.LoginActivity;

public class ResendEmailTask extends AsyncTask<Void, Void, OperationResult> {

    private LoginActivity activity;
    private String email;
    /**
     * Static and shared across instances; it is reassigned at the start of every doInBackground.
     */
    private static GideonController controller;

    public ResendEmailTask(LoginActivity activity, String email) {
        this.email = email;
        this.activity = activity;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));
        try {
            return sendEmailRequest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Catches its own exceptions, so a failed call returns null rather than propagating to
     * doInBackground.
     */
    private OperationResult sendEmailRequest() {
        try {
            return controller.emailRegistration(email).execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperationResult result) {

        // Closed first, so the progress dialog disappears on every path.
        activity.dismissProgressDialog();

        if (result != null) {
            switch (result.getCode()) {
                case 200:
                    // Only code 200 gets the success title and the email_sent_ text.
                    showResultDialog(activity.getString(R.string.email_sent_), activity.getString(R.string.success));
                    break;
                case 500:
                    showResultDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()), activity.getString(R.string.error_));
                    break;
                // 400 and 408 share the oops title; the text is the prettified server message.
                case 400:
                case 408:
                    showResultDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()), activity.getString(R.string.oops));
                    break;
                // Unknown codes and a null result both show the plain error string under the
                // error_ title.
                default:
                    showResultDialog(activity.getString(R.string.error), activity.getString(R.string.error_));
                    break;
            }
        } else {
            showResultDialog(activity.getString(R.string.error), activity.getString(R.string.error_));
        }
    }

    /**
     * Shows one dialog used for both success and failure. The icon is the same in every case; only
     * the title and message change. The OK button uses the platform's string.
     */
    private void showResultDialog(String message, String title) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(android.R.string.ok)
                .show();
    }


}
