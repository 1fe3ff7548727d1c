/*
 * Sends one cool-temperature-all request for a home and device type in the background and passes
 * the result to ResponseHandler.handleResponseError. The activity is used for the config loader
 * when present, and the context otherwise. Both go to the handler. doInBackground runs
 * sendRequest, which refreshes the shared controller and calls callApi. An IOException or any
 * other exception becomes a null result, which onPostExecute still hands to onResponse on the UI
 * thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class SetCoolTemperatureAllTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private EncryptedConfigLoader apiContext;
    private String userId;
    private double temperature;
    private String type;
    private String homeId;
    private Activity activity;
    private Context context;
    /**
     * Static, so all instances share it; each run reassigns it before use.
     */
    private static DeviceController deviceController;


    public SetCoolTemperatureAllTask(Activity activity, Context context, String homeId, String type, String userId, double temperature) {
        this.activity = activity;
        this.context = context;
        if (activity != null)
            apiContext = new EncryptedConfigLoader(activity);
        else
            apiContext = new EncryptedConfigLoader(context);
        this.userId = userId;
        this.temperature = temperature;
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
        // Any exception other than IOException thrown by callApi lands here and also yields null.
        return null;
    }

    private ResponseWrapper callApi() {
        try {
            Log.d("mando_setCoolTemperatureAll", "homeId " + homeId + " type " + type  + " temperature " + temperature + " userId " + userId);
            // The temperature is passed last, as a double, after homeId, type and userId; it is
            // not checked or rounded here.
            return deviceController.setCoolTemperatureAll(homeId, type, userId, temperature).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onResponse(ResponseWrapper response) {
        Log.d("result_setCoolTemperatureAll", response + "");

        ResponseHandler.handleResponseError(response, activity, context);


    }

}
