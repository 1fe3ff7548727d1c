/*
 * Fetches the recorded clips of one camera in the background through the video surveillance
 * controller and shows them in a VideoClipsActivity. On a 200 answer, handleResponse parses the
 * JSON payload into VideoChunk objects and passes the list to loadClips. The activity's progress
 * is dismissed before any response or null result is examined. A null result, a parse failure or
 * any non-200 code opens a dialog, and pressing any of its buttons closes the activity.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.VideoClipsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchClipsTask extends AsyncTask<Void, Void, VideoSurveillanceResponse> {

	/**
	 * Static, so all instances share it; each doInBackground replaces it with a controller built
	 * from that task's activity.
	 */
	private static VideoSurveillanceClient controller;
	private VideoClipsActivity activity;
	private String cameraId;

	public FetchClipsTask(VideoClipsActivity activity, String cameraId) {
		this.activity = activity;
		this.cameraId = cameraId;
	}

	@Override
	protected VideoSurveillanceResponse doInBackground(Void... params) {
		controller = Controllers.getVideoSurveillanceController(new EncryptedConfigLoader(activity));
		try {
			return requestClip();
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private VideoSurveillanceResponse requestClip() throws IOException {
		Log.d("getClipFromCamera", cameraId + "");
			return controller.getClip(cameraId).execute();
	}

	@Override
	protected void onPostExecute(VideoSurveillanceResponse result) {
		handleResponse(result);
	}

	@Override protected void onCancelled() {}

	protected void handleResponse(VideoSurveillanceResponse response) {
			Log.d("RES", response + "");
		activity.dismissProgress();
		if (response != null) {
			int code = response.getCode();
			switch(code) {
				case 200:
					String jsonString;
					try {
						//Get jsonString from model //
						Log.d("ENTRO NEL TRY", "try");

						// The output object must be a String, and its "Attachment" value is itself
						// a string holding a JSON array, so it is parsed a second time. A failed
						// cast, parse or field read jumps to the catch below, and no clips are
						// loaded.
						jsonString = (String) response.getOutputObject();
						//convert the jsonString to a jsonObject//
						JSONObject json = new JSONObject(jsonString);
						//take the array inside the json//
						JSONArray array = new JSONArray((String) json.get("Attachment"));
						ArrayList<VideoChunk> videos = new ArrayList();
						Log.d("lenght", array.length()+"");
						for (int i = 0 ; i < array.length(); i++) {
							JSONObject jsonObj = (JSONObject) array.get(i);
							VideoChunk chunk = new VideoChunk();
							chunk.setId(jsonObj.getString("Id"));
							// Escaping backslashes are removed from the date, so "a\/b" becomes
							// "a/b".
							chunk.setDate(jsonObj.getString("Date").replace("\\", ""));
							chunk.setStartHour(jsonObj.getString("StartHour"));
							chunk.setEndHour(jsonObj.getString("TotalMin"));
							chunk.setFrame(jsonObj.getString("Frame"));
							// The link checks run in a fixed order, so the last key present wins.
							// If both the Smooth and the MpegDash links exist, the url is the
							// MpegDash one. If none exist, the url stays the empty string.
							String smoothLink = "";
							if (jsonObj.has("SmoothStreamingLink"))
								smoothLink = jsonObj.getString("SmoothStreamingLink");
							if(jsonObj.has("HlsStreamingLink"))
								smoothLink = jsonObj.getString("HlsStreamingLink");
							if (jsonObj.has("MpegDashStreamingLink"))
								smoothLink = jsonObj.getString("MpegDashStreamingLink");
							// The download links arrive as an escaped JSON object in string form.
							// After the backslashes are stripped, each value is collected in the
							// order of its key. If the object is empty, setProgressive is never
							// called.
							if (jsonObj.has("ProgressiveDownloadLinks")) {
								JSONObject jsonObject = new JSONObject(jsonObj.getString("ProgressiveDownloadLinks").replace("\\", ""));
								Log.d("progressive", jsonObject+"");
								ArrayList<String> progressive = new ArrayList<>();

								for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
									String currentKey = iter.next();
									progressive.add(jsonObject.getString(currentKey));
									chunk.setProgressive(progressive);
								}

							}
							chunk.setUrl(smoothLink);
							videos.add(chunk);
						}
							// The list is passed on even when the array is empty.
							activity.loadClips(videos);
					} catch (Exception e) {
						e.printStackTrace();
						showError(activity.getString(R.string.error));
					}
					break;

				// For 400 and 408, the "oops" dialog shows the server message as converted by
				// ServerErrorMessages. A 500 shows the same kind of text under the error title.
				case 400:
				case 408:
					showOops("" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
					break;

				case 500:
					showError("" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
					break;

				// Any other code, such as 404, shows only the generic error string.
				default:
					showError(activity.getString(R.string.error));

			}
		}
		else {
			showError(activity.getString(R.string.error));
		}
	}

	/**
	 * showError and showOops differ only in their title. The onAny callback finishes the activity
	 * whichever button is pressed.
	 */
	private void showError(String error) {
		MaterialDialog.Builder mDialog = new MaterialDialog.Builder(activity)
				.title(activity.getString(R.string.error_))
				.content(error)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onAny(MaterialDialog dialog) {
						super.onAny(dialog);
						activity.finish();
					}
				})
				.icon(activity.getResources().getDrawable(R.drawable.errore))
				.titleColor(activity.getResources().getColor(R.color.blu_gideon))
				.contentColor(activity.getResources().getColor(R.color.blu_gideon))
				.negativeColor(activity.getResources().getColor(R.color.grey_gideon))
				.positiveText(activity.getString(R.string.ok));

		mDialog.show();
	}

	private void showOops(String error) {
		MaterialDialog.Builder mDialog = new MaterialDialog.Builder(activity)
				.title(activity.getString(R.string.oops))
				.content(error)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onAny(MaterialDialog dialog) {
						super.onAny(dialog);
						activity.finish();
					}
				})
				.icon(activity.getResources().getDrawable(R.drawable.errore))
				.titleColor(activity.getResources().getColor(R.color.blu_gideon))
				.contentColor(activity.getResources().getColor(R.color.blu_gideon))
				.negativeColor(activity.getResources().getColor(R.color.grey_gideon))
				.positiveText(activity.getString(R.string.ok));

		mDialog.show();
	}
}
