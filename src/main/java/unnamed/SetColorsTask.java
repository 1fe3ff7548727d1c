/*
 * Sends a color value for one smart device on an AsyncTask worker thread and passes the outcome to
 * ResponseHandler on the main thread. The color string is forwarded as given, together with the
 * user and device ids, and nothing here checks its format. An IOException or any other exception
 * from the request becomes a null result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class SetColorsTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private final Context context;
    private Activity activity;
    private String deviceId, userId, color;
    private SmartDevice device;
    private EncryptedConfigLoader apiClient;
    private static DeviceController controller;

    public SetColorsTask(Activity activity, Context context, SmartDevice device, String color, String userId) {
        this.activity = activity;
        this.context = context;

        // A null activity falls back to the context for the loader; device must be non-null, since
        // its id is read here.
        if ((activity != null)) this.apiClient = new EncryptedConfigLoader(activity);
        else this.apiClient = new EncryptedConfigLoader(this.context);

        this.deviceId = device.getId();
        this.userId = userId;
        this.device = device;
        this.color = color;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... voids) {
        controller = Controllers.getDeviceController(apiClient);
        try {
            return sendColorRequest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ResponseWrapper sendColorRequest() {
        try {
            Log.d("mando_setColors", "color "+ color +" deviceId " + deviceId + " userId " + userId);
            return controller.setColorsDevice(color, userId, deviceId).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResponseWrapper response) {
        onSetColorsResult(response);
    }

    protected void onSetColorsResult(ResponseWrapper response) {
        Log.d("result_setColors", "" + response);

        // The result goes through the same handler as the open command's, so success and error
        // codes follow ResponseHandler's rules, not the ones in DeviceStatusTask.
        ResponseHandler.handleDeviceCommandResponse(response, activity, context, device, userId);
    }

}
