package mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.entity.FibaroSmokeAlarm;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardSmokeAlarmActivity;

import unnamed.SmartDevice;

/**
 * Reads the status of a Fibaro smoke alarm from the Home Center on the LAN in the background and hands
 * the OperationResponse (a typed status as output object on 200) to the dashboard.
 */
public class GetStatusLocalFibaroSmokeAlarmTask extends AsyncTask<Void, Void, OperationResponse> {

    private final DashboardSmokeAlarmActivity activity;
    private final String username_psw;
    private final String localIP_localPort;
    private final SmartDevice device;

    /**
     * username_psw is "user:password" and localIP_localPort is "host:port"; each is split at its
     * first colon.
     */
    public GetStatusLocalFibaroSmokeAlarmTask(DashboardSmokeAlarmActivity activity, String username_psw, String localIP_localPort, SmartDevice device) {
        this.activity = activity;
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.device = device;
    }

    @Override
    protected OperationResponse doInBackground(Void... params) {
        String[] credentials = username_psw.split(":", 2);
        String[] address = localIP_localPort.split(":", 2);
        return new FibaroSmokeAlarm().getStatus(activity, device, credentials[0], credentials[1], address[0], address[1]);
    }

    @Override
    protected void onPostExecute(OperationResponse result) {
        Log.d("GetStatusLocalFibaroSmokeAlarmTask", "" + result);
        activity.onOperationResponse(result);
    }
}
