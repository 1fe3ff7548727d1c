/*
 * Sends a turn-on-all request for a home off the main thread and passes the reply to the shared
 * response handler. No room id is involved. The task can start from an activity or a plain
 * context. doInBackground gets a device controller and calls sendRequest. onPostExecute forwards
 * the result to showResult, and that result is null after any exception.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class TurnOnAllTask extends AsyncTask<Void, Void, ResponseWrapper> {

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

    public TurnOnAllTask(Activity activity, Context context, String homeId, String type, String userId) {
        this.homeId = homeId;
        this.type = type;
        this.context = context;
        this.activity = activity;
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
            Log.d("mando_turnOnAll", "homeId " + homeId + " type " + type +" userId " + userId);
            // Here type comes before userId, so the order must follow turnOnAll's parameters; an
            // IOException leaves result null.
            result = deviceController.turnOnAll(homeId, type, userId).execute();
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
        Log.d("result_turnOffAll", ""+result);
        // Both references are passed, so the handler gets whichever one the caller supplied.
        ResponseHandler.handleResponseError(result, activity, context);
    }
}
