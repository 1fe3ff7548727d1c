package unnamed;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;

/**
 * Editor for one device condition. Each option pairs a boolean "Selected" flag with a check
 * ImageView. Wherever a flag is set to true here, the matching check is made VISIBLE, and the two
 * must stay in step. The value and comparison strings hold the threshold that goes with each
 * option.
 */
public class DeviceConditionDetailFragment extends Fragment {

    /**
     * Comparison every threshold starts with until a restored condition supplies its own.
     */
    private static final String COMPARISON_BELOW = "below";

    private ImageView rainCheck;
    private boolean rainSelected;
    private boolean rainGaugeBatterySelected;
    private ImageView rainGaugeBatteryCheck;
    private CustomTextViewRegular motionSensorTempText;
    private boolean motionSensorTempSelected;
    private ImageView motionSensorTempCheck;
    private boolean motionSensorMotionSelected;
    private ImageView motionSensorMotionCheck;
    private ImageView motionSensorBatteryCheck;
    private boolean motionSensorBatterySelected;
    private ImageView presenceCheck;
    private boolean presenceSelected;
    private ImageView currentUsageCheck;
    private ImageView dayConsumptionCheck;
    private CustomTextViewRegular currentUsageText;
    private CustomTextViewRegular dayConsumptionText;
    private boolean currentUsageSelected;
    private boolean dayConsumptionSelected;
    private String dayConsumptionValue;
    private String currentUsageValue;
    private CustomTextViewRegular thermostatAmbientText;
    private ImageView thermostatOffCheck;
    private ImageView thermostatAmbientCheck;
    private String conditionValue;
    private Spinner switchSpinner;
    private Spinner lockSpinner;
    private Spinner plugSpinner;
    private Spinner lightSpinner;
    private CustomTextViewRegular brightnessText;
    private ImageView brightnessCheck;
    private String brightnessValue;
    private String brightnessComparison;
    private boolean brightnessSelected;
    private CustomTextViewRegular doorWindowTempText;
    private ImageView doorWindowTempCheck;
    private boolean doorWindowBatterySelected;
    private ImageView doorWindowBatteryCheck;
    private boolean doorWindowTempSelected;
    private Spinner armedSpinner;
    private Spinner openSpinner;
    private boolean doorWindowAlarmSelected;
    private ImageView doorWindowAlarmCheck;
    private ImageView thermostatAwayCheck;
    private boolean thermostatAmbientSelected;
    private boolean thermostatAwaySelected;
    private boolean thermostatOffSelected;
    private boolean diagnosisSelected;
    private Spinner securityLevelSpinner;
    private ImageView diagnosisCheck;
    private Spinner batteryStateSpinner;
    private Spinner smokeStateSpinner;
    private Spinner co2StateSpinner;
    private CustomTextViewRegular smokeAlarmTempText;
    private ImageView smokeAlarmTempCheck;
    private boolean smokeAlarmTempSelected;
    private ImageView onlineCheck;
    private ImageView tempSensorBatteryCheck;
    private boolean tempSensorBatterySelected;
    private CustomTextViewRegular floodSensorTempText;
    private ImageView floodSensorTempCheck;
    private boolean floodSensorBatterySelected;
    private boolean floodSensorAlarmSelected;
    private ImageView floodSensorAlarmCheck;
    private ImageView floodSensorBatteryCheck;
    private boolean floodSensorTempSelected;
    private ImageView acAmbientCheck;
    private ImageView acTargetCheck;
    private Spinner acPowerSpinner;
    private Spinner acModeSpinner;
    private CustomTextViewRegular acAmbientText;
    private CustomTextViewRegular acTargetText;
    private ImageView extBatteryCheck;
    private ImageView humidityCheck;
    private CustomTextViewRegular humidityText;
    private CustomTextViewRegular outdoorTempText;
    private ImageView outdoorTempCheck;
    private ImageView co2Check;
    private ImageView noiseCheck;
    private boolean outdoorTempSelected;
    private boolean humiditySelected;
    private boolean co2Selected;
    private boolean noiseSelected;
    private boolean airMonitorBatterySelected;
    private boolean airMonitorTempSelected;
    private CustomTextViewRegular airMonitorTempText;
    private ImageView airMonitorTempCheck;
    private ImageView airMonitorBatteryCheck;
    private CustomTextViewRegular tempSensorTempText;
    private ImageView tempSensorTempCheck;
    private CustomTextViewRegular radiatorAmbientText;
    private ImageView radiatorTargetCheck;
    private ImageView radiatorAmbientCheck;
    private boolean radiatorAmbientSelected;
    private CustomTextViewRegular radiatorTargetText;
    private boolean radiatorTargetSelected;
    private Spinner waterHeaterSpinner;
    private ImageView setPointCheck;
    private CustomTextViewRegular setPointText;
    private Spinner waterValveSpinner;
    private Spinner garageDoorSpinner;
    private Spinner blindsSpinner;
    private Container container;
    private Device device;
    private ConditionItem conditionItem;
    private ImageView movementCheck;
    private boolean movementSelected;
    private String windValue;
    private CustomTextViewRegular windSpeedText;
    private ImageView windCheck;
    private ImageView windGaugeBatteryCheck;
    private boolean windGaugeBatterySelected;
    private boolean windSelected;
    private String rainValue;
    private CustomTextViewRegular rainText;
    private boolean onlineSelected = false;
    /**
     * These are the initial thresholds and comparisons for any option the edited condition does
     * not restore. applyState overwrites only the pair for the matched attribute, so the rest keep
     * these values.
     */
    private String windComparison = COMPARISON_BELOW;
    private String rainComparison = COMPARISON_BELOW;
    private String motionSensorTempComparison = COMPARISON_BELOW;
    /**
     * Temperature defaults are plain strings in the same unit as stored condition values.
     * applyState converts stored values from Celsius only when building display text, never in
     * these fields.
     */
    private String motionSensorTempValue = "10";
    private String smokeAlarmTempComparison = COMPARISON_BELOW;
    private String smokeAlarmTempValue = "10";
    private String currentUsageComparison = COMPARISON_BELOW;
    private String dayConsumptionComparison = COMPARISON_BELOW;
    private String doorWindowTempComparison = COMPARISON_BELOW;
    private String doorWindowTempValue = "10";
    private String outdoorTempValue = "10";
    private String humidityComparison = COMPARISON_BELOW;
    private String humidityValue = "0";
    private String outdoorTempComparison = COMPARISON_BELOW;
    private String airMonitorTempComparison = COMPARISON_BELOW;
    private String airMonitorTempValue = "10";
    private boolean extBatterySelected = false;
    private String tempSensorTempValue = "10";
    private String tempSensorTempComparison = COMPARISON_BELOW;
    private boolean tempSensorTempSelected = false;
    private String floodSensorTempComparison = COMPARISON_BELOW;
    private String floodSensorTempValue = "10";
    private String acTargetValue = "10";
    private String acAmbientValue = "10";
    private boolean acAmbientSelected = false;
    private boolean acTargetSelected = false;
    private String radiatorTargetValue = "10";
    private String radiatorAmbientValue = "10";
    private String setPointComparison = COMPARISON_BELOW;
    private String setPointValue = "10";
    private boolean setPointSelected = false;

    public interface Callback {}

    // Restores the selection state of the views from the condition being edited
    public void applyState() {
        // conditionItem, device, container and the view fields must be set before this runs. A
        // null on the path taken throws NullPointerException. Only the views of the matched
        // attribute are touched.
        Condition condition = conditionItem.getCondition();
        // String concatenation turns a null condition into "null", so this log call does not
        // throw; the next line would.
        Log.e("uiToSet", "" + condition);
        String attribute = condition.getAttribute();
        // Switching on a String throws NullPointerException when the attribute is null. Cases
        // return when done, except those that break and go on to the code after the switch.
        switch (attribute) {
            case "movement":
                movementSelected = true;
                movementCheck.setVisibility(View.VISIBLE);
                return;
            case "status":
                // Positions must match the spinner's entry order: 0 open, 1 partially_open, 2
                // close. An unknown value leaves the current selection as it was.
                switch (condition.getValue()) {
                    case "open":
                        blindsSpinner.setSelection(0);
                        return;
                    case "partially_open":
                        blindsSpinner.setSelection(1);
                        return;
                    case "close":
                        blindsSpinner.setSelection(2);
                        return;
                    default:
                        return;
                }
            case "rain":
                {
                    rainSelected = true;
                    rainCheck.setVisibility(View.VISIBLE);
                    // parseInt accepts whole numbers only. "3" shows as 3 mm/h, but "2.5" throws
                    // NumberFormatException after the flag and check are already set and before
                    // the text changes. The text shows the parsed number, so "007" shows as 7,
                    // while rainValue keeps the raw string.
                    int rainLevel = Integer.parseInt(condition.getValue());
                    String label = comparisonLabel(condition.getComparison());
                    rainText.setText(getString(mobile.alfred.com.alfredmobile.R.string.rain_level) + " " + label + " "
                            + rainLevel + " mm/h");
                    rainComparison = condition.getComparison();
                    rainValue = String.valueOf(condition.getValue());
                    return;
                }
            case "wind_strength":
                {
                    windSelected = true;
                    windCheck.setVisibility(View.VISIBLE);
                    // Same whole-number rule as rain. A decimal wind value throws after the check
                    // is shown and before the text and stored fields change.
                    int windSpeed = Integer.parseInt(condition.getValue());
                    String label = comparisonLabel(condition.getComparison());
                    windSpeedText.setText(getString(mobile.alfred.com.alfredmobile.R.string.current_wind_speed) + " "
                            + label + " " + windSpeed + " km/h");
                    windComparison = condition.getComparison();
                    windValue = String.valueOf(condition.getValue());
                    return;
                }
            case "isOnline":
                onlineSelected = true;
                onlineCheck.setVisibility(View.VISIBLE);
                return;
            case "watt":
                {
                    currentUsageSelected = true;
                    currentUsageCheck.setVisibility(View.VISIBLE);
                    // Watt values must be whole numbers. The text shows the parsed int, and
                    // currentUsageValue keeps the original string.
                    int watts = Integer.parseInt(condition.getValue());
                    String label = comparisonLabel(condition.getComparison());
                    currentUsageText.setText(getString(mobile.alfred.com.alfredmobile.R.string.current_usage) + " "
                            + label + " " + watts + " W");
                    currentUsageComparison = condition.getComparison();
                    currentUsageValue = String.valueOf(condition.getValue());
                    return;
                }
            case "total_day":
                {
                    dayConsumptionSelected = true;
                    dayConsumptionCheck.setVisibility(View.VISIBLE);
                    // Parsed the same way as current usage, and the daily total is also shown with
                    // the unit W.
                    int watts = Integer.parseInt(condition.getValue());
                    String label = comparisonLabel(condition.getComparison());
                    dayConsumptionText.setText(getString(mobile.alfred.com.alfredmobile.R.string.all_day_consumptions)
                            + " " + label + " " + watts + " W");
                    dayConsumptionComparison = condition.getComparison();
                    dayConsumptionValue = String.valueOf(condition.getValue());
                    return;
                }
            case "isAlarm":
                // Dispatch here uses the device's type. "state", "security_level" and "isOpen"
                // instead use the type recorded on the condition. Any other device type is
                // ignored.
                switch (device.getType()) {
                    case "Flood Sensor":
                        floodSensorAlarmSelected = true;
                        floodSensorAlarmCheck.setVisibility(View.VISIBLE);
                        return;
                    case "Door Window Sensor":
                        doorWindowAlarmSelected = true;
                        doorWindowAlarmCheck.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            case "ext_temperature":
                {
                    String label = comparisonLabel(condition.getComparison());
                    // This check is case-sensitive: only exactly "c" shows the stored value as is.
                    // Any other unit, including "C", goes through the Fahrenheit conversion.
                    // outdoorTempValue always keeps the unconverted Celsius string.
                    if (container.getTemperatureUnit().equals("c")) {
                        outdoorTempText.setText(getResources()
                                .getString(mobile.alfred.com.alfredmobile.R.string.outdoor_temperature) + " " + label
                                + " " + condition.getValue() + "\u00b0");
                    } else {
                        // parseDouble accepts decimals such as "21.5", unlike the integer
                        // attributes above. A non-numeric value throws NumberFormatException.
                        outdoorTempText.setText(getResources()
                                .getString(mobile.alfred.com.alfredmobile.R.string.outdoor_temperature) + " " + label
                                + " " + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                + "\u00b0");
                    }
                    outdoorTempSelected = true;
                    outdoorTempCheck.setVisibility(View.VISIBLE);
                    outdoorTempValue = condition.getValue();
                    outdoorTempComparison = condition.getComparison();
                    return;
                }
            case "humidity":
                {
                    String label = comparisonLabel(condition.getComparison());
                    // Humidity is shown unparsed, so any string is accepted and printed followed
                    // by "%".
                    humidityText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.humidity__)
                            + " " + label + " " + condition.getValue() + "%");
                    humiditySelected = true;
                    humidityCheck.setVisibility(View.VISIBLE);
                    humidityValue = condition.getValue();
                    humidityComparison = condition.getComparison();
                    return;
                }
            case "set_point":
                {
                    setPointSelected = true;
                    setPointValue = condition.getValue();
                    setPointCheck.setVisibility(View.VISIBLE);
                    String label = comparisonLabel(condition.getComparison());
                    setPointComparison = condition.getComparison();
                    // Unlike the temperature cases, this unit check ignores case, so "C" also
                    // counts as Celsius. setPointValue stays the unconverted string.
                    if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                        setPointText.setText(getResources()
                                .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " " + label
                                + " " + condition.getValue() + "\u00b0");
                        return;
                    }
                    setPointText.setText(getResources()
                            .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " " + label + " "
                            + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                            + "\u00b0");
                    return;
                }
            case "temperature":
                {
                    String label = comparisonLabel(condition.getComparison());
                    // One temperature attribute serves several device types, and each keeps its
                    // own value, comparison, text and check. A new type needs its own set of
                    // fields. Types not listed leave everything untouched.
                    switch (device.getType()) {
                        case "Smoke Alarm":
                            smokeAlarmTempValue = condition.getValue();
                            smokeAlarmTempComparison = condition.getComparison();
                            // Case-sensitive unit check, as for outdoor temperature. Only exactly
                            // "c" skips the conversion.
                            if (container.getTemperatureUnit().equals("c")) {
                                smokeAlarmTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                smokeAlarmTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            smokeAlarmTempSelected = true;
                            smokeAlarmTempCheck.setVisibility(View.VISIBLE);
                            return;
                        case "Door Window Sensor":
                            doorWindowTempValue = condition.getValue();
                            doorWindowTempComparison = condition.getComparison();
                            if (container.getTemperatureUnit().equals("c")) {
                                doorWindowTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                doorWindowTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            doorWindowTempSelected = true;
                            doorWindowTempCheck.setVisibility(View.VISIBLE);
                            return;
                        case "Air Monitor":
                            airMonitorTempValue = condition.getValue();
                            airMonitorTempComparison = condition.getComparison();
                            if (container.getTemperatureUnit().equals("c")) {
                                airMonitorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                airMonitorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            airMonitorTempSelected = true;
                            airMonitorTempCheck.setVisibility(View.VISIBLE);
                            return;
                        case "Temperature Sensor":
                            tempSensorTempValue = condition.getValue();
                            tempSensorTempComparison = condition.getComparison();
                            if (container.getTemperatureUnit().equals("c")) {
                                tempSensorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                tempSensorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            tempSensorTempSelected = true;
                            tempSensorTempCheck.setVisibility(View.VISIBLE);
                            return;
                        case "Flood Sensor":
                            floodSensorTempValue = condition.getValue();
                            floodSensorTempComparison = condition.getComparison();
                            if (container.getTemperatureUnit().equals("c")) {
                                floodSensorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                floodSensorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            floodSensorTempSelected = true;
                            floodSensorTempCheck.setVisibility(View.VISIBLE);
                            return;
                        case "Motion Sensor":
                            motionSensorTempValue = condition.getValue();
                            motionSensorTempComparison = condition.getComparison();
                            if (container.getTemperatureUnit().equals("c")) {
                                motionSensorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                motionSensorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            motionSensorTempSelected = true;
                            motionSensorTempCheck.setVisibility(View.VISIBLE);
                            return;
                        default:
                            return;
                    }
                }
            case "co2":
                co2Selected = true;
                co2Check.setVisibility(View.VISIBLE);
                return;
            case "noise":
                noiseSelected = true;
                noiseCheck.setVisibility(View.VISIBLE);
                return;
            case "state":
                // Lock leaves the selection unchanged for values other than locked and unlocked.
                // Garage Door and Water Valve treat every value other than "open" as position 1. A
                // null value throws on equals.
                switch (condition.getDeviceType()) {
                    case "Lock":
                        if (condition.getValue().equals("locked")) {
                            lockSpinner.setSelection(0);
                            return;
                        }
                        if (condition.getValue().equals("unlocked")) {
                            lockSpinner.setSelection(1);
                        }
                        return;
                    case "Garage Door":
                        if (condition.getValue().equals("open")) {
                            garageDoorSpinner.setSelection(0);
                            return;
                        }
                        garageDoorSpinner.setSelection(1);
                        return;
                    case "Water Valve":
                        if (condition.getValue().equals("open")) {
                            waterValveSpinner.setSelection(0);
                            return;
                        }
                        waterValveSpinner.setSelection(1);
                        return;
                    case "Presence Sensor":
                        // Only "present" marks the option. Any other value leaves the check as it
                        // was rather than clearing it.
                        if (condition.getValue().equals("present")) {
                            presenceSelected = true;
                            presenceCheck.setVisibility(View.VISIBLE);
                        }
                        return;
                    case "Motion Sensor":
                        // The motion option is marked whatever the value is.
                        motionSensorMotionSelected = true;
                        motionSensorMotionCheck.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            case "brightness":
                {
                    // Brightness conditions are restored only for devices whose type is exactly
                    // "Light".
                    if (!device.getType().equals("Light")) {
                        return;
                    }
                    brightnessSelected = true;
                    brightnessCheck.setVisibility(View.VISIBLE);
                    String label = comparisonLabel(condition.getComparison());
                    brightnessComparison = condition.getComparison();
                    brightnessValue = condition.getValue();
                    brightnessText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.brightness_is)
                            + " " + label + " " + condition.getValue() + "%");
                    return;
                }
            case "isOn":
                switch (device.getType()) {
                    case "Plug":
                        if (condition.getValue().equals("true")) {
                            plugSpinner.setSelection(0);
                            return;
                        }
                        plugSpinner.setSelection(1);
                        return;
                    case "Thermostat":
                        // For a thermostat the value is not read: any isOn condition selects the
                        // off option. The three thermostat options (ambient, away, off) are
                        // exclusive, so each branch that picks one sets the other two flags false
                        // and hides their checks.
                        resetThermostatSelection();
                        thermostatAmbientSelected = false;
                        thermostatOffSelected = true;
                        thermostatAwaySelected = false;
                        thermostatAwayCheck.setVisibility(View.INVISIBLE);
                        thermostatAmbientCheck.setVisibility(View.INVISIBLE);
                        thermostatOffCheck.setVisibility(View.VISIBLE);
                        return;
                    case "Switch":
                        if (condition.getValue().equals("true")) {
                            switchSpinner.setSelection(0);
                            return;
                        }
                        switchSpinner.setSelection(1);
                        return;
                    case "Light":
                        if (condition.getValue().equals("true")) {
                            lightSpinner.setSelection(0);
                            return;
                        }
                        lightSpinner.setSelection(1);
                        return;
                    case "Air Conditioner":
                        if (condition.getValue().equals("true")) {
                            // Air conditioner power uses positions 1 and 2, unlike the other
                            // on/off spinners that use 0 and 1. Position 0 is never chosen here.
                            acPowerSpinner.setSelection(1);
                            return;
                        }
                        acPowerSpinner.setSelection(2);
                        return;
                    case "Water Heater":
                        if (condition.getValue().equals("true")) {
                            waterHeaterSpinner.setSelection(0);
                            return;
                        }
                        waterHeaterSpinner.setSelection(1);
                        return;
                    default:
                        return;
                }
            case "smoke_state":
                // ok, warning and emergency take positions 1 to 3. Position 0 is the fallback for
                // any other value.
                switch (condition.getValue()) {
                    case "ok":
                        smokeStateSpinner.setSelection(1);
                        return;
                    case "warning":
                        smokeStateSpinner.setSelection(2);
                        return;
                    case "emergency":
                        // This provider has no separate warning level
                        if (device.getProvider().equalsIgnoreCase("Geeny")) {
                            // As a result, warning and emergency both select position 2 for this
                            // provider.
                            smokeStateSpinner.setSelection(2);
                            return;
                        }
                        smokeStateSpinner.setSelection(3);
                        return;
                    default:
                        smokeStateSpinner.setSelection(0);
                        return;
                }
            case "co2_state":
                switch (condition.getValue()) {
                    case "ok":
                        co2StateSpinner.setSelection(1);
                        return;
                    case "warning":
                        co2StateSpinner.setSelection(2);
                        return;
                    case "emergency":
                        co2StateSpinner.setSelection(3);
                        return;
                    default:
                        co2StateSpinner.setSelection(0);
                        return;
                }
            case "ext_battery_level":
                extBatterySelected = true;
                extBatteryCheck.setVisibility(View.VISIBLE);
                return;
            case "battery_level":
                switch (device.getType()) {
                    case "Door Window Sensor":
                        doorWindowBatterySelected = true;
                        doorWindowBatteryCheck.setVisibility(View.VISIBLE);
                        return;
                    case "Air Monitor":
                        // Rain and wind gauges have the type Air Monitor and are told apart by
                        // model. Any other model counts as the air monitor's own battery.
                        switch (device.getModel()) {
                            case "NetatmoRainGauge":
                                rainGaugeBatterySelected = true;
                                rainGaugeBatteryCheck.setVisibility(View.VISIBLE);
                                return;
                            case "NetatmoWindGauge":
                                windGaugeBatterySelected = true;
                                windGaugeBatteryCheck.setVisibility(View.VISIBLE);
                                return;
                            default:
                                airMonitorBatterySelected = true;
                                airMonitorBatteryCheck.setVisibility(View.VISIBLE);
                                return;
                        }
                    case "Temperature Sensor":
                        tempSensorBatterySelected = true;
                        tempSensorBatteryCheck.setVisibility(View.VISIBLE);
                        return;
                    case "Flood Sensor":
                        floodSensorBatterySelected = true;
                        floodSensorBatteryCheck.setVisibility(View.VISIBLE);
                        return;
                    case "Motion Sensor":
                        motionSensorBatterySelected = true;
                        motionSensorBatteryCheck.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            case "battery_state":
                // replace selects 2 and ok selects 1. Any other value resets the spinner to 0.
                switch (condition.getValue()) {
                    case "replace":
                        batteryStateSpinner.setSelection(2);
                        return;
                    case "ok":
                        batteryStateSpinner.setSelection(1);
                        return;
                    default:
                        batteryStateSpinner.setSelection(0);
                        return;
                }
            case "target":
                {
                    String label = comparisonLabel(condition.getComparison());
                    switch (device.getType()) {
                        case "Radiator Valve":
                            radiatorTargetCheck.setVisibility(View.VISIBLE);
                            radiatorTargetSelected = true;
                            radiatorTargetValue = condition.getValue();
                            // Ignores case, as for set_point. radiatorTargetValue stays the
                            // unconverted string in both branches.
                            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                radiatorTargetText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " "
                                        + label + " " + radiatorTargetValue + "\u00b0");
                                return;
                            }
                            radiatorTargetText.setText(getResources()
                                    .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " " + label
                                    + " " + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(radiatorTargetValue))
                                    + "\u00b0");
                            return;
                        case "Air Conditioner":
                            acTargetSelected = true;
                            acTargetCheck.setVisibility(View.VISIBLE);
                            acTargetValue = condition.getValue();
                            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                acTargetText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " "
                                        + label + " " + acTargetValue + "\u00b0");
                                return;
                            }
                            acTargetText.setText(getResources()
                                    .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " " + label
                                    + " " + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(acTargetValue))
                                    + "\u00b0");
                            return;
                        default:
                            return;
                    }
                }
            case "ambient":
                {
                    String label = comparisonLabel(condition.getComparison());
                    switch (device.getType()) {
                        case "Radiator Valve":
                            radiatorAmbientCheck.setVisibility(View.VISIBLE);
                            radiatorAmbientValue = condition.getValue();
                            radiatorAmbientSelected = true;
                            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                radiatorAmbientText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " "
                                        + label + " " + radiatorAmbientValue + "\u00b0");
                                return;
                            }
                            radiatorAmbientText.setText(getResources()
                                    .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " " + label
                                    + " " + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(radiatorAmbientValue))
                                    + "\u00b0");
                            return;
                        case "Air Conditioner":
                            acAmbientCheck.setVisibility(View.VISIBLE);
                            acAmbientValue = condition.getValue();
                            acAmbientSelected = true;
                            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                acAmbientText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.ambient_temperature) + " "
                                        + label + " " + acAmbientValue + "\u00b0");
                                return;
                            }
                            acAmbientText.setText(getResources()
                                    .getString(mobile.alfred.com.alfredmobile.R.string.ambient_temperature) + " " + label
                                    + " " + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(acAmbientValue))
                                    + "\u00b0");
                            return;
                        default:
                            // Thermostat ambient temperature
                            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                // The thermostat text holds only the comparison and the value,
                                // without a leading label.
                                thermostatAmbientText.setText(label + " " + condition.getValue() + "\u00b0");
                            } else {
                                thermostatAmbientText.setText(label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            thermostatAmbientCheck.setVisibility(View.VISIBLE);
                            thermostatAwayCheck.setVisibility(View.INVISIBLE);
                            thermostatOffCheck.setVisibility(View.INVISIBLE);
                            thermostatAmbientSelected = true;
                            thermostatOffSelected = false;
                            thermostatAwaySelected = false;
                            return;
                    }
                }
            case "mode":
                switch (device.getType()) {
                    case "Thermostat":
                        // Only "away" is restored for a thermostat. Other modes leave the three
                        // thermostat options as they were.
                        if (!condition.getValue().equals("away")) {
                            return;
                        }
                        thermostatAmbientSelected = false;
                        thermostatAwaySelected = true;
                        thermostatOffSelected = false;
                        thermostatAwayCheck.setVisibility(View.VISIBLE);
                        thermostatAmbientCheck.setVisibility(View.INVISIBLE);
                        thermostatOffCheck.setVisibility(View.INVISIBLE);
                        return;
                    case "Air Conditioner":
                        // Air conditioner modes take positions 1 to 3. An unknown mode leaves the
                        // spinner unchanged, and position 0 is never chosen here.
                        switch (condition.getValue()) {
                            case "fan_only":
                                acModeSpinner.setSelection(1);
                                return;
                            case "cool_only":
                                acModeSpinner.setSelection(2);
                                return;
                            case "auto_eco":
                                acModeSpinner.setSelection(3);
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            case "security_level":
                // The type check ignores case. armed, disarmed and partial map to 1 to 3, and
                // anything else leaves the spinner unchanged.
                if (condition.getDeviceType().equalsIgnoreCase("Home Alarm")) {
                    switch (condition.getValue()) {
                        case "armed":
                            securityLevelSpinner.setSelection(1);
                            return;
                        case "disarmed":
                            securityLevelSpinner.setSelection(2);
                            return;
                        case "partial":
                            securityLevelSpinner.setSelection(3);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case "isArmed":
                // true selects 1, false selects 2, and any other value resets to 0.
                switch (condition.getValue()) {
                    case "true":
                        armedSpinner.setSelection(1);
                        return;
                    case "false":
                        armedSpinner.setSelection(2);
                        return;
                    default:
                        armedSpinner.setSelection(0);
                        return;
                }
            case "isOpen":
                if (condition.getDeviceType().equals("Door Window Sensor")) {
                    switch (condition.getValue()) {
                        case "true":
                            openSpinner.setSelection(1);
                            break;
                        case "false":
                            openSpinner.setSelection(2);
                            break;
                        default:
                            openSpinner.setSelection(0);
                            break;
                    }
                }
                break;
            case "diagnosis_status":
                // diagnosis_status has no value to restore. Breaking here leads to the marking
                // after the switch.
                break;
            default:
                return;
        }
        // Reached only by cases that leave the switch with break rather than return, which are
        // diagnosis_status and isOpen. A new case that uses break will mark diagnosis as well.
        diagnosisSelected = true;
        diagnosisCheck.setVisibility(View.VISIBLE);
    }

}
