package unnamed;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CircularSeekBar;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.ui.tricks.TricksActivity;

/**
 * Turns the options chosen for one device into a single TrickCondition. Each device type reads
 * only its own spinners and flags; the others stay at their defaults.
 */
public class DeviceConditionDetailFragment extends Fragment {

    /**
     * String settings are passed straight through as the condition operator or value. Their
     * defaults ("below", "10", and "0" for humidity) are what gets saved if nothing overwrites
     * them.
     */
    private boolean offlineSelected = false;
    private String comparison = "below";
    private String aboveBelow = "below";
    private String motionValue = "10";
    private String motionTempDirection = "below";
    private String ambientValue = "10";
    private String smokeTempDirection = "below";
    private String wattDirection = "below";
    private String totalDayDirection = "below";
    private String indoorValueC = "10";
    private String doorTempDirection = "below";
    private String doorTempValue = "10";
    private String extTempValue = "10";
    private String extTempDirection = "below";
    private String humidityDirection = "below";
    private String humidityValue = "0";
    private String tempSensorDirection = "below";
    private String airMonitorDirection = "below";
    private String airMonitorValue = "10";
    private String tempSensorValue = "10";
    private boolean extBatteryEnabled = false;
    private boolean sensorTempSelected = false;
    private String floodTempDirection = "below";
    private String floodTempValue = "10";
    private String acTargetDirection = "below";
    private String outdoorLowValue = "10";
    private String ambientOperatorAC = "below";
    private String acAmbientValue = "10";
    private boolean acTargetEnabled = false;
    private boolean acAmbientEnabled = false;
    private String radiatorTargetValue = "10";
    private String radiatorTargetDirection = "below";
    private String ambientDirection = "below";
    private String ambientRadiatorValue = "10";
    private String setPointDirection = "below";
    private String setPointValue = "10";
    private boolean setPointEnabled = false;

    private double temperatureStep;
    private double maxTemperature;
    private double minTemperature;

    private SmartDevice device;
    private String accessoryName;
    private boolean cameraMovementEnabled;
    private Spinner lockSwitchSpinner;
    private Spinner brightnessSpinner;
    private Spinner blindSpinner;
    private Spinner garageDoorSpinner;
    private Spinner lockStateSpinner;
    private Spinner waterValveSpinner;
    private Spinner doorOpenSpinner;
    private Spinner openCloseSpinner;
    private Spinner homeAlarmSpinner;
    private Spinner armedSpinner;
    private Spinner smokeSpinner;
    private Spinner co2Spinner;
    private Spinner batterySpinner;
    private boolean autoMode;
    private boolean awayMode;
    private boolean allDaySelected;
    private boolean currentConsumptionSelected;
    private String totalDayValue;
    private String wattValue;
    private boolean extTempEnabled;
    private boolean airBatteryEnabled;
    private boolean airMonitorTempVisible;
    private boolean co2Enabled;
    private boolean diagnosisEnabled;
    private TrickCondition2 conditionEditor;
    private boolean ambientRadiatorVisible;
    private boolean radiatorTargetEnabled;
    private boolean rainBatteryEnabled;
    private boolean rainEnabled;
    private boolean windBatteryEnabled;
    private boolean windEnabled;
    private String rainValue;
    private String windValue;
    private boolean detectsMovementSelected;
    private boolean tempSensorBatteryEnabled;
    private boolean floodBatteryEnabled;
    private boolean alarmChecked;
    private boolean floodTempEnabled;
    private boolean motionActiveEnabled;
    private boolean motionBatteryEnabled;
    private boolean motionTempEnabled;
    private String homeId;
    private Spinner waterHeaterSpinner;
    private Spinner acModeSpinner;
    private Spinner acPowerSpinner;
    private boolean humidityEnabled;
    private boolean thermostatAmbientEnabled;
    private boolean ambientBelow;
    private boolean brightnessEnabled;
    private boolean smokeTempEnabled;
    private boolean doorAlarmEnabled;
    private boolean doorTempEnabled;
    private boolean doorBatteryEnabled;
    private boolean noiseEnabled;
    private String brightnessValue;
    private String brightnessDirection;

    private Trick conditionHelper;
    private ImageView icon;
    private TricksActivity activity;
    private Container container;

    /**
     * Builds the condition for the current device. Returns null when the type is not listed or
     * when none of its options is selected. Within each type the checks run in a fixed order and
     * the first match wins, so if two options are enabled only the earlier one is kept. Spinner
     * branches call equalsIgnoreCase on the selected item, so a null selection throws there.
     */
    public TrickCondition buildCondition() {
        TrickCondition cond;
        switch (device.getType()) {
            case "Light":
                // Offline is checked before anything else in every type, so it overrides all other
                // selections for that device.
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                if (brightnessEnabled) {
                    cond.setParameter("brightness");
                    cond.setOperator(brightnessDirection);
                    cond.setValue(brightnessValue);
                    return cond;
                } else {
                    // Any selection other than "on" (case-insensitive) becomes isOn false, so this
                    // branch never falls through to null.
                    String command = (String) brightnessSpinner.getSelectedItem();
                    if (command.equalsIgnoreCase("on")) {
                        cond.setParameter("isOn");
                        cond.setOperator("equals");
                        cond.setValue("true");
                    } else {
                        cond.setParameter("isOn");
                        cond.setOperator("equals");
                        cond.setValue("false");
                    }

                    return cond;
                }
            case "Temperature Sensor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                if (sensorTempSelected) {
                    cond.setParameter("temperature");
                    cond.setOperator(tempSensorDirection);
                    cond.setValue(tempSensorValue);
                    return cond;
                } else if (tempSensorBatteryEnabled) {
                    cond.setParameter("battery_level");
                    cond.setOperator("below");
                    cond.setValue("10");
                    return cond;
                }

                break;
            case "Air Conditioner":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Power and mode are matched against fixed English text, not string resources. A
                // power choice of On or Off returns before the mode spinner is read.
                String command = (String) acPowerSpinner.getSelectedItem();
                if (command.equalsIgnoreCase("On")) {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("true");
                    return cond;
                } else if (command.equalsIgnoreCase("Off")) {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("false");
                    return cond;
                }

                // Reached only when power is neither On nor Off. The labels map to device values:
                // Fan to fan_only, Eco to auto_eco, Cool to cool_only.
                String mode = (String) acModeSpinner.getSelectedItem();
                if (mode.equalsIgnoreCase("Fan")) {
                    cond.setParameter("mode");
                    cond.setOperator("equals");
                    cond.setValue("fan_only");
                    return cond;
                } else if (mode.equalsIgnoreCase("Eco")) {
                    cond.setParameter("mode");
                    cond.setOperator("equals");
                    cond.setValue("auto_eco");
                    return cond;
                } else if (mode.equalsIgnoreCase("Cool")) {
                    cond.setParameter("mode");
                    cond.setOperator("equals");
                    cond.setValue("cool_only");
                    return cond;
                }

                // Ambient and target are considered only when neither spinner matched.
                if (acAmbientEnabled) {
                    cond.setParameter("ambient");
                    cond.setOperator(ambientOperatorAC);
                    cond.setValue(acAmbientValue);
                    return cond;
                } else if (acTargetEnabled) {
                    cond.setParameter("target");
                    cond.setOperator(acTargetDirection);
                    // The target comparison value is read from outdoorLowValue.
                    cond.setValue(outdoorLowValue);
                    return cond;
                }

                break;
            case "Flood Sensor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                if (floodTempEnabled) {
                    cond.setParameter("temperature");
                    cond.setOperator(floodTempDirection);
                    cond.setValue(floodTempValue);
                    return cond;
                } else if (floodBatteryEnabled) {
                    cond.setParameter("battery_level");
                    cond.setOperator("below");
                    cond.setValue("10");
                    return cond;
                } else if (alarmChecked) {
                    cond.setParameter("isAlarm");
                    cond.setOperator("equals");
                    cond.setValue("true");
                    return cond;
                }

                break;
            case "Energy Meter":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                if (currentConsumptionSelected) {
                    cond.setParameter("watt");
                    cond.setOperator(wattDirection);
                    cond.setValue(wattValue);
                    return cond;
                } else if (allDaySelected) {
                    cond.setParameter("total_day");
                    cond.setOperator(totalDayDirection);
                    cond.setValue(totalDayValue);
                    return cond;
                }

                break;
            case "Motion Sensor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                if (motionTempEnabled) {
                    cond.setParameter("temperature");
                    cond.setOperator(motionTempDirection);
                    cond.setValue(motionValue);
                    return cond;
                } else if (motionBatteryEnabled) {
                    cond.setParameter("battery_level");
                    cond.setOperator("below");
                    cond.setValue("10");
                    return cond;
                } else if (motionActiveEnabled) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("active");
                    return cond;
                }

                break;
            case "Presence Sensor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                if (detectsMovementSelected) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("present");
                    return cond;
                }

                break;
            case "Blind":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                String blindCommand = (String) blindSpinner.getSelectedItem();
                // Items are compared with resource strings, so these branches match only if the
                // spinner shows the same resource text.
                if (blindCommand.equalsIgnoreCase(getResources().getString(R.string.open_tricks))) {
                    cond.setParameter("status");
                    cond.setOperator("equals");
                    cond.setValue("open");
                    return cond;
                } else if (blindCommand.equalsIgnoreCase(getResources().getString(R.string.closed_tricks))) {
                    cond.setParameter("status");
                    cond.setOperator("equals");
                    cond.setValue("closed");
                    return cond;
                } else if (blindCommand.equalsIgnoreCase(getResources().getString(R.string.partially_open))) {
                    cond.setParameter("status");
                    cond.setOperator("equals");
                    cond.setValue("partially_open");
                    return cond;
                }

                break;
            case "Garage Door":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                String gdCommand = (String) garageDoorSpinner.getSelectedItem();
                if (gdCommand.equalsIgnoreCase(getResources().getString(R.string.open_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("open");
                    return cond;
                } else if (gdCommand.equalsIgnoreCase(getResources().getString(R.string.closed_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("closed");
                    return cond;
                }

                break;
            case "Water Valve":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                String wvCommand = (String) waterValveSpinner.getSelectedItem();
                if (wvCommand.equalsIgnoreCase(getResources().getString(R.string.open_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("open");
                    return cond;
                } else if (wvCommand.equalsIgnoreCase(getResources().getString(R.string.closed_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("closed");
                    return cond;
                }

                break;
            case "Lock":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                String lCommand = (String) lockStateSpinner.getSelectedItem();
                if (lCommand.equalsIgnoreCase(getResources().getString(R.string.locked_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("locked");
                    return cond;
                } else if (lCommand.equalsIgnoreCase(getResources().getString(R.string.unlocked_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("unlocked");
                    return cond;
                }

                break;
            case "Door Window Sensor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Temperature and alarm take priority over both spinners.
                if (doorTempEnabled) {
                    cond.setParameter("temperature");
                    cond.setOperator(doorTempDirection);
                    cond.setValue(doorTempValue);
                    return cond;
                } else if (doorAlarmEnabled) {
                    cond.setParameter("isAlarm");
                    cond.setOperator("equals");
                    cond.setValue("true");
                    return cond;
                } else {
                    // The armed spinner is checked first. The open spinner is read only when the
                    // armed spinner shows neither armed nor disarmed.
                    String dwsCom = (String) armedSpinner.getSelectedItem();

                    if (dwsCom.equalsIgnoreCase(getString(R.string.armed))) {
                        cond.setParameter("isArmed");
                        cond.setOperator("equals");
                        cond.setValue("true");
                        return cond;
                    } else if (dwsCom.equalsIgnoreCase(getString(R.string.disarmed))) {
                        cond.setParameter("isArmed");
                        cond.setOperator("equals");
                        cond.setValue("false");
                        return cond;
                    } else {
                        String dwsCommand = (String) doorOpenSpinner.getSelectedItem();

                        if (dwsCommand.equalsIgnoreCase(getResources().getString(R.string.open_tricks))) {
                            cond.setParameter("isOpen");
                            cond.setOperator("equals");
                            cond.setValue("true");
                            return cond;
                        } else if (dwsCommand.equalsIgnoreCase(getResources().getString(R.string.closed_tricks))) {
                            cond.setParameter("isOpen");
                            cond.setOperator("equals");
                            cond.setValue("false");
                            return cond;
                        } else if (doorBatteryEnabled) {
                            cond.setParameter("battery_level");
                            cond.setOperator("below");
                            cond.setValue("10");
                            return cond;
                        }
                    }
                }

                break;
            case "Air Monitor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Wind and rain gauges offer their own conditions; any other product is a main station module
                switch (device.getProduct()) {
                    // Each gauge checks battery before its measurement.
                    case "NetatmoWindGauge":
                        if (windBatteryEnabled) {
                            cond.setParameter("battery_level");
                            cond.setOperator("below");
                            cond.setValue("10");
                            return cond;
                        } else if (windEnabled) {
                            cond.setParameter("wind_strength");
                            // Wind takes its operator from comparison, while rain takes it from
                            // aboveBelow.
                            cond.setOperator(comparison);
                            cond.setValue(windValue);
                            return cond;
                        }
                        break;
                    case "NetatmoRainGauge":
                        if (rainBatteryEnabled) {
                            cond.setParameter("battery_level");
                            cond.setOperator("below");
                            cond.setValue("10");
                            return cond;
                        } else if (rainEnabled) {
                            cond.setParameter("rain");
                            cond.setOperator(aboveBelow);
                            cond.setValue(rainValue);
                            return cond;
                        }
                        break;
                    default:
                        // Precedence for the station module is ext_temperature, humidity, battery,
                        // ext battery, temperature, noise, then CO2.
                        if (extTempEnabled) {
                            cond.setParameter("ext_temperature");
                            cond.setOperator(extTempDirection);
                            cond.setValue(extTempValue);
                            return cond;
                        } else if (humidityEnabled) {
                            cond.setParameter("humidity");
                            cond.setOperator(humidityDirection);
                            cond.setValue(humidityValue);
                            return cond;
                        } else if (airBatteryEnabled) {
                            cond.setParameter("battery_level");
                            cond.setOperator("below");
                            cond.setValue("10");
                            return cond;
                        } else if (extBatteryEnabled) {
                            cond.setParameter("ext_battery_level");
                            cond.setOperator("below");
                            cond.setValue("10");
                            return cond;
                        } else if (airMonitorTempVisible) {
                            cond.setParameter("temperature");
                            cond.setOperator(airMonitorDirection);
                            cond.setValue(airMonitorValue);
                            return cond;
                        } else if (noiseEnabled) {
                            // Noise and CO2 use fixed thresholds with the "above" operator. No
                            // user value is read for them.
                            cond.setParameter("noise");
                            cond.setOperator("above");
                            cond.setValue("62");
                            return cond;
                        } else if (co2Enabled) {
                            cond.setParameter("co2");
                            cond.setOperator("above");
                            cond.setValue("2000");
                            return cond;
                        }
                }

                break;
            case "Camera":
                if (offlineSelected) {
                    return offlineCondition();
                }

                // A condition is created only when movement is enabled. Otherwise cameras fall
                // through to null.
                if (cameraMovementEnabled) {
                    cond = newCondition();
                    cond.setParameter("movement");
                    cond.setOperator("equals");
                    cond.setValue("true");
                    return cond;
                }

                break;
            case "Switch":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // As with lights, anything but "on" becomes isOn false.
                String switchCommand = (String) lockSwitchSpinner.getSelectedItem();
                if (switchCommand.equalsIgnoreCase("on")) {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("true");
                } else {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("false");
                }

                return cond;

            case "Smoke Alarm":
                if (offlineSelected) {
                    return offlineCondition();
                }
                cond = newCondition();
                // A temperature condition takes priority over all three state spinners. Its value
                // comes from indoorValueC.
                if (smokeTempEnabled) {
                    cond.setParameter("temperature");
                    cond.setOperator(smokeTempDirection);
                    cond.setValue(indoorValueC);
                    return cond;
                }

                // The smoke, CO2 and battery spinners are read in that order, and the first one
                // with a recognised selection decides the condition. "ok" is compared as literal
                // text, while the other states come from resources.
                String state = (String) smokeSpinner.getSelectedItem();

                if (state.equalsIgnoreCase("ok")) {
                    cond.setParameter("smoke_state");
                    cond.setOperator("equals");
                    cond.setValue("ok");
                    return cond;
                } else if (state.equalsIgnoreCase(activity.getResources().getString(R.string.warning_tricks))) {
                    cond.setParameter("smoke_state");
                    cond.setOperator("equals");
                    cond.setValue("warning");
                    return cond;
                } else if (state.equalsIgnoreCase(activity.getResources().getString(R.string.emergency))) {
                    cond.setParameter("smoke_state");
                    cond.setOperator("equals");
                    cond.setValue("emergency");
                    return cond;
                }

                String co2State = (String) co2Spinner.getSelectedItem();

                if (co2State.equalsIgnoreCase("ok")) {
                    cond.setParameter("co2_state");
                    cond.setOperator("equals");
                    cond.setValue("ok");
                    return cond;
                } else if (co2State.equalsIgnoreCase(activity.getResources().getString(R.string.warning_tricks))) {
                    cond.setParameter("co2_state");
                    cond.setOperator("equals");
                    cond.setValue("warning");
                    return cond;
                } else if (co2State.equalsIgnoreCase(activity.getResources().getString(R.string.emergency))) {
                    cond.setParameter("co2_state");
                    cond.setOperator("equals");
                    cond.setValue("emergency");
                    return cond;
                }

                String batteryState = (String) batterySpinner.getSelectedItem();

                if (batteryState.equalsIgnoreCase("ok")) {
                    cond.setParameter("battery_state");
                    cond.setOperator("equals");
                    cond.setValue("ok");
                    return cond;
                } else if (batteryState.equalsIgnoreCase(activity.getResources().getString(R.string.low))) {
                    cond.setParameter("battery_state");
                    cond.setOperator("equals");
                    cond.setValue("replace");
                    return cond;
                }

                break;

            case "Home Alarm":
                if (offlineSelected) {
                    return offlineCondition();
                }

                String haCommand = (String) homeAlarmSpinner.getSelectedItem();

                cond = newCondition();

                if (haCommand.equalsIgnoreCase(getString(R.string.armed))) {
                    cond.setParameter("security_level");
                    cond.setOperator("equals");
                    cond.setValue("armed");
                    return cond;
                } else if (haCommand.equalsIgnoreCase(getString(R.string.disarmed))) {
                    cond.setParameter("security_level");
                    cond.setOperator("equals");
                    cond.setValue("disarmed");
                    return cond;
                } else if (haCommand.equalsIgnoreCase(getString(R.string.night_mode))) {
                    cond.setParameter("security_level");
                    cond.setOperator("equals");
                    cond.setValue("partial");
                    return cond;
                } else if (diagnosisEnabled) {
                    cond.setParameter("diagnosis_status");
                    cond.setOperator("equals");
                    cond.setValue("ko");
                    return cond;
                }

                break;

            case "Thermostat":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Away mode wins over auto mode, which wins over the ambient comparison. Auto mode
                // yields an isOn equals false condition.
                if (awayMode) {
                    cond.setParameter("mode");
                    cond.setOperator("equals");
                    cond.setValue("away");
                    return cond;
                } else if (autoMode) {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("false");
                    return cond;
                } else if (thermostatAmbientEnabled) {
                    // Here the operator comes from a boolean rather than a direction string, so
                    // only "below" or "above" is possible.
                    if (ambientBelow) {
                        cond.setOperator("below");
                    } else {
                        cond.setOperator("above");
                    }

                    cond.setParameter("ambient");
                    cond.setValue(ambientValue);

                    return cond;
                }
                break;

            case "Water Heater":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // A set-point comparison takes priority over the on/off spinner.
                if (setPointEnabled) {
                    cond.setParameter("set_point");
                    cond.setValue(setPointValue);
                    cond.setOperator(setPointDirection);
                    return cond;
                } else {
                    String wh = (String) waterHeaterSpinner.getSelectedItem();

                    if (wh.equalsIgnoreCase("On")) {
                        cond.setParameter("isOn");
                        cond.setOperator("equals");
                        cond.setValue("true");
                        return cond;
                    } else if (wh.equalsIgnoreCase("Off")) {
                        cond.setParameter("isOn");
                        cond.setOperator("equals");
                        cond.setValue("false");
                        return cond;
                    }
                }

                break;

            case "Radiator Valve":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                if (ambientRadiatorVisible) {
                    cond.setParameter("ambient");
                    cond.setOperator(ambientDirection);
                    cond.setValue(ambientRadiatorValue);
                    return cond;
                } else if (radiatorTargetEnabled) {
                    cond.setParameter("target");
                    cond.setOperator(radiatorTargetDirection);
                    cond.setValue(radiatorTargetValue);
                    return cond;
                }

                break;

            case "Plug" :
                if (offlineSelected) {
                    return offlineCondition();
                }

                // The plug reads openCloseSpinner, and anything but "on" becomes isOn false.
                String command1 = (String) openCloseSpinner.getSelectedItem();

                cond = newCondition();

                if (command1.equalsIgnoreCase("on")) {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("true");
                } else {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("false");
                }

                return cond;

        }

        // Reached for unlisted types and for any type whose selections matched none of its
        // options.
        return null;
    }

    /**
     * Fills the fields shared by every condition. device and conditionHelper must be set before
     * this runs.
     */
    private TrickCondition newCondition() {
        TrickCondition cond = new TrickCondition();
        // Conditions built here are always marked non-local.
        cond.setLocal(false);
        cond.setType(device.getType());
        cond.setDeviceId(device.getId());
        cond.setHomeId(homeId);
        cond.setTrickId(conditionHelper.getId());
        // The existing condition id is copied only when editing one. A new condition is left
        // without it.
        if (conditionEditor != null) {
            cond.setTrickConditionId(conditionEditor.getId());
        }
        return cond;
    }

    /**
     * Offline is expressed as the device reporting isOnline equal to false.
     */
    private TrickCondition offlineCondition() {
        TrickCondition cond = newCondition();
        cond.setParameter("isOnline");
        cond.setOperator("equals");
        cond.setValue("false");

        return cond;
    }

    public interface Callback {
    }

    /**
     * Stores the step and range for the current unit and sizes the bar in steps rather than
     * degrees. The settings must be numeric String values: a non-String throws ClassCastException
     * and non-numeric text makes Integer.valueOf throw NumberFormatException.
     */
    private void setupTemperatureBar(SmartDevice device, CircularSeekBar bar) {
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            temperatureStep = 0.5;
            maxTemperature = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_C));
            minTemperature = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_C));
        } else {
            temperatureStep = 1;
            maxTemperature = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_F));
            minTemperature = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_F));
        }

        // The bar counts steps from the minimum. For a Celsius range of 10 to 30 with a 0.5 step,
        // the max is (30 - 10) / 0.5 = 40.
        bar.setMax((int) ((maxTemperature - minTemperature) / temperatureStep));
    }

    private void setupTemperaturePicker(SmartDevice device, NumberPicker picker) {
        // Geeny devices get fixed ranges of 10 to 32 for Celsius and 50 to 90 for Fahrenheit.
        // These show raw picker values with no formatter, while other brands get an offset range.
        if (device.getBrand().equalsIgnoreCase("Geeny")) {
            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                picker.setMaxValue(32);
                picker.setMinValue(10);
            } else {
                picker.setMaxValue(90);
                picker.setMinValue(50);
            }
        } else {
            // Celsius bounds are passed in, and setupPickerRange swaps them for the Fahrenheit
            // ones when that unit is active.
            int defaultT = DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE;
            int maxT = DevicesSettings.DEFAULT_MAX_TEMP_C_LARGE_RANGE;
            setupPickerRange(picker, defaultT, maxT);
        }
    }

    /**
     * Picker positions run from 0 to maxT - defaultT, and the formatter adds defaultT back for
     * display. In Fahrenheit the given bounds are replaced by the Fahrenheit defaults, so only the
     * Celsius arguments ever matter.
     */
    private void setupPickerRange(NumberPicker picker, int defaultT, int maxT) {
        // The starting position is 25 degrees expressed as an offset from the minimum. If the
        // minimum were 5, position 20 would show 25.
        picker.setValue(25 - defaultT);

        if (container.getTemperatureUnit().equalsIgnoreCase("f")) {
            defaultT = DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE;
            maxT = DevicesSettings.DEFAULT_MAX_TEMP_F_LARGE_RANGE;

            // Fahrenheit starts at 77, the same temperature as 25 Celsius.
            picker.setValue(77 - defaultT);
        }

        picker.setMinValue(0);
        picker.setMaxValue(maxT - defaultT);

        // defaultT is reassigned above, so the anonymous formatter needs this final copy to
        // capture it.
        final int minValue = defaultT;

        // Picker positions are offsets from the minimum temperature
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                int temp = value + minValue;
                return Integer.toString(temp);
            }
        });
    }
}
