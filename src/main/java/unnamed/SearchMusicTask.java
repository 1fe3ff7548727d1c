/*
 * Runs a music search for the user's linked account on one device in the background and shows the
 * results on the music player. doInBackground creates the device controller, and requestSearch
 * sends the query, with spaces replaced by plus signs, through searchMusic synchronously; any
 * exception becomes null. handleResponse parses a 200 body into a MusicSearchResult for the player
 * and shows an error dialog otherwise. It dismisses the player's progress dialog only after the
 * outcome is handled.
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

public class SearchMusicTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private String query;
    private String deviceId;
    private String userId;
    private String accountBrand;
    private PagerMusicPlayer player;
    /**
     * Static, so every instance shares it; each run of doInBackground reassigns it before
     * requestSearch uses it.
     */
    private static DeviceController deviceController;

    public SearchMusicTask(PagerMusicPlayer player, String userId, String query, String accountBrand, String deviceId) {
        super();
        this.accountBrand = accountBrand;
        this.deviceId = deviceId;
        this.player = player;
        this.userId = userId;
        this.query = query;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        deviceController = Controllers.getDeviceController(new EncryptedConfigLoader(player));
        try {
            return requestSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(ResponseWrapper result) {
        this.handleResponse(result);
    }

    private ResponseWrapper requestSearch() {
        ResponseWrapper result = null;
        try {
            // Each space becomes "+", e.g. "daft punk" becomes "daft+punk"; the field itself is
            // overwritten, so it keeps the converted form.
            query = query.replace(" ", "+");
            // Runs synchronously on the background thread; an IOException is logged and returned
            // as null.
            result = deviceController.searchMusic(query, accountBrand, userId, deviceId).execute();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    protected void handleResponse(ResponseWrapper response) {
        Log.d("TAGPRINT", "RISULTATO SearchMusicTask" + response);
        if (response != null) {
            switch (response.getCode()) {
                case 200:
                    try {
                        // The 200 body must be a JSON object string; a cast, parse or MyParser
                        // failure shows the generic error.
                        JSONObject json = new JSONObject((String) response.getOutputObject());
                        MusicSearchResult result = new MyParser().getSearchResultFromJsonObject(json);
                        player.showSearchResults(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.showError(player.getResources().getString(R.string.there_was_an_error));                    }
                    break;
                case 500:
                    String error = ServerErrorMessages.getPrettyMessage(null, player, response.getMessage());
                    this.showError("" + error);
                    break;
                default:
                    this.showError(player.getResources().getString(R.string.there_was_an_error));
            }
        } else {
            this.showError(player.getResources().getString(R.string.there_was_an_error));
        }
        // Runs after every branch, so the progress dialog closes only once a result or error
        // dialog has been requested.
        player.dismissProgressDialog();


    }

    /**
     * The callback only calls the default onPositive, so confirming just closes the dialog.
     */
    private void showError(String error) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(player)
                .title(player.getResources().getString(R.string.error))
                .icon(player.getResources().getDrawable(R.drawable.errore))
                .content(error)
                .titleColor(player.getResources().getColor(R.color.blu_gideon))
                .contentColor(player.getResources().getColor(R.color.blu_gideon))
                .negativeColor(player.getResources().getColor(R.color.grey_gideon))
                .positiveText(player.getResources().getString(R.string.ok))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                });
        builder.show();
    }


}
