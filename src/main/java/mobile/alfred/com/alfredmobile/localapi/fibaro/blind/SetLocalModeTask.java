/*
 * Starts, reverses or stops a blind's movement through the local controller in the background,
 * then reports on the UI thread. doInBackground passes the mode string to setMode, which
 * dispatches on it. onPostExecute turns the returned code into a logged action or an error dialog.
 * The same mode string drives both the request and the log message, so the two switches must list
 * matching values.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro.blind;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.entity.FibaroBlind;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardBlindActivity;

import unnamed.SmartDevice;

public class SetLocalModeTask extends AsyncTask<Void, Void, Integer> {

    private final String username_psw;
    private final String localIP_localPort;
    private SmartDevice myBlind;
    private DashboardBlindActivity dashboardBlindActivity;

    private String mode;

    public SetLocalModeTask(DashboardBlindActivity dashboardBlindActivity, String username_psw, String localIP_localPort , SmartDevice myBlind, String mode){
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.myBlind = myBlind;
        this.dashboardBlindActivity = dashboardBlindActivity;
        this.mode = mode;
    }


    @Override
    protected Integer doInBackground(Void... params) {

        String username = username_psw.split(":", 2)[0];
        String password = username_psw.split(":", 2)[1];
        // Without a limit, "h:8080:x" still yields ip "h" and port "8080", and any further parts
        // are dropped.
        String ip = localIP_localPort.split(":")[0];
        String port = localIP_localPort.split(":")[1];
        FibaroBlind fibaroBlind = new FibaroBlind();

        try {
            return fibaroBlind.setMode(myBlind, username, password, ip, port, mode);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d("result", "" + result);
        if(dashboardBlindActivity!=null){
            if (result == null) {
                dashboardBlindActivity.showErrorDialog(dashboardBlindActivity.getResources().getString(R.string.error_controlling_device), false);
            } else {
                // An unrecognised mode makes setMode return 0 without sending any request, so this
                // check fails and the generic error shows. The switch below therefore only ever
                // sees "level_increase", "level_decrease" or "stop".
                if(result==200){

                    switch (mode) {
                        case "level_increase":
                            dashboardBlindActivity.logAction("setMode", "Blind "+myBlind.getName()+" started opening");
                            break;
                        case "level_decrease":
                            dashboardBlindActivity.logAction("setMode", "Blind "+myBlind.getName()+" started closing");
                            break;
                        case "stop":
                            dashboardBlindActivity.logAction("setMode", "Blind "+myBlind.getName()+" level stopped");
                            break;
                    }

                }else{
                    dashboardBlindActivity.showErrorDialog(dashboardBlindActivity.getResources().getString(R.string.error), false);
                }
            }
        }

    }

}
