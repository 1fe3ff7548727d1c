/*
 * Sends a mode for one room of a home off the main thread and passes the reply to the shared
 * response handler. The constructor takes mode first, then userId, homeId, type and roomId, an
 * order that differs from the request's. doInBackground fetches a device controller and calls
 * sendRequest. onPostExecute forwards the result to showResult on the main thread. Any exception
 * ends as a null result.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class SetRoomModeTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private Activity activity;
    private String userId;
    /**
     * Static, so all instances share one controller; each run of doInBackground replaces it.
     */
    private static DeviceController deviceController;
    private EncryptedConfigLoader api;
    private String homeId;
    private String type;
    private String mode;
    private String roomId;

    public SetRoomModeTask(Activity activity, String mode, String userId, String homeId, String type, String roomId) {
        this.activity = activity;
        this.roomId = roomId;
        api = new EncryptedConfigLoader(activity);
        this.userId = userId;
        this.mode = mode;
        this.homeId = homeId;
        this.type = type;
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
            Log.d("mando_setModeRoom", "homeId " + homeId + " mode " + mode +  " roomId " + roomId + " type " + type + " userId " + userId);
            // The request order is home, user, room, mode, type; an IOException leaves result
            // null.
            result = deviceController.setModeRoom(homeId, userId, roomId, mode, type).execute();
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
        Log.d("result_setModeRoom", ""+result);
        ResponseHandler.handleResponseError(result, activity, null);
    }
}
