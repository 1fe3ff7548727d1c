/*
 * Sends an sos command for one tracker and reports the result on the dashboard. doInBackground
 * obtains a device controller and calls updateSettings with the operation sos, the current user's
 * id, an empty JSON object and the device id. It returns the server response, or null when
 * anything throws. onPostExecute clears the refresh and progress UI and shows a message chosen by
 * the response code.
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
 * Class to send an SOS command to a GPS tracker in the background
 * and handle the result.
 */
public class SosTrackerTask extends AsyncTask<Void, Void, ResponseWrapper> {

    /**
     * Shared by all instances because it is static, and replaced at the start of each background
     * run.
     */
    private static DeviceController deviceController;

    private DashboardTrackerActivity activity;
    private String deviceId;

    public SosTrackerTask(DashboardTrackerActivity activity, SmartDevice device) {
        this.deviceId = device.getId();
        this.activity = activity;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        // The controller is built from an EncryptedConfigLoader tied to the activity.
        deviceController = Controllers.getDeviceController(new EncryptedConfigLoader(activity));
        try {
            return sendSos();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private ResponseWrapper sendSos() throws IOException {
        // Sent as the tracker's other settings are: the operation name as data, its fields as param.
        return deviceController.updateSettings("sos", ((GideonApplication) activity.getApplication()).getContainer().getUser().getId(), "{}", deviceId).execute();
    }

    @Override
    protected void onPostExecute(ResponseWrapper response) {
        handleSosResult(response);
    }

    protected void handleSosResult(ResponseWrapper response) {
        Log.d("sosTracker", response + "");
        // The UI is reset first so the spinner stops whatever the outcome.
        activity.getRefreshLayout().setRefreshing(false);
        activity.getRefreshLayout().setEnabled(true);
        activity.dismissProgress();
        if (response != null) {
            // Codes 400 and 408 show a readable server message, 429 shows the offline state, 200
            // is silent, and any other code, like a null response, gets the generic device-control
            // error.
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
