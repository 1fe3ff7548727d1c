/*
 * Turns a Fibaro switch on or off via the hub's local API in the background and mirrors the result
 * on the switch dashboard. turn selects FibaroSwitch.turnOn or turnOff. It later decides which log
 * entry and toggle state are applied, or which state revertToggle receives on failure. Built from
 * a dashboard, the task updates the UI. Built from a plain Context, dashboardSwitchActivity stays
 * null and onPostExecute ends after logging.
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

public class TurnOnOffTask extends AsyncTask<Void, Void, OperationResponse>
{
    private final String username_psw;
    private final String localIP_localPort;
    private final boolean turn;
    private final SmartDevice mySwitch;
    private DashboardSwitchActivity dashboardSwitchActivity;
    /**
     * Context passed to FibaroSwitch; from the dashboard constructor this is the dashboard itself.
     */
    private final Context generalContext;
    private Context context;

    public TurnOnOffTask(DashboardSwitchActivity dashboardSwitchActivity, String username_psw, String localIP_localPort, boolean turn, SmartDevice mySwitch)
    {
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.turn = turn;
        this.mySwitch = mySwitch;
        this.dashboardSwitchActivity = dashboardSwitchActivity;
        this.generalContext = dashboardSwitchActivity;
    }

    /**
     * For callers without a dashboard. Argument order matches the dashboard constructor, with
     * credentials before address.
     */
    public TurnOnOffTask(Context context, String username_psw, String localIP_localPort, boolean turn, SmartDevice mySwitch)
    {
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.turn = turn;
        this.mySwitch = mySwitch;
        this.context = context;
        this.generalContext = context;
    }

    @Override
    protected OperationResponse doInBackground(Void... params) {
        // The limit of 2 keeps later colons in the password, e.g. "admin:pa:ss" gives "pa:ss". The
        // address must contain a colon or indexing [1] throws.
        String username = username_psw.split(":", 2)[0];
        String password = username_psw.split(":", 2)[1];

        String localIP = localIP_localPort.split(":")[0];
        String localPort = localIP_localPort.split(":")[1];

        FibaroSwitch fibaroSwitch = new FibaroSwitch();
        if (!turn)
        {
            return fibaroSwitch.turnOff(generalContext,mySwitch,username, password, localIP, localPort);
        }else{
            return fibaroSwitch.turnOn(generalContext,mySwitch,username, password, localIP, localPort);
        }
    }

    @Override
    protected void onPostExecute(OperationResponse result) {
        Log.d("result", "" + result);
        // No dashboard means nothing to update.
        if(dashboardSwitchActivity == null){
            return;
        }else if(result == null){
            dashboardSwitchActivity.revertToggle(turn);
            dashboardSwitchActivity.showErrorDialog(dashboardSwitchActivity.getResources().getString(R.string.error_controlling_device), 0,false);
        }else{
            int code = result.getCode();
            switch(code){
                // A 200 logs the action, then sets the toggle UI to the requested state.
                case 200:
                    if (turn) {
                        dashboardSwitchActivity.logAction("turnOn", "Switch " + mySwitch.getName() + " turned on");
                        dashboardSwitchActivity.updateToggleUi(true);
                    } else {
                        dashboardSwitchActivity.logAction("turnOff", "Switch " + mySwitch.getName() + " turned off");
                        dashboardSwitchActivity.updateToggleUi(false);
                    }
                    break;
                case 400: case 408:
                    dashboardSwitchActivity.showError(""+result.getMessage(),0);
                    break;
                case 500:
                    dashboardSwitchActivity.showErrorDialog(result.getMessage(), 0, false);
                    dashboardSwitchActivity.revertToggle(turn);
                    break;
                default:
                    dashboardSwitchActivity.revertToggle(turn);
                    dashboardSwitchActivity.showErrorDialog(dashboardSwitchActivity.getResources().getString(R.string.error_controlling_device),0, false);
                    break;
            }
        }

    }
}
