/*
 * Switches a whole WeMo device on or off from its location alone, on a background thread, and logs
 * the device's reply. It follows the same action check and error handling as the bulb task.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.SmartDevice;

public class TurnBelkinPlugTask extends
        AsyncTask<Void, Void, ArrayList<SmartDevice>> {


    private String location;
    private String action;

    public TurnBelkinPlugTask( String location, String action) {

        this.location = location;
        this.action = action;
    }


    @Override
    protected ArrayList<SmartDevice> doInBackground(Void... params) {

        try {
            // Only the exact string "off" selects turnOffWemoState, and every other action turns
            // the device on.
            if (action.equals("off")) {
                Log.d("RESPONSE_BELKIN", "" + BelkinApi.turnOffWemoState(location));
            } else {
                Log.d("RESPONSE_BELKIN", "" + BelkinApi.turnOnWemoState(location));
            }

        } catch (IOException e) {
            // An IOException is printed and swallowed, so execution still reaches the null return.
            e.printStackTrace();
        }

        return null;
    }


    @Override
    protected void onPostExecute(ArrayList<SmartDevice> smartDevices) {


    }
}
