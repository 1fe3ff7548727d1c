/*
 * Sends a turn-off request for one room of a home off the main thread and passes the reply to the
 * shared response handler. The task can start from an activity or a plain context. doInBackground
 * gets a device controller and calls sendRequest. onPostExecute forwards the result to showResult,
 * and that result is null after any exception.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class TurnOffRoomTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private Activity activity;
    private Context context;
    private String userId;
    /**
     * Static, so all instances share one controller; each run of doInBackground replaces it.
     */
    private static DeviceController deviceController;
    private EncryptedConfigLoader api;
    private String homeId;
    private String type;
    private String roomId;

    public TurnOffRoomTask(Activity activity, Context context, String homeId, String type, String userId, String roomId) {
        this.homeId = homeId;
        this.roomId = roomId;
        this.type = type;
        this.activity = activity;
        this.context = context;
        // The activity is preferred for the loader; the context is used only when the activity is
        // null.
        if (activity != null) {
            api = new EncryptedConfigLoader(activity);
        } else {
            api = new EncryptedConfigLoader(context);
        }
        this.userId = userId;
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
            Log.d("turnOffRoom", "homeId " + homeId + " roomId " + roomId + " type " + type + " userId " + userId);

            // The request order is home, user, room, type; an IOException leaves result null.
            result = deviceController.turnOffRoom(homeId, userId, roomId, type).execute();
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
        Log.d("result_turnOffRoom", ""+result);
        // Both references are passed, so the handler gets whichever one the caller supplied.
        ResponseHandler.handleResponseError(result, activity, context);
    }
}
