/*
 * Sends a cool-temperature setpoint for one device to the server off the main thread and hands the
 * reply to ResponseHandler. The constructor captures the device id, user and temperature.
 * doInBackground fetches a DeviceController into a static field, and sendRequest then reads that
 * field to run the call synchronously. onPostExecute passes the result on to showResult; the
 * result is null when any exception was caught.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class SetCoolTemperatureTask extends AsyncTask<Void, Object, ResponseWrapper> {

    /**
     * Static, so every instance of this class shares it; each doInBackground overwrites it just
     * before sendRequest reads it.
     */
    private static DeviceController deviceController;
    private Activity activity;
    private Context context;
    private EncryptedConfigLoader apiClient;
    private String deviceId;
    private SmartDevice device;
    private String userId;
    private double temperature;

    public SetCoolTemperatureTask(Activity activity, Context context, SmartDevice device, String userId,
                                  double temperature) {
        this.activity = activity;
        this.context = context;
        // The activity takes precedence over the context for building the API client; when
        // activity is null, context must be non-null.
        if (activity != null)
            apiClient = new EncryptedConfigLoader(activity);
        else apiClient = new EncryptedConfigLoader(context);
        // Reading the id here throws NullPointerException at construction if device is null.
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
            // Exceptions other than the IOException handled in sendRequest also end up as a null
            // result, so the handler cannot tell the two apart.
            e.printStackTrace();
            return null;
        }
    }

    private ResponseWrapper sendRequest() {
        try {
            Log.d("mando_setCoolTemperature", "deviceId " + deviceId + " temperature " + temperature + " userId " + userId);
            return deviceController.setCoolTemperatureDevice(userId, temperature, deviceId).execute();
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
        ResponseHandler.handleDeviceCommandResponse(response, activity, context, device, userId);
    }
}
