/*
 * Sends an invitation that adds a guest, with a role and email address, to a home. It can be
 * started from two screens: the home setup pager or the add-new-guest screen. Each constructor
 * sets exactly one of the two activity fields, and every later step branches on pagerActivity !=
 * null. doInBackground makes the call on a worker thread. On success in the pager flow,
 * onPostExecute parses the returned JSON into a HomeMember, appends it to the pager's invitation
 * list when the dialog closes, and moves the pager on. In the add-guest flow it shows the server's
 * message and goes back. Failures show an error dialog on whichever activity is set.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.locksettings.AddNewGuestActivity;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGuestInvitationTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Only one of pagerActivity and addGuestActivity is non-null for a given instance.
     * pagerActivity is always tested first, so it decides which flow runs.
     */
    private PagerSetUpHomeActivity pagerActivity;
    private AddNewGuestActivity addGuestActivity;
    /**
     * Static and shared by all instances; each doInBackground replaces it.
     */
    private static GideonController controller;
    private String role;
    private String userEmail;
    private String idHomeToInvite;
    private String homeAdminId;

    /**
     * Pager flow: the home id and the admin id are both taken from the Home object.
     */
    public SendGuestInvitationTask(PagerSetUpHomeActivity pagerActivity, HomeMember guestNotification, Home home) {
        this.pagerActivity = pagerActivity;
        this.role = guestNotification.getRole();
        this.userEmail = guestNotification.getUserEmail();
        this.idHomeToInvite = home.getId();
        this.homeAdminId = home.getAdminId();
    }

    /**
     * Add-guest flow: the caller supplies the home id and admin id directly instead of a Home.
     */
    public SendGuestInvitationTask(AddNewGuestActivity addGuestActivity, HomeMember guestNotification, String idHomeToInvite, String homeAdminId) {
        this.addGuestActivity = addGuestActivity;
        this.role = guestNotification.getRole();
        this.userEmail = guestNotification.getUserEmail();
        this.idHomeToInvite = idHomeToInvite;
        this.homeAdminId = homeAdminId;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // The config loader is built from whichever activity this instance holds.
        controller = Controllers.getGideonController(pagerActivity != null ? new EncryptedConfigLoader(pagerActivity) :
                new EncryptedConfigLoader(addGuestActivity));
        try {
            return sendGuestInvitation();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the controller field, so it must run after doInBackground has set it. The email is
     * trimmed before sending; the role and ids go as given.
     */
    private OperationResult sendGuestInvitation() throws IOException {
        Log.d("send_sendAddGuestNotification", "home admin ID: " + homeAdminId + " idHomeToInvite: " + idHomeToInvite + " user email: " + userEmail + " role: " + role);
        return controller.notificationAddGuest(idHomeToInvite, role,
                userEmail.trim(), homeAdminId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        // act holds whichever activity is set, so the shared error paths below work in both flows.
        // The progress indicator, however, is hidden through each activity's own method.
        Activity act;
        if (pagerActivity != null) {
            pagerActivity.hideProgress();
            act = pagerActivity;
        } else {
            addGuestActivity.dismissProgress();
            act = addGuestActivity;
        }
        Log.d("SendGuestInvitation_Result", "" + result);
        if (result != null) {
            switch (result.getCode()) {
                case 200:
                    if (pagerActivity != null) {
                        try {

                            // The server's output object is cast to String and parsed as JSON into
                            // the new member. A JSONException is caught below and shown as an oops
                            // error, so nothing is added to the list.
                            final HomeMember toAdd =
                                    new MyParser().getGuestNotificationFromJsonObject(new JSONObject((String) result.getOutputObject()));
                            new MaterialDialog.Builder(pagerActivity)
                                    .title(pagerActivity.getResources().getString(R.string.success))
                                    .icon(pagerActivity.getResources().getDrawable(R.drawable.success))
                                    .content(pagerActivity.getResources().getString(R.string.request_sent))
                                    .cancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // getInvitations may return null; in that case a new
                                            // list is made. For example, a null list becomes
                                            // [toAdd], and a list of two entries becomes three.
                                            ArrayList<HomeMember> invitationNotifications =
                                                    pagerActivity.getInvitations();
                                            if (invitationNotifications == null) {
                                                invitationNotifications = new ArrayList<>();
                                            }
                                            Log.d("LIST INVITATIONS FROM TASK", "" +
                                                    invitationNotifications);
                                            invitationNotifications.add(toAdd);
                                            // The list is stored back explicitly, which also
                                            // covers the case where a new list was created above.
                                            pagerActivity.setInvitations(invitationNotifications);
                                            pagerActivity.getPager().setCurrentItem(3);
                                        }
                                    })
                                    .titleColor(pagerActivity.getResources().getColor(R.color.blu_gideon))
                                    .contentColor(pagerActivity.getResources().getColor(R.color.blu_gideon))
                                    .negativeColor(pagerActivity.getResources().getColor(R.color.grey_gideon))
                                    .positiveText(pagerActivity.getResources().getString(R.string.ok))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // Same steps as the cancel listener, so both ways of
                                            // closing the dialog leave the pager in the same
                                            // state.
                                            ArrayList<HomeMember> invitationNotifications =
                                                    pagerActivity.getInvitations();
                                            if (invitationNotifications == null) {
                                                invitationNotifications = new ArrayList<>();
                                            }
                                            Log.d("LIST INVITATIONS FROM TASK", "" +
                                                    invitationNotifications);
                                            invitationNotifications.add(toAdd);
                                            pagerActivity.setInvitations(invitationNotifications);
                                            pagerActivity.getPager().setCurrentItem(3);
                                        }
                                    })
                                    .show();
                        } catch (JSONException e) {
                            showErrorDialog(act.getResources().getString(R.string.oops));
                            e.printStackTrace();
                        }

                    } else {
                        // Add-guest flow: the dialog has the success title, but its text is the
                        // prettified server message rather than a fixed string.
                        new MaterialDialog.Builder(addGuestActivity)
                                .title(addGuestActivity.getResources().getString(R.string.success))
                                .icon(addGuestActivity.getResources().getDrawable(R.drawable.success))
                                .titleColor(addGuestActivity.getResources().getColor(R.color.blu_gideon))
                                .contentColor(addGuestActivity.getResources().getColor(R.color.blu_gideon))
                                .negativeColor(addGuestActivity.getResources().getColor(R.color.grey_gideon))
                                .content(ServerErrorMessages.getPrettyMessage(null,
                                        addGuestActivity, result.getMessage()))
                                .positiveText(addGuestActivity.getResources().getString(R.string.ok))
                                .cancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        addGuestActivity.goBack();
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        addGuestActivity.goBack();
                                    }
                                })
                                .show();
                    }
                    break;
                // Code 500 shows the server's message through ServerErrorMessages.
                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, act, result.getMessage()));
                    break;
                // Every other code, including 400 and 408, gets the fixed oops text.
                default:
                    showErrorDialog(act.getResources().getString(R.string.oops));
                    break;
            }
        } else {
            showErrorDialog(act.getResources().getString(R.string.oops));
        }
    }

    /**
     * Picks the same activity as onPostExecute, testing pagerActivity first. An empty message is
     * replaced by there_was_an_error. For example, "" becomes that string, while " " is kept,
     * since it does not equal "".
     */
    public void showErrorDialog(String message) {
        Activity activity;
        if (pagerActivity != null) {
            activity = pagerActivity;
        } else {
            activity = addGuestActivity;
        }
        if (message.equalsIgnoreCase("")) {
            message = activity.getResources().getString(R.string.there_was_an_error);
        }
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.error))
                .content(message)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }


}
