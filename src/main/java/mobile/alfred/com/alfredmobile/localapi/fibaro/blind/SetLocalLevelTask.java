/*
 * Sends a blind's target level to a local controller on a background thread and reports the
 * outcome on the UI thread. doInBackground splits the credential and address strings and passes
 * them, with the level, to setLevel, which returns an HTTP-style code. onPostExecute turns that
 * code into a logged action or an error dialog on the dashboard activity.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro.blind;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.entity.FibaroBlind;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardBlindActivity;

import unnamed.SmartDevice;

public class SetLocalLevelTask extends AsyncTask<Void, Void, Integer> {

    private final String username_psw;
    private final String localIP_localPort;
    private SmartDevice myBlind;
    private DashboardBlindActivity dashboardBlindActivity;

    private int level;

    public SetLocalLevelTask(DashboardBlindActivity dashboardBlindActivity, String username_psw, String localIP_localPort , SmartDevice myBlind, int level){
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.myBlind = myBlind;
        this.dashboardBlindActivity = dashboardBlindActivity;
        this.level = level;
    }


    @Override
    protected Integer doInBackground(Void... params) {

        // The limit of 2 splits only at the first colon, so a password may itself contain colons:
        // "user:pa:ss" gives username "user" and password "pa:ss".
        String username = username_psw.split(":", 2)[0];
        String password = username_psw.split(":", 2)[1];
        String ip = localIP_localPort.split(":")[0];
        String port = localIP_localPort.split(":")[1];
        FibaroBlind fibaroBlind = new FibaroBlind();

        try {
            return fibaroBlind.setLevel(myBlind, username, password, ip,port, level);
        }catch (IOException e){
            e.printStackTrace();
        }
        // Reached only when setLevel throws IOException; the null makes onPostExecute show the
        // device-control error rather than the generic one.
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d("result", "" + result);
        if(dashboardBlindActivity!=null){
            if (result == null) {
                dashboardBlindActivity.showErrorDialog(dashboardBlindActivity.getResources().getString(R.string.error_controlling_device), false);
            } else {
                // setLevel reports an accepted request (202) as 200 and returns 500 for a level
                // outside 0..100, so an out-of-range level ends in the generic error dialog.
                if(result==200){
                    dashboardBlindActivity.logAction("setLevel", "Blind "+myBlind.getName()+" level set to " + level);
                }else{
                    dashboardBlindActivity.showErrorDialog(dashboardBlindActivity.getResources().getString(R.string.error), false);
                }
            }
        }

    }
}
