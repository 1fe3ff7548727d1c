/*
 * Sends a heat/cool temperature value, held as a String, for one device off the main thread and
 * forwards the reply to ResponseHandler. Unlike the sibling tasks it takes no context: the API
 * client is built from the activity alone. doInBackground stores a DeviceController in a static
 * field that sendRequest then uses, and a null result stands for any caught exception.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class SetCoolTemperatureValueTask extends AsyncTask<Void, Object, ResponseWrapper> {

    /**
     * Static and shared by all instances; it is reassigned at the start of each doInBackground.
     */
    private static DeviceController deviceController;
    private Activity activity;
    private EncryptedConfigLoader apiClient;
    private String deviceId;
    private SmartDevice device;
    private String userId;
    /**
     * Kept as a String and passed to setHeatCoolTemperature unchanged, so no numeric parsing or
     * range check happens in this class.
     */
    private String temperature;

    public SetCoolTemperatureValueTask(Activity activity, SmartDevice device, String userId,
                                       String temperature) {
        this.activity = activity;
        this.apiClient = new EncryptedConfigLoader(activity);
        // A null device throws NullPointerException here, before the task can be executed.
        this.deviceId = device.getId();
        this.device = device;
        this.userId = userId;
        this.temperature = temperature;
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
            Log.d("mando_setCoolTemperature", "deviceId " + deviceId + " temperature " + temperature + " userId " + userId);
            return deviceController.setHeatCoolTemperature(userId, temperature, deviceId).execute();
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
        Log.d("result_setCoolTemperature", "" + response);
        // The context argument is passed as null, so the handler has only the activity to report
        // through.
        ResponseHandler.handleDeviceCommandResponse(response, activity, null, device, userId);
    }
}
