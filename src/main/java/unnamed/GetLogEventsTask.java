/*
 * Queries the home's latest log events through the Gideon controller on a background thread and
 * fills the timeline with them on the UI thread. showResult first stops the pull-to-refresh
 * indicator. It then parses a 200 body as a JSON array and turns it into DeviceEvent entries
 * through MyParser. Codes 400, 408 and 500 show the server's message, and other outcomes show the
 * generic error title as content.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.timeline.TimelineActivity;

import org.json.JSONArray;

/**
 * Loads the home's last 100 log events into the timeline. Every failure shows a dialog that closes
 * the activity.
 */
public class GetLogEventsTask extends AsyncTask<Void,Void,OperationResult> {

    private TimelineActivity activity;
    private String homeId;

    public GetLogEventsTask(TimelineActivity activity, String homeId) {
        this.activity = activity;
        this.homeId = homeId;
    }

    @Override
    protected OperationResult doInBackground(Void... voids) {
        // The controller is built locally on each run from the encrypted config rather than kept
        // in a static field.
        GideonController gideonController = Controllers.getGideonController(new EncryptedConfigLoader(activity));

        try {
            // An IOException is logged and yields null, which showResult answers with the generic
            // error dialog.
            return gideonController.logEventLast(homeId).execute();
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(OperationResult operationResult){
        showResult(operationResult);
    }

    protected void showResult(OperationResult operationResult){
        Log.d("result_getLast100LogEvent", "" + operationResult);
        // Refreshing stops before the response is examined, so the indicator clears whatever the
        // outcome.
        activity.refreshLayout.setRefreshing(false);
        if (operationResult != null) {
            switch (operationResult.getCode()) {
                case 200:
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray((String)operationResult.getOutputObject());
                        List<DeviceEvent> logEvents = new MyParser().getLogEventsFromJsonArray(jsonArray);
                        activity.displayEntries(logEvents);
                    } catch (Exception e) {
                        showErrorDialog(activity.getString(R.string.error));
                        e.printStackTrace();
                    }
                    break;
                // 408 falls through to 400; both, like 500, show the server's message rather than
                // the generic text.
                case 408:
                case 400:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, operationResult.getMessage()));
                    break;
                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, operationResult.getMessage()));
                    break;
                default:
                    showErrorDialog(activity.getString(R.string.error));
                    break;
            }
        } else {
            showErrorDialog(activity.getString(R.string.error));
        }
    }

    private void showErrorDialog(String message){
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.error))
                .content(message)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(android.R.string.ok)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dismiss listener fires on any dismissal, including a back press or
                        // the OK button, so the timeline closes however the dialog goes away.
                        activity.finish();
                    }
                })
                .show();
    }
}
