/*
 * Arms or disarms a door/window sensor through the local controller in the background, then
 * updates the sensor dashboard on the UI thread. doInBackground chooses setArmed or setDisarmed
 * from toArm and returns its OperationResponse unchanged. onPostExecute first notifies the
 * activity with onSettingsChanged. On success it logs the action and calls applyArmState. Every
 * failure path, including a null response, calls triggerArm with the requested state and shows a
 * message or an error.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro.doorwindow;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.entity.FibaroDoorWindowSensor;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;

import unnamed.SmartDevice;

public class SetModeTask extends AsyncTask<Void, Void, OperationResponse> {

    private final String username_psw;
    private final String localIP_localPort;
    private final DashboardDoorWindowSensorActivity dashboardDoorWindowSensorActivity;
    private final SmartDevice myDoorWindow;
    private final boolean toArm;
    /**
     * The PIN is passed only on the disarm path; setArmed does not receive it.
     */
    private final String pin;

    public SetModeTask(DashboardDoorWindowSensorActivity dashboardDoorWindowSensorActivity, String username_psw, String localIP_localPort , boolean toArm, String pin, SmartDevice myDoorWindow){
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.toArm = toArm;
        this.pin = pin;
        this.dashboardDoorWindowSensorActivity = dashboardDoorWindowSensorActivity;
        this.myDoorWindow = myDoorWindow;
    }


    @Override
    protected OperationResponse doInBackground(Void... params) {

        String username = username_psw.split(":", 2)[0];
        String password = username_psw.split(":", 2)[1];
        String ip = localIP_localPort.split(":")[0];
        String port = localIP_localPort.split(":")[1];
        FibaroDoorWindowSensor fibaroDoorWindowSensor = new FibaroDoorWindowSensor();
        // Both calls also receive the activity itself, alongside the split credentials and the
        // address.
        OperationResponse result = toArm ? fibaroDoorWindowSensor.setArmed(dashboardDoorWindowSensorActivity, myDoorWindow, username, password, ip,port) : fibaroDoorWindowSensor.setDisarmed(dashboardDoorWindowSensorActivity, myDoorWindow, username, password, ip,port, pin);
        return result;
    }

    @Override
    protected void onPostExecute(OperationResponse result) {
        Log.d("result", "" + result);
        // Called before the result is inspected, so it runs for success, failure and null alike.
        dashboardDoorWindowSensorActivity.onSettingsChanged();
        // A null response gets the same handling as an unknown code in the default branch:
        // triggerArm, then the fixed device-control error.
        if(result == null){
            dashboardDoorWindowSensorActivity.triggerArm(toArm);
            dashboardDoorWindowSensorActivity.showError(dashboardDoorWindowSensorActivity.getResources().getString(R.string.error_controlling_device), false);
        }else {
            switch (result.getCode()) {
                case 200:
                    if (toArm) {
                        dashboardDoorWindowSensorActivity.logAction("setSecurityLevel", "Door/Window Sensor "+myDoorWindow.getName()+" security level set to armed");
                    } else {
                        dashboardDoorWindowSensorActivity.logAction("setSecurityLevel", "Door/Window Sensor "+myDoorWindow.getName()+" security level set to disarmed");
                    }
                    dashboardDoorWindowSensorActivity.applyArmState(toArm);
                    break;
                // 408 and 400 share one branch, which shows the response's own message through
                // showMessage instead of an error dialog. Concatenating with "" turns a null
                // message into the text "null".
                case 408:
                case 400:
                    dashboardDoorWindowSensorActivity.showMessage("" + result.getMessage());
                    dashboardDoorWindowSensorActivity.triggerArm(toArm);
                    break;
                // A 500 shows the response's own message as an error, instead of the fixed
                // device-control text used by the default branch.
                case 500:
                    dashboardDoorWindowSensorActivity.showError("" + result.getMessage(), false);
                    dashboardDoorWindowSensorActivity.triggerArm(toArm);
                    break;
                default:
                    dashboardDoorWindowSensorActivity.triggerArm(toArm);
                    dashboardDoorWindowSensorActivity.showError(dashboardDoorWindowSensorActivity.getResources().getString(R.string.error_controlling_device), false);
                    break;
            }
        }
    }

}
