/*
 * Sends one set-colors-all request for a home and device type in the background and passes the
 * outcome to ResponseHandler.handleResponseError. An activity or a plain context can drive it. The
 * config loader is built from the activity when one is given, otherwise from the context, and both
 * are handed to the response handler. sendRequest gets the controller and calls callApi. Any
 * failure yields a null result, which still reaches onResponse.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class SetColorsAllTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private EncryptedConfigLoader apiContext;
    private String userId;
    private String color;
    private String type;
    private String homeId;
    private Activity activity;
    private Context context;
    /**
     * Static, so one controller is shared across all instances and is replaced at the start of
     * each sendRequest.
     */
    private static DeviceController deviceController;


    public SetColorsAllTask(Activity activity, Context context, String homeId, String type, String color, String userId) {
        this.activity = activity;
        this.context = context;
        // With both arguments null, the loader is built from a null context.
        if (activity != null)
            apiContext = new EncryptedConfigLoader(activity);
        else
            apiContext = new EncryptedConfigLoader(context);
        this.userId = userId;
        this.color = color;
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
        return null;
    }

    private ResponseWrapper callApi() {
        try {
            Log.d("mando_setColorsAll", "color " + color + " homeId " + homeId  + " type " + type + " userId " + userId);
            // The argument order here is homeId, color, userId, type, which differs from the
            // constructor's homeId, type, color, userId.
            return deviceController.setColorsAll(homeId, color, userId, type).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onResponse(ResponseWrapper response) {
        Log.d("result_setColors", response + "");

        ResponseHandler.handleResponseError(response, activity, context);
    }


}
