/*
 * Runs a clip deletion request on a background thread and reports the outcome to the video clips
 * screen. The constructor only stores the screen and the two ids, and doInBackground builds a
 * video surveillance controller and runs the call. onPostExecute always dismisses the screen's
 * progress indicator before updating the list or showing a dialog. 400 and 408 produce oops
 * dialogs, while 500, unlisted codes and a null response produce error dialogs.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.VideoClipsActivity;

/**
 * Deletes one video clip of a camera. On 200 the activity is told which clip id went.
 */
public class DeleteVideoTask extends AsyncTask<Void, Void, VideoSurveillanceResponse> {

    /**
     * Static, so all instances share one client; each background run replaces it.
     */
    private static VideoSurveillanceClient controller;
    private VideoClipsActivity activity;
    private String cameraId;
    private String videoId;

    public DeleteVideoTask(VideoClipsActivity activity, String cameraId, String videoId) {
        this.activity = activity;
        this.cameraId = cameraId;
        this.videoId = videoId;
    }

    @Override
    protected VideoSurveillanceResponse doInBackground(Void... voids) {
        return fetchDeleteResult(voids);
    }

    @Override
    protected void onPostExecute(VideoSurveillanceResponse apiResponse) {
        handleDeleteResult(apiResponse);
    }

    @Override
    protected void onCancelled() {

    }

    protected VideoSurveillanceResponse fetchDeleteResult(Void... none) {
        controller = Controllers.getVideoSurveillanceController(new EncryptedConfigLoader(activity));
        VideoSurveillanceResponse apiResponse = null;
        try {
            apiResponse = requestDeleteVideo();
        } catch (IOException e) {
            // Only IOException is caught here and turned into a null response; any other exception
            // from the request is not caught in this method.
            e.printStackTrace();
        }
        return apiResponse;
    }

    private VideoSurveillanceResponse requestDeleteVideo() throws IOException {
        Log.d("deleteVideo", cameraId + " " + videoId);
        // The video id goes first and the camera id second, the reverse of the constructor order.
        return controller.deleteVideo(videoId, cameraId).execute();
    }

    protected void handleDeleteResult(VideoSurveillanceResponse apiResponse) {
        Log.d("RES delete clip", "" + apiResponse);
        // Dismissed before the code is checked, so the indicator closes on every completed run,
        // whether it succeeds or fails.
        activity.dismissProgress();
        if (apiResponse != null) {
            switch (apiResponse.getCode()) {
                case 200:
                    activity.removeDeletedVideo(videoId);
                    break;
                case 400: // Bad request
                    // ServerErrorMessages turns the server message into readable text before it is
                    // shown.
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, apiResponse.getMessage()));
                    break;
                case 408:
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, apiResponse.getMessage()));
                    break;
                case 500: // server error
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, ServerErrorMessages.getPrettyMessage(null, activity, apiResponse.getMessage())));
                    break;
                default:
                    // Unlisted codes, like a null response, show only the generic error string.
                    showErrorDialog(activity.getString(R.string.error));
            }
        } else {
            showErrorDialog(activity.getString(R.string.error));
        }
    }

    /**
     * Plain dialog with an OK button and no callback, so closing it leaves the clips screen open.
     */
    private void showErrorDialog(String errorString) {
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.error_))
                .content(errorString)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(android.R.string.ok)
                .show();
    }


    private void showOopsDialog(String errorString) {
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.oops))
                .content(errorString)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(android.R.string.ok)
                .show();
    }

}
