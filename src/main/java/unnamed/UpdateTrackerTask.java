/*
 * Saves a tracker's settings or notification flags on the server from one of two settings screens.
 * Each constructor sets one screen field and takes the app container from that screen's
 * application. doInBackground builds a device controller from whichever screen is set and sends
 * updateSettings with settings or notification as the operation, the user's id, the given value
 * and the device id. onPostExecute hides that screen's progress and reports success or a generic
 * error.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.settings.weenectsettings.TrackerNotificationsWeenectActivity;
import mobile.alfred.com.ui.settings.weenectsettings.TrackerSettingsWeenectActivity;

/**
 * Class to update a GPS tracker's settings in the background and handle the result.
 */
public class UpdateTrackerTask extends AsyncTask<Void, Void, ResponseWrapper> {

    /**
     * Static and shared by all instances; reassigned in each doInBackground before sendUpdate
     * reads it.
     */
    private static DeviceController deviceController;

    private String deviceId, settingValue;
    private TrackerNotificationsWeenectActivity notificationsActivity;
    private TrackerSettingsWeenectActivity settingsActivity;
    /**
     * Taken from the activity in the constructor, on the calling thread; sendUpdate reads the user
     * id from it.
     */
    private Container appContainer;

    public UpdateTrackerTask(TrackerSettingsWeenectActivity activity, SmartDevice device, String
            settingValue) {
        this.deviceId = device.getId();
        this.settingsActivity = activity;
        this.settingValue = settingValue;
        this.appContainer = ((GideonApplication) activity
                .getApplication()).getContainer();
    }

    public UpdateTrackerTask(TrackerNotificationsWeenectActivity activity, SmartDevice device,
                             String settingValue) {
        this.deviceId = device.getId();
        this.notificationsActivity = activity;
        this.settingValue = settingValue;
        this.appContainer = ((GideonApplication) activity
                .getApplication()).getContainer();
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        // A non-null settingsActivity decides both the controller's context here and the operation
        // name in sendUpdate; otherwise the notifications screen is used.
        deviceController = settingsActivity != null ? Controllers.getDeviceController(new
                EncryptedConfigLoader(settingsActivity)) : Controllers
                .getDeviceController(new EncryptedConfigLoader(notificationsActivity));

        try {
            return sendUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private ResponseWrapper sendUpdate() throws IOException {
        // The settings screen sends its fields (sos_phone) and the notifications screen its flags.
        return deviceController.updateSettings(settingsActivity != null ? "settings" : "notification",
                appContainer.getUser().getId(), settingValue, deviceId).execute();
    }

    @Override
    protected void onPostExecute(ResponseWrapper response) {
        handleUpdateResult(response);
    }

    protected void handleUpdateResult(ResponseWrapper response) {
        // Each constructor sets just one screen field, so these null checks pick the screen that
        // started the task.
        Log.d("updateTracker", response + "");
        if (settingsActivity != null) {
            settingsActivity.dismissProgressDialog();
        } else {
            notificationsActivity.hideProgress();
        }

        if (response != null) {
            // Only 200 counts as success: the notifications screen runs onSaveSuccess and the
            // settings screen hides its save action; every other code gets the generic error.
            if (response.getCode() == 200) {
                if (notificationsActivity != null) {
                    notificationsActivity.onSaveSuccess();
                } else {
                    settingsActivity.hideRightActionAndSave();
                }
            } else {
                if (notificationsActivity != null) {
                    notificationsActivity.showError(notificationsActivity.getResources().getString(R.string.error_controlling_device));
                } else {
                    settingsActivity.showError(settingsActivity.getResources().getString(R.string.error_controlling_device));
                }
            }
        } else {
            // A null response, which follows any exception in the background step, shows the same
            // generic error.
            if (notificationsActivity != null) {
                notificationsActivity.showError(notificationsActivity.getResources().getString(R.string.error_controlling_device));
            } else {
                settingsActivity.showError(settingsActivity.getResources().getString(R.string.error_controlling_device));
            }
        }
    }
}
