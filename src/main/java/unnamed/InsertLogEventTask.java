/*
 * Sends one device event to the server log in the background and only logs the outcome. One
 * constructor takes an Activity and the other a plain Context, and that object is later used to
 * build the config loader. A failed host lookup returns null quietly. Other I/O failures print a
 * stack trace and return null, and handleResult does nothing but log.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.UnknownHostException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class InsertLogEventTask extends AsyncTask<Void, Void, OperationResult> {

    private DeviceEvent logEvent;
    private static GideonController controller;
    private Activity activity;
    private Context context;

    public InsertLogEventTask(Activity activity, DeviceEvent logEvent){
        this.activity = activity;
        this.logEvent = logEvent;
    }

    public InsertLogEventTask(Context context, DeviceEvent logEvent){
        this.context = context;
        this.logEvent = logEvent;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // Only one of activity and context is set, depending on the constructor used, so the
        // non-null one is picked here.
        EncryptedConfigLoader api = activity != null ? new EncryptedConfigLoader(activity) : new EncryptedConfigLoader(context);
        controller = Controllers.getGideonController(api);
        try {
            return sendLogEvent();
        } catch (UnknownHostException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult sendLogEvent() throws IOException {
        Log.d("insertLogEvent", logEvent + "");
        return controller.logEventInsert(logEvent).execute();
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    protected void handleResult(OperationResult result) {
        Log.d("insertLogEvent_result", result + "");
    }
}
