package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.VideoClipsActivity;

/**
 * Downloads one clip to "<storage dir>/<fileName>.mp4". The result is null on success or when
 * cancelled, otherwise an error text that onPostExecute shows in a toast. The URL comes from the
 * constructor; arguments passed to execute() are ignored.
 */
public class VideoDownloadTask extends AsyncTask<String, Integer, String> {
	private Activity activity;
	private String fileName;
	private VideoClipsActivity clipsActivity;
	private ProgressDialog progressDialog;
	private String url;
	private PowerManager.WakeLock wakeLock;

	public VideoDownloadTask(VideoClipsActivity clipsActivity, String url,
			String fileName, ProgressDialog progressDialog) {
		activity = clipsActivity;
		this.clipsActivity = clipsActivity;
		this.fileName = fileName;
		this.url = url;
		this.progressDialog = progressDialog;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(this.url);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage();
			}
			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();
			// download the file
			input = connection.getInputStream();

			// The directory is resolved only after a 200 response, so an HTTP error never creates
			// or truncates the output file.
			String dir = ensureStorageDirectory();
			output = new FileOutputStream(dir + "/" + fileName + ".mp4");

			Log.d("DIRECTORY", dir + "/" + fileName + ".mp4");

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// allow canceling
				if (isCancelled()) {
					input.close();
					return null;
				}
				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
					publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			return e.toString();
		} finally {
			// A return inside the try still runs this block. Close errors are swallowed so they
			// never replace the returned result.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	/**
	 * Gives the external storage root whenever getExternalStorageState() is non-null, else the
	 * data directory. mkdir creates only the last path element.
	 */
	private String ensureStorageDirectory() {

		File folder = null;

		if (Environment.getExternalStorageState() == null) {
			// create new file directory object
			folder = new File(Environment.getDataDirectory() + "/");

			// if no directory exists, create it
			if (!folder.exists()) {
				folder.mkdir();
			}
		} else if (Environment.getExternalStorageState() != null) {
			folder = new File(Environment.getExternalStorageDirectory() + "/");

			if (!folder.exists()) {
				folder.mkdir();
			}
		}

		return folder.getPath();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// take CPU lock to prevent CPU from going off if the user
		// presses the power button during download
		PowerManager pm = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		wakeLock.acquire();
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// if we get here, length is known, now set indeterminate to false
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// Pairs with the acquire in onPreExecute. This runs on the UI thread after doInBackground
		// returns.
		wakeLock.release();
		try {
			// A failing dismiss is ignored so the result toast still appears.
			progressDialog.dismiss();
		} catch (Exception e) {
		}
		if (result != null)
			Toast.makeText(activity,
					activity.getString(R.string.download_error) + " " + result,
					Toast.LENGTH_LONG).show();
		else
			Toast.makeText(activity, R.string.file_downloaded,
					Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCancelled() {
		// Runs instead of onPostExecute when cancelled, so the lock and dialog are released here.
		wakeLock.release();
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}
}
