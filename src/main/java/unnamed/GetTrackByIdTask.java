/*
 * Loads one track by id for a device in the background and makes it the player's current track.
 * doInBackground creates the device controller, requestTrack runs the getTrack call synchronously,
 * and onPostExecute routes the response to handleResponse on the UI thread. On success,
 * duration_ms and track_number are read as doubles and removed from the JSON. They are set back as
 * ints after MyParser builds the Track. Errors go through showError, which skips its dialog while
 * the player's search-active flag is set and finishes the player once the dialog is confirmed.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import org.json.JSONObject;

public class GetTrackByIdTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private String userId;
    private String brand;
    private String trackId;
    private String deviceId;
    private PagerMusicPlayer player;
    /**
     * Static, so every instance shares it; each run of doInBackground reassigns it before
     * requestTrack uses it.
     */
    private static DeviceController deviceController;

    public GetTrackByIdTask(PagerMusicPlayer player, String trackId, String userId, String brand, String deviceId) {
        super();
        this.brand = brand;
        this.deviceId = deviceId;
        this.player = player;
        this.trackId = trackId;
        this.userId = userId;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        deviceController = Controllers.getDeviceController(new EncryptedConfigLoader(player));
        try {
            return requestTrack();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(ResponseWrapper result) {
        this.handleResponse(result);
    }

    private ResponseWrapper requestTrack() {
        ResponseWrapper result = null;
        try {
            Log.d("PARAMETRI", trackId + " " + userId + " BRAND " + brand + " DEVICEID " + deviceId);
            // Runs synchronously on the background thread; the call needs all four values set in
            // the constructor.
            result = deviceController.getTrack(brand, trackId, userId, deviceId).execute();

        } catch (IOException e) {
            // An IO failure is only logged; the null return becomes the generic error dialog in
            // handleResponse.
            Log.e("GetSpotifyTrack", "" + e.getMessage());
            return null;
        }

        return result;
    }

    protected void handleResponse(ResponseWrapper response) {
        Log.d("TAGPRINT", "RISULTATO GetTrackById" + response);
        if (response != null) {
            switch (response.getCode()) {
                case 200:
                    try {
                        JSONObject json = new JSONObject((String) response.getOutputObject());
                        // getDouble accepts integer and fractional JSON numbers alike. If either
                        // key is missing, a JSONException lands in the catch below, which shows no
                        // dialog, so the current track is left unchanged.
                        Double durationMs = json.getDouble("duration_ms");
                        Double trackNumber = json.getDouble("track_number");

                        // numeric fields are removed before parsing and set back as integers
                        json.remove("duration_ms");
                        json.remove("track_number");
                        // intValue truncates toward zero, e.g. 215999.7 becomes 215999.
                        int newduration = durationMs.intValue();
                        int newtracknumber = trackNumber.intValue();

                        Log.d("json senza valori strani", "" + json);
                        // The parser sees the object without the two numeric keys; the int values
                        // are applied to the returned Track only after parsing succeeds.
                        Track track = new MyParser().getTrackFromJsonObject(json);
                        track.setDurationMs(newduration);
                        track.setTrackNumber(newtracknumber);
                        player.setCurrentTrack(track);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 500:
                    String error = ServerErrorMessages.getPrettyMessage(null, player, response.getMessage());
                    this.showError("" + error);
                    // Codes other than 200 and 500 show the generic error in the default branch.
                    break;
                default:
                    this.showError(player.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            this.showError(player.getResources().getString(R.string.there_was_an_error));
        }
    }

    private void showError(String error) {
        // While the flag is already set no dialog is shown, so repeated failures do not stack
        // error dialogs.
        if (!player.isSearchActive()) {
            // The dialog is not cancelable and ignores touches outside it, so the OK button is the
            // only way to close it and reach the callback.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(player)
                    .title(player.getResources().getString(R.string.error))
                    .icon(player.getResources().getDrawable(R.drawable.errore))
                    .content(error)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .titleColor(player.getResources().getColor(R.color.blu_gideon))
                    .contentColor(player.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(player.getResources().getColor(R.color.grey_gideon))
                    .positiveText(player.getResources().getString(R.string.ok))
                    .callback(new MaterialDialog.ButtonCallback() {
                        // Confirming clears the flag and finishes the player activity, so every
                        // error shown here ends by leaving the player.
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            player.setSearchActive(false);
                            player.finish();
                        }
                    });
            builder.show();
            // The flag is set after show(), so later calls are skipped until this dialog is
            // confirmed.
            player.setSearchActive(true);

        }

    }

}
