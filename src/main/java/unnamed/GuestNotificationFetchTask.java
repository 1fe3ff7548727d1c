/*
 * Sends guestDecline for one notification on a background thread, then on the main thread hides
 * the host's progress and reports the outcome. hostContext is set by all three constructors and is
 * the context for the config loader, the server messages and the generic error text. The activity
 * fields decide which progress is hidden, which row is updated and which dialog is shown. On a 200
 * the row at the index given at construction is marked declined. Failures go to error or oops
 * dialogs whose OK button hides the host's progress again.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.login.GetInvitedActivity;
import mobile.alfred.com.ui.settings.InvitationsActivity;

/**
 * Declines the invitation and reports the outcome to the host screen that started
 * it. Each constructor sets at most one of the two activity fields. The Context constructor sets
 * neither, so that form shows no dialog and updates no row.
 */
public class GuestNotificationFetchTask extends AsyncTask<Void, Void, OperationResult>{

    /**
     * Static, so all instances share it; each doInBackground reassigns it before request uses it.
     */
    private static GideonController controller;
    private GetInvitedActivity getInvitedActivity;
    private InvitationsActivity invitationsActivity;
    /**
     * The empty default is overwritten by every constructor.
     */
    private String notificationId = "";
    private Context hostContext;
    /**
     * Set only by the Context constructor; the handling code reads hostContext instead.
     */
    private Context context;
    /**
     * Stays 0 under the Context constructor and is read only when an activity field is set.
     */
    private int index;

    /**
     * Plain-context form: hostContext equals context, and no index is taken.
     */
    public GuestNotificationFetchTask(Context context, String notificationId) {
        this.context = context;
        this.notificationId = notificationId;
        this.hostContext = context;
    }

    public GuestNotificationFetchTask(GetInvitedActivity activity, String notificationId, int index) {
        getInvitedActivity = activity;
        this.notificationId = notificationId;
        this.index = index;
        this.hostContext = activity;
    }

    public GuestNotificationFetchTask(InvitationsActivity activity, String notificationId, int index) {
        invitationsActivity = activity;
        this.notificationId = notificationId;
        this.index = index;
        this.hostContext = activity;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // hostContext is set by all three constructors, so the loader does not depend on which
        // activity field is set.
        EncryptedConfigLoader loader = new EncryptedConfigLoader(this.hostContext);
        controller = Controllers.getGideonController(loader);
        try {
            return request();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult request() throws IOException {
        Log.d("getAllGuestNotification", "" + notificationId);
        return controller.guestDecline(notificationId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult apiResponse) {
        handleResult(apiResponse);
    }

    protected void handleResult(OperationResult apiResponse) {

        Log.d("TAGPRINT", "RESULT " + apiResponse);

        // Progress is hidden before the status check, with the same precedence as the 200 branch;
        // the Context form hides nothing.
        if (getInvitedActivity != null){
            getInvitedActivity.hideLoading();
        }else if (invitationsActivity != null){
            invitationsActivity.hideProgressDialog();
        }
        if (apiResponse != null) {

            int status_code = apiResponse.getCode();

            switch (status_code) {

                // The declined row is the index passed at construction. getInvitedActivity takes
                // precedence if both fields were set.
                case 200:
                    if (getInvitedActivity != null) {
                        getInvitedActivity.updateRowDeclined(index);
                    }else if (invitationsActivity != null){
                        invitationsActivity.declineNotification(index);
                    }
                    break;

                case 400:
                case 408:
                    // Here hostContext goes as the first argument of getPrettyMessage with null
                    // second, the reverse of the other tasks, which pass the activity second.
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(this.hostContext, null, apiResponse.getMessage()));
                    break;

                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(this.hostContext, null, apiResponse.getMessage()));
                    break;

                default:
                    // Other codes, and a null result from an IOException, both fall back to the
                    // generic message read through hostContext.
                    showErrorDialog(this.hostContext.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            showErrorDialog(hostContext.getResources().getString(R.string.there_was_an_error));

        }

    }

    /**
     * Builds the dialog on the host chosen by the same precedence as handleResult; if neither
     * activity field is set, nothing is built.
     */
    private void showErrorDialog(String message) {
        if (getInvitedActivity != null) {
            new MaterialDialog.Builder(getInvitedActivity)
                    .content(message)
                    .icon(getInvitedActivity.getResources().getDrawable(R.drawable.errore))
                    .title(getInvitedActivity.getResources().getString(R.string.error))
                    .titleColor(getInvitedActivity.getResources().getColor(R.color.blu_gideon))
                    .contentColor(getInvitedActivity.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getInvitedActivity.getResources().getColor(R.color.grey_gideon))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Calls hideLoading a second time, on OK, after handleResult has
                            // already called it.
                            getInvitedActivity.hideLoading();
                        }
                    })
                    .positiveText(getInvitedActivity.getResources().getString(R.string.ok))
                    .show();
        } else if (invitationsActivity != null) {
            new MaterialDialog.Builder(invitationsActivity)
                    .content(message)
                    .icon(invitationsActivity.getResources().getDrawable(R.drawable.errore))
                    .title(invitationsActivity.getResources().getString(R.string.error))
                    .titleColor(invitationsActivity.getResources().getColor(R.color.blu_gideon))
                    .contentColor(invitationsActivity.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(invitationsActivity.getResources().getColor(R.color.grey_gideon))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The same second call, made for the invitations host.
                            invitationsActivity.hideProgressDialog();
                        }
                    })
                    .positiveText(invitationsActivity.getResources().getString(R.string.ok))
                    .show();
        }

    }

    /**
     * Same structure as showErrorDialog, with R.string.oops as the title.
     */
    private void showOopsDialog(String message) {
        if (getInvitedActivity != null){
            new MaterialDialog.Builder(getInvitedActivity)
                    .content(message)
                    .icon(getInvitedActivity.getResources().getDrawable(R.drawable.errore))
                    .title(getInvitedActivity.getResources().getString(R.string.oops))
                    .titleColor(getInvitedActivity.getResources().getColor(R.color.blu_gideon))
                    .contentColor(getInvitedActivity.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getInvitedActivity.getResources().getColor(R.color.grey_gideon))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            getInvitedActivity.hideLoading();
                        }
                    })
                    .positiveText(getInvitedActivity.getResources().getString(R.string.ok))
                    .show();}else if(invitationsActivity != null){
            new MaterialDialog.Builder(invitationsActivity)
                    .content(message)
                    .icon(invitationsActivity.getResources().getDrawable(R.drawable.errore))
                    .title(invitationsActivity.getResources().getString(R.string.oops))
                    .titleColor(invitationsActivity.getResources().getColor(R.color.blu_gideon))
                    .contentColor(invitationsActivity.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(invitationsActivity.getResources().getColor(R.color.grey_gideon))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            invitationsActivity.hideProgressDialog();
                        }
                    })
                    .positiveText(invitationsActivity.getResources().getString(R.string.ok))
                    .show();
        }
    }



}
