/*
 * Sends one turn-off-all request for a home and device type in the background and hands the result
 * to ResponseHandler.handleResponseError. The config loader is built from the activity when one is
 * given, otherwise from the context, and both go to the handler. doInBackground runs sendRequest,
 * which sets the shared controller and calls callApi. Any failure returns null, which
 * onPostExecute still passes to onResponse on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class TurnOffAllTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private EncryptedConfigLoader apiContext;
    private String userId;
    private String type;
    private String homeId;
    private Activity activity;
    private Context context;
    /**
     * Static, so all instances share this controller; each sendRequest overwrites it before use.
     */
    private static DeviceController deviceController;

    public TurnOffAllTask(Activity activity, Context context, String homeId, String type, String userId) {
        this.homeId = homeId;
        this.type = type;
        this.context = context;
        this.activity = activity;
        if (activity != null)
            apiContext = new EncryptedConfigLoader(activity);
        else
            apiContext = new EncryptedConfigLoader(context);
        this.userId = userId;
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
        // Reached for exceptions other than IOException from callApi; onResponse then gets null.
        return null;
    }

    private ResponseWrapper callApi() {
        try {
            Log.d("mando_turnOffAll", "homeId " + homeId + " type " + type  + " userId " + userId);
            return deviceController.turnOffAll(homeId, type, userId).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onResponse(ResponseWrapper response) {
        // A null response is logged as the text "null" and still goes to the handler.
        Log.d("result_turnOffAll", response + "");

        ResponseHandler.handleResponseError(response, activity, context);


    }

}
