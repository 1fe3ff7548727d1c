/*
 * Fetches every guest notification for a user key on a background thread and delivers the parsed
 * list to whichever of four host screens built the task. Each constructor sets one host field and
 * the key; only the InvitationsActivity form also sets reload. The hosts are tested in the same
 * order everywhere, pager set-up first and share-the-keys last, and several branches reach
 * shareTheKeysActivity through a bare else. handleResult hides the host's progress, parses the
 * JSON body with MyParser on a 200, and otherwise shows an error or oops dialog whose OK button
 * clears progress again.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;
import mobile.alfred.com.ui.login.GetInvitedActivity;
import mobile.alfred.com.ui.settings.InvitationsActivity;
import mobile.alfred.com.ui.settings.ShareTheKeysActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class GuestNotificationLoadTask extends AsyncTask<Void, Void, OperationResult>{

    private PagerSetUpHomeActivity pagerSetUpHomeActivity;
    private ShareTheKeysActivity shareTheKeysActivity;
    private GetInvitedActivity getInvitedActivity;
    /**
     * Static and shared by all instances; doInBackground assigns it before request reads it.
     */
    private static GideonController controller;
    private InvitationsActivity invitationsActivity;
    private String userKey;
    /**
     * False unless the InvitationsActivity constructor set it; it is forwarded only to
     * showNotifications.
     */
    private boolean reload;

    /**
     * Each constructor needs a non-null host, since later branches pick the first non-null field
     * and the final else calls methods on shareTheKeysActivity.
     */
    public GuestNotificationLoadTask(PagerSetUpHomeActivity currActivity, String key) {
        pagerSetUpHomeActivity = currActivity;
        userKey = key;
    }

    public GuestNotificationLoadTask(GetInvitedActivity currActivity, String key) {
        getInvitedActivity = currActivity;
        userKey = key;
    }

    public GuestNotificationLoadTask(InvitationsActivity currActivity, String key, boolean reload) {
        invitationsActivity = currActivity;
        userKey = key;
        this.reload = reload;
    }

    public GuestNotificationLoadTask(ShareTheKeysActivity currActivity, String key) {
        shareTheKeysActivity = currActivity;
        userKey = key;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // The loader uses the first non-null host; the else branch is reached only through the
        // share-the-keys constructor.
        EncryptedConfigLoader loader = null;
        if (pagerSetUpHomeActivity != null){
            loader = new EncryptedConfigLoader(pagerSetUpHomeActivity);
        }else if(getInvitedActivity != null){
            loader = new EncryptedConfigLoader(getInvitedActivity);
        }else if (invitationsActivity != null){
            loader = new EncryptedConfigLoader(invitationsActivity);
        }else {
            loader = new EncryptedConfigLoader(shareTheKeysActivity);
        }
        controller = Controllers.getGideonController(loader);
        try {
            return request();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult request() throws IOException {
        Log.d("getAllGuestNotification", "" + userKey);
        return controller.guestGetAll(userKey).execute();
    }

    @Override
    protected void onPostExecute(OperationResult apiResponse) {
        handleResult(apiResponse);
    }

    protected void handleResult(OperationResult apiResponse) {

        Log.d("TAGPRINT", "RESULT " + apiResponse);

        // hostActivity supplies the resources and the context for the server messages below. The
        // share-the-keys host has nothing hidden here.
        Activity hostActivity = null;
        if (pagerSetUpHomeActivity != null) {
            hostActivity = pagerSetUpHomeActivity;
            pagerSetUpHomeActivity.hideProgress();
        } else if (getInvitedActivity != null) {
            hostActivity = getInvitedActivity;
            getInvitedActivity.hideLoading();
        } else if (invitationsActivity != null) {
            hostActivity = invitationsActivity;
            // The invitations host ends both its refresh state and its progress dialog.
            invitationsActivity.stopRefreshing();
            invitationsActivity.hideProgressDialog();
        } else if (shareTheKeysActivity != null){
            hostActivity = shareTheKeysActivity;
        }

        if (apiResponse != null) {

            int status_code = apiResponse.getCode();

            switch (status_code) {

                case 200:
                    String json = (String) apiResponse.getOutputObject();
                    try {
                        JSONArray array = new JSONArray(json);
                        MyParser parser = new MyParser();
                        // A raw ArrayList is passed on unchanged, with whatever element type
                        // MyParser returns.
                        ArrayList listNotifications = parser.getGuestNotificationsFromJsonArray(array);
                        Log.d("listNotifications", " " + listNotifications);
                        if (pagerSetUpHomeActivity != null) {
                            pagerSetUpHomeActivity.setInvitationList(listNotifications);
                        } else if (getInvitedActivity != null) {
                            getInvitedActivity.onInvitationsLoaded(listNotifications);
                        } else if (invitationsActivity != null) {
                            // Only this host receives reload.
                            invitationsActivity.showNotifications(listNotifications, reload);
                        } else {
                            shareTheKeysActivity.setNotifications(listNotifications);
                        }
                    } catch (JSONException e) {
                        // Parse failures show the error dialog with the generic text and then
                        // print the stack trace.
                        showErrorDialog(hostActivity.getResources().getString(R.string.there_was_an_error));
                        e.printStackTrace();
                    }
                    break;

                case 400:
                case 408:
                    // 400 and 408 get the oops title and 500 the error title, both with the server
                    // message; hostActivity goes as the second argument of getPrettyMessage.
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, hostActivity, apiResponse.getMessage()));
                    break;

                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, hostActivity, apiResponse.getMessage()));
                    break;

                default:
                    // Other codes, and a null result from an IOException, both fall back to the
                    // generic text.
                    showErrorDialog(hostActivity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            showErrorDialog(hostActivity.getResources().getString(R.string.there_was_an_error));

        }

    }

    private void showErrorDialog(String message) {

        // Recomputes the host with the same precedence as handleResult, because the dialog needs
        // an Activity to build on.
        Activity hostActivity = null;
        if (pagerSetUpHomeActivity != null) {
            hostActivity = pagerSetUpHomeActivity;

        } else if (getInvitedActivity != null) {
            hostActivity = getInvitedActivity;
        } else if (invitationsActivity != null) {
            hostActivity = invitationsActivity;
            // stopRefreshing is called again here, so the invitations host gets it from
            // handleResult and again from the dialog path.
            invitationsActivity.stopRefreshing();
        } else if (shareTheKeysActivity != null){
            hostActivity = shareTheKeysActivity;
        }

        // The dialog is shown at once; each host's progress is cleared only when OK is pressed.
        new MaterialDialog.Builder(hostActivity)
                .content(message)
                .icon(hostActivity.getResources().getDrawable(R.drawable.errore))
                .title(hostActivity.getResources().getString(R.string.error))
                .titleColor(hostActivity.getResources().getColor(R.color.blu_gideon))
                .contentColor(hostActivity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(hostActivity.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The overridden callback clears each host's progress state.
                        // ShareTheKeysActivity, which had nothing cleared earlier, gets
                        // dismissProgressDialog instead.
                        if (pagerSetUpHomeActivity != null) {
                            pagerSetUpHomeActivity.hideProgress();
                        } else if (getInvitedActivity != null) {
                            getInvitedActivity.hideLoading();
                        } else if (invitationsActivity != null) {
                            invitationsActivity.hideProgressDialog();
                        } else {
                            shareTheKeysActivity.dismissProgressDialog();
                        }
                    }
                })
                .positiveText(hostActivity.getResources().getString(R.string.ok))
                .show();

    }

    /**
     * Same as showErrorDialog apart from the oops title.
     */
    private void showOopsDialog(String message) {

        Activity hostActivity = null;
        if (pagerSetUpHomeActivity != null) {
            hostActivity = pagerSetUpHomeActivity;

        } else if (getInvitedActivity != null) {
            hostActivity = getInvitedActivity;
        } else if (invitationsActivity != null) {
            hostActivity = invitationsActivity;
            invitationsActivity.stopRefreshing();
        } else if (shareTheKeysActivity != null){
            hostActivity = shareTheKeysActivity;
        }

        new MaterialDialog.Builder(hostActivity)
                .content(message)
                .icon(hostActivity.getResources().getDrawable(R.drawable.errore))
                .title(hostActivity.getResources().getString(R.string.oops))
                .titleColor(hostActivity.getResources().getColor(R.color.blu_gideon))
                .contentColor(hostActivity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(hostActivity.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Same per-host clearing as the error dialog's OK callback, including
                        // dismissProgressDialog for share-the-keys.
                        if (pagerSetUpHomeActivity != null) {
                            pagerSetUpHomeActivity.hideProgress();
                        } else if (getInvitedActivity != null) {
                            getInvitedActivity.hideLoading();
                        } else if (invitationsActivity != null) {
                            invitationsActivity.hideProgressDialog();
                        } else {
                            shareTheKeysActivity.dismissProgressDialog();
                        }
                    }
                })
                .positiveText(hostActivity.getResources().getString(R.string.ok))
                .show();
    }

}
