/*
 * Sends one open-all request for a home and device type on a background thread. The outcome goes
 * to ResponseHandler.handleResponseError with no separate Context. doInBackground goes through
 * sendRequest, which gets a controller first and then calls callApi. onPostExecute then calls
 * onResponse on the UI thread with the call's result, or with null if the call threw.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class OpenAllTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private EncryptedConfigLoader apiContext;
    private String userId;
    private String type;
    private String homeId;
    private Activity activity;
    /**
     * Static field shared by all OpenAllTask instances; sendRequest overwrites it on every run,
     * just before it is used.
     */
    private static DeviceController deviceController;


    public OpenAllTask(Activity activity, String homeId, String type, String userId) {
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
        // Covers non-IO exceptions escaping callApi, so onResponse always runs, possibly with
        // null.
        return null;
    }

    private ResponseWrapper callApi() {
        try {
            Log.d("mando_openAll", "homeId " + homeId + " type " + type  + " userId " + userId);
            // An IOException from execute() is printed and turned into a null result below.
            return deviceController.openAll(homeId, type, userId).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onResponse(ResponseWrapper response) {
        Log.d("result_openAll", response + "");

        ResponseHandler.handleResponseError(response, activity, null);
    }

}
