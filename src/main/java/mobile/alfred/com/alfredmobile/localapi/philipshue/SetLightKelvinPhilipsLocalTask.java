/*
 * Sets a light's colour temperature in Kelvin from a background thread. It then reports success
 * and the requested Kelvin value to the dashboard.
 */
package mobile.alfred.com.alfredmobile.localapi.philipshue;

import android.app.Activity;
import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;

import unnamed.SmartDevice;

public class SetLightKelvinPhilipsLocalTask extends AsyncTask<Void, Void, Boolean> {

    private DashboardLightsActivity activity;
    private SmartDevice myLight;
    private int valueKelvin;

    public SetLightKelvinPhilipsLocalTask(Activity activity, SmartDevice myLight, int valueKelvin){

        this.activity = (DashboardLightsActivity) activity;
        this.myLight = myLight;
        this.valueKelvin = valueKelvin;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // setKelvinPhilipsLight divides by valueKelvin before its try block. A value of 0
        // therefore throws ArithmeticException out of doInBackground rather than returning false.
        String[] response = PhilipsLocalApi.setKelvinPhilipsLight(  myLight.getIp(), myLight.getUrl(),
                                                                    myLight.getLocalAddress(), valueKelvin);

        if(response == null){
            return false;
        }
        if(response[0] == null){
            return false;
        }
        if(response[0].contains("error")){
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // The Kelvin value goes back unchanged, not the mired value that was sent to the bridge.
        activity.sendColorOrKelvin(success, valueKelvin);
    }
}
