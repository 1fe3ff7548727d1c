/*
 * Sends a turn-off command for one device in the background and passes the reply, or null after
 * any exception, to ResponseHandler together with the activity, context, device and user.
 * doInBackground fetches a DeviceController into a static field, and sendRequest reads that field
 * to run the call synchronously. No payload beyond the user and device ids is sent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class TurnOffTask extends AsyncTask<Void, Object, ResponseWrapper> {

    /**
     * Static and shared by all instances; it is reassigned at the start of each doInBackground.
     */
    private static DeviceController deviceController;
    private final SmartDevice device;
    private Context context;
    private Activity activity;
    private EncryptedConfigLoader apiClient;
    private String deviceId;
    private String userId;

    public TurnOffTask(Activity activity, Context context, SmartDevice device, String userId) {
        this.context = context;
        this.activity = activity;
        // The activity takes precedence; with a null activity, context must be non-null to build
        // the client.
        if (activity != null)
            apiClient = new EncryptedConfigLoader(activity);
        else apiClient = new EncryptedConfigLoader(context);
        this.device = device;
        // device is assigned first, but a null device still throws NullPointerException here when
        // its id is read.
        this.deviceId = device.getId();
        this.userId = userId;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        deviceController = Controllers.getDeviceController(apiClient);
        try {
            return sendRequest();
        } catch (Exception e) {
            // Exceptions other than IOException also become a null result here.
            e.printStackTrace();
            return null;
        }
    }

    private ResponseWrapper sendRequest() {
        try {
            Log.d("mando_turnOff", "deviceId " + deviceId + " userId " + userId);
            return deviceController.turnOffDevice(userId, deviceId).execute();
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
        Log.d("result_turnOff", "" + response);
        ResponseHandler.handleDeviceCommandResponse(response, activity, context, device, userId);
    }
}
