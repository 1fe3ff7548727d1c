/*
 * Runs setAlertOn for one light on a background thread and reports to the dashboard whether it
 * worked. The light's ip, url and local address fill the bridge address, username and light id
 * arguments. A null array, a null slot, or text containing error all count as failure.
 */
package mobile.alfred.com.alfredmobile.localapi.philipshue;

import android.app.Activity;
import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;

import unnamed.SmartDevice;

public class SetBlinkModePhilipsLocalTask extends AsyncTask<Void, Void, Boolean> {

    private DashboardLightsActivity activity;
    private SmartDevice light;

    public SetBlinkModePhilipsLocalTask(Activity activity, SmartDevice light){

        // The cast throws ClassCastException for any other activity.
        this.activity = (DashboardLightsActivity) activity;
        this.light = light;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        String[] response = PhilipsLocalApi.setAlertOn(light.getIp(), light.getUrl(), light.getLocalAddress());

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
        activity.onBlinkChanged(success);
    }
}
