/*
 * Switches a Fibaro wall plug on or off through the hub's local API in the background, then maps
 * the hub's OperationResponse onto the plug dashboard. The boolean turn picks turnOn or turnOff,
 * and it is also the state the dashboard is told to set or revert afterwards. The dashboard
 * constructor wires up result handling. The Context constructor only sends the command, because
 * onPostExecute returns early when no dashboard was given.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro.plug;

import android.content.Context;
import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.entity.FibaroWallPlug;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;

import unnamed.SmartDevice;

public class TurnOnOffTask extends AsyncTask<Void, Void, OperationResponse>
{
    private final String username_psw;
    private final String localIP_localPort;
    private final boolean turn;
    private final SmartDevice myPlug;
    private DashboardPlugActivity dashboardPlugActivity;
    /**
     * Context handed to FibaroWallPlug; with the dashboard constructor it is the dashboard itself.
     */
    private final Context generalContext;

    // The plug dashboard passes the hub's "ip:port" first and "user:password" second, as it does
    // for GetStatusLocalFibaroPlugTask.
    public TurnOnOffTask(DashboardPlugActivity dashboardPlugActivity, String localIP_localPort, String username_psw, boolean turn, SmartDevice myPlug)
    {
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.turn = turn;
        this.myPlug = myPlug;
        this.dashboardPlugActivity = dashboardPlugActivity;
        this.generalContext = dashboardPlugActivity;
    }

    /**
     * For callers without a dashboard. dashboardPlugActivity stays null, so the outcome is only
     * logged. Credentials come before the address here, the reverse of the dashboard constructor.
     */
    public TurnOnOffTask(Context context, String username_psw, String localIP_localPort, boolean turn, SmartDevice myPlug)
    {
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.turn = turn;
        this.myPlug = myPlug;
        this.generalContext = context;
    }

    @Override
    protected OperationResponse doInBackground(Void... params) {
        // The limit of 2 keeps any colons after the first inside the password. The address must
        // have the form host:port, so "hub:80" yields "hub" and "80".
        String username = username_psw.split(":", 2)[0];
        String password = username_psw.split(":", 2)[1];

        String localIP = localIP_localPort.split(":")[0];
        String localPort = localIP_localPort.split(":")[1];

        FibaroWallPlug fibaroWallPlug = new FibaroWallPlug();
        // false asks for off and true for on; the chosen call's response is what onPostExecute
        // receives.
        if(!turn) {
            return fibaroWallPlug.turnOff(generalContext,myPlug,username, password, localIP, localPort);
        }else{
            return fibaroWallPlug.turnOn(generalContext,myPlug,username, password, localIP, localPort);
        }

    }

    @Override
    protected void onPostExecute(OperationResponse result) {
        Log.d("result", "" + result);
        if(dashboardPlugActivity == null)
            return;

        // null, 500 and every unlisted code also call revertSocketState with the requested
        // state, alongside an error dialog.
        if(result == null){
            dashboardPlugActivity.revertSocketState(turn);
            dashboardPlugActivity.showErrorDialog(dashboardPlugActivity.getResources().getString(R.string.error_controlling_device), 0, false);
        }else{
            int code = result.getCode();
            switch(code){
                // On success the action is logged first, then the socket is set to the requested
                // state.
                case 200:
                    if (turn) {
                        dashboardPlugActivity.sendActionLog("turnOn", "Plug " + myPlug.getName() + " turned on");
                    } else {
                        dashboardPlugActivity.sendActionLog("turnOff", "Plug " + myPlug.getName() + " turned off");
                    }
                    dashboardPlugActivity.setSocketState(turn);
                    break;
                // 400 and 408 show the hub's message in an oops dialog and leave the socket state
                // as it is. The "" + prefix turns a null message into the text "null" instead of
                // throwing.
                case 400: case 408:
                    dashboardPlugActivity.showOopsDialog("" + result.getMessage(),0);
                    break;
                // 500 shows the hub's own message rather than the fixed device-control string.
                case 500:
                    dashboardPlugActivity.showErrorDialog(result.getMessage(), 0, false);
                    dashboardPlugActivity.revertSocketState(turn);
                    break;
                default:
                    dashboardPlugActivity.revertSocketState(turn);
                    dashboardPlugActivity.showErrorDialog(dashboardPlugActivity.getResources().getString(R.string.error_controlling_device), 0, false);
                    break;
            }

        }
    }
}
