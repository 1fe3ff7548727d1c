/*
 * Sets a Fibaro switch to a level through the hub's local API in the background and reports the
 * outcome to the switch dashboard. doInBackground parses the credential and address strings and
 * passes level to FibaroSwitch.setLevel. onPostExecute reads the response code, and only a 200
 * logs the change and applies the level on the dashboard. This task changes nothing on the
 * dashboard before the reply arrives, so its failure paths only show messages.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro.switches;

import android.content.Context;
import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.entity.FibaroSwitch;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;

import unnamed.SmartDevice;

public class SetLevelTask extends AsyncTask<Void, Void, OperationResponse>
{
    private final String username_psw;
    private final String localIP_localPort;
    private final SmartDevice mySwitch;
    private DashboardSwitchActivity dashboardSwitchActivity;
    private final Context generalContext;
    /**
     * The requested level. It is sent to the hub and, after a 200, passed to applyToggleChoice and
     * written into the log text.
     */
    private int level;

    public SetLevelTask(DashboardSwitchActivity dashboardSwitchActivity, String username_psw, String localIP_localPort, SmartDevice mySwitch, int level)
    {
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.mySwitch = mySwitch;
        this.dashboardSwitchActivity = dashboardSwitchActivity;
        this.generalContext = dashboardSwitchActivity;
        this.level = level;
    }

    @Override
    protected OperationResponse doInBackground(Void... params) {
        // The password keeps any colons after the first because of the limit of 2. The address
        // must be host:port or indexing [1] throws.
        String username = username_psw.split(":", 2)[0];
        String password = username_psw.split(":", 2)[1];

        String localIP = localIP_localPort.split(":")[0];
        String localPort = localIP_localPort.split(":")[1];

        FibaroSwitch fibaroSwitch = new FibaroSwitch();
        return fibaroSwitch.setLevel(generalContext,mySwitch,username, password, localIP, localPort, level);
    }

    @Override
    protected void onPostExecute(OperationResponse result) {
        Log.d("result", "" + result);
        if(dashboardSwitchActivity == null)
            return;

        // A null response gets the generic device-control error.
        if(result == null){
            dashboardSwitchActivity.showErrorDialog(dashboardSwitchActivity.getResources().getString(R.string.error_controlling_device), 0,false);
        }else{
            int code = result.getCode();
            switch(code){
                case 200:
                    dashboardSwitchActivity.logAction("setLevel", "Switch " + mySwitch.getName() + " level set to " + level);
                    dashboardSwitchActivity.applyToggleChoice(level);
                    break;
                // 400 and 408 use the lighter showError with the hub's message; "" + keeps a null
                // message printable.
                case 400: case 408:
                    dashboardSwitchActivity.showError(""+result.getMessage(),0);
                    break;
                // 500 shows the hub's own message instead of the fixed string.
                case 500:
                    dashboardSwitchActivity.showErrorDialog(result.getMessage(), 0, false);
                    break;
                default:
                    dashboardSwitchActivity.showErrorDialog(dashboardSwitchActivity.getResources().getString(R.string.error_controlling_device),0, false);
                    break;
            }
        }
    }
}
