/*
 * Looks up the coordinates of a free-text address over HTTP and delivers them to whichever screen
 * started the lookup. Each constructor stores the address and one screen reference, leaving the
 * others null. doInBackground builds the geocode request from EncryptedConfigLoader.servicesUrl(),
 * reads the JSON reply and extracts the first result's location. onPostExecute passes that array,
 * or null after any read or parse failure, to the screen.
 */
package unnamed;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardTrackerActivity;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;
import mobile.alfred.com.ui.settings.ChangeAddressHomeActivity;
import mobile.alfred.com.ui.settings.weenectsettings.TrackerSettingsActivitiesActivity;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to process an address and return the matching coordinates using Google's Geocoding API.
 * Creates a task in the background to download then processes and handles the result.
 */
public class GeocodeTask extends AsyncTask<Void, Void, double[]> {

    private String address;
    /**
     * Set only by the setup-screen constructor and only echoed back to that screen, so the
     * receiver can tell which of its requests answered; other constructors leave it 0.
     */
    private int requestId;

    private PagerSetUpHomeActivity setupActivity;
    private TrackerSettingsActivitiesActivity settingsActivity;
    private ChangeAddressHomeActivity addressActivity;
    private TricksActivity tricksActivity;
    private DashboardTrackerActivity dashboardActivity;

    public GeocodeTask(PagerSetUpHomeActivity activity, String address, int requestId) {
        this.address = address;
        this.requestId = requestId;
        this.setupActivity = activity;
    }

    public GeocodeTask(TrackerSettingsActivitiesActivity activity, String address) {
        this.address = address;
        this.settingsActivity = activity;
    }

    public GeocodeTask(DashboardTrackerActivity activity, String address) {
        this.address = address;
        this.dashboardActivity = activity;
    }

    public GeocodeTask(ChangeAddressHomeActivity activity, String address) {
        this.address = address;
        this.addressActivity = activity;
    }

    public GeocodeTask(TricksActivity activity, String address) {
        this.address = address;
        this.tricksActivity = activity;
    }

    @Override
    protected double[] doInBackground(Void... params) {
        return fetchCoordinates(params);
    }

    protected double[] fetchCoordinates(Void[] params) {
        return lookupCoordinates(address);
    }

    private double[] lookupCoordinates(String address) {
        return queryGeocodeApi(address);
    }

    @Override
    protected void onPostExecute(double[] results) {
        handleCoordinates(results);
    }

    protected void handleCoordinates(double[] results) {
        // Each constructor sets one screen field; the chain checks them in a fixed order and
        // delivers the results even when they are null.
        if (addressActivity != null) {
            addressActivity.onLocationFound(results);
        } else if (setupActivity != null) {
            // The setup screen is the only receiver that also gets requestId.
            setupActivity.onLocationResult(results, requestId);
        } else if (settingsActivity != null) {
            settingsActivity.moveCamera(results);
        } else if (dashboardActivity != null) {
            dashboardActivity.moveCamera(results);
        } else if (tricksActivity != null) {
            tricksActivity.setMapLocation(results);
        }
    }

    private double[] queryGeocodeApi(String locationAddress) {
        HttpClient client = new DefaultHttpClient();
        StringBuilder stringBuilder = new StringBuilder();
        double longLat[] = null;
        String googlemapsadress = null;
        try {
            // The address is URL-encoded as UTF-8, e.g. 1 Main St becomes 1+Main+St, so spaces and
            // symbols survive in the query string.
            googlemapsadress = EncryptedConfigLoader.servicesUrl() + "maps/api/geocode/json?address=" +
                    URLEncoder.encode(locationAddress, "UTF-8") + "&sensor=false";

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("uri", googlemapsadress + "");
        HttpGet httpGet = new HttpGet(googlemapsadress);
        InputStream stream = null;
        try {
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            stream = entity.getContent();
            int b;
            // The body is read one byte at a time and each byte is appended as one char, with no
            // charset decoding.
            while ((b = stream.read()) != -1)
                stringBuilder.append((char) b);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed request returns null straight away; the finally block still closes the
            // stream and shuts the client down.
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            // Shutting down the connection manager releases the client's connections; a new client
            // is built for every call.
            client.getConnectionManager().shutdown();
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
            // Only the first entry of results is used; index 0 holds the latitude and index 1 the
            // longitude. An empty results array or a missing key throws JSONException, which
            // yields null.
            longLat = new double[]{((JSONArray) jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location").getDouble("lat"),
                    ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                            .getJSONObject("geometry").getJSONObject("location")
                            .getDouble("lng")};

        } catch (JSONException e) {
            return null;
        }
        return longLat;
    }
}
