/*
 * Switches one light on or off from a background thread. It then reports the success flag, with
 * the requested state, to the dashboard.
 */
package mobile.alfred.com.alfredmobile.localapi.philipshue;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;

import unnamed.SmartDevice;

public class TurnOnOffPhilipsLocalTask extends AsyncTask<Void, Void, Boolean> {

    private DashboardLightsActivity dashboardLightsActivity;
    private SmartDevice myLight;
    private boolean switchOn;

    /**
     * Takes the dashboard type directly, so unlike the sibling tasks no cast can fail here.
     */
    public TurnOnOffPhilipsLocalTask(DashboardLightsActivity dashboardLightsActivity, SmartDevice myLight, boolean switchOn){

        this.dashboardLightsActivity = dashboardLightsActivity;
        this.myLight = myLight;
        this.switchOn = switchOn;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        String[] response;

        if(switchOn){
            response = PhilipsLocalApi.turnOnPhilipsLight(myLight.getIp(), myLight.getUrl(), myLight.getLocalAddress());
        } else {
            response = PhilipsLocalApi.turnOffPhilipsLight(myLight.getIp(), myLight.getUrl(), myLight.getLocalAddress());
        }

        // Indexing without a null check holds because both turn methods always return their
        // one-element array. Slot 0 may still be null, and the log then shows null.
        Log.d("LOCALE RES", " "+response[0] );
        // A request that threw or an "error" reply counts as failure.
        return response[0] != null && !response[0].contains("error");
    }

    @Override
    protected void onPostExecute(final Boolean lightOn) {
        Log.d("onPostExecute", "TurnOnOffPhilipsLocalTask "+lightOn+ " switchOn "+switchOn );
        // lightOn is whether the request succeeded, and switchOn is the state that was asked for.
        dashboardLightsActivity.onPowerChanged(lightOn, switchOn);
    }
}
