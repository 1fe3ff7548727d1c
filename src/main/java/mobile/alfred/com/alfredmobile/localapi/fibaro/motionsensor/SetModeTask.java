/*
 * Sends a mode change for a motion sensor to a Fibaro hub off the UI thread and reports the
 * outcome to the motion sensor dashboard. doInBackground splits the stored credential and address
 * strings and calls FibaroMotionSensor.setMode. The integer status it returns flows to
 * onPostExecute, which shows an error message or, on 200, updates the screen and logs the event.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro.motionsensor;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.entity.FibaroMotionSensor;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardMotionSensorActivity;

import unnamed.SmartDevice;

public class SetModeTask extends AsyncTask<Void, Void, Integer>
{
    private final String username_psw;
    private final String localIP_localPort;
    private SmartDevice myMotionSensor;
    private DashboardMotionSensorActivity dashboardMotionSensorActivity;
    private String mode;

    public SetModeTask(DashboardMotionSensorActivity dashboardMotionSensorActivity, String username_psw, String localIP_localPort, SmartDevice myMotionSensor, String mode)
    {
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.myMotionSensor = myMotionSensor;
        this.dashboardMotionSensorActivity = dashboardMotionSensorActivity;
        this.mode = mode;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Both strings must contain a colon or indexing [1] throws. The limit of 2 keeps later
        // colons in the password, so "admin:pa:ss" gives "admin" and "pa:ss". The address is split
        // without a limit, so "hub:80" gives "hub" and "80".
        String username = username_psw.split(":", 2)[0];
        String password = username_psw.split(":", 2)[1];

        String localIP = localIP_localPort.split(":")[0];
        String localPort = localIP_localPort.split(":")[1];

        FibaroMotionSensor fibaroMotionSensor = new FibaroMotionSensor();
        try {
            return fibaroMotionSensor.setMode(myMotionSensor,username, password, localIP, localPort, mode);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d("result", "" + result);
        // With no dashboard there is nothing to update, so the result is only logged.
        if(dashboardMotionSensorActivity == null)
            return;

        if(result == null){
            dashboardMotionSensorActivity.showError(dashboardMotionSensorActivity.getResources().getString(R.string.error_controlling_device), false);
        }else if(result!=200){
            dashboardMotionSensorActivity.showError(dashboardMotionSensorActivity.getResources().getString(R.string.error), false);
        }else{
            // Only a 200 passes the new mode to the dashboard and writes a log entry naming the
            // sensor and the mode.
            dashboardMotionSensorActivity.onWemoEvent(mode);
            dashboardMotionSensorActivity.logSensorEvent("setMode", "Motion Sensor " + myMotionSensor.getName() + " " + mode, myMotionSensor);
        }

    }
}
