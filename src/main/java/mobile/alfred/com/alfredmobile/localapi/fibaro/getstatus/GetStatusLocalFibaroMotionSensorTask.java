package mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.entity.FibaroMotionSensor;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.entity.gideon.devicestatus.MotionSensorStatus;
import mobile.alfred.com.ui.dashboard.DashboardMotionSensorActivity;

import unnamed.SmartDevice;

/**
 * Reads the status of a Fibaro motion sensor from the Home Center on the LAN in the background.
 * As with the cloud status, a 200 with an online sensor is shown and anything else shows the
 * offline state.
 */
public class GetStatusLocalFibaroMotionSensorTask extends AsyncTask<Void, Void, OperationResponse> {

    private final DashboardMotionSensorActivity activity;
    private final String username_psw;
    private final String localIP_localPort;
    private final SmartDevice device;

    /**
     * username_psw is "user:password" and localIP_localPort is "host:port"; each is split at its
     * first colon.
     */
    public GetStatusLocalFibaroMotionSensorTask(DashboardMotionSensorActivity activity, String username_psw, String localIP_localPort, SmartDevice device) {
        this.activity = activity;
        this.username_psw = username_psw;
        this.localIP_localPort = localIP_localPort;
        this.device = device;
    }

    @Override
    protected OperationResponse doInBackground(Void... params) {
        String[] credentials = username_psw.split(":", 2);
        String[] address = localIP_localPort.split(":", 2);
        return new FibaroMotionSensor().getStatus(activity, device, credentials[0], credentials[1], address[0], address[1]);
    }

    @Override
    protected void onPostExecute(OperationResponse result) {
        Log.d("GetStatusLocalFibaroMotionSensorTask", "" + result);
        if (result == null || result.getCode() != 200 || !(result.getOutputObject() instanceof MotionSensorStatus)) {
            activity.showOfflineState();
            return;
        }
        MotionSensorStatus status = (MotionSensorStatus) result.getOutputObject();
        if (status.getIsOnline() == null || !status.getIsOnline()) {
            activity.showOfflineState();
        } else {
            activity.showSensorStatus(status);
        }
    }
}
