/*
 * Asks the video surveillance controller, in the background, to start or stop recording on one
 * camera. It has two modes, chosen by the constructor. Built with a DashboardCameraActivity, it
 * hides that activity's progress, reports success through setCameraRecording, and shows failures
 * as dialogs. Built with a Context and a camera name, it reports success and failure only as short
 * toasts. The activity branch is checked first throughout, and since each constructor leaves the
 * other field null, exactly one branch runs.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.Calendar;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.DashboardCameraActivity;

public class StartStopRecordTask extends AsyncTask<Void, Void, VideoSurveillanceResponse> {

	/**
	 * Static and shared by all instances; it is replaced each time doInBackground runs.
	 */
	private static VideoSurveillanceClient controller;
	private DashboardCameraActivity activity;
	private String cameraId;
	private boolean startRecording;
	private Context context;
	private String cameraName;

	/**
	 * In activity mode, cameraName and context stay null. The camera name is used only by the
	 * toast branches.
	 */
	public StartStopRecordTask(DashboardCameraActivity activity, boolean startRecording, SmartDevice smartDevice) {
		this.activity = activity;
		this.startRecording = startRecording;
		this.cameraId = smartDevice.getId();
	}

	/**
	 * In context mode, activity stays null, so every result becomes a toast. If the context passed
	 * is null, nothing is shown at all.
	 */
	public StartStopRecordTask(Context context, boolean startRecording, String cameraId, String cameraName) {
		this.context = context;
		this.startRecording = startRecording;
		this.cameraId = cameraId;
		this.cameraName = cameraName;
	}

	@Override
	protected VideoSurveillanceResponse doInBackground(Void... params) {
		// The EncryptedConfigLoader instance is built from whichever of activity or context is set.
		controller = Controllers.getVideoSurveillanceController(activity != null? new EncryptedConfigLoader(activity): new EncryptedConfigLoader(context));
		try {
			return sendRequest();
		}
		catch (IOException e) {
			// A failed request becomes null, which handleResponse treats as an error.
			return null;
		}
	}

	private VideoSurveillanceResponse sendRequest() throws IOException {
		// The date and time are only logged, never sent. Calendar months count from zero, hence
		// the +1. Minutes are not zero-padded, so 9 hours and 7 minutes prints as "9.7".
		Calendar cal = Calendar.getInstance();
		int minutes = cal.get(Calendar.MINUTE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		String date = cal.get(Calendar.DAY_OF_MONTH) + "/" + month + "/" + year;
		String time = "" + hour + "." + minutes;

		Log.d("DATE", date + " "+time);

		// The flag set in the constructor decides whether startRecord or stopRecord is called.
		// Both execute synchronously on this background thread.
		return startRecording?controller.startRecord(cameraId).execute() : controller.stopRecord(cameraId).execute();
	}

	@Override
	protected void onPostExecute(VideoSurveillanceResponse response) {
		handleResponse(response);
	}

	protected void handleResponse(VideoSurveillanceResponse response) {
			Log.d("result_startStopRecord", response+"");
		if (activity != null)
			activity.hideProgress();
		if (response != null) {
			int code = response.getCode();
			switch(code) {
				case 200:
					// With an activity, a 200 marks the camera as recording when starting and as not
					// recording when stopping. In context mode, a "done" toast appears, as in the other
					// device tasks.
					if (activity != null)
					activity.setCameraRecording(startRecording);
					else if (context != null)
						Toast.makeText(context, context.getString(R.string.done), Toast.LENGTH_SHORT).show();
					break;

				// In activity mode, 400 and 408 show the "oops" dialog with the converted server
				// message. In context mode, they show the same error_controlling toast as every
				// other failure.
				case 400:
				case 408:
					if (activity != null)
						showOops("" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
					else if (context != null)
						Toast.makeText(context, context.getString(R.string.error_controlling) + " " + cameraName + ".", Toast.LENGTH_SHORT).show();
					break;

				case 500:
					if (activity != null)
						showError("" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
					else if (context != null)
						Toast.makeText(context, context.getString(R.string.error_controlling) + " " + cameraName + ".", Toast.LENGTH_SHORT).show();
					break;

				// Unlisted codes and the null response below give the generic error dialog or the
				// toast naming the camera.
				default:
					if (activity != null)
						showError(activity.getString(R.string.error));
					else if (context != null)
						Toast.makeText(context, context.getString(R.string.error_controlling) + " " + cameraName + ".", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			if (activity != null)
				showError(activity.getString(R.string.error));
			else if (context != null)
				Toast.makeText(context, context.getString(R.string.error_controlling) + " " + cameraName + ".", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unlike the dialogs in FetchClipsTask, these have no callback, so dismissing them leaves the
	 * activity open.
	 */
	private void showError(String error) {
		new MaterialDialog.Builder(activity)
				.title(activity.getString(R.string.error_))
				.content(error)
				.titleColor(activity.getResources().getColor(R.color.blu_gideon))
				.contentColor(activity.getResources().getColor(R.color.blu_gideon))
				.negativeColor(activity.getResources().getColor(R.color.grey_gideon))
				.positiveText(android.R.string.ok)
				.show();
	}

	private void showOops(String error) {
		new MaterialDialog.Builder(activity)
				.title(activity.getString(R.string.oops))
				.content(error)
				.titleColor(activity.getResources().getColor(R.color.blu_gideon))
				.contentColor(activity.getResources().getColor(R.color.blu_gideon))
				.negativeColor(activity.getResources().getColor(R.color.grey_gideon))
				.positiveText(android.R.string.ok)
				.show();
	}
}
