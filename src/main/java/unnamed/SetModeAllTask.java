/*
 * Sends one set-mode-all request for a home and device type on a background thread and reports the
 * outcome through ResponseHandler.handleResponseError. The config loader is built from the
 * activity when present, and from the context otherwise. Both are handed to the handler.
 * sendRequest replaces the shared controller and calls callApi. An exception at either level
 * produces a null result, which onPostExecute still passes to onResponse.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class SetModeAllTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private EncryptedConfigLoader apiContext;
    private String userId;
    private String mode;
    private String type;
    private String homeId;
    private Activity activity;
    private Context context;
    /**
     * Static, so one controller is shared by all instances and replaced on every run.
     */
    private static DeviceController deviceController;


    /**
     * The constructor takes mode first and homeId third, while the request sends homeId, type,
     * userId, mode.
     */
    public SetModeAllTask(Activity activity, Context context, String mode, String userId, String homeId, String type) {
        this.activity = activity;
        this.context = context;
        if (activity != null)
            apiContext = new EncryptedConfigLoader(activity);
        else
            apiContext = new EncryptedConfigLoader(context);
        this.userId = userId;
        this.mode = mode;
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
        // Non-IO exceptions thrown by callApi are caught here and become null.
        return null;
    }

    private ResponseWrapper callApi() {
        try {
            Log.d("mando_setModeAll", "homeId " + homeId + " mode " + mode  + " type " + type + " userId " + userId);
            return deviceController.setModeAll(homeId, type, userId, mode).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onResponse(ResponseWrapper response) {
        Log.d("result_setModeAll", response + "");

        ResponseHandler.handleResponseError(response, activity, context);


    }

}
