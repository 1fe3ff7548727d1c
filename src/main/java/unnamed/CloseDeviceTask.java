/*
 * Runs a single device close request off the main thread and passes the outcome, or null when the
 * call fails, to the shared command-response handler on the main thread. The constructor chooses
 * where the config loader comes from and stores the device id. doInBackground fetches the device
 * controller. sendCloseRequest builds and runs the close call. onPostExecute forwards the result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

/**
 * Sends a close command for one device and reports the outcome through
 * ResponseHandler.handleDeviceCommandResponse.
 */
public class CloseDeviceTask extends AsyncTask<Void, Object, ResponseWrapper> {
    private Activity activity;
    private Context context;
    private SmartDevice device;
    private EncryptedConfigLoader api;
    private String deviceId;
    private String userId;
    /**
     * Static, so every instance of this task shares one controller, and each doInBackground
     * replaces it before building its request.
     */
    private static DeviceController controller;

    public CloseDeviceTask(Activity activity, Context context, SmartDevice device, String userId) {
        this.context = context;
        this.activity = activity;
        // The activity wins when both are given, and the context is used for the loader only when
        // activity is null.
        if (activity!=null){
            api = new EncryptedConfigLoader(activity);
        } else{
            api = new EncryptedConfigLoader(context);
        }
        // device is read here in the constructor, so a null device throws before the task is ever
        // started.
        this.deviceId = device.getId();
        this.device = device;
        this.userId = userId;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... urls) {
        controller = Controllers.getDeviceController(api);
        ResponseWrapper result = null;

        try {
            result = sendCloseRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ResponseWrapper sendCloseRequest() {
        ResponseWrapper result = null;

        try {
            Log.d("mando_close", "deviceId " + deviceId + " userId " + userId);
            DeviceControllerRequest<ResponseWrapper> response = controller.closeDevice(userId, deviceId);
            result = response.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseWrapper result) {
        handleCloseResult(result);
    }

    protected void handleCloseResult(ResponseWrapper result) {
        Log.d("result_close", ""+result);
        ResponseHandler.handleDeviceCommandResponse(result, activity, context, device, userId);
    }
}
