/*
 * Sends one set-level-all request for a home and device type in the background and passes the
 * result to ResponseHandler.handleResponseError. When an activity is given, it supplies the config
 * loader; otherwise the context does. Both are passed on to the handler. sendRequest fetches the
 * shared controller and calls callApi. Any failure turns into a null result, which onPostExecute
 * still forwards to onResponse.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class SetLevelAllTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private EncryptedConfigLoader apiContext;
    private String userId;
    private int level;
    private String type;
    private String homeId;
    private Activity activity;
    private Context context;
    /**
     * Static and shared by every instance; reassigned by each sendRequest before callApi uses it.
     */
    private static DeviceController deviceController;


    /**
     * Parameter order is homeId, level, userId, type; the request below uses a different order.
     */
    public SetLevelAllTask(Activity activity, Context context, String homeId, int level, String userId, String type) {
        this.activity = activity;
        this.context = context;
        if (activity != null)
            apiContext = new EncryptedConfigLoader(activity);
        else
            apiContext = new EncryptedConfigLoader(context);
        this.userId = userId;
        this.level = level;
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
            Log.d("mando_setLevelAll", "homeId " + homeId + " level " + level  + " userId " + userId + " type " + type);
            // The call takes homeId, type, userId, level, so level is sent last and type second,
            // unlike in the constructor.
            return deviceController.setLevelAll(homeId, type, userId, level).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onResponse(ResponseWrapper response) {
        Log.d("result_setLevelAll", response + "");

        ResponseHandler.handleResponseError(response, activity, context);


    }

}
