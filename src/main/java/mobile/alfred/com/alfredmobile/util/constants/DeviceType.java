/*
 * Holds the fixed device-type strings and a set of stateless helpers built around them. Type names
 * and trick names become localized display text in one of two ways: exact switch matches, or
 * case-insensitive comparisons made only when the default language is Italian. Icons are chosen
 * from a device's type. canControlFibaroRemotely decides from the devices and linked accounts
 * whether a Fibaro controller can be reached, and its result is the flag isLocalDevice takes.
 * removeDeviceQuickActions walks the quick-action slots in a user's home preferences JSON, drops
 * those that point at a removed device and sends the changed preferences through
 * UpdateHomePrefsTask.
 */
package mobile.alfred.com.alfredmobile.util.constants;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Brand;
import unnamed.Home;
import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.UpdateHomePrefsTask;
import unnamed.User;

public class DeviceType {

    /**
     * The type constants are the values that the switch statements in getTranslatedNameType and
     * setImageDevice compare against, exactly and with case.
     */
    public static final String SWITCH = "Switch";
    public static final String PLUG = "Plug";
    public static final String THERMOSTAT = "Thermostat";
    public static final String HOME_ALARM = "Home Alarm";
    public static final String SMOKE_ALARM = "Smoke Alarm";
    public static final String ENERGY_METER = "Energy Meter";
    public static final String LIGHT = "Light";
    public static final String CONTROLLER = "Controller";
    public static final String SPEAKER = "Speaker";
    public static final String MUSIC_PLAYER = "Music Player";
    public static final String CAMERA = "Camera";
    public static final String AIR_MONITOR = "Air Monitor";
    public static final String SPRINKLER = "Sprinkler";
    public static final String TRACKER = "Tracker";
    public static final String LOCK = "Lock";
    public static final String MOTION_SENSOR = "Motion Sensor";
    public static final String KETTLE = "Kettle";
    public static final String HUB = "Hub";
    public static final String TEMPERATURE_SENSOR = "Temperature Sensor";
    public static final String FLOOD_SENSOR = "Flood Sensor";
    public static final String DOOR_WINDOW_SENSOR = "Door Window Sensor";
    public static final String AIR_CONDITIONER = "Air Conditioner";
    public static final String BLIND = "Blind";
    public static final String WATER_HEATER = "Water Heater";
    public static final String WATER_VALVE = "Water Valve";
    public static final String RADIATOR_VALVE = "Radiator Valve";
    public static final String DOORBELL = "Doorbell";
    /**
     * Alexa and Refrigerator have no case in either translation method or in setImageDevice, so
     * their names come back untranslated and the image is left untouched.
     */
    public static final String AMAZON_ALEXA = "Alexa";
    public static final String PRESENCE_SENSOR = "Presence Sensor";
    public static final String GARAGE_DOOR = "Garage Door";
    public static final String REFRIGERATOR = "Refrigerator";


    /**
     * Returns true only when at least one device has brand Fibaro and the first linked account
     * whose brand is exactly "Fibaro" is reachable. That account is reachable when it has a
     * non-empty remote IP and port, or, lacking them, when checkHomeNetwork is set and the phone's
     * current Wi-Fi SSID equals the account's SSID. With no Fibaro device, or no Fibaro account,
     * the result is false.
     */
    public static boolean canControlFibaroRemotely(Context context, ArrayList<SmartDevice> paramDevices, List<LinkedAccount> accounts, boolean checkHomeNetwork) {
        boolean hasFibaro = false;
        for (SmartDevice tmpDevice : paramDevices) {
            // The device brand test ignores case, while the account loop below compares "Fibaro"
            // with case.
            if (tmpDevice.getBrand().equalsIgnoreCase("Fibaro")) {
                hasFibaro = true;
                break;
            }

        }

        if (!hasFibaro) {
            return false;
        } else {

            // Every branch inside a matching account returns, so only the first Fibaro account is
            // examined and any later ones are skipped.
            for (LinkedAccount tmpFibaroAccount : accounts) {
                if (tmpFibaroAccount.getBrand().equals("Fibaro")) {

                    if (tmpFibaroAccount.getRemoteIp() == null || tmpFibaroAccount.getRemotePort() == null) {
                        // without a remote address the device is only reachable from the home Wi-Fi
                        if (!checkHomeNetwork) {
                            return false;
                        } else {
                            // The Wi-Fi connection is checked first, so the SSID is read only
                            // while the phone is on Wi-Fi.
                            if (!Utils.userIsConnectedToWifi(context)) {
                                return false;
                            } else if (((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID().trim().toLowerCase().equalsIgnoreCase(tmpFibaroAccount.getSsid().trim().toLowerCase())) {
                                return true;
                            } else {
                                return false;
                            }
                        }

                    } else {
                        // A remote address that is present but empty counts as unusable, so the
                        // result is false and there is no fallback to the Wi-Fi check.
                        if (tmpFibaroAccount.getRemoteIp().equalsIgnoreCase("") || tmpFibaroAccount.getRemotePort().equalsIgnoreCase("")) {
                            return false;
                        } else {
                            return true;
                        }
                    }


                }
            }
            // Reached when the devices include a Fibaro one but no linked account has the brand
            // "Fibaro".
            return false;

        }

    }


    /**
     * When the default language is Italian, replaces a whole trick name that equals one of five
     * English names, ignoring case; for example "Good Night" becomes "buonanotte". Any other name,
     * or any other language, returns the name as given.
     */
    public static String getTranslatedNameTrick(String name) {
        String newName = name;
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())) {
            if (newName.equalsIgnoreCase("coming back")) {
                newName = "ritorno";
            } else if (newName.equalsIgnoreCase("going out")) {
                newName = "uscita";
            } else if (newName.equalsIgnoreCase("good morning")) {
                newName = "buongiorno";
            } else if (newName.equalsIgnoreCase("good night")) {
                newName = "buonanotte";
            } else if (newName.equalsIgnoreCase("showering")) {
                newName = "doccia";
            }
        }
        return newName;
    }

    /**
     * When the default language is Italian, rewrites trick names embedded in a longer notification
     * text. Each check looks for the lower-cased phrase, but replace swaps only the title-cased
     * form. So "Good Morning applied" becomes "Buongiorno applicato", while "good morning applied"
     * becomes "good morning applicato".
     */
    public static String getCorrectNameTrickForNotification(String name) {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())) {
            if (name.toLowerCase().contains("coming back")) {
                name = name.replace("Coming Back", "Ritorno");
            }
            if (name.toLowerCase().contains("going out")) {
                name = name.replace("Going Out", "Uscita");
            }
            if (name.toLowerCase().contains("good morning")) {
                name = name.replace("Good Morning", "Buongiorno");
            }
            if (name.toLowerCase().contains("good night")) {
                name = name.replace("Good Night", "Buonanotte");
            } else if (name.toLowerCase().contains("showering")) {
                name = name.replace("Showering", "Doccia");
            }
            if (name.toLowerCase().contains("applied")) {
                name = name.replace("applied", "applicato");
            }
        }
        return name;
    }


    /**
     * Maps a type string, or one of the plural forms "Lights", "Plugs", "Thermostats" and
     * "Switches", to a localized string resource whatever the device language. Matching is exact
     * and case-sensitive, and an unknown name such as "Alexa" is returned unchanged. Switching on
     * a null name throws NullPointerException.
     */
    public static String getTranslatedNameType(Context context, String name) {


        switch (name) {
            case DeviceType.SPEAKER:
                return context.getString(R.string.Speakerrrr);
            case DeviceType.ENERGY_METER:
                return context.getString(R.string.Energy_meter);
            case DeviceType.LIGHT:
            // The singular and plural spellings fall through to the same resource.
            case "Lights":
                return context.getString(R.string.Lighttt);
            case DeviceType.PLUG:
            case "Plugs":
                return context.getString(R.string.Pluggg);
            case DeviceType.THERMOSTAT:
            case "Thermostats":
                return context.getString(R.string.Thermostattt);
            case DeviceType.SPRINKLER:
                return context.getString(R.string.Sprinklerrr);
            case DeviceType.TRACKER:
                return context.getString(R.string.Tracker);
            case DeviceType.AIR_MONITOR:
                return context.getString(R.string.Air_monitor);
            case DeviceType.HOME_ALARM:
                return context.getString(R.string.Home_alarm);
            case DeviceType.SMOKE_ALARM:
                return context.getString(R.string.Smoke_alarm);
            case DeviceType.CAMERA:
                return context.getString(R.string.Cameraaa);
            case DeviceType.MUSIC_PLAYER:
                return context.getString(R.string.Music_player);
            case DeviceType.CONTROLLER:
                return context.getString(R.string.Controllerrr);
            case DeviceType.SWITCH:
            case "Switches":
                return context.getString(R.string.Switchh);
            case DeviceType.LOCK:
                return context.getString(R.string.Lockkk);
            case DeviceType.MOTION_SENSOR:
                return context.getString(R.string.Motion_sensor);
            case DeviceType.KETTLE:
                return context.getString(R.string.Kettleee);
            case DeviceType.HUB:
                return context.getString(R.string.Hubbb);
            case DeviceType.TEMPERATURE_SENSOR:
                return context.getString(R.string.Temperature_sensor);
            case DeviceType.FLOOD_SENSOR:
                return context.getString(R.string.Flood_sensorr);
            case DeviceType.DOOR_WINDOW_SENSOR:
                return context.getString(R.string.Doorwindow_sensor);
            case DeviceType.AIR_CONDITIONER:
                return context.getString(R.string.Air_conditioner);
            case DeviceType.BLIND:
                return context.getString(R.string.Blind);
            case DeviceType.WATER_HEATER:
                return context.getString(R.string.Water_heater);
            case DeviceType.WATER_VALVE:
                return context.getString(R.string.Water_Valve);
            case DeviceType.RADIATOR_VALVE:
                return context.getString(R.string.Radiator_valve);
            case DeviceType.DOORBELL:
                return context.getString(R.string.Doorbell);
            case DeviceType.PRESENCE_SENSOR:
                return context.getString(R.string.Presence_sensor);
            case DeviceType.GARAGE_DOOR:
                return context.getString(R.string.Garage_door);
            default:
                return name;
        }
    }

    /**
     * Treats as local: Sonos, Musaic and Smarter devices, Belkin devices whose product is
     * BelkinMotionSensor, and Fibaro devices when the flag is false. Every other brand gives
     * false. Given the flag from canControlFibaroRemotely, Fibaro devices count as local only when
     * no remote route was found.
     */
    public static boolean isLocalDevice(SmartDevice tmpDevice, boolean canControlFibaroRemotely) {
        if (tmpDevice.getBrand().equalsIgnoreCase("Sonos")) {
            return true;
        } else if (tmpDevice.getBrand().equalsIgnoreCase("Musaic")) {
            return true;
        } else if (tmpDevice.getBrand().equalsIgnoreCase("Smarter")) {
            return true;
        } else if (tmpDevice.getBrand().equalsIgnoreCase("Belkin") && tmpDevice.getProduct().equalsIgnoreCase("BelkinMotionSensor")) {
            return true;
        } else if (tmpDevice.getBrand().equalsIgnoreCase("Fibaro") && !canControlFibaroRemotely) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Rounds the Celsius value to the nearest half degree by doubling, rounding and halving. For
     * example 72 F gives 22.22, doubled 44.44, rounded to 44, result 22.0.
     */
    public static double convertFahrenheitToCelsius(double fahrenheit) {
        return Math.round(((fahrenheit - 32) * 5 / 9) * 2) / 2.0;
    }


    /**
     * Rounds to the nearest whole Fahrenheit degree. For example 21.5 C gives 38.7 + 32 = 70.7,
     * and Math.round's long result 71 is cast to int.
     */
    public static int convertCelsiusToFahrenheit(double celsius) {
        return (int) Math.round((celsius * 9 / 5) + 32);
    }

    /**
     * Picks a slider drawable from the brand's type string. Types without a case, such as Blind,
     * Water Heater or Alexa, leave the ImageView's current image in place.
     */
    public static void setImageDevice(Brand paramDevice, ImageView typeImage) {
        switch (paramDevice.getType()) {
            case TRACKER:
                typeImage.setImageResource(R.drawable.slider_tracker);
                break;
            case CONTROLLER:
                typeImage.setImageResource(R.drawable.slider_controller);
                break;
            case LOCK:
                typeImage.setImageResource(R.drawable.slider_doorlock);
                break;
            case AIR_MONITOR:
                typeImage.setImageResource(R.drawable.slider_air);
                break;
            case CAMERA:
                typeImage.setImageResource(R.drawable.slider_camera);
                break;
            case ENERGY_METER:
                typeImage.setImageResource(R.drawable.slider_energym);
                break;
            case FLOOD_SENSOR:
                typeImage.setImageResource(R.drawable.slider_flood);
                break;
            case SMOKE_ALARM:
                typeImage.setImageResource(R.drawable.slider_airalarm);
                break;
            case HOME_ALARM:
                typeImage.setImageResource(R.drawable.slider_alarm);
                break;
            case LIGHT:
                typeImage.setImageResource(R.drawable.slider_light);
                break;
            case DOORBELL:
                typeImage.setImageResource(R.drawable.slider_doorbell);
                break;
            case MUSIC_PLAYER:
                typeImage.setImageResource(R.drawable.slider_media);
                break;
            case KETTLE:
                typeImage.setImageResource(R.drawable.slider_kettle);
                break;
            case HUB:
                typeImage.setImageResource(R.drawable.slider_hub);
                break;
            case SPRINKLER:
                typeImage.setImageResource(R.drawable.slider_sprinkler);
                break;
            case PLUG:
                typeImage.setImageResource(R.drawable.slider_plug);
                break;
            case MOTION_SENSOR:
                typeImage.setImageResource(R.drawable.slider_sensor);
                break;
            case SPEAKER:
                typeImage.setImageResource(R.drawable.slider_speaker);
                break;
            case SWITCH:
                typeImage.setImageResource(R.drawable.slider_switch);
                break;
            case THERMOSTAT:
                typeImage.setImageResource(R.drawable.slider_thermo);
                break;


        }
    }

    /**
     * Unlike getTranslatedNameType, translates only when the default language is Italian, compares
     * ignoring case, and mostly uses the plural resources. Air Monitor, Kettle, Hub and Garage
     * Door reuse the same resources as the singular method. Unmatched names, or any other
     * language, return the name unchanged.
     */
    public static String getTranslatedNameDeviceType(Activity activity, String name) {
        String newName = name;
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())) {
            if (newName.equalsIgnoreCase("Energy Meter")) {
                newName = activity.getString(R.string.Energy_meters);
            } else if (newName.equalsIgnoreCase("Light")) {
                newName = activity.getString(R.string.Lights);
            } else if (newName.equalsIgnoreCase("Speaker")) {
                newName = activity.getString(R.string.Speakers);
            } else if (newName.equalsIgnoreCase("Plug")) {
                newName = activity.getString(R.string.Plugs);
            } else if (newName.equalsIgnoreCase("Thermostat")) {
                newName = activity.getString(R.string.Thermostats);
            } else if (newName.equalsIgnoreCase("Sprinkler")) {
                newName = activity.getString(R.string.Sprinklers);
            } else if (newName.equalsIgnoreCase("Tracker")) {
                newName = activity.getString(R.string.Trackers);
            } else if (newName.equalsIgnoreCase("Air Monitor")) {
                newName = activity.getString(R.string.Air_monitor);
            } else if (newName.equalsIgnoreCase("Home Alarm")) {
                newName = activity.getString(R.string.Home_alarms);
            } else if (newName.equalsIgnoreCase("Smoke Alarm")) {
                newName = activity.getString(R.string.Smoke_alarms);
            } else if (newName.equalsIgnoreCase("Camera")) {
                newName = activity.getString(R.string.Cameras);
            } else if (newName.equalsIgnoreCase("Music Player")) {
                newName = activity.getString(R.string.Music_players);
            } else if (newName.equalsIgnoreCase("Controller")) {
                newName = activity.getString(R.string.Controllers);
            } else if (newName.equalsIgnoreCase("Switch")) {
                newName = activity.getString(R.string.Switches);
            } else if (newName.equalsIgnoreCase("Lock")) {
                newName = activity.getString(R.string.Locks);
            } else if (newName.equalsIgnoreCase("Motion Sensor")) {
                newName = activity.getString(R.string.Motion_sensors);
            } else if (newName.equalsIgnoreCase("Kettle")) {
                newName = activity.getString(R.string.Kettleee);
            } else if (newName.equalsIgnoreCase("Hub")) {
                newName = activity.getString(R.string.Hubbb);
            } else if (newName.equalsIgnoreCase("Temperature Sensor")) {
                newName = activity.getString(R.string.Temperature_sensors);
            } else if (newName.equalsIgnoreCase("Flood Sensor")) {
                newName = activity.getString(R.string.Flood_sensors);
            } else if (newName.equalsIgnoreCase("Door Window Sensor")) {
                newName = activity.getString(R.string.Doorwindow_sensors);
            } else if (newName.equalsIgnoreCase("Air Conditioner")) {
                newName = activity.getString(R.string.Air_conditioners);
            } else if (newName.equalsIgnoreCase("Blind")) {
                newName = activity.getString(R.string.Blinds);
            } else if (newName.equalsIgnoreCase("Water Heater")) {
                newName = activity.getString(R.string.Water_heaters);
            } else if (newName.equalsIgnoreCase("Water Valve")) {
                newName = activity.getString(R.string.Water_Valves);
            } else if (newName.equalsIgnoreCase("Presence Sensor")) {
                newName = activity.getString(R.string.Presence_sensors);
            } else if (newName.equalsIgnoreCase("Garage Door")) {
                newName = activity.getString(R.string.Garage_door);
            } else if (newName.equalsIgnoreCase("Radiator Valve")) {
                newName = activity.getString(R.string.Radiator_valves);
            } else if (newName.equalsIgnoreCase("Doorbell")) {
                newName = activity.getString(R.string.Doorbells);
            }
        }
        return newName;
    }

    /**
     * Puts the type name returned by getTranslatedNameDeviceType, translated when the language is
     * Italian, into the given text view.
     */
    public static void setTypeDevice(Activity activity, String name, CustomTextViewRegular typeTextView) {
        typeTextView.setText(getTranslatedNameDeviceType(activity, name));

    }

    /**
     * Any scale other than "c" in either case, including "f" or an unknown value, gets the
     * Fahrenheit defaults. The first slot is 0.5 for Celsius and 1 for Fahrenheit, and both bounds
     * come from DevicesSettings. A null scale throws NullPointerException.
     */
    public static double[] getDefaultRangeThermostats(String thermostatScale) {
        double[] range = new double[3];
        if (thermostatScale.equalsIgnoreCase("c")) {
            // min temp range, max temp, min temp
            range[0] = 0.5;
            range[1] = DevicesSettings.DEFAULT_MAX_TEMP_C_NORMAL_RANGE;
            range[2] = DevicesSettings.DEFAULT_MIN_TEMP_C_NORMAL_RANGE;
        } else {
            // min temp range, max temp, min temp
            range[0] = 1;
            range[1] = DevicesSettings.DEFAULT_MAX_TEMP_F_NORMAL_RANGE;
            range[2] = DevicesSettings.DEFAULT_MIN_TEMP_F_NORMAL_RANGE;
        }
        return range;
    }

    /**
     * Does nothing when the user has no home preferences, or when they lack a non-null
     * "quick_action_device" object. Otherwise it checks each quick-action slot against the removed
     * device. A malformed preferences string or slot stops the scan and is only printed, so slots
     * after it are not checked.
     */
    public static void removeDeviceQuickActions(Activity activity, SmartDevice removingDevice, User selectedUser, Container container) {

        String preferences = selectedUser.getHomePreferences();

        if (preferences != null) {
            try {
                JSONObject generalPreferencesJson = new JSONObject(preferences);
                if (generalPreferencesJson.has("quick_action_device") && !generalPreferencesJson.isNull("quick_action_device")) {

                    Home container_home = container.getCurrentHome();

                    // Slot keys run from 1 through 5, so a slot numbered 0, or 6 and above, is
                    // never inspected.
                    for (int j = 1; j < 6; j++) {
                        removeQuickActions(activity, removingDevice, container_home, selectedUser, j, generalPreferencesJson);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void removeQuickActions(Activity activity, SmartDevice removingDevice, Home container_home, User selectedUser, int i, JSONObject prefsJson) throws JSONException {
        // Each slot value is itself a JSON string that is parsed on its own. After a removal the
        // slot object is put back under the same key, so prefsJson carries the change.
        JSONObject actionsJson = prefsJson.getJSONObject("quick_action_device");
        if (actionsJson.has("" + i)) {
            String actionString = actionsJson.getString("" + i);
            JSONObject tmpJson = new JSONObject(actionString);
            // Device ids are compared ignoring case. A slot whose JSON has no "device_id" throws
            // JSONException, which ends the caller's scan.
            if (tmpJson.getString("device_id").equalsIgnoreCase(removingDevice.getId())) {
                actionsJson.remove(i + "");
                prefsJson.put("quick_action_device", actionsJson);

                // The update task runs only when called from a PagerHomeTabActivity; from any
                // other activity the change is not sent.
                if (activity instanceof PagerHomeTabActivity) {
                    // One task starts for each matching slot, and each carries the whole
                    // preferences string with the removals made so far. A device held in two slots
                    // therefore triggers two updates.
                    new UpdateHomePrefsTask((PagerHomeTabActivity) activity, selectedUser.getId(), container_home.getId(), prefsJson.toString()).execute();
                }


            }
        }

    }

    /**
     * Returns false for every device; the argument is not read.
     */
    public static boolean toShowBetaIcon(SmartDevice device) {
        boolean showBetaIcon = false;
        return showBetaIcon;
    }

}
