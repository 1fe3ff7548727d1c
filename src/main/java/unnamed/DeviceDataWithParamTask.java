/*
 * Performs a device data read that needs an extra param, in the background, and hands the result
 * to the access-list or sprinkler screens. It follows the plain data read: the request is built
 * from data, userId, param and deviceId. The screen's progress indicator is stopped before
 * branching, and a null result shows a fetch error. The code then picks the branch, and a code-200
 * result reaches only the three listed screen classes.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.DashboardSprinklerActivity;
import mobile.alfred.com.ui.dashboard.locksettings.AllUserAccessesActivity;
import mobile.alfred.com.ui.settings.greenIQsettings.LightProgramSprinklerActivity;

public class DeviceDataWithParamTask extends AsyncTask<Void, Object, ResponseWrapper> {
    private SmartDevice device;
    private String data;
    private String param;
    private Activity activity;
    private EncryptedConfigLoader api;
    private String deviceId;
    private String userId;
    /**
     * Static and shared by every instance, and replaced at the start of each doInBackground.
     */
    private static DeviceController controller;

    /**
     * activity builds the config loader and is read by every error path, and device must be
     * non-null because its id is read here.
     */
    public DeviceDataWithParamTask(Activity activity, SmartDevice device, String param, String userId, String data) {
        this.activity = activity;
        this.api = new EncryptedConfigLoader(activity);
        this.deviceId = device.getId();
        this.device = device;
        this.userId = userId;
        this.data = data;
        this.param = param;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... urls) {
        controller = Controllers.getDeviceController(api);
        ResponseWrapper result = null;

        try {
            // Any exception besides IOException also ends in a null result.
            result = fetchDataWithParam();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ResponseWrapper fetchDataWithParam() {
        ResponseWrapper result = null;

        try {
            Log.d("mando_getDataWithParam", "data "+data+" deviceID "+deviceId+" param "+param+" userId "+userId);
            // getDataParam takes param after userId and before deviceId. Both are Strings, so
            // swapping them still compiles.
            DeviceControllerRequest<ResponseWrapper> response = controller.getDataParam(data, userId, param, deviceId);
            result = response.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseWrapper result) {
        onDataWithParamReceived(result);
    }

    protected void onDataWithParamReceived(ResponseWrapper result) {
        Log.d("result_getDatWithParam", ""+result);
        // Stopped first, so the indicator ends on every outcome, including null.
        hideLoadingIndicator();
        if (result == null) {
            showDataWithParamError();
        } else {
            routeDataWithParamResponse(result);
        }
    }

    private void routeDataWithParamResponse(ResponseWrapper result) {
        switch (result.getCode()) {
            case 200:
                // The first matching class wins, and for other activities a code-200 result is
                // ignored.
                if (activity instanceof AllUserAccessesActivity) {
                    ((AllUserAccessesActivity) activity).handleAccessesResponse(result);
                } else if (activity instanceof DashboardSprinklerActivity) {
                    ((DashboardSprinklerActivity) activity).onProgramResponse(result);
                } else if (activity instanceof LightProgramSprinklerActivity) {
                    ((LightProgramSprinklerActivity) activity).onDeviceResponse(result);
                }
                break;
            case 400:
            case 408:

                // Only the sprinkler light-program screen shows its own dialog, and every other
                // activity gets the oops dialog.
                if (activity instanceof LightProgramSprinklerActivity) {
                    ((LightProgramSprinklerActivity) activity).showErrorDialog(ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                } else {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                }
                break;
            case 429:

                // 429 is handled the same on every screen: a dialog, then a no-toast status read
                // of the device.
                ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                CommandSender.sendDeviceCommandNoContext(activity, device, userId);
                break;
            case 500:

                // Same as 400 and 408, but the fallback dialog is titled error.
                if (activity instanceof LightProgramSprinklerActivity) {
                    ((LightProgramSprinklerActivity) activity).showErrorDialog(ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                } else {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                }
                break;
            default:
                // An unlisted code shows the fixed fetch-error text.
                showDataWithParamError();
                break;
        }
    }

    private void hideLoadingIndicator() {
        if (activity instanceof AllUserAccessesActivity) {
            ((AllUserAccessesActivity) activity).hideProgressDialog();
        } else if (activity instanceof DashboardSprinklerActivity) {
            ((DashboardSprinklerActivity) activity).dismissProgress();
        } else if (activity instanceof LightProgramSprinklerActivity) {
            ((LightProgramSprinklerActivity) activity).hideLoading();
        }
    }

    private void showDataWithParamError() {
        if (activity instanceof LightProgramSprinklerActivity) {
            ((LightProgramSprinklerActivity) activity).showErrorDialog(activity.getResources().getString(R.string.error_retriveing_devices_information));
        } else {
            ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.error_retriveing_devices_information));
        }
    }
}
