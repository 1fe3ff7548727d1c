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

    private PagerSetUpHomeActivity pagerActivity;
    private AddNewGuestActivity addGuestActivity;
    private static GideonController controller;
    private String role;
    private String userEmail;
    private String idHomeToInvite;
    private String homeAdminId;

    public SendGuestInvitationTask(PagerSetUpHomeActivity pagerActivity, GuestNotification guestNotification, Home home) {
        this.pagerActivity = pagerActivity;
        this.role = guestNotification.getRole();
        this.userEmail = guestNotification.getEmail();
        this.idHomeToInvite = home.getId();
        this.homeAdminId = home.getAdminId();
    }

    public SendGuestInvitationTask(AddNewGuestActivity addGuestActivity, GuestNotification guestNotification, String idHomeToInvite, String homeAdminId) {
        this.addGuestActivity = addGuestActivity;
        this.role = guestNotification.getRole();
        this.userEmail = guestNotification.getEmail();
        this.idHomeToInvite = idHomeToInvite;
        this.homeAdminId = homeAdminId;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(pagerActivity != null ? new EncryptedConfigLoader(pagerActivity) :
                new EncryptedConfigLoader(addGuestActivity));
        try {
            return sendGuestInvitation();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private OperationResult sendGuestInvitation() throws IOException {
        Log.d("send_sendAddGuestNotification", "home admin ID: " + homeAdminId + " idHomeToInvite: " + idHomeToInvite + " user email: " + userEmail + " role: " + role);
        return controller.sendAddGuestNotification(idHomeToInvite, role,
                userEmail.trim(), homeAdminId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult result) {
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
            switch (result.getStatusCode()) {
                case 200:
                    if (pagerActivity != null) {
                        try {

                            final GuestNotification toAdd =
                                    new MyParser().getGuestNotificationFromJsonObject(new JSONObject((String) result.getBody()));
                            new MaterialDialog.Builder(pagerActivity)
                                    .a(pagerActivity.getResources().getString(R.string.success))
                                    .a(pagerActivity.getResources().getDrawable(R.drawable.success))
                                    .b(pagerActivity.getResources().getString(R.string.request_sent))
                                    .a(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            ArrayList<GuestNotification> invitationNotifications =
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
                                    .b(pagerActivity.getResources().getColor(R.color.blu_gideon))
                                    .d(pagerActivity.getResources().getColor(R.color.blu_gideon))
                                    .i(pagerActivity.getResources().getColor(R.color.grey_gideon))
                                    .c(pagerActivity.getResources().getString(R.string.ok))
                                    .a(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            ArrayList<GuestNotification> invitationNotifications =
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
                                    .c();
                        } catch (JSONException e) {
                            showErrorDialog(act.getResources().getString(R.string.oops));
                            e.printStackTrace();
                        }

                    } else {
                        new MaterialDialog.Builder(addGuestActivity)
                                .a(addGuestActivity.getResources().getString(R.string.success))
                                .a(addGuestActivity.getResources().getDrawable(R.drawable.success))
                                .b(addGuestActivity.getResources().getColor(R.color.blu_gideon))
                                .d(addGuestActivity.getResources().getColor(R.color.blu_gideon))
                                .i(addGuestActivity.getResources().getColor(R.color.grey_gideon))
                                .b(ServerErrorMessages.getPrettyMessage(null,
                                        addGuestActivity, result.getMessage()))
                                .c(addGuestActivity.getResources().getString(R.string.ok))
                                .a(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        addGuestActivity.goBack();
                                    }
                                })
                                .a(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        addGuestActivity.goBack();
                                    }
                                })
                                .c();
                    }
                    break;
                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, act, result.getMessage()));
                    break;
                default:
                    showErrorDialog(act.getResources().getString(R.string.oops));
                    break;
            }
        } else {
            showErrorDialog(act.getResources().getString(R.string.oops));
        }
    }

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
                .a(activity.getResources().getString(R.string.error))
                .b(message)
                .b(activity.getResources().getColor(R.color.blu_gideon))
                .d(activity.getResources().getColor(R.color.blu_gideon))
                .i(activity.getResources().getColor(R.color.grey_gideon))
                .a(activity.getResources().getDrawable(R.drawable.errore))
                .c(activity.getResources().getString(R.string.ok))
                .c();
    }


}
