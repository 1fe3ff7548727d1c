/*
 * Sends one brightness value to a bulb through BelkinApi.setBrightnessBulb on a worker thread. The
 * returned status is only logged and nothing is reported back, so onPostExecute does nothing and
 * the stored activity is never used.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;

import unnamed.SmartDevice;

public class SetBelkinBrightnessTask extends AsyncTask<Void, Void, ArrayList<SmartDevice>> {

    private DashboardLightsActivity activity;
    private String location;
    private String lightId;
    private int value;

    public SetBelkinBrightnessTask(DashboardLightsActivity activity, String location, String lightId, int value) {
        this.activity = activity;
        this.lightId = lightId;
        this.location = location;
        this.value = value;
    }

    @Override
    protected ArrayList<SmartDevice> doInBackground(Void... params) {
        try {
            String statusCode  = BelkinApi.setBrightnessBulb(location, lightId, value);
            Log.d("RESPONSE_BELKIN", statusCode +"");
            // The result type is a device list, but it is null here whether the call succeeds or
            // fails.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<SmartDevice> result) {

    }





}
