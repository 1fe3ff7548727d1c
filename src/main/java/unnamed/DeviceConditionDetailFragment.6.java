package unnamed;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.tricks.TricksActivity;

/**
 * Holds everything related to the conditions for devices.
 */
public class DeviceConditionDetailFragment extends Fragment {
  private String logTag = "TricksDeviceConditionDetailFragment";
  private Trick conditionHelper;
  private TrickCondition2 conditionEditor;
  private TricksActivity activity;
  private View rootView;
  private Container container;
  private Callback listener;
  private Device device;
  private String conditionName;
  private String conditionType;
  private String conditionValue;
  private CustomTextViewRegular statusText;
  private RelativeLayout conditionContainer;
  private boolean cameraMovementEnabled;

  // region Air Quality --------------------------------------------------
  private ImageView airMonitorTempIcon;
  private ImageView airLowBatteryCheck;
  private CustomTextViewRegular airMonitorTempText;
  private RelativeLayout offlineLayout;
  private ImageView extBatteryIcon;
  private CustomTextViewRegular humidityText;
  private ImageView humidityIcon;
  private CustomTextViewRegular outdoorTempText;
  private ImageView outdoorTempIcon;
  private ImageView noiseIcon;
  private ImageView co2Icon;
  private boolean airBatteryEnabled;
  private boolean extBatteryEnabled = false;
  private boolean extTempEnabled;
  private boolean airMonitorTempVisible;
  private boolean co2Enabled;
  private boolean humiditySelected;
  private boolean noiseEnabled;
  // endregion

  // region Temperature Sensor attributes ------------------------------
  private CustomTextViewRegular sensorTempText;
  private ImageView sensorTempIcon;
  private boolean sensorTempSelected = false;
  private ImageView sensorLowBatteryCheck;
  private boolean sensorLowBatterySelected;
  // endregion

  private ImageView offlineCheck;
  private boolean offlineSelected = false;
  private CustomTextViewRegular lowBatteryText;

  private CustomTextViewRegular ambientTempText;
  private CustomTextViewRegular targetTempText;
  private ImageView ambientTempCheck;
  private ImageView targetTempCheck;
  private boolean ambientTempSelected;
  private boolean targetTempSelected;

  // region Power usage --------------------------------------------------
  private String wattComparison = "below"; // above or below;
  private String totalDayComparison = "below"; // above or below;
  private CustomTextViewRegular currentConsumptionText;
  private CustomTextViewRegular totalDayText;
  private boolean currentConsumptionSelected;
  private boolean allDaySelected;
  /**
   * Null until the usage dialog is confirmed. Once set, it is a multiple of 50 from 50 to 3000.
   */
  private String wattValue;
  private String totalDayValue;
  private ImageView currentConsumptionCheck;
  private ImageView allDayConsumptionCheck;
  // endregion

  private void bindAirMonitorViews(View rootView, final Device device) {
    offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
    offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
    offlineLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rightButton.setVisibility(View.VISIBLE);
        // The first tap selects offline and clears the other rows. markChanged runs only on a
        // later tap while offline is already selected.
        if (!offlineSelected) {
          offlineSelected = true;
          offlineCheck.setVisibility(View.VISIBLE);
          resetAirMonitorViews();
        } else {
          markChanged();
        }
      }
    });

    humidityText = (CustomTextViewRegular) rootView.findViewById(R.id.textHumidity);
    humidityIcon = (ImageView) rootView.findViewById(R.id.spuntaHumidity);
    RelativeLayout humidityLayout = (RelativeLayout) rootView.findViewById(R.id.humidity);
    outdoorTempText = (CustomTextViewRegular) rootView.findViewById(R.id.textOutdoorTemperature);
    airMonitorTempText = (CustomTextViewRegular) rootView.findViewById(R.id.textIndoorTemperature);
    outdoorTempIcon = (ImageView) rootView.findViewById(R.id.spuntaOutdoorTemperature);
    airMonitorTempIcon = (ImageView) rootView.findViewById(R.id.spuntaIndoorTemperature);
    co2Icon = (ImageView) rootView.findViewById(R.id.spuntaHighCo2Level);
    noiseIcon = (ImageView) rootView.findViewById(R.id.spuntaNoise);
    airLowBatteryCheck = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);
    extBatteryIcon = (ImageView) rootView.findViewById(R.id.spuntaLowBatteryExtModule);
    RelativeLayout lowBatteryLayout = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
    lowBatteryText = (CustomTextViewRegular) rootView.findViewById(R.id.lowBatteryText);
    RelativeLayout lowBatteryExtModuleLayout = (RelativeLayout) rootView.findViewById(R.id.lowBatteryExtModule);
    RelativeLayout outdoorTemperatureLayout = (RelativeLayout) rootView.findViewById(R.id.outdoorTemperature);
    RelativeLayout indoorTemperatureLayout = (RelativeLayout) rootView.findViewById(R.id.indoorTemperature);
    RelativeLayout highCo2LevelLayout = (RelativeLayout) rootView.findViewById(R.id.highCo2Level);
    RelativeLayout noiseLayout = (RelativeLayout) rootView.findViewById(R.id.noise);

    // getProduct() and getBrand() must not return null, since equalsIgnoreCase is called on them.
    // Product is checked first, so a NetatmoStation or NetatmoModule keeps its layout whatever its
    // brand.
    if (device.getProduct().equalsIgnoreCase("NetatmoStation")) {
      lowBatteryLayout.setVisibility(View.GONE);
      lowBatteryExtModuleLayout.setVisibility(View.VISIBLE);
    } else if (device.getProduct().equalsIgnoreCase("NetatmoModule")) {
      lowBatteryLayout.setVisibility(View.VISIBLE);
      lowBatteryExtModuleLayout.setVisibility(View.VISIBLE);
    } else if (device.getBrand().equalsIgnoreCase("Geeny")) {
      outdoorTemperatureLayout.setVisibility(View.GONE);
      highCo2LevelLayout.setVisibility(View.GONE);
      noiseLayout.setVisibility(View.GONE);
      airMonitorTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
    }

    humidityLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Selecting opens the picker, and the flag is set only when the dialog is confirmed.
        // Tapping a selected row clears it and restores the plain label.
        if (!humiditySelected) {
          showConditionDialog("humidity", device);
        } else {
          activity.rightButton.setVisibility(View.VISIBLE);
          humiditySelected = false;
          humidityIcon.setVisibility(View.INVISIBLE);
          humidityText.setText(activity.getResources().getString(R.string.humidity));
        }

      }
    });

    lowBatteryLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rightButton.setVisibility(View.VISIBLE);
        // The reset runs before the flag is set, because resetAirMonitorViews clears
        // airBatteryEnabled too. Deselecting does not call markChanged.
        if (!airBatteryEnabled) {
          resetAirMonitorViews();
          airBatteryEnabled = true;
          airLowBatteryCheck.setVisibility(View.VISIBLE);
          markChanged();
        } else {
          airLowBatteryCheck.setVisibility(View.INVISIBLE);
          airBatteryEnabled = false;
        }
      }
    });

    lowBatteryExtModuleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!extBatteryEnabled) {
          resetAirMonitorViews();
          extBatteryEnabled = true;
          extBatteryIcon.setVisibility(View.VISIBLE);
          markChanged();
        } else {
          extBatteryIcon.setVisibility(View.INVISIBLE);
          extBatteryEnabled = false;
        }
      }
    });

    // Only the picker-based flags are cleared here; the battery, CO2 and noise flags keep their
    // values. The listeners read these flags at click time, so setting them after registration
    // still takes effect.
    extTempEnabled = false;
    humiditySelected = false;
    airMonitorTempVisible = false;

    outdoorTemperatureLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!extTempEnabled) {
          showConditionDialog("ext_temperature", device);
        } else {
          activity.rightButton.setVisibility(View.VISIBLE);
          extTempEnabled = false;
          outdoorTempIcon.setVisibility(View.INVISIBLE);
          outdoorTempText.setText(activity.getResources().getString(R.string.outdoor_temperature));
        }

      }
    });

    indoorTemperatureLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!airMonitorTempVisible) {
          showConditionDialog("temperature", device);
        } else {
          activity.rightButton.setVisibility(View.VISIBLE);
          airMonitorTempVisible = false;
          airMonitorTempIcon.setVisibility(View.INVISIBLE);
          airMonitorTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
        }

      }
    });

    highCo2LevelLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!co2Enabled) {
          resetAirMonitorViews();
          co2Enabled = true;
          co2Icon.setVisibility(View.VISIBLE);
          markChanged();
        } else {
          co2Icon.setVisibility(View.INVISIBLE);
          co2Enabled = false;
        }
      }
    });

    noiseLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!noiseEnabled) {
          resetAirMonitorViews();
          noiseEnabled = true;
          noiseIcon.setVisibility(View.VISIBLE);
          markChanged();
        } else {
          noiseIcon.setVisibility(View.INVISIBLE);
          noiseEnabled = false;
        }
      }
    });
  }

  /**
   * Clears every Air Monitor selection, icon and label, so at most one of these conditions is
   * selected at a time. The offline row is not touched.
   */
  private void resetAirMonitorViews() {
    airLowBatteryCheck.setVisibility(View.INVISIBLE);
    airBatteryEnabled = false;
    extBatteryIcon.setVisibility(View.INVISIBLE);
    extBatteryEnabled = false;
    extTempEnabled = false;
    outdoorTempIcon.setVisibility(View.INVISIBLE);
    outdoorTempText.setText(activity.getResources().getString(R.string.outdoor_temperature));
    airMonitorTempVisible = false;
    airMonitorTempIcon.setVisibility(View.INVISIBLE);
    airMonitorTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
    co2Icon.setVisibility(View.INVISIBLE);
    co2Enabled = false;
    noiseIcon.setVisibility(View.INVISIBLE);
    noiseEnabled = false;
    humiditySelected = false;
    humidityIcon.setVisibility(View.INVISIBLE);
    humidityText.setText(activity.getResources().getString(R.string.humidity));
  }

  // region interface --------------------------------------------------
  public interface Callback {
  }
  // endregion

  private void showUsageDialog(final String usage) {

    // Asks for a power threshold. usage must be "total_day" or "watt"; any other value still shows
    // the save button and calls markChanged but stores nothing.
    final Dialog dialog1 = new Dialog(activity);
    dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    Window window = dialog1.getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();
    // dimAmount is written into the window's own attribute object before copyFrom, so the copy
    // handed to setAttributes carries the 0.7 dim. Moving this after copyFrom would drop it.
    wlp.dimAmount = 0.7f;
    WindowManager.LayoutParams wlp1 = new WindowManager.LayoutParams();
    wlp1.copyFrom(window.getAttributes());
    window.setAttributes(wlp1);
    dialog1.setContentView(R.layout.dialog_select_temperature_airmonitor_tricks);
    CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog1.findViewById(R.id.closeDialog);
    final NumberPicker aboveBelow = (NumberPicker) dialog1.findViewById(R.id.aboveBelow);
    final NumberPicker temperature = (NumberPicker) dialog1.findViewById(R.id.temperature);
    // Values are shown in steps of 50 W
    temperature.setFormatter(new NumberPicker.Formatter() {
      @Override
      public String format(int index) {
        return index * 50 + "";
      }
    });
    // The picker's raw value is an index, not watts. The range 1..60 maps to 50..3000 W, so 0 W
    // cannot be picked. For example, index 12 is shown and stored as 600.
    temperature.setMinValue(1);
    temperature.setMaxValue(60);

    aboveBelow.setMinValue(0);
    aboveBelow.setMaxValue(1);
    String[] nums1 = new String[]{getResources().getString(R.string.below_tricks),
            getResources().getString(R.string.above_tricks)};
    aboveBelow.setDisplayedValues(nums1);
    aboveBelow.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    temperature.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    Utils.setDividerColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
    Utils.setDividerColor(temperature, getResources().getColor(R.color.grey_gideon));
    Utils.setNumberPickerTextColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
    Utils.setNumberPickerTextColor(temperature, getResources().getColor(R.color.grey_gideon));
    closeDialog.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // total_day and watt are stored separately, and choosing one does not clear the other.
        if (usage.equals("total_day")) {
          if (aboveBelow.getValue() == 0) {
            totalDayComparison = "below";
          } else {
            totalDayComparison = "above";
          }
          // The stored value is the index times 50, the same number the label shows. Index 7 gives
          // "350" and a label ending in "350 W". Index 0 of aboveBelow means "below" because nums1
          // lists the below string first.
          totalDayValue = String.valueOf(temperature.getValue() * 50);
          if (totalDayComparison.equalsIgnoreCase("above")) {
            totalDayText.setText(getResources().getString(R.string.trick_total_day_consumption) + " " + activity.getResources().getString(R.string.above) + " " + temperature.getValue() * 50 + " W");
          } else {
            totalDayText.setText(getResources().getString(R.string.trick_total_day_consumption) + " " + activity.getResources().getString(R.string.below) + " " + temperature.getValue() * 50 + " W");
          }
          allDaySelected = true;
          allDayConsumptionCheck.setVisibility(View.VISIBLE);
        } else if (usage.equals("watt")) {
          if (aboveBelow.getValue() == 0) {
            wattComparison = "below";
          } else {
            wattComparison = "above";
          }
          wattValue = String.valueOf(temperature.getValue() * 50);
          if (wattComparison.equalsIgnoreCase("above")) {
            currentConsumptionText.setText(getResources().getString(R.string.current_usage) + " " + activity.getResources().getString(R.string.above) + " " + temperature.getValue() * 50 + " W");
          } else {
            currentConsumptionText.setText(getResources().getString(R.string.current_usage) + " " + activity.getResources().getString(R.string.below) + " " + temperature.getValue() * 50 + " W");
          }
          currentConsumptionSelected = true;
          currentConsumptionCheck.setVisibility(View.VISIBLE);
        }
        activity.rightButton.setVisibility(View.VISIBLE);
        markChanged();
        dialog1.dismiss();
      }
    });
    dialog1.show();
  }

  /**
   * Uses the rootView and device fields, not parameters, so both must be set before this is
   * called.
   */
  private void bindTemperatureSensorViews() {
    offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
    offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
    offlineLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!offlineSelected) {
          offlineSelected = true;
          offlineCheck.setVisibility(View.VISIBLE);
          resetTemperatureSensorViews();
        } else {
          markChanged();
        }
      }
    });

    RelativeLayout indoorTemperatureLayout = (RelativeLayout) rootView.findViewById(R.id.indoorTemperature);
    sensorTempText = (CustomTextViewRegular) rootView.findViewById(R.id.textTemperature);
    sensorTempIcon = (ImageView) rootView.findViewById(R.id.spuntaTemperature);

    indoorTemperatureLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!sensorTempSelected) {
          showConditionDialog("temperature", device);
        } else {
          activity.rightButton.setVisibility(View.VISIBLE);
          sensorTempSelected = false;
          sensorTempIcon.setVisibility(View.INVISIBLE);
          sensorTempText.setText(activity.getResources().getString(R.string.sensor_temperature));
        }
      }
    });

    RelativeLayout lowBatteryLayout = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
    sensorLowBatteryCheck = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);

    lowBatteryLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rightButton.setVisibility(View.VISIBLE);
        // As with the Air Monitor rows, the reset runs before the flag is set, so low battery and
        // temperature are never selected together.
        if (!sensorLowBatterySelected) {
          resetTemperatureSensorViews();
          sensorLowBatterySelected = true;
          sensorLowBatteryCheck.setVisibility(View.VISIBLE);
          markChanged();
        } else {
          sensorLowBatteryCheck.setVisibility(View.INVISIBLE);
          sensorLowBatterySelected = false;
        }

      }
    });
  }

  /**
   * Clears both Temperature Sensor choices. The offline row is not touched.
   */
  private void resetTemperatureSensorViews() {
    sensorTempSelected = false;
    sensorTempIcon.setVisibility(View.INVISIBLE);
    sensorTempText.setText(activity.getResources().getString(R.string.sensor_temperature));
    sensorLowBatteryCheck.setVisibility(View.INVISIBLE);
    sensorLowBatterySelected = false;
  }

  /**
   * Opens an above/below picker for one condition. selectorName picks the range and, together with
   * device.getType(), which setter runs on confirm.
   */
  private void showConditionDialog(final String selectorName, final Device device) {

    final Dialog dialog1 = new Dialog(activity);
    dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    Window window = dialog1.getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();
    // As in showUsageDialog, the dim must be set before copyFrom, or the copy passed to
    // setAttributes loses it.
    wlp.dimAmount = 0.7f;
    WindowManager.LayoutParams wlp1 = new WindowManager.LayoutParams();
    wlp1.copyFrom(window.getAttributes());
    window.setAttributes(wlp1);
    dialog1.setContentView(R.layout.dialog_select_temperature_airmonitor_tricks);
    CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog1.findViewById(R.id.closeDialog);
    final NumberPicker aboveBelow = (NumberPicker) dialog1.findViewById(R.id.aboveBelow);
    final NumberPicker temperature = (NumberPicker) dialog1.findViewById(R.id.temperature);
    // Humidity is picked directly as 0..100 with no formatter. Every other selector gets its range
    // from setupTemperaturePicker.
    if (selectorName.equalsIgnoreCase("humidity")) {
      temperature.setMaxValue(100);
      temperature.setMinValue(0);
    } else {
      setupTemperaturePicker(device, temperature);
    }
    aboveBelow.setMinValue(0);
    aboveBelow.setMaxValue(1);
    String[] nums1 = new String[]{getResources().getString(R.string.below_tricks),
            getResources().getString(R.string.above_tricks)};
    aboveBelow.setDisplayedValues(nums1);
    aboveBelow.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    temperature.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    Utils.setDividerColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
    Utils.setDividerColor(temperature, getResources().getColor(R.color.grey_gideon));
    Utils.setNumberPickerTextColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
    Utils.setNumberPickerTextColor(temperature, getResources().getColor(R.color.grey_gideon));
    // Only this button records a choice. Dismissing the dialog any other way leaves the row
    // unselected and the flags as they were.
    closeDialog.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null type throws NullPointerException in this string switch. A type not listed here
        // applies nothing, yet the save button is still shown and markChanged still runs.
        switch (device.getType()) {
          case "Smoke Alarm":
            if (selectorName.equals("temperature")) {
              setSmokeAlarmTemperature(aboveBelow, temperature);
            }
            break;
          case "Air Monitor":
            // Air Monitor conditions are exclusive, so every row is cleared first and the setter
            // then marks only the chosen one. Calling the reset after the setter would wipe the
            // new choice.
            resetAirMonitorViews();
            switch (selectorName) {
              case "ext_temperature":
                setAirMonitorOutdoorTemperature(aboveBelow, temperature);
                break;
              case "temperature":
                setAirMonitorTemperature(aboveBelow, temperature);
                break;
              case "humidity":
                updateHumidityCondition(aboveBelow, temperature);
                break;
            }
            break;
          case "Temperature Sensor":
            // Clears the sensor's temperature and low battery choices before the new temperature
            // is applied.
            resetTemperatureSensorViews();
            if (selectorName.equals("temperature")) {
              updateIndoorTemperature(aboveBelow, temperature);
            }
            break;
          case "Flood Sensor":
            if (selectorName.equals("temperature")) {
              setFloodSensorTemperature(aboveBelow, temperature);
            }
            break;
          case "Radiator Valve":
            resetTemperatureTargets();
            switch (selectorName) {
              case "ambient":
                setAmbientTemperature(aboveBelow, temperature);
                break;
              case "target":
                setRadiatorTargetTemperature(aboveBelow, temperature);
                break;
            }
            break;
          case "Motion Sensor":
            resetBatteryMovement();
            if (selectorName.equals("temperature")) {
              setMotionSensorTemperature(aboveBelow, temperature);
            }
            break;
          case "Door Window Sensor":
            if (selectorName.equals("temperature")) {
              setDoorWindowSensorTemperature(aboveBelow, temperature);
            }
            break;
          case "Water Heater":
            if (selectorName.equals("temperature")) {
              updateTargetTemperature(aboveBelow, temperature);
            }
            break;
          case "Air Conditioner":
            resetAmbientTarget();
            switch (selectorName) {
              case "ambient":
                setOutdoorHighTemperature(aboveBelow, temperature);
                break;
              case "target":
                setOutdoorLowTemperature(aboveBelow, temperature);
                break;
            }
            break;
        }
        activity.rightButton.setVisibility(View.VISIBLE);
        markChanged();
        dialog1.dismiss();
      }
    });
    dialog1.show();
  }

}
