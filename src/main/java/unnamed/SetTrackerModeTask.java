/*
 * Asks the server to make a tracker ring and shows the outcome on the tracker dashboard. The
 * constructor keeps only the tracker id. On a worker thread, doInBackground gets a device
 * controller, and sendRequest posts an updateSettings call with the "ring" setting, the logged-in
 * user's id and an empty JSON object. On the main thread, showResult stops the refresh indicator,
 * re-enables pull to refresh and dismisses progress before acting on the status code.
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

public class SetTrackerModeTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private DashboardTrackerActivity activity;
    /**
     * Static and shared by every instance; reassigned each time doInBackground runs.
     */
    private static DeviceController deviceController;
    private String trackerId;

    public SetTrackerModeTask(DashboardTrackerActivity activity, SmartDevice tracker) {
        this.trackerId = tracker.getId();
        this.activity = activity;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        deviceController = Controllers.getDeviceController(new EncryptedConfigLoader(activity));
        ResponseWrapper result = null;
        try {
            result = sendRequest();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * An IOException or a failed cast of the application propagates to doInBackground, which
     * returns null.
     */
    private ResponseWrapper sendRequest() throws IOException {
        // The dashboard's ring button: the tracker rings.
        return deviceController.updateSettings("ring", ((GideonApplication) activity.getApplication()).getContainer().getUser().getId(), "{}", trackerId).execute();
    }

    @Override
    protected void onPostExecute(ResponseWrapper result) {
        showResult(result);
    }

    protected void showResult(ResponseWrapper result) {
        Log.d("setModeTracker", ""+result);
        activity.getRefreshLayout().setRefreshing(false);
        activity.getRefreshLayout().setEnabled(true);
        activity.dismissProgress();

        if (result != null) {
            switch (result.getCode()) {
                case 400:
                case 408: {
                    activity.showError(""+ ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                } break;
                // A 200 needs no change beyond the indicator reset above.
                case 200: {
                } break;
                // A 429 shows no error message; only showOfflineState(false) is called.
                case 429: {
                    activity.showOfflineState(false);
                }
                break;
                default:
                    // Any other code, and a null result below, gets the generic device-control
                    // error.
                    activity.showError(activity.getResources().getString(R.string.error_controlling_device));
            }
        } else {
            activity.showError(activity.getResources().getString(R.string.error_controlling_device));
        }
    }
}
