/*
 * Sends a level for one room of a home off the main thread and passes the reply to the shared
 * response handler. The task can start from an activity or a plain context. doInBackground gets a
 * device controller and calls sendRequest. onPostExecute forwards the result to showResult, and
 * that result is null after any exception.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class SetRoomLevelTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private Activity activity;
    private Context context;
    private String userId;
    /**
     * Static and shared across instances; every run of doInBackground replaces it.
     */
    private static DeviceController deviceController;
    private EncryptedConfigLoader api;
    private String homeId;
    private String type;
    private String roomId;
    private int level;

    public SetRoomLevelTask(Activity activity, Context context, String homeId, int level, String userId, String type, String roomId) {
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
        this.level = level;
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
            Log.d("mando_setLevelRoom", "homeId " + homeId +  " level " + level + " roomId " + roomId + " userId " + userId + " type " + type);
            // Here type comes before roomId, unlike the other room calls, so the order must follow
            // setLevelRoom's parameters. The int level is sent unchanged.
            result = deviceController.setLevelRoom(homeId, userId, type, roomId, level).execute();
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
        Log.d("result_setLevelRoom", ""+result);
        // Both references are passed, so the handler gets whichever one the caller supplied.
        ResponseHandler.handleResponseError(result, activity, context);
    }
}
