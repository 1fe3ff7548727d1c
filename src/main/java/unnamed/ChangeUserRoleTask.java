/*
 * Asks the server to change a user's role in a home on a background thread and reports the outcome
 * to a SlidingTabDetailHomeSettingActivity on the UI thread. On a 200 reply the activity is told
 * the new role through onUserUpdated. Codes 400 and 408 show an oops dialog, 500 an error dialog
 * with a server-derived message, and any other code or a failed request a generic error dialog.
 * The reply body is not read on success, so the activity works only from the userId and newRole
 * given at construction.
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

public class ChangeUserRoleTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Static and therefore shared by all instances; each doInBackground replaces it before
     * sending.
     */
    private static GideonController gideonController;
    private SlidingTabDetailHomeSettingActivity activity;
    private String userId;
    private String newRole;
    private String currentHomeId;
    private String adminId;

    public ChangeUserRoleTask(SlidingTabDetailHomeSettingActivity activity, String userId, String newRole, String adminId, String currentHomeId){
        this.activity = activity;
        this.userId = userId;
        this.newRole = newRole;
        this.adminId = adminId;
        this.currentHomeId = currentHomeId;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        EncryptedConfigLoader apiClient = new EncryptedConfigLoader(activity);
        gideonController = Controllers.getGideonController(apiClient);
        try{
            return sendRequest();
        }catch(IOException ioException){
            // An IOException becomes null, which onPostExecute reports with the generic error
            // text.
            ioException.printStackTrace();
            return null;
        }
    }

    private OperationResult sendRequest() throws IOException {

        Log.d("changeRoleUser", "userId: " + userId + " currentHomeId " + currentHomeId + " newRole: " + newRole + " adminId: " + adminId);

        // Arguments go in the order home id, new role, user id, admin id, which differs from the
        // constructor's parameter order.
        return gideonController.homeUpdateUserPermission(currentHomeId, newRole, userId, adminId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult response) {

        Log.d("TAGPRINT", "RESULT " + response);
        // The progress dialog is dismissed first, so it is gone whichever branch follows.
        activity.dismissProgressDialog();

        if (response != null) {
            switch (response.getCode()) {
                case 200:
                    activity.onUserUpdated(userId, newRole);
                    break;
                // For 400, 408 and 500, getPrettyMessage gets null first and the activity second.
                // Concatenation turns a null message into the text "null".
                case 400:
                    showOopsDialog(""+ServerErrorMessages.getPrettyMessage(null, activity,response.getMessage()));
                    break;
                case 408:
                    showOopsDialog(""+ServerErrorMessages.getPrettyMessage(null, activity,response.getMessage()));
                    break;
                case 500:
                    showErrorDialog(""+ServerErrorMessages.getPrettyMessage(null, activity,response.getMessage()));
                    break;
                default:
                    showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        }else{
            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
        }
    }

    /**
     * The positive callback only defers to the default ButtonCallback handling, so pressing OK
     * adds nothing beyond the dialog library's default behaviour.
     */
    private void showErrorDialog(String message) {

        new MaterialDialog.Builder(activity)
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.error))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {@Override
                    public void onPositive(MaterialDialog dialog) {

                        super.onPositive(dialog);
                    }
                })
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Same dialog as showErrorDialog except for the oops title.
     */
    private void showOopsDialog(String message) {

        new MaterialDialog.Builder(activity)
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.oops))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {@Override
                    public void onPositive(MaterialDialog dialog) {


                        super.onPositive(dialog);
                    }
                })
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }
}
