/*
 * Sends an open command for one smart device on an AsyncTask worker thread and passes the outcome
 * to the shared ResponseHandler on the main thread. An IOException or any other exception from the
 * request becomes a null result, and the static controller field is reassigned at the start of
 * doInBackground.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class OpenDeviceTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private Activity activity;
    private Context context;
    private String deviceId, userId;
    private SmartDevice device;
    private EncryptedConfigLoader apiClient;
    private static DeviceController controller;

    public OpenDeviceTask(Activity activity, Context context, SmartDevice device, String userId) {
        this.activity = activity;
        this.context = context;

        // The activity may be null, and the loader then uses the separate context, so a caller
        // without an activity can still run the task. Both values are still passed on to
        // ResponseHandler.
        if ((activity != null)) this.apiClient = new EncryptedConfigLoader(activity);
        else this.apiClient = new EncryptedConfigLoader(this.context);

        this.deviceId = device.getId();
        this.device = device;
        this.userId = userId;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... voids) {
        controller = Controllers.getDeviceController(apiClient);
        try {
            return sendOpenRequest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ResponseWrapper sendOpenRequest() {
        try {
            Log.d("mando_open", "deviceId " + deviceId + " userId " + userId);
            return controller.openDevice(userId, deviceId).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResponseWrapper response) {
        onOpenResult(response);
    }

    protected void onOpenResult(ResponseWrapper response) {
        Log.d("result_open", "" + response);

        ResponseHandler.handleDeviceCommandResponse(response, activity, context, device, userId);
    }


}
