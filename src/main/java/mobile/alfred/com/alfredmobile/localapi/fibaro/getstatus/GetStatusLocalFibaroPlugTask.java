package mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.entity.FibaroWallPlug;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;

import unnamed.SmartDevice;

/**
 * Reads the status of a Fibaro plug from the Home Center on the LAN in the background and hands
 * the OperationResponse (a PlugStatus as output object on 200) to the plug dashboard. Unlike the
 * other status tasks, the address comes before the credentials.
 */
public class GetStatusLocalFibaroPlugTask extends AsyncTask<Void, Void, OperationResponse> {

    private final DashboardPlugActivity activity;
    private final String localIP_localPort;
    private final String username_psw;
    private final SmartDevice device;

    /**
     * localIP_localPort is "host:port" and username_psw is "user:password"; each is split at its
     * first colon.
     */
    public GetStatusLocalFibaroPlugTask(DashboardPlugActivity activity, String localIP_localPort, String username_psw, SmartDevice device) {
        this.activity = activity;
        this.localIP_localPort = localIP_localPort;
        this.username_psw = username_psw;
        this.device = device;
    }

    @Override
    protected OperationResponse doInBackground(Void... params) {
        String[] credentials = username_psw.split(":", 2);
        String[] address = localIP_localPort.split(":", 2);
        return new FibaroWallPlug().getStatus(activity, device, credentials[0], credentials[1], address[0], address[1]);
    }

    @Override
    protected void onPostExecute(OperationResponse result) {
        Log.d("GetStatusLocalFibaroPlugTask", "" + result);
        activity.onOperationResponse(result);
    }
}
