/*
 * Sends a WeMo bulb on or off command through BelkinApi on a background thread and writes the
 * reply to the debug log. The constructor stores the bulb, location and action, and doInBackground
 * makes the single request.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;

import unnamed.SmartDevice;

/**
 * Turns a Belkin WeMo bulb on or off and logs the response.
 */

public class TurnBelkinLightTask extends
        AsyncTask<Void, Void, ArrayList<SmartDevice>> {


    private String lightId;
    private String location;
    private String action;

    public TurnBelkinLightTask(DashboardLightsActivity dashboardLightsActivity, String location, String action, String lightId) {
        this.lightId = lightId;
        this.location = location;
        this.action = action;
    }


    @Override
    protected ArrayList<SmartDevice> doInBackground(Void... params) {

        try {
            // Only the exact lowercase string "off" picks the off call, so "on", "OFF" or any
            // other value turns the bulb on, and a null action throws NullPointerException here.
            if (action.equals("off")) {
                // Prefixing the empty string makes a null reply log as the text "null" instead of
                // throwing.
                Log.d("RESPONSE_BELKIN", "" + BelkinApi.turnOffBulb(location, lightId));
            } else {
                Log.d("RESPONSE_BELKIN", "" + BelkinApi.turnOnBulb(location, lightId));
            }

        } catch (IOException e) {
            // A failed request is only printed, so the caller is never told the bulb did not
            // change.
            e.printStackTrace();
        }

        // No device list is produced, so onPostExecute always receives null.
        return null;
    }


    @Override
    protected void onPostExecute(ArrayList<SmartDevice> smartDevices) {


    }
}
