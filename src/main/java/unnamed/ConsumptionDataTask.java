/*
 * The constructor used picks the mode: the energy one sets energyActivity and the month parameter,
 * the thermostat one sets temperatureActivity, and every later step branches on whether
 * energyActivity is null. doInBackground fetches the devices one by one and merges each device's
 * parsed days into consumptions or history. It stops at the first failed call, non-200 code or
 * parse error. onPostExecute then hands the filled map, or null on failure, to the activity on the
 * main thread.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.consumptions.ConsumptionTemperatureActivity;
import mobile.alfred.com.ui.consumptions.PagerConsumptionsEnergyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads what the consumption screens show from the data the backend keeps for each device, per
 * day. For the energy history: the "consumption" of one month (param {"month":"MM","year":"yyyy"})
 * of each light and plug, as kwh by two-digit day under the device's proprietary id, summed under
 * "Lights", "Plugs" and "Home". For the heating history: each thermostat's "history", its
 * quarter-hour readings by "proprietaryId#month:MM" and by "ddMMyyyy" day.
 */
public class ConsumptionDataTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Static, so all tasks share one field, and each task assigns it again when it runs.
     */
    private static DeviceController controller;
    private PagerConsumptionsEnergyActivity energyActivity;
    private ConsumptionTemperatureActivity temperatureActivity;
    private EncryptedConfigLoader api;
    private List<SmartDevice> devices;
    private String userId;
    private String param;
    private HashMap<String, HashMap<String, BigDecimal>> consumptions = new HashMap<>();
    private HashMap<String, HashMap<String, ArrayList<String>>> history = new HashMap<>();

    public ConsumptionDataTask(PagerConsumptionsEnergyActivity activity, List<SmartDevice> devices, String userId, String month, String year) {
        this.energyActivity = activity;
        this.api = new EncryptedConfigLoader(activity);
        this.devices = devices;
        this.userId = userId;
        // month and year are inserted into the JSON text as given, without quoting or escaping, so
        // the caller passes them already formatted.
        this.param = "{\"month\":\"" + month + "\",\"year\":\"" + year + "\"}";
    }

    public ConsumptionDataTask(ConsumptionTemperatureActivity activity, List<SmartDevice> thermostats, String userId) {
        this.temperatureActivity = activity;
        this.api = new EncryptedConfigLoader(activity);
        this.devices = thermostats;
        this.userId = userId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        controller = Controllers.getDeviceController(api);
        try {
            for (SmartDevice device : devices) {
                // Energy mode asks for the "consumption" data filtered by param; thermostat mode
                // asks for the whole "history" with no parameter.
                ResponseWrapper result = energyActivity != null
                        ? controller.getDataParam("consumption", userId, param, device.getId()).execute()
                        : controller.getData("history", userId, device.getId()).execute();
                Log.d("consumptionData", device.getId() + " " + result);
                // A null result or any code other than 200 ends the loop with false, and what
                // earlier devices added is discarded because onPostExecute passes null.
                if (result == null || result.getCode() != 200) {
                    return false;
                }
                // The output object is turned into text and parsed, and its "json_response" field
                // is itself JSON text, parsed again below as an array of days or an object of
                // months.
                String days = new JSONObject(String.valueOf(result.getOutputObject())).getString("json_response");
                if (energyActivity != null) {
                    addConsumptions(device, new JSONArray(days));
                } else {
                    addHistory(new JSONObject(days));
                }
            }
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void addConsumptions(SmartDevice device, JSONArray days) throws JSONException {
        // Any type other than Light, compared ignoring case, is summed under "Plugs".
        String group = device.getType().equalsIgnoreCase("Light") ? "Lights" : "Plugs";
        for (int i = 0; i < days.length(); i++) {
            // The day is the text before the first "/", padded to two digits, so a day "7/..." is
            // stored under "07" and matches a day "07/..." of another device.
            String day = days.getJSONObject(i).getString("day").split("/")[0];
            if (day.length() < 2) {
                day = "0" + day;
            }
            BigDecimal kwh = new BigDecimal(days.getJSONObject(i).getString("kwh"));
            // Each reading is added under the device's id, its group and "Home". A light with 1.5
            // and a plug with 2.0 on day "07" give Lights 1.5, Plugs 2.0 and Home 3.5 for that
            // day.
            for (String key : new String[]{device.getProprietaryId(), group, "Home"}) {
                if (!consumptions.containsKey(key)) {
                    consumptions.put(key, new HashMap<String, BigDecimal>());
                }
                BigDecimal sum = consumptions.get(key).get(day);
                // The first value for a day is stored as it is; later ones are added to it.
                consumptions.get(key).put(day, sum == null ? kwh : sum.add(kwh));
            }
        }
    }

    /**
     * Every month key of the object is copied with its days; an equal key from a later device
     * replaces the earlier entry rather than merging with it.
     */
    private void addHistory(JSONObject months) throws JSONException {
        Iterator<String> monthKeys = months.keys();
        while (monthKeys.hasNext()) {
            String monthKey = monthKeys.next();
            HashMap<String, ArrayList<String>> byDay = new HashMap<>();
            JSONObject days = months.getJSONObject(monthKey);
            Iterator<String> dayKeys = days.keys();
            while (dayKeys.hasNext()) {
                String day = dayKeys.next();
                ArrayList<String> readings = new ArrayList<>();
                JSONArray values = days.getJSONArray(day);
                for (int i = 0; i < values.length(); i++) {
                    // Readings are kept as strings in the order the array gives them.
                    readings.add(values.getString(i));
                }
                byDay.put(day, readings);
            }
            history.put(monthKey, byDay);
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        if (energyActivity != null) {
            // Runs on the main thread. Only the activity of the mode in use is non-null, so
            // exactly one of the two branches applies.
            energyActivity.onConsumptionsLoaded(loaded ? consumptions : null);
        } else {
            temperatureActivity.onHistoryLoaded(loaded ? history : null);
        }
    }
}
