package unnamed;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;
import mobile.alfred.com.ui.settings.ChangeAddressHomeActivity;
import mobile.alfred.com.ui.tricks.TricksActivity;

/**
 * Class used to download the timezone offset from UTC for the place specified by
 * latitude and longitude using Google's Timezone API. Creates a task in the background
 * to download it, then processes and handles the result.
 */
public class TimezoneTask extends AsyncTask<String, Void, StringBuilder> {

    private PagerSetUpHomeActivity setupActivity;
    private ChangeAddressHomeActivity addressActivity;
    private TricksActivity tricksActivity;
    /**
     * Inserted into the URL as given and joined with a comma, so they must already be plain
     * decimal text.
     */
    private String latitude, longitude;

    public TimezoneTask(PagerSetUpHomeActivity activity, String latitude, String longitude) {
        this.setupActivity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public TimezoneTask(ChangeAddressHomeActivity activity, String latitude, String longitude) {
        this.addressActivity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public TimezoneTask(TricksActivity tricksActivity, String latitude, String longitude) {
        this.tricksActivity = tricksActivity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected StringBuilder doInBackground(String... variables) {
        // Arguments passed to execute() are ignored; the coordinates come from the constructor.
        return fetchTimezone(variables);
    }

    protected StringBuilder fetchTimezone(String[] variables) {
        return downloadTimezone();
    }

    private StringBuilder downloadTimezone() {
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection connection = null;
        InputStreamReader inputStreamReader;
        try {
            String googleAddr = EncryptedConfigLoader.servicesUrl() + "maps/api/timezone/json";
            String location = "?location=" + latitude + "," + longitude;
            // Seconds since the epoch, as the query expects. Example: 1,234,567,890,123 ms becomes
            // 1,234,567,890 s, and the integer division drops the remainder.
            long timestamp = System.currentTimeMillis() / 1000;
            String timestampString = "&timestamp=" + timestamp;
            String key = "&key=YOUR_API_KEY";
            String url = googleAddr + location + timestampString + key;

            connection = (HttpURLConnection) new URL(url).openConnection();
            inputStreamReader = new InputStreamReader(connection.getInputStream());

            int read;
            char[] buff = new char[1024];

            // Appends only the number of chars read in each pass, at most 1024.
            while ((read = inputStreamReader.read(buff)) != -1) {
                stringBuilder.append(buff, 0, read);
            }
        } catch (IOException e) {
            // discard anything read before the failure and return an empty result
            return new StringBuilder();
        } finally {
            // Runs on every path, so the connection is released even after a failed read.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return stringBuilder;
    }

    @Override
    protected void onPostExecute(StringBuilder jsonResults) {
        handleTimezone(jsonResults);
    }

    /**
     * The results are never null, because the download always returns a builder, though it is
     * empty when the download fails. If neither of the first two activities is set, tricksActivity is assumed.
     */
    protected void handleTimezone(StringBuilder results) {
        if (setupActivity != null) {
            setupActivity.onTimeZoneResult(results.toString());
        } else if (addressActivity != null) {
            addressActivity.onTimeZoneReceived(results.toString());
        } else {
            tricksActivity.onTimeZoneReceived(results.toString());
        }
    }
}
