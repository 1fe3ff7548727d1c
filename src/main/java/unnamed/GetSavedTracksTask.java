/*
 * Fetches the user's saved tracks for one device off the UI thread and hands them to the music
 * player screen. doInBackground builds a device controller from the player's config, and
 * requestTracks runs the saved-track call synchronously. onPostExecute then passes the response,
 * or null on any failure, to handleResponse on the UI thread. handleResponse first dismisses the
 * player's progress dialog, then either shows the parsed tracks or an error dialog built by
 * showError.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import org.json.JSONArray;

public class GetSavedTracksTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private String brand;
    private String userId;
    private String deviceId;
    private PagerMusicPlayer player;
    /**
     * Static, so every instance of this task shares it; each run of doInBackground reassigns it
     * before use.
     */
    private static DeviceController deviceController;

    public GetSavedTracksTask(PagerMusicPlayer player, String userId, String brand, String deviceId) {
        super();
        this.brand = brand;
        this.deviceId = deviceId;
        this.player = player;
        this.userId = userId;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        // Built on the background thread in each run; requestTracks depends on it being set here
        // first.
        deviceController = Controllers.getDeviceController(new EncryptedConfigLoader(player));
        try {
            return requestTracks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // handleResponse treats null as a failed request and reports it with the generic error.
        return null;
    }

    protected void onPostExecute(ResponseWrapper result) {
        this.handleResponse(result);
    }

    private ResponseWrapper requestTracks() {
        ResponseWrapper result = null;
        try {
            // execute() performs the request synchronously, which works here only because this
            // runs inside doInBackground.
            result = deviceController.savedTrack(brand, userId, deviceId).execute();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    protected void handleResponse(ResponseWrapper response) {
        Log.d("TAGPRINT", "RISULTATO GetSavedTracksTask" + response);
        // Dismissed before any branch, so the progress dialog closes whether the load succeeds or
        // fails.
        player.dismissProgressDialog();
        if (response != null) {
            switch (response.getCode()) {
                case 200:
                    try {
                        // A 200 body is expected to be a JSON array string; a cast, parse or
                        // MyParser failure falls into the catch and shows the generic error.
                        JSONArray json = new JSONArray((String) response.getOutputObject());
                        ArrayList<Track> tracks = new MyParser().getTracksFromJsonArray(json);
                        player.showSavedTracks(tracks);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.showError(player.getResources().getString(R.string.there_was_an_error));

                    }
                    break;
                case 500:
                    // For 500, ServerErrorMessages turns the server's message into user-facing
                    // text in place of the generic string.
                    String error = ServerErrorMessages.getPrettyMessage(null, player, response.getMessage());
                    this.showError("" + error);
                    break;
                default:
                    this.showError(player.getResources().getString(R.string.there_was_an_error));
            }
        } else {
            this.showError(player.getResources().getString(R.string.there_was_an_error));
        }
    }

    /**
     * Shows a one-button error dialog over the player; it has no callback, so confirming only
     * closes it.
     */
    private void showError(String error) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(player)
                .title(player.getResources().getString(R.string.error))
                .icon(player.getResources().getDrawable(R.drawable.errore))
                .content(error)
                .titleColor(player.getResources().getColor(R.color.blu_gideon))
                .contentColor(player.getResources().getColor(R.color.blu_gideon))
                .negativeColor(player.getResources().getColor(R.color.grey_gideon))
                .positiveText(player.getResources().getString(R.string.ok));
        builder.show();
    }


}
