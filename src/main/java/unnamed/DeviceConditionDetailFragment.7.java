package unnamed;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.tricks.TricksActivity;

/**
 * Fragment whose update methods each read a comparison picker and a value picker, store a
 * direction and a value as strings for one device condition, and rewrite that condition's summary
 * label. The update methods need activity, container and the text and icon views already assigned;
 * getResources() on a support Fragment throws IllegalStateException when the fragment is not
 * attached to an activity.
 */
public class DeviceConditionDetailFragment extends Fragment {
    private Trick conditionHelper;
    private TricksActivity activity;
    private Container container;
    private Callback listener;
    private View rootView;
    private CustomTextViewRegular  humidityText,statusText,setPointText,
            airMonitorTempText,motionTempText,tempSensorText,indoorTempText,
            targetRadiatorText,floodTempText,doorWindowTempText,outdoorTempText;
    private ImageView  humidityIcon,motionTempIcon,outdoorTempIcon,tempSensorIcon,indoorTempIcon,radiatorTargetIcon,floodTempIcon,
            airMonitorTempIcon,doorWindowTempIcon;
    /**
     * These flags start false. In the methods below, each is only ever set to true, by the update
     * method for its own condition.
     */
    private boolean motionTempSelected, indoorTempSelected, floodTempSelected, humiditySelected,
            radiatorTargetSelected, airMonitorTempVisible;
    private boolean setPointSelected = false;
    /**
     * Condition values are kept as text. Temperatures start at "10" and humidity at "0", and each
     * holds its default until its update method overwrites it. accessoryName and conditionValue
     * have no initializer, so they stay null until assigned.
     */
    private String accessoryName, humidityDirection="below", humidityValue = "0",
            doorTempValue = "10", extTempValue = "10", tempSensorValue = "10",
            conditionValue, floodTempValue = "10", indoorTempValue = "10",
            airMonitorDirection="below", airMonitorValue="10",
            radiatorTargetValue = "10", setPointValue = "10", motionValue= "10";
    private RelativeLayout conditionContainer;
    /**
     * Every direction starts as "below", which matches comparison picker position 0.
     */
    private String logTag = "TricksDeviceConditionDetailFragment",
            motionDirection = "below", doorTempDirection = "below", extTempDirection = "below",
            tempSensorDirection = "below", floodTempDirection = "below", radiatorTargetDirection = "below",
            setPointDirection = "below", indoorDirection = "below";
    private boolean extTempEnabled;
    /**
     * sensorTempSelected is the flag set by updateIndoorTemperature, which stores into the
     * tempSensor fields rather than the indoorTemp fields.
     */
    private boolean doorTempEnabled, sensorTempSelected = false;
        // The stored value is always in Celsius; the label shows the value in the user's unit.
        private void updateIndoorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                         NumberPicker indoorTemperatureValueNumberPicker) {
        // Position 0 of the comparison picker means "below" and every other position means
        // "above", so even a picker with more entries only ever yields these two directions.
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            tempSensorDirection = "below";
        } else {
            tempSensorDirection = "above";
        }
        // The value picker holds an offset from the lowest selectable temperature, not the
        // temperature itself, so the range minimum for the current unit is added back. In Celsius,
        // picker position 5 is stored as DEFAULT_MIN_TEMP_C_LARGE_RANGE + 5. In Fahrenheit,
        // DEFAULT_MIN_TEMP_F_LARGE_RANGE + 5 is converted to Celsius before storing, so the stored
        // number differs from the one on the label.
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            tempSensorValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            tempSensorValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        // The label redoes the offset sum on the raw picker value in the user's unit and appends
        // only a degree sign, with no unit letter.
        if (container.getTemperatureUnit().equals("c")) {

            if (tempSensorDirection.equalsIgnoreCase("above")) {
                tempSensorText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                tempSensorText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (tempSensorDirection.equalsIgnoreCase("above")) {
                tempSensorText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                tempSensorText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        // This method sets the flag to true and never back to false; picking again only overwrites
        // the direction, value and label.
        sensorTempSelected = true;
        tempSensorIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Same steps as updateIndoorTemperature, but it writes the setPoint direction and value, and
     * its label starts with the target temperature string.
     */
    private void updateTargetTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                         NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            setPointDirection = "below";
        } else {
            setPointDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            setPointValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            setPointValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (setPointDirection.equalsIgnoreCase("above")) {
                setPointText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                setPointText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (setPointDirection.equalsIgnoreCase("above")) {
                setPointText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                setPointText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        setPointSelected = true;
        // This makes the text view visible rather than an icon, unlike the other update methods.
        setPointText.setVisibility(View.VISIBLE);
    }
    /**
     * Same steps as updateIndoorTemperature, but it writes indoorDirection and indoorTempValue and
     * sets indoorTempSelected.
     */
    private void updateIndoorSensorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            indoorDirection = "below";
        } else {
            indoorDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            indoorTempValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            indoorTempValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (indoorDirection.equalsIgnoreCase("above")) {
                indoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                indoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (indoorDirection.equalsIgnoreCase("above")) {
                indoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                indoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        indoorTempSelected = true;
        indoorTempIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Same steps as updateIndoorTemperature, but it writes the airMonitor direction and value.
     */
    private void updateAirMonitorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            airMonitorDirection = "below";
        } else {
            airMonitorDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            airMonitorValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            airMonitorValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (airMonitorDirection.equalsIgnoreCase("above")) {
                airMonitorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                airMonitorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (airMonitorDirection.equalsIgnoreCase("above")) {
                airMonitorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                airMonitorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        // The air monitor has no "Selected" flag; airMonitorTempVisible is the one this method
        // sets, so code that checks for a chosen condition must read this name.
        airMonitorTempVisible = true;
        airMonitorTempIcon.setVisibility(View.VISIBLE);
    }
    private void updateHumidityCondition(NumberPicker humidityComparisonNumberPicker,
                                         NumberPicker humidityPercentNumberPicker) {
        if (humidityComparisonNumberPicker.getValue() == 0) {
            humidityDirection = "below";
        } else {
            humidityDirection = "above";
        }

        // Humidity uses the picker value directly as a percentage, with no offset and no unit
        // conversion. Position 40 stores "40" and shows "40%".
        humidityValue = String.valueOf(humidityPercentNumberPicker.getValue());

        // Unlike the temperature methods, this label is built from the stored string rather than
        // from the picker.
        if (humidityDirection.equalsIgnoreCase("above")) {
            humidityText.setText(getResources()
                    .getString(R.string.humidity__)
                    + " "
                    + activity.getString(R.string.above)
                    + " "
                    + (humidityValue) + "%");
        } else {
            humidityText.setText(getResources()
                    .getString(R.string.humidity__)
                    + " "
                    + activity.getString(R.string.below)
                    + " "
                    + (humidityValue) + "%");
        }
        humiditySelected = true;
        humidityIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Same steps as updateIndoorTemperature, but it writes extTempDirection and extTempValue.
     */
    private void updateOutdoorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            extTempDirection = "below";
        } else {
            extTempDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            extTempValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            extTempValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (extTempDirection.equalsIgnoreCase("above")) {
                outdoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                outdoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (extTempDirection.equalsIgnoreCase("above")) {
                outdoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                outdoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        // Outdoor temperature records its choice in extTempEnabled rather than in a "Selected"
        // flag.
        extTempEnabled = true;
        outdoorTempIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Same steps as updateIndoorTemperature, but it writes the flood sensor direction and value.
     */
    private void updateFloodSensorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            floodTempDirection = "below";
        } else {
            floodTempDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            floodTempValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            floodTempValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (floodTempDirection.equalsIgnoreCase("above")) {
                floodTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                floodTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (floodTempDirection.equalsIgnoreCase("above")) {
                floodTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                floodTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        floodTempSelected = true;
        floodTempIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Same steps as updateIndoorTemperature, but it writes motionDirection and motionValue.
     */
    private void updateMotionSensorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            motionDirection = "below";
        } else {
            motionDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            motionValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            motionValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (motionDirection.equalsIgnoreCase("above")) {
                motionTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                motionTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (motionDirection.equalsIgnoreCase("above")) {
                motionTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                motionTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        motionTempSelected = true;
        motionTempIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Same steps as updateIndoorTemperature, but it writes the door and window direction and
     * value.
     */
    private void updateDoorWindowTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            doorTempDirection = "below";
        } else {
            doorTempDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            doorTempValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            doorTempValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (doorTempDirection.equalsIgnoreCase("above")) {
                doorWindowTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                doorWindowTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (doorTempDirection.equalsIgnoreCase("above")) {
                doorWindowTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                doorWindowTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        // Door and window temperature records its choice in doorTempEnabled rather than in a
        // "Selected" flag.
        doorTempEnabled = true;
        doorWindowTempIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Same steps as updateIndoorTemperature, but it writes the radiator target direction and
     * value, and its label starts with the target temperature string.
     */
    private void updateRadiatorTargetTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            radiatorTargetDirection = "below";
        } else {
            radiatorTargetDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            radiatorTargetValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            radiatorTargetValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (radiatorTargetDirection.equalsIgnoreCase("above")) {
                targetRadiatorText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                targetRadiatorText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (radiatorTargetDirection.equalsIgnoreCase("above")) {
                targetRadiatorText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                targetRadiatorText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        // Unlike the other methods, the icon is shown before the flag is set; neither step reads
        // the other, so the order has no effect.
        radiatorTargetIcon.setVisibility(View.VISIBLE);
        radiatorTargetSelected = true;
    }
    /**
     * Callback declares no methods, so any class can be used as the listener without implementing
     * anything.
     */
    public interface Callback {

    }
}
