/*
 * Fetches a tracker's activity data for a from/to window and draws it on the tracker settings
 * screen. The constructor keeps only the tracker's id and the two bounds. On a worker thread,
 * doInBackground obtains a device controller and sends a getDataParam request named "activity" for
 * the logged-in user. On the main thread, showResult dismisses the progress indicator, then either
 * draws the track or opens an error dialog. Any exception during the request ends as a null
 * result, which gets the generic device-control error.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;

import org.json.JSONObject;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.settings.weenectsettings.TrackerSettingsActivitiesActivity;

public class GetActivityTrackerTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private TrackerSettingsActivitiesActivity activity;
    /**
     * Static and shared by every instance; reassigned each time doInBackground runs.
     */
    private static DeviceController deviceController;
    private String trackerId;
    private String from, to;

    public GetActivityTrackerTask(TrackerSettingsActivitiesActivity activity,
                                  SmartDevice tracker, String from, String to) {
        this.trackerId = tracker.getId();
        this.activity = activity;
        this.from = from;
        this.to = to;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        deviceController = Controllers.getDeviceController(new EncryptedConfigLoader(activity));
        ResponseWrapper result = null;
        try {
            result = sendRequest();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ResponseWrapper sendRequest() throws IOException {
        ResponseWrapper result = null;
            Log.d("getActivityTracker", "from " + from );
            Log.d("getActivityTracker", "to " + to );
        // The user id is read from the application container at send time; a failed cast to
        // GideonApplication is caught in doInBackground and becomes null. JSONObject.quote escapes
        // and wraps each bound, so a from value of a"b is sent as "a\"b" and the body stays valid
        // JSON.
        result = deviceController.getDataParam("activity", ((GideonApplication) activity.getApplication()).getContainer().getUser().getId(),
                "{\"from\":" + JSONObject.quote(from) + ",\"to\":" + JSONObject.quote(to) + "}", trackerId).execute();
        return result;
    }

    @Override
    protected void onPostExecute(ResponseWrapper result) {
        showResult(result);
    }

    protected void showResult(ResponseWrapper result) {
        Log.d("getStatusTracker", ""+result);
        // Dismissed before the code is checked, so the indicator closes on success and on every
        // error path.
        activity.dismissProgress();

        if (result != null) {
            switch (result.getCode()) {
                // 400 and 408 share one branch that shows the server's message made readable by
                // ServerErrorMessages.
                case 400:
                case 408: {
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(
                            null, activity, result.getMessage()));
                }
                break;
                case 200: {
                    // The output object is cast to String and given whole to drawTrack.
                    activity.drawTrack((String) result.getOutputObject());
                }
                break;
                default:
                    showErrorDialog(activity.getResources().getString(R.string.error_controlling_device));
            }
        } else {
            showErrorDialog(activity.getResources().getString(R.string.error_controlling_device));
        }
    }

    /**
     * Builds and shows a single-button dialog with the app's error title, icon and colors around
     * the given message.
     */
    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.error))
                .content(message)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(android.R.string.ok)
                .show();
    }
}
