/*
 * Sends a cooling temperature for one room of a home off the main thread and passes the reply to
 * the shared response handler. The constructor builds the config loader from the activity.
 * doInBackground fetches a device controller and calls sendRequest. onPostExecute then forwards
 * the result to showResult on the main thread. Any exception during the request ends as a null
 * result.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class SetRoomCoolTemperatureTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private Activity activity;
    private String userId;
    /**
     * Static, so all instances share one controller; each run of doInBackground replaces it.
     */
    private static DeviceController deviceController;
    private EncryptedConfigLoader api;
    private String homeId;
    private String type;
    private String roomId;
    private double temperature;

    public SetRoomCoolTemperatureTask(Activity activity, String homeId, String type, String userId, double temperature, String roomId) {
        this.activity = activity;
        api = new EncryptedConfigLoader(activity);
        this.userId = userId;
        this.temperature = temperature;
        this.homeId = homeId;
        this.type = type;
        this.roomId = roomId;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        deviceController = Controllers.getDeviceController(api);

        ResponseWrapper result = null;
        try {
            result = sendRequest();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ResponseWrapper sendRequest() {
        ResponseWrapper result = null;
        try {
            Log.d("mando_setCoolTemperatureRoom", "homeId " + homeId + " roomId " + roomId +" type " + type + " temperature " + temperature +" userId " + userId);
            // The temperature goes out as the double the caller supplied, with no range check
            // here; an IOException leaves result null.
            result = deviceController.setCoolTemperatureRoom(homeId, userId, roomId, temperature, type).execute();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseWrapper result) {
        showResult(result);
    }

    protected void showResult(ResponseWrapper result) {
        Log.d("result_setCoolTemperatureRoom", ""+result);
        // No context is passed, so the handler works only with the activity.
        ResponseHandler.handleResponseError(result, activity, null);
    }
}
