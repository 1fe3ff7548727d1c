/*
 * Hands a home's admin rights to another user and sets a role, on the server. The change is
 * authorised by the current admin's password, salted and hashed. doInBackground builds the
 * controller, computes the hash from the password and the salt in the application's container, and
 * sends the request on a worker thread. onPostExecute closes the progress indicator, then calls
 * updateAdminRole on code 200 or shows an oops or error dialog. A null result, returned on
 * IOException, gets the generic error text.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.settings.ChangeAdminRole;

public class UpdateAdminRoleTask extends AsyncTask<Void, Void, OperationResult> {

    private ChangeAdminRole activity;
    /**
     * Static, so all instances share one controller; doInBackground replaces it each run.
     */
    private static GideonController controller;
    private String role;
    private String adminId;
    private String currentHomeId;
    /**
     * Plain password as entered. It is only used in doInBackground to build the hash that is sent.
     */
    private String password;
    private String newAdminId;

    public UpdateAdminRoleTask(ChangeAdminRole activity, String role, String adminId, String currentHomeId,
                               String password, String newAdminId) {
        this.activity = activity;
        this.role = role;
        this.adminId = adminId;
        this.currentHomeId = currentHomeId;
        this.password = password;
        this.newAdminId = newAdminId;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));
        // The salt is read from the application's container on the worker thread. The hash is
        // passed as an argument instead of being kept in a field.
        String salt = ((GideonApplication) activity.getApplication()).getContainer().getSalt();
        String hash = TokenUtils.md5Of(password, salt);
        try {
            return sendUpdateAdminRequest(hash);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the controller set in doInBackground. The arguments go in this order: home id, new
     * admin id, hash, role, then current admin id.
     */
    private OperationResult sendUpdateAdminRequest(String hash) throws IOException {
        Log.d("send_updateHomeAdmin", "adminId: " + adminId + " currentHomeId: " + currentHomeId + " newAdminId: " + newAdminId + " newRole: " + role);
        return controller.homeUpdateAdmin(currentHomeId, newAdminId, hash, role, adminId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult result) {

        Log.d("TAGPRINT", "RESULT " + result);

        // Closed first, so progress ends on every outcome.
        activity.dismissProgress();
        
        if (result != null) {
            switch (result.getCode()) {
                case 200:
                    // On success the activity is given the home id to refresh its admin state.
                    activity.updateAdminRole(currentHomeId);
                    break;
                // 400 and 408 show the oops dialog with the prettified server message.
                case 400:
                case 408:
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;
                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;
                // Other codes and a null result fall back to the fixed there_was_an_error text.
                default:
                    showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
        }
    }


    /**
     * Unlike the sibling tasks, the title here is the there_was_an_error string; the passed
     * message becomes the content. OK only closes the dialog.
     */
    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.there_was_an_error))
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
     * Same as showErrorDialog, but titled oops.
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
