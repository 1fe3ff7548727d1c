/*
 * Sends a turn-on command for one device in the background and reacts in the UI by HTTP status.
 * showResult first resets the loading state of an air conditioner or water heater dashboard. It
 * then sends a null result to the generic error path and any other result through a status switch.
 * On success a plug dashboard refreshes its wattage; 400, 408, 429 and 500 show a dialog and
 * reload device status when an activity exists, or a Toast otherwise; any other status uses the
 * generic error path.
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
import mobile.alfred.com.ui.dashboard.DashboardAirConditionerActivity;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterHeaterActivity;

public class TurnOnTask extends AsyncTask<Void, Object, ResponseWrapper> {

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

    public TurnOnTask(Activity activity, Context context, SmartDevice device, String userId) {
        this.activity = activity;
        this.context = context;
        // The activity wins over the context; when activity is null, context must be non-null here
        // and in every Toast branch.
        if (activity != null)
            apiClient = new EncryptedConfigLoader(activity);
        else apiClient = new EncryptedConfigLoader(context);
        // Throws NullPointerException at construction if device is null.
        this.deviceId = device.getId();
        this.device = device;
        this.userId = userId;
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
            Log.d("mando_turnOn", "deviceId " + deviceId + " userId " + userId);
            return deviceController.turnOnDevice(userId, deviceId).execute();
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
        Log.d("result_turnOn", "" + response);
        // Runs before the null check so the dashboard is reset on success, error status and
        // exception alike.
        refreshDashboard();
        if (response == null) ErrorManager.genericErrorAndReloadData(activity, context, device, userId);
        else handleResponse(response);
    }

    private void handleResponse(ResponseWrapper response) {
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                if (activity != null) {
                    // On success only a DashboardPlugActivity is updated; other activities get no
                    // feedback, and with no activity a done Toast is shown.
                    if (activity instanceof DashboardPlugActivity) {
                        ((DashboardPlugActivity) activity).refreshWattIfPresent();
                    }
                } else
                    Toast.makeText(context, context.getResources().getString(R.string.done), Toast.LENGTH_LONG).show();
                break;

            // 400 and 408: with an activity, an oops dialog shows the server message made readable
            // by ServerErrorMessages and the device status is reloaded; without one, that message
            // appears as a Toast.
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                if (activity != null) {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                    reloadDeviceStatus();
                } else
                    Toast.makeText(context, "" + ServerErrorMessages.getPrettyMessage(context, null, response.getMessage()), Toast.LENGTH_LONG).show();
                break;

            case 429: // too many requests
                // With an activity this matches the 400 branch; without one it shows the fixed
                // daily-usage string instead of the server message.
                if (activity != null) {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                    reloadDeviceStatus();
                } else
                    Toast.makeText(context, context.getResources().getString(R.string.daily_usage), Toast.LENGTH_LONG).show();
                break;

            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                if (activity != null) {
                    // Same as the 400 group but titled with R.string.error.
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                    reloadDeviceStatus();
                } else
                    Toast.makeText(context, "" + ServerErrorMessages.getPrettyMessage(context, null, response.getMessage()), Toast.LENGTH_LONG).show();
                break;

            default:
                // Codes not listed above, for example 404, go to the generic handler, which
                // reloads using device and user.
                ErrorManager.genericErrorAndReloadData(activity, context, device, userId);
                break;
        }

    }

    /**
     * Only the air conditioner and water heater dashboards are reset. For the water heater it
     * clears its handlers, then turns the refresh layout's refreshing state off and enables the
     * layout.
     */
    private void refreshDashboard() {
        if (activity != null) {
            if (activity instanceof DashboardAirConditionerActivity) {
                ((DashboardAirConditionerActivity) activity).onDataRefreshed();
            } else if (activity instanceof DashboardWaterHeaterActivity) {
                (((DashboardWaterHeaterActivity) activity)).clearHandlers();
                (((DashboardWaterHeaterActivity) activity)).getRefreshLayout().setRefreshing(false);
                (((DashboardWaterHeaterActivity) activity)).getRefreshLayout().setEnabled(true);
            }
        }
    }

    private void reloadDeviceStatus() {
        // Reached only from branches where activity is non-null, since the context is not passed.
        CommandSender.sendDeviceCommandNoContext(activity, device, userId);
    }
}
