/*
 * Runs a hub device lookup off the main thread and turns the result into install requests for
 * PagerInstallDeviceActivity. doInBackground splits the stored credentials and hub address into
 * parts and asks FibaroAPI for the device list. onPostExecute then hides the progress and checks
 * for the rejected-credentials marker. It attaches a settings JSON string to each device according
 * to its product and hands the list, with the linked account id, to the activity. A null list ends
 * the activity with an error message.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.FibaroAPI;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to get the Fibaro devices linked to a specific Fibaro user account in the background and
 * handle the result.
 */
public class FibaroDevicesTask extends AsyncTask<Void, Void, ArrayList<SmartDevice>> {

    /**
     * Linked account whose id is passed along with the devices when they are installed.
     */
    private LinkedAccount hub;
    private PagerInstallDeviceActivity installActivity;
    /**
     * credentials is expected as login:password and hubAddress as host:port; both are split in
     * fetchFibaroDevices.
     */
    private String credentials, hubAddress;

    public FibaroDevicesTask(PagerInstallDeviceActivity activity, String credentials, String
            hubAddress, LinkedAccount hub) {
        this.credentials = credentials;
        this.hubAddress = hubAddress;
        this.hub = hub;
        this.installActivity = activity;
    }

    @Override
    protected ArrayList<SmartDevice> doInBackground(Void... params) {
        return fetchFibaroDevices(params);
    }

    protected ArrayList<SmartDevice> fetchFibaroDevices(Void[] params) {
        FibaroAPI controller = new FibaroAPI();
        // Splitting with a limit of 2 cuts only at the first colon, so a password may itself
        // contain colons: admin:pa:ss gives login admin and password pa:ss. A string with no colon
        // has no element 1 and throws ArrayIndexOutOfBoundsException here.
        String login = credentials.split(":", 2)[0];
        String password = credentials.split(":", 2)[1];

        return controller.getFibaroDevices(hubAddress.split(":")[0], hubAddress.split(":")[1],
                login, password);
    }

    @Override
    protected void onPostExecute(ArrayList<SmartDevice> devices) {
        handleFibaroDevices(devices);
    }

    protected void handleFibaroDevices(ArrayList<SmartDevice> devices) {
        installActivity.hideProgress();

        // The hub refused the credentials: FibaroAPI answers with one device of product "402".
        if (devices != null && devices.size() == 1 && "402".equals(devices.get(0).getProduct())) {
            installActivity.onUnauthorized();
            return;
        }
        if (devices != null) {
            try {
                JSONObject performActions;
                // Each device gets a fresh object, so flags never carry over from the previous
                // device; a product not listed in the switch ends up with the settings string {}.
                for (SmartDevice d : devices) {
                    performActions = new JSONObject();

                    switch (d.getProduct()) {
                        case "FibaroDoorWindowSensor":
                        case "FibaroBlind":
                            performActions.put(DevicesSettings.CONDITION_SUPPORT, "true");
                            performActions.put(DevicesSettings.ACTION_SUPPORT, "true");
                            break;
                        case "FibaroBinarySwitch":
                            performActions.put(DevicesSettings.CONDITION_SUPPORT, "true");
                            performActions.put(DevicesSettings.ACTION_SUPPORT, "true");
                            performActions.put(DevicesSettings.HAS_LEVEL, "false");
                            performActions.put(DevicesSettings.HAS_WATT, "false");
                            break;
                        case "FibaroSwitch":
                            performActions.put(DevicesSettings.CONDITION_SUPPORT, "true");
                            performActions.put(DevicesSettings.ACTION_SUPPORT, "true");
                            performActions.put(DevicesSettings.HAS_LEVEL, "true");
                            performActions.put(DevicesSettings.HAS_WATT, "false");
                            break;
                        case "FibaroPlug":
                        case "FibaroWallPlug":
                            performActions.put(DevicesSettings.CONDITION_SUPPORT, "true");
                            performActions.put(DevicesSettings.ACTION_SUPPORT, "true");
                            performActions.put(DevicesSettings.HAS_LEVEL, "false");
                            performActions.put(DevicesSettings.HAS_WATT, "true");
                            break;
                        case "FibaroMotionSensor":
                        case "FibaroSmokeAlarm":
                        case "FibaroFloodSensor":
                        case "FibaroTemperatureSensor":
                            performActions.put(DevicesSettings.CONDITION_SUPPORT, "true");
                            performActions.put(DevicesSettings.ACTION_SUPPORT, "false");
                            break;
                    }
                    // Settings are stored as JSON text; for example a FibaroPlug gets all four
                    // flags, with HAS_WATT true and HAS_LEVEL false.
                    d.setSettings(performActions.toString());
                }
            } catch (JSONException e1) {
                // If a put fails the loop stops early, yet installDevices below still runs with
                // the whole list.
                e1.printStackTrace();
            }

            installActivity.installDevices(devices, hub.getId());
        } else {
            installActivity.showErrorAndFinish(installActivity.getResources().getString(R.string
                    .there_was_an_error_retrieve_device_hub_fibaro));
        }
    }

}
