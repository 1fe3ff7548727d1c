/*
 * Downloads the details of one place, identified by a place id, and passes the raw JSON text to
 * the screen that asked. Each constructor sets one screen and the id. doInBackground builds the
 * request and reads the reply into a StringBuilder in 1024-char chunks. It returns that builder,
 * or null if the connection or read fails, and onPostExecute forwards it unchanged.
 */
package unnamed;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;
import mobile.alfred.com.ui.settings.ChangeAddressHomeActivity;

/**
 * Class used to download details from Google Places API about a specific place.
 * Creates a task in the background to download then processes and handles the result.
 */
public class PlaceDetailsTask extends AsyncTask<String, Void, StringBuilder> {

    private ChangeAddressHomeActivity addressActivity;
    /**
     * Kept from construction; the String arguments passed to execute are ignored.
     */
    private String placeId;
    private PagerSetUpHomeActivity setupActivity;

    public PlaceDetailsTask(PagerSetUpHomeActivity activity, String placeId) {
        this.setupActivity = activity;
        this.placeId = placeId;
    }

    public PlaceDetailsTask(ChangeAddressHomeActivity activity, String placeId) {
        this.addressActivity = activity;
        this.placeId = placeId;
    }

    @Override
    protected StringBuilder doInBackground(String... variables) {
        return fetchPlaceDetails(variables);
    }

    protected StringBuilder fetchPlaceDetails(String[] variables) {
        return downloadPlaceDetails(placeId);
    }

    private StringBuilder downloadPlaceDetails(String placeId) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection connection = null;
        InputStreamReader inputStreamReader;

        try {
            String googleAddr = EncryptedConfigLoader.servicesUrl() + "maps/api/place/autocomplete/json";
            String key = "?key=YOUR_API_KEY";
            String id = "&placeid=" + placeId;
            // The URL is first built on the autocomplete path and then rewritten: replace swaps
            // every occurrence of autocomplete in the whole string, so the request goes to
            // maps/api/place/details/json.
            URL url = new URL(googleAddr + key + id);
            String tmp = url.toString();
            tmp = tmp.replace("autocomplete", "details");
            URL finalurl = new URL(tmp);
            Log.d("TAGPRINT", "URL FINALE " + finalurl);

            connection = (HttpURLConnection) finalurl.openConnection();
            inputStreamReader = new InputStreamReader(connection.getInputStream());

            int read;
            char[] buff = new char[1024];

            while ((read = inputStreamReader.read(buff)) != -1) {
                // Only the count actually read is appended, so a short last chunk adds no stale
                // characters from the buffer.
                stringBuilder.append(buff, 0, read);
            }
        } catch (IOException e) {
            // a failed or incomplete download yields no result
            Log.d("TAGPRINT", "Place details download failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return stringBuilder;
    }

    @Override
    protected void onPostExecute(StringBuilder jsonResults) {
        handlePlaceDetails(jsonResults);
    }

    /**
     * Checks the setup screen first, then the address screen; if neither field is set the result
     * is dropped.
     */
    protected void handlePlaceDetails(StringBuilder jsonResults) {

        // A failed download returns null; the activity then hides its progress and tells the
        // user that no location was found.
        if (setupActivity != null) {
            setupActivity.onAddressResult(jsonResults);
        } else if (addressActivity != null) {
            addressActivity.parsePlaceDetails(jsonResults);
        }
    }
}
