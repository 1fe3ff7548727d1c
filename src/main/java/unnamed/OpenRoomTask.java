/*
 * Sends an open-room request for one room of a home off the main thread and passes the server's
 * reply to the shared response handler. The constructor builds the config loader from the
 * activity. doInBackground fetches a device controller with that loader and calls sendRequest.
 * onPostExecute then forwards the result to showResult on the main thread. Any exception during
 * the request ends as a null result.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class OpenRoomTask extends AsyncTask<Void, Void, ResponseWrapper> {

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

    public OpenRoomTask(Activity activity, String homeId, String type, String userId, String roomId) {
        this.activity = activity;
        api = new EncryptedConfigLoader(activity);
        this.userId = userId;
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
            Log.d("mando_openRoom", "homeId " + homeId + " roomId " + roomId +" type " + type + " userId " + userId);
            // An IOException from execute leaves result null; other exceptions reach
            // doInBackground, which also returns null.
            result = deviceController.openRoom(homeId, userId, roomId, type).execute();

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
        Log.d("result_openRoom", ""+result);
        ResponseHandler.handleResponseError(result, activity, null);
    }
}
