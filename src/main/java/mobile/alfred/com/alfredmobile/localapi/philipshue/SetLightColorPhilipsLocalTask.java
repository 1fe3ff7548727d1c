/*
 * Sends an xy colour to one light from a background thread. On the main thread it passes the
 * success flag, together with the same x and y, back to the dashboard.
 */
package mobile.alfred.com.alfredmobile.localapi.philipshue;

import android.app.Activity;
import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;

import unnamed.SmartDevice;

public class SetLightColorPhilipsLocalTask extends AsyncTask<Void, Void, Boolean> {

    private DashboardLightsActivity activity;
    private SmartDevice myLight;
    private double x, y;

    public SetLightColorPhilipsLocalTask(Activity activity, SmartDevice myLight, double x, double y){

        this.activity = (DashboardLightsActivity) activity;
        this.myLight = myLight;
        this.x = x;
        this.y = y;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        String[] response = PhilipsLocalApi.setColorPhilipsLight(myLight.getIp(), myLight.getUrl(), myLight.getLocalAddress(), x, y );

        if(response == null){
            return false;
        }
        if(response[0] == null){
            return false;
        }
        // A thrown request leaves slot 0 null and an unmatched reply yields "error", and either
        // case returns false.
        if(response[0].contains("error")){
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        activity.sendColorXy(success, x, y);
    }
}
