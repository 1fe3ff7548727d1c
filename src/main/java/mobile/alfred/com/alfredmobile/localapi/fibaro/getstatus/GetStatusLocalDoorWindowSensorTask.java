package mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.entity.FibaroDoorWindowSensor;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;

import unnamed.SmartDevice;

/**
 * Reads the status of a Fibaro door and window sensor from the Home Center on the LAN in the background and hands
 * the OperationResponse (a typed status as output object on 200) to the dashboard.
 */
public class GetStatusLocalDoorWindowSensorTask extends AsyncTask<Void, Void, OperationResponse> {

    private final DashboardDoorWindowSensorActivity activity;
    private final String username_psw;
    private final String localIP_localPort;
    private final SmartDevice device;

    /**
     * username_psw is "user:password" and localIP_localPort is "host:port"; each is split at its
     * first colon.
     */
    public GetStatusLocalDoorWindowSensorTask(DashboardDoorWindowSensorActivity activity, String username_psw, String localIP_localPort, SmartDevice device) {
        this.activity = activity;
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.device = device;
    }

    @Override
    protected OperationResponse doInBackground(Void... params) {
        String[] credentials = username_psw.split(":", 2);
        String[] address = localIP_localPort.split(":", 2);
        return new FibaroDoorWindowSensor().getStatus(activity, device, credentials[0], credentials[1], address[0], address[1]);
    }

    @Override
    protected void onPostExecute(OperationResponse result) {
        Log.d("GetStatusLocalDoorWindowSensorTask", "" + result);
        activity.handleOperationResponse(result);
    }
}
