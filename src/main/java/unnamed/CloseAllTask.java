/*
 * Sends one close-all request for a home and device type off the UI thread and gives the result to
 * ResponseHandler.handleResponseError. doInBackground calls sendRequest, which fetches a device
 * controller and then calls callApi. onPostExecute passes the result to onResponse on the UI
 * thread. If either step fails, that result is null.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class CloseAllTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private EncryptedConfigLoader apiContext;
    private String userId;
    private String type;
    private String homeId;
    private Activity activity;
    /**
     * Static, so every CloseAllTask instance shares one controller, and each run replaces it
     * before callApi reads it.
     */
    private static DeviceController deviceController;


    public CloseAllTask(Activity activity, String homeId, String type, String userId) {
        this.activity = activity;
        apiContext = new EncryptedConfigLoader(activity);
        this.userId = userId;
        this.homeId = homeId;
        this.type = type;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(ResponseWrapper result) {
        onResponse(result);
    }

    protected ResponseWrapper sendRequest(Void... params) {
        deviceController = Controllers.getDeviceController(apiContext);

        try {
            return callApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when callApi throws something other than IOException; the null still goes on to
        // onResponse.
        return null;
    }

    private ResponseWrapper callApi() {
        try {
            Log.d("mando_closeAll", "homeId " + homeId + " type " + type  + " userId " + userId);
            return deviceController.closeAll(homeId, type, userId).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onResponse(ResponseWrapper response) {
        // A null response is logged as the text "null".
        Log.d("result_closeAll", response + "");
        ResponseHandler.handleResponseError(response, activity, null);
    }

}
