/*
 * Sends one named notification setting for a user to the server as the string "true" or "false".
 * It then tells the notification settings screen either to apply the change or to show an error.
 * The request runs in doInBackground, and the screen's progress dialog is hidden in onPostExecute
 * whatever the outcome.
 */
package unnamed;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.settings.NotificationSettingsActivity;

public class UpdateNotificationPrefsTask extends AsyncTask<Void, Void, OperationResult> {

    private String userId;

    private static GideonController controller;

    private NotificationSettingsActivity settingsActivity;

    private boolean enabled;

    private String settingName;

    public UpdateNotificationPrefsTask(NotificationSettingsActivity settingsActivity, String userId, boolean enabled, String settingName) {
        this.settingsActivity = settingsActivity;
        this.userId = userId;
        this.enabled = enabled;
        this.settingName = settingName;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(settingsActivity));
        try {
            // The boolean is sent as text: true becomes "true" and false becomes "false".
            if(enabled){
                return controller.homePreferencesNotification(settingName, userId, "true").execute();
            }else{
                return controller.homePreferencesNotification(settingName, userId, "false").execute();
            }
        }
        catch (Exception e) {
            // a failed request is reported as a null result
        }
        return null;
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        Log.d("updateUserHomePreferences", "" + result);
        settingsActivity.hideProgressDialog();
        if (result != null) {
            // Only code 200 calls applyNotificationSetting with the same boolean that was sent; a
            // null result or any other code shows the error dialog instead.
            if (result.getCode() == 200) {
                settingsActivity.applyNotificationSetting(enabled);
            }else {
                settingsActivity.showErrorDialog();
            }
        }else {
            settingsActivity.showErrorDialog();
        }

    }
}
