/*
 * Starts or stops a light's colour loop on a background thread. The constructor flag picks
 * setColorLoopOn or setColorLoopOff, and the outcome and that flag go back to the dashboard on the
 * main thread.
 */
package mobile.alfred.com.alfredmobile.localapi.philipshue;

import android.app.Activity;
import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;

import unnamed.SmartDevice;

public class SetColorLoopOnOffLightPhilipsLocalTask extends AsyncTask<Void, Void, Boolean> {

    private DashboardLightsActivity activity;
    private SmartDevice myLight;
    private boolean isColorLoopOn;

    public SetColorLoopOnOffLightPhilipsLocalTask(Activity activity, SmartDevice myLight, boolean isColorLoopOn){

        this.activity = (DashboardLightsActivity) activity;
        this.myLight = myLight;
        this.isColorLoopOn = isColorLoopOn;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        String[] response;

        if(isColorLoopOn){
            response = PhilipsLocalApi.setColorLoopOn(myLight.getIp(), myLight.getUrl(), myLight.getLocalAddress());
        } else {
            response = PhilipsLocalApi.setColorLoopOff(myLight.getIp(), myLight.getUrl(), myLight.getLocalAddress());
        }

        // Success needs a non-null array whose slot is filled and lacks error. A reply mapped to
        // "200 OK" passes.
        return !(response == null || response[0] == null || response[0].contains("error"));
    }

    @Override
    protected void onPostExecute(final Boolean lightOn) {
        // lightOn carries the success flag, not the light's power state.
        activity.onColorLoopChanged(lightOn, isColorLoopOn);
    }
}
