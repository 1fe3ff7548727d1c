/*
 * Sets a tracker's mode on the server and reports the outcome on the dashboard. doInBackground
 * gets a device controller from Controllers and sends updateSettings with the operation name mode,
 * the current user's id, a JSON body and the device id. It returns the response, or null on any
 * exception. onPostExecute resets the refresh and progress UI, then picks a message by response
 * code.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;

import org.json.JSONObject;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.DashboardTrackerActivity;

/**
 * Class to update the mode of a GPS tracker in the background
 * and handle the result.
 */
public class SetModeTrackerTask extends AsyncTask<Void, Void, ResponseWrapper> {

    /**
     * Static, so every instance of this class shares and overwrites it; each doInBackground
     * assigns it before use.
     */
    private static DeviceController deviceController;

    private String deviceId, mode;
    private DashboardTrackerActivity activity;

    public SetModeTrackerTask(DashboardTrackerActivity activity, SmartDevice device, String
            mode) {
        this.deviceId = device.getId();
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        deviceController = Controllers.getDeviceController(new EncryptedConfigLoader(activity));
        try {
            return sendSetMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private ResponseWrapper sendSetMode() throws IOException {
        // JSONObject.quote escapes and wraps the mode, e.g. normal becomes {"mode":"normal"}, so
        // quotes in the value cannot break the body.
        return deviceController.updateSettings("mode", ((GideonApplication) activity.getApplication()).getContainer().getUser().getId(), "{\"mode\":" + JSONObject.quote(mode) + "}", deviceId).execute();
    }

    @Override
    protected void onPostExecute(ResponseWrapper response) {
        handleSetModeResult(response);
    }

    protected void handleSetModeResult(ResponseWrapper response) {
        Log.d("setModeTracker", response + "");

        // The refresh spinner and progress are cleared before any branch, so they also stop on
        // failure.
        activity.getRefreshLayout().setRefreshing(false);
        activity.getRefreshLayout().setEnabled(true);
        activity.dismissProgress();
        if (response != null) {
            switch (response.getCode()) {
                // 400 and 408 show the server message mapped through ServerErrorMessages; 429
                // switches the screen to its offline state; 200 needs no action; any other code or
                // a null response shows the generic device error.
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
