/*
 * Requests a password-reset email for an address and reports the outcome to ForgotPswActivity.
 * sendRequest runs on the background thread, builds the controller and calls emailForgotPassword
 * with the trimmed address. handleResult then runs on the UI thread: it hides the progress
 * indicator first and then calls showResult with a success flag, a message and a title.
 */
package unnamed;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.login.ForgotPswActivity;

public class ForgotPasswordTask extends AsyncTask<Void, Void, OperationResult> {

    private ForgotPswActivity activity;
    private String email;
    private static GideonController gideonController;

    @Override
    protected OperationResult doInBackground(Void... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    public ForgotPasswordTask(ForgotPswActivity activity, String email) {
        this.email = email;
        this.activity = activity;
    }

    protected OperationResult sendRequest(Void... params) {
        gideonController =
                Controllers.getGideonController(new EncryptedConfigLoader(activity));
        try {
            return requestPasswordReset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Catches every exception itself and returns null, so a failed request reaches handleResult as
     * null. This includes a null email, which fails at trim.
     */
    private OperationResult requestPasswordReset() {
        OperationResult pwdReq = null;
        try {
            email = email.trim();
            pwdReq = gideonController.emailForgotPassword(email)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pwdReq;
    }

    /**
     * Only 200 counts as success. 400, 408 and unlisted codes use the oops title, and 500 the
     * error title, all with the server message passed through ServerErrorMessages. A null result
     * uses the generic error text under the error title.
     */
    protected void handleResult(OperationResult result) {
        Log.d("sendForgotPasswordEmail", "" + result);

        activity.hideProgress();

        if (result != null) {
            Integer code = result.getCode();
            switch (code) {
                case 200:
                    activity.showResult(true,activity.getResources().getString(R.string.email_sent),activity.getString(R.string.success));
                    break;
                case 400:
                case 408:
                    activity.showResult(false, ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()), activity.getString(R.string.oops));
                    break;
                case 500:
                    activity.showResult(false,ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()),activity.getString(R.string.error_));
                    break;
                default:
                    activity.showResult(false, ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()), activity.getString(R.string.oops));
                    break;
            }
        } else {
            activity.showResult(false,activity.getResources().getString(R.string.there_was_an_error),activity.getString(R.string.error_));

        }
    }
}
