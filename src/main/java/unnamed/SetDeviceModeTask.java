/*
 * Sends a new mode for one device to the server in the background and reacts in the UI by HTTP
 * status. After the request, showResult first lets the calling dashboard activity leave its
 * loading state. It then sends a null result to the generic error path and any other result
 * through a status switch. The status branches follow the level and turn-on tasks, with 409 added
 * to the client-error group and a door/window sensor activity marked armed on success.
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
import mobile.alfred.com.ui.dashboard.DashboardCameraActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardHomeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterHeaterActivity;

public class SetDeviceModeTask extends AsyncTask<Void, Object, ResponseWrapper> {

    /**
     * Static and shared by all instances; each doInBackground overwrites it right before
     * sendRequest uses it.
     */
    private static DeviceController deviceController;
    /**
     * Passed to both the generic error path and reloadDeviceStatus so they know which device to
     * reload.
     */
    private final SmartDevice device;
    private Activity activity;
    private Context context;
    private EncryptedConfigLoader apiClient;
    private String deviceId;
    private String userId;
    private String mode;

    public SetDeviceModeTask(Activity activity, Context context, SmartDevice device, String mode, String userId) {
        this.activity = activity;
        this.context = context;
        // The activity takes precedence over the context; with a null activity, context must be
        // non-null for the client and for the Toast branches.
        if (activity != null)
            apiClient = new EncryptedConfigLoader(activity);
        else apiClient = new EncryptedConfigLoader(context);
        // Throws NullPointerException at construction when device is null.
        this.deviceId = device.getId();
        this.device = device;
        this.userId = userId;
        this.mode = mode;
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
            Log.d("mando_setMode", "deviceId " + deviceId + " mode " + mode + " userId " + userId);
            return deviceController.setModeDevice(userId, mode, deviceId).execute();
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
        Log.d("result_setMode", "" + response);
        // Runs before the null check so the dashboard leaves its loading state whether the request
        // succeeded, returned an error or threw.
        refreshDashboard();
        if (response == null) ErrorManager.genericErrorAndReloadData(activity, context, device, userId);
        else handleResponse(response);
    }

    private void handleResponse(ResponseWrapper response) {
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                if (activity != null) {
                    // A 200 marks a DashboardDoorWindowSensorActivity armed with true, whatever
                    // mode string was sent; other activities get no success feedback, and without
                    // an activity a done Toast is shown.
                    if (activity instanceof DashboardDoorWindowSensorActivity) {
                        ((DashboardDoorWindowSensorActivity) activity).applyArmState(true);
                    }
                } else
                    Toast.makeText(context, context.getResources().getString(R.string.done), Toast.LENGTH_LONG).show();
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
            // 409 joins 400 and 408: with an activity, an oops dialog shows the readable server
            // message and the device status is reloaded; otherwise a Toast shows that message.
            // Example: a 409 reply on a thermostat screen shows the dialog and then resends a
            // status command.
            case HttpURLConnection.HTTP_CONFLICT:
                if (activity != null) {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                    reloadDeviceStatus();
                } else
                    Toast.makeText(context, "" + ServerErrorMessages.getPrettyMessage(context, null, response.getMessage()), Toast.LENGTH_LONG).show();
                break;

            // Without an activity this shows the fixed daily-usage string instead of the server
            // message.
            case 429: // too many requests
                if (activity != null) {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                    reloadDeviceStatus();
                } else
                    Toast.makeText(context, context.getResources().getString(R.string.daily_usage), Toast.LENGTH_LONG).show();
                break;

            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                if (activity != null) {
                    // Like the 400 group, but the dialog is titled with R.string.error.
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                    reloadDeviceStatus();
                } else
                    Toast.makeText(context, "" + ServerErrorMessages.getPrettyMessage(context, null, response.getMessage()), Toast.LENGTH_LONG).show();
                break;

            default:
                // Codes not listed above, such as 404, go to the generic error handler with device
                // and user.
                ErrorManager.genericErrorAndReloadData(activity, context, device, userId);
                break;
        }
    }

    /**
     * Checks the activity against each dashboard type in order and calls the first match's own
     * method; at most one is called, and any other activity, or a null one, is left untouched.
     */
    private void refreshDashboard() {
        if (activity != null) {
            if (activity instanceof DashboardDoorWindowSensorActivity) {
                ((DashboardDoorWindowSensorActivity) activity).onSettingsChanged();
            } else if (activity instanceof DashboardAirConditionerActivity) {
                ((DashboardAirConditionerActivity) activity).onDataRefreshed();
            } else if (activity instanceof DashboardThermostatActivity) {
                ((DashboardThermostatActivity) activity).finishLoading();
            } else if (activity instanceof DashboardHomeAlarmActivity) {
                ((DashboardHomeAlarmActivity) activity).onNoData();
            } else if (activity instanceof DashboardCameraActivity) {
                ((DashboardCameraActivity) activity).hideProgress();
            } else if (activity instanceof DashboardWaterHeaterActivity) {
                ((DashboardWaterHeaterActivity) activity).clearHandlers();
            }
        }
    }

    private void reloadDeviceStatus() {
        // Reached only from branches where activity is non-null, because the context is not
        // passed.
        CommandSender.sendDeviceCommandNoContext(activity, device, userId);
    }
}
