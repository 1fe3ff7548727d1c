package unnamed;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.service.fcm.MyFcmListenerService;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

/**
 * Fetches the status of one camera for the logged-in user. On a 200 it hands the token, title,
 * message, camera name, camera id and snapshot id and key to the FCM listener. A null response or
 * any other code ends silently.
 */
public class CameraStatusTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private static DeviceController deviceController;
    private String cameraId;
    private String title;
    private String message;
    private String cameraName;
    private String snapshotId;
    private String snapshotKey;
    private MyFcmListenerService listener;
    private Container container;

    public CameraStatusTask(MyFcmListenerService listener, String cameraId, String title,
                            String message, String cameraName, String snapshotId, String snapshotKey) {
        this.listener = listener;
        this.cameraId = cameraId;
        // This read happens at construction, so the listener's application must be a
        // GideonApplication.
        container = ((GideonApplication)listener.getApplication()).getContainer();
        this.title = title;
        this.message = message;
        this.cameraName = cameraName;
        this.snapshotId = snapshotId;
        this.snapshotKey = snapshotKey;
    }

    @Override protected ResponseWrapper doInBackground(Void... params) {
        deviceController = Controllers.getDeviceController(new EncryptedConfigLoader(listener));
        try {
            return requestStatus();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An IOException here yields null, the same as any other exception caught in doInBackground.
     */
    private  ResponseWrapper requestStatus() {
        try {
            Log.d("CAMERA ID", container.getUser().getId() + " " + cameraId);
            return deviceController.getStatus(container.getUser().getId(), cameraId).execute();
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override protected void onPostExecute(ResponseWrapper result) {
        handleResponse(result);
    }

    protected void handleResponse(ResponseWrapper response) {
        Log.d("url", "res " + response);
        if(response != null && response.getCode() == 200) {
            try {
                // The answer is the text of a map (url=..., token=..., isOnline=...). Any failure
                // drops the result without calling the listener.
                String token = tokenOf(response.getOutputObject().toString());
                Log.d("RES TOTALE", response + "");
                if(listener != null)
                    listener.getStatusCameraCompleted(token, title, message, cameraName, cameraId, snapshotId, snapshotKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /** The token in a camera status answer's text: what follows "token=", up to ", isOnline". */
    public static String tokenOf(String status) {
        return status.substring(status.indexOf("token="), status.indexOf(", isOnline")).replace("token=", "");
    }
}
