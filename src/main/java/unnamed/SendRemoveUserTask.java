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
        controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));

        try {
            return sendRemoveRequest();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private OperationResult sendRemoveRequest() throws IOException {
        Log.d("removeUserFromHome", "userId: " + userId + " currentHomeId " + currentHomeId + " adminId: " + adminId);
        return controller.removeUserFromHome(currentHomeId, userId, adminId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult result) {

        Log.d("TAGPRINT", "RESULT " + result);

        activity.hideKeyboardAndDismiss();
        if (result != null) {
            switch (result.getStatusCode()) {
                case 200:
                    activity.onHomeLeft(userId);
                    break;
                case 400:
                case 408:
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;
                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;
                default:
                    showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
        }
    }


    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(activity)
                .b(message)
                .b(activity.getResources().getColor(R.color.blu_gideon))
                .d(activity.getResources().getColor(R.color.blu_gideon))
                .i(activity.getResources().getColor(R.color.grey_gideon))
                .a(activity.getResources().getDrawable(R.drawable.errore))
                .a(activity.getResources().getString(R.string.error))
                .a(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void b(MaterialDialog dialog) {
                        super.b(dialog);
                    }
                })
                .c(activity.getResources().getString(R.string.ok))
                .c();
    }

    private void showOopsDialog(String message) {
        new MaterialDialog.Builder(activity)
                .b(message)
                .b(activity.getResources().getColor(R.color.blu_gideon))
                .d(activity.getResources().getColor(R.color.blu_gideon))
                .i(activity.getResources().getColor(R.color.grey_gideon))
                .a(activity.getResources().getDrawable(R.drawable.errore))
                .a(activity.getResources().getString(R.string.oops))
                .a(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void b(MaterialDialog dialog) {
                        super.b(dialog);
                    }
                })
                .c(activity.getResources().getString(R.string.ok))
                .c();
    }

}
