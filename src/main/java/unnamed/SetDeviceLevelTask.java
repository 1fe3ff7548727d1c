/*
 * Sends a new level for one device to the server in the background and then reacts in the UI
 * according to the HTTP status of the reply. doInBackground stores a DeviceController in a static
 * field and sendRequest uses it. showResult routes a null result to a generic error-and-reload
 * path and any other result through a status switch. Each status branch has two forms: with an
 * activity it updates the screen or shows a dialog and reloads device status, and without one it
 * shows a Toast through the context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;

public class SetDeviceLevelTask extends AsyncTask<Void, Object, ResponseWrapper> {

    /**
     * Static, so shared across all instances; each doInBackground reassigns it before sendRequest
     * reads it.
     */
    private static DeviceController deviceController;
    private Activity activity;
    private Context context;
    private EncryptedConfigLoader apiClient;
    private String deviceId;
    private SmartDevice device;
    private String userId;
    private int level;

    public SetDeviceLevelTask(Activity activity, Context context, SmartDevice device, int level, String userId) {
        this.activity = activity;
        this.context = context;
        // The activity wins over the context; when activity is null, context must be non-null here
        // and in every Toast branch below.
        if (activity != null)
            apiClient = new EncryptedConfigLoader(activity);
        else apiClient = new EncryptedConfigLoader(context);
        // Throws NullPointerException at construction if device is null.
        this.deviceId = device.getId();
        this.device = device;
        this.userId = userId;
        this.level = level;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        deviceController = Controllers.getDeviceController(apiClient);
        try {
            return sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ResponseWrapper sendRequest() {
        try {
            Log.d("mando_setLevel", "deviceId " + deviceId + " level " + level + " userId " + userId);
            return deviceController.setLevelDevice(level, userId, deviceId).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResponseWrapper result) {
        showResult(result);
    }

    protected void showResult(ResponseWrapper response) {
        Log.d("result_setLevel", "" + response);
        // A null response means either an IOException in sendRequest or another exception in
        // doInBackground; both take the same generic path.
        if (response == null) ErrorManager.genericErrorAndReloadData(activity, context, device, userId);
        else handleResponse(response);
    }

    private void handleResponse(ResponseWrapper response) {
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                // On success only a DashboardSwitchActivity is updated, with the level that was
                // sent; any other activity gets no feedback, and with no activity a done Toast is
                // shown instead.
                if (activity != null) {
                    if (activity instanceof DashboardSwitchActivity) {
                        ((DashboardSwitchActivity) activity).applyToggleChoice(level);
                    }
                } else
                    Toast.makeText(context, context.getResources().getString(R.string.done), Toast.LENGTH_LONG).show();
                break;

            // 400 and 408 share one branch: with an activity, a dialog titled from R.string.oops
            // shows the server message made readable by ServerErrorMessages, and the device status
            // is then reloaded; without one, the same message appears as a Toast.
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                if (activity != null) {
                    // getPrettyMessage receives the activity as its second argument here and the
                    // context as its first in the Toast branch, with null in the other slot.
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                    reloadDeviceStatus();
                } else
                    Toast.makeText(context, "" + ServerErrorMessages.getPrettyMessage(context, null, response.getMessage()), Toast.LENGTH_LONG).show();
                break;

            // With an activity this matches the 400 branch; without one it shows the fixed
            // daily-usage string rather than the server message.
            case 429: // too many requests
                if (activity != null) {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                    reloadDeviceStatus();
                } else
                    Toast.makeText(context, context.getResources().getString(R.string.daily_usage), Toast.LENGTH_LONG).show();
                break;

            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                if (activity != null) {
                    // Same handling as the 400 group, except that the dialog title comes from
                    // R.string.error.
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                    reloadDeviceStatus();
                } else
                    Toast.makeText(context, "" + ServerErrorMessages.getPrettyMessage(context, null, response.getMessage()), Toast.LENGTH_LONG).show();
                break;

            default:
                // Any other code, for example 404, falls to the generic error handler, which also
                // receives device and user for reloading.
                ErrorManager.genericErrorAndReloadData(activity, context, device, userId);
                break;
        }

    }

    /**
     * Reloads the device's status through CommandSender. It is only reached from error branches that
     * have an activity.
     */
    private void reloadDeviceStatus() {
        CommandSender.sendDeviceCommandNoContext(activity, device, userId);
    }
}
