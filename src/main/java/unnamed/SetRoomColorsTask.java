/*
 * Sends a color for one room of a home off the main thread and passes the reply to the shared
 * response handler. The task can start from an activity or from a plain context. doInBackground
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

public class SetRoomColorsTask  extends AsyncTask<Void, Void, ResponseWrapper> {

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
    private String color;
    private String roomId;

    public SetRoomColorsTask(Activity activity, Context context, String homeId, String type, String color, String userId, String roomId) {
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
        this.color = color;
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
            Log.d("mando_setColorsRoom", "color " + color + " homeId " + homeId +" roomId " + roomId + " type " + type +" userId " + userId);

            // The color string is sent as given, after roomId and before type; an IOException
            // leaves result null.
            result = deviceController.setColorsRoom(homeId, userId, roomId, color,type).execute();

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
        Log.d("result_setColors", ""+result);
        // Both references are passed, so the handler gets whichever one the caller supplied and
        // null for the other.
        ResponseHandler.handleResponseError(result, activity, context);
    }
}
