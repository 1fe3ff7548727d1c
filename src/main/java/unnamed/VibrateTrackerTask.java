/*
 * Makes a tracker vibrate through a server request and shows the outcome on the dashboard.
 * doInBackground gets a device controller and calls updateSettings with the operation vibrate, the
 * current user's id, the body {} and the device id. It returns the response, or null if anything
 * throws. onPostExecute stops the refresh and progress indicators, then chooses a message from the
 * response code.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.DashboardTrackerActivity;

/**
 * Class to send a vibration signal to a GPS tracker in the background
 * and handle the result.
 */
public class VibrateTrackerTask extends AsyncTask<Void, Void, ResponseWrapper> {

    /**
     * Static, so all instances share it; doInBackground assigns a fresh controller before each
     * send.
     */
    private static DeviceController deviceController;

    private DashboardTrackerActivity activity;
    private String deviceId;

    public VibrateTrackerTask(DashboardTrackerActivity activity, SmartDevice device) {
        this.deviceId = device.getId();
        this.activity = activity;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        deviceController = Controllers.getDeviceController(new EncryptedConfigLoader(activity));
        try {
            return sendVibrate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private ResponseWrapper sendVibrate() throws IOException {
        // Like sos, vibrate carries no fields, so the body is an empty JSON object.
        return deviceController.updateSettings("vibrate", ((GideonApplication) activity.getApplication()).getContainer().getUser().getId(), "{}", deviceId).execute();
    }

    @Override
    protected void onPostExecute(ResponseWrapper response) {
        handleVibrateResult(response);
    }

    protected void handleVibrateResult(ResponseWrapper response) {
        Log.d("vibrateTracker", response + "");
        activity.getRefreshLayout().setRefreshing(false);
        activity.getRefreshLayout().setEnabled(true);
        activity.dismissProgress();
        if (response != null) {
            // 400 and 408 map the server message through ServerErrorMessages, 429 shows the
            // offline state, 200 does nothing, and other codes or a null response show the generic
            // control error.
            switch (response.getCode()) {
                case 400:
                case 408:
                    activity.showError("" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                    break;
                case 429:
                    activity.showOfflineState(false);
                    break;
                case 200:
                    //success
                    break;
                default:
                    activity.showError(activity.getResources().getString(R.string.error_controlling_device));
                    break;
            }
        } else {
            activity.showError(activity.getResources().getString(R.string.error_controlling_device));
        }
    }
}
