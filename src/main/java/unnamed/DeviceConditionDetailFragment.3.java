package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.tricks.TricksActivity;

public class DeviceConditionDetailFragment extends Fragment {

    private ImageView spuntaRainLevel;
    private boolean rainLevelSelected;
    private boolean rainLowBatterySelected;
    private ImageView lowBattery;
    private CustomTextViewRegular statusTextAlarm;
    private String accessoryName;
    private Spinner armedSpinner;
    private AdapterView.OnItemSelectedListener primarySpinnerListener;
    private Spinner doorOpenSpinner;
    private AdapterView.OnItemSelectedListener openClosedListener;
    private RelativeLayout offlineLayout;
    private ImageView offlineCheck;
    private String homeId;
    private Callback listener;
    private CustomTextViewRegular ambientRadiatorText;
    private ImageView spuntaTarget;
    private ImageView spuntaAmbient;
    private boolean ambientRadiatorSelected;
    private CustomTextViewRegular targetRadiatorText;
    private boolean targetRadiatorSelected;
    private Spinner waterValveSpinner;
    private Spinner garageDoorSpinner;
    private TricksActivity activity;
    private Container container;
    private CustomTextViewRegular statusText;
    private View rootView;
    private RelativeLayout conditionContainer;
    private Trick trick;
    private SmartDevice device;
    private TrickCondition trickCondition;
    private String conditionKey;
    private ImageView checkIcon;
    private boolean cameraMovementEnabled;
    private String windValue;
    private CustomTextViewRegular windLevelText;
    private ImageView spuntaWindLevel;
    private ImageView spuntaLowBatteryWind;
    private boolean windLowBatterySelected;
    private boolean windLevelSelected;
    private String rainValue;
    private CustomTextViewRegular rainLevelText;
    private String logTag = "TricksDeviceConditionDetailFragment";
    private boolean offlineSelected = false;
    /**
     * Starts as "below", matching index 0 of the above/below picker.
     */
    private String comparison = "below";
    private String aboveBelow = "below";

    /** Implemented by the host activity. */
    public interface Callback {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement Callback; otherwise attaching fails with a
            // ClassCastException.
            listener = (Callback) activity;
            return;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to the activity.
        listener = null;
    }

    public void setLayout() {
        Log.d("setLayout", "" + device);
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Dispatch is by the exact, case-sensitive type string; a null type throws. A type with no
        // case leaves rootView and the container as they were, so the previous device's layout
        // stays on screen. Requires activity, device and conditionContainer to be set before the
        // call.
        switch (device.getType()) {
            case "Home Alarm":
                rootView = layoutInflater.inflate(R.layout.layout_if_homealarm, null);
                attachLayoutView();
                setupHomeAlarmLayout(rootView, device);
                break;
            case "Smoke Alarm":
                rootView = layoutInflater.inflate(R.layout.layout_if_smokealarm, null);
                attachLayoutView();
                setupSmokeAlarmLayout(rootView, device);
                break;
            case "Garage Door":
                // Garage Door, Water Valve, Plug, Lock and Switch all share the on/off layout. The
                // water valve and garage door setups both look up the same spinnerSwitchLock id in
                // it.
                rootView = layoutInflater.inflate(R.layout.layout_if_on_off, null);
                attachLayoutView();
                setupGarageDoorLayout(rootView, device);
                break;
            case "Light":
                rootView = layoutInflater.inflate(R.layout.layout_if_light, null);
                attachLayoutView();
                setupLightLayout();
                break;
            case "Blind":
                rootView = layoutInflater.inflate(R.layout.layout_if_blind, null);
                attachLayoutView();
                setupBlindLayout();
                break;
            case "Radiator Valve":
                rootView = layoutInflater.inflate(R.layout.layout_if_radiator, null);
                attachLayoutView();
                setupRadiatorLayout(rootView, device);
                break;
            case "Air Conditioner":
                rootView = layoutInflater.inflate(R.layout.layout_if_air_conditioner, null);
                attachLayoutView();
                setupAirConditionerLayout(rootView, device);
                break;
            case "Presence Sensor":
                rootView = layoutInflater.inflate(R.layout.layout_if_motion_sensor, null);
                attachLayoutView();
                setupPresenceSensorLayout();
                break;
            case "Water Valve":
                rootView = layoutInflater.inflate(R.layout.layout_if_on_off, null);
                attachLayoutView();
                setupWaterValveLayout(rootView, device);
                break;
            case "Door Window Sensor":
                rootView = layoutInflater.inflate(R.layout.layout_if_door_window_sensor, null);
                attachLayoutView();
                setupDoorWindowSensorLayout(rootView, device);
                // Runs after setup because it uses the spinners and listeners that the door/window
                // setup assigns.
                resetSpinners();
                break;
            case "Temperature Sensor":
                rootView = layoutInflater.inflate(R.layout.layout_if_temperature_sensor, null);
                attachLayoutView();
                setupTemperatureSensorLayout();
                break;
            case "Flood Sensor":
                rootView = layoutInflater.inflate(R.layout.layout_if_flood_sensor, null);
                attachLayoutView();
                setupFloodSensorLayout(rootView, device);
                break;
            case "Plug":
                rootView = layoutInflater.inflate(R.layout.layout_if_on_off, null);
                attachLayoutView();
                setupPlugLayout();
                break;
            case "Lock":
                rootView = layoutInflater.inflate(R.layout.layout_if_on_off, null);
                attachLayoutView();
                setupLockLayout();
                break;
            case "Switch":
                rootView = layoutInflater.inflate(R.layout.layout_if_on_off, null);
                attachLayoutView();
                setupSwitchLayout();
                break;
            case "Thermostat":
                rootView = layoutInflater.inflate(R.layout.layout_if_thermostat, null);
                attachLayoutView();
                setupThermostatLayout();
                break;
            case "Energy Meter":
                rootView = layoutInflater.inflate(R.layout.layout_if_energy_meter, null);
                attachLayoutView();
                setupEnergyMeterLayout();
                break;
            case "Water Heater":
                rootView = layoutInflater.inflate(R.layout.layout_if_water_heater, null);
                attachLayoutView();
                setupWaterHeaterLayout();
                break;
            case "Motion Sensor":
                rootView = layoutInflater.inflate(R.layout.layout_if_motion_sensor, null);
                attachLayoutView();
                setupMotionSensorLayout(rootView, device);
                break;
            case "Camera":
                rootView = layoutInflater.inflate(R.layout.layout_if_camera, null);
                attachLayoutView();
                setupCameraLayout(device);
                break;
            case "Air Monitor":
                // Air Monitor is split further by product. Only the two named gauges get their own
                // layouts; every other product falls back to the generic air monitor layout.
                switch (device.getProduct()) {
                    case "NetatmoRainGauge":
                        rootView = layoutInflater.inflate(R.layout.layout_if_rain_gauge, null);
                        attachLayoutView();
                        setupRainGaugeLayout();
                        break;
                    case "NetatmoWindGauge":
                        rootView = layoutInflater.inflate(R.layout.layout_if_wind_gauge, null);
                        attachLayoutView();
                        setupWindGaugeLayout();
                        break;
                    default:
                        rootView = layoutInflater.inflate(R.layout.layout_if_air_monitor, null);
                        attachLayoutView();
                        setupAirMonitorLayout(rootView, device);
                        break;
                }
                break;
        }
    }

    // Resets both spinners without triggering their listeners, then reattaches them.
    private void resetSpinners() {
        armedSpinner.setOnItemSelectedListener(null);
        armedSpinner.setSelection(0);
        armedSpinner.post(new Runnable() {
            @Override
            public void run() {
                armedSpinner.setOnItemSelectedListener(primarySpinnerListener);
            }
        });
        doorOpenSpinner.setOnItemSelectedListener(null);
        doorOpenSpinner.setSelection(0);
        doorOpenSpinner.post(new Runnable() {
            @Override
            public void run() {
                doorOpenSpinner.setOnItemSelectedListener(openClosedListener);
            }
        });
    }

    private void attachLayoutView() {
        // A view inflated with a null parent gets no layout params from its XML root. Setting full
        // width and wrapped height here keeps the condition rows from collapsing inside the
        // container.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The container holds exactly one condition layout. Clearing it first means switching
        // device type replaces the old rows instead of stacking under them.
        conditionContainer.removeAllViews();
        conditionContainer.addView(rootView);
    }

    private void setupWaterValveLayout(View view, final SmartDevice smartDevice) {
        offlineLayout = (RelativeLayout) view.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) view.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                } else {
                    markChanged();
                }
            }
        });
        waterValveSpinner = (Spinner) view.findViewById(R.id.spinnerSwitchLock);
        waterValveSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        setupOpenCloseAdapter(waterValveSpinner);
    }

    private void setupGarageDoorLayout(View view, final SmartDevice smartDevice) {
        offlineLayout = (RelativeLayout) view.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) view.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                } else {
                    markChanged();
                }
            }
        });
        garageDoorSpinner = (Spinner) view.findViewById(R.id.spinnerSwitchLock);
        garageDoorSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        setupOpenCloseAdapter(garageDoorSpinner);

    }


    private void setupCameraLayout(final SmartDevice smartDevice) {
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        RelativeLayout movementLayout = (RelativeLayout) rootView.findViewById(R.id.movementDetectedLayout);
        checkIcon = (ImageView) rootView.findViewById(R.id.spuntaMovementDetected);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    // Offline and movement detection exclude each other: choosing offline hides
                    // and clears the movement choice.
                    checkIcon.setVisibility(View.GONE);
                    cameraMovementEnabled = false;
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                } else {
                    markChanged();
                }
            }
        });

        // The movement row is made visible only for this product, matched ignoring case. For other
        // cameras it keeps whatever visibility the layout gives it, and it has no click handler.
        if (smartDevice.getProduct().equalsIgnoreCase("NetatmoWelcome")) {
            movementLayout.setVisibility(View.VISIBLE);
            movementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    if (!cameraMovementEnabled) {
                        checkIcon.setVisibility(View.VISIBLE);
                        cameraMovementEnabled = true;
                        // Only switching movement on calls markChanged; switching it off just
                        // clears the check.
                        markChanged();
                    } else {
                        checkIcon.setVisibility(View.GONE);
                        cameraMovementEnabled = false;
                    }
                }
            });
        }
    }

    private void setupRadiatorLayout(View view, final SmartDevice smartDevice) {
        spuntaAmbient = (ImageView) view.findViewById(R.id.spuntaAmbient);
        spuntaTarget = (ImageView) view.findViewById(R.id.spuntaTarget);
        offlineLayout = (RelativeLayout) view.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) view.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                    // Choosing offline clears both temperature choices.
                    resetTemperatureTargets();
                } else {
                    markChanged();
                }
            }
        });
        RelativeLayout ambientLayout = (RelativeLayout) view.findViewById(R.id.selectAmbientTemperature);
        ambientRadiatorText = (CustomTextViewRegular) view.findViewById(R.id.ambientTemperature);
        ambientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ambientRadiatorSelected) {
                    // The first tap opens the dialog for that temperature. A tap while it is
                    // selected clears both the ambient and the target choice, not just the tapped
                    // one.
                    showConditionDialog("ambient", smartDevice);
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    ambientRadiatorSelected = false;
                    resetTemperatureTargets();
                }
            }
        });

        RelativeLayout targetLayout = (RelativeLayout) view.findViewById(R.id.selectTargetTemperature);
        targetRadiatorText = (CustomTextViewRegular) view.findViewById(R.id.targetTemperature);
        targetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!targetRadiatorSelected) {
                    showConditionDialog("target", smartDevice);
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    targetRadiatorSelected = false;
                    resetTemperatureTargets();
                }
            }
        });
    }

    /**
     * Uses INVISIBLE so the checks keep their space in the row. The wind and rain resets use GONE
     * instead.
     */
    private void resetTemperatureTargets() {
        ambientRadiatorSelected = false;
        ambientRadiatorText.setText(getResources().getString(R.string.ambient_temperature));
        targetRadiatorSelected = false;
        targetRadiatorText.setText(getResources().getString(R.string.target_temperature));
        spuntaTarget.setVisibility(View.INVISIBLE);
        spuntaAmbient.setVisibility(View.INVISIBLE);
    }


    private void setupWindGaugeLayout() {
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        RelativeLayout windLayout = (RelativeLayout) rootView.findViewById(R.id.windLevel);
        RelativeLayout lowBatteryLayout = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
        windLevelText = (CustomTextViewRegular) rootView.findViewById(R.id.textWindLevel);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        spuntaWindLevel = (ImageView) rootView.findViewById(R.id.spuntaWindLevel);
        spuntaLowBatteryWind = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                    resetWindLevel();
                } else {
                    markChanged();
                }
            }
        });

        lowBatteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!windLowBatterySelected) {
                    // Low battery and wind level exclude each other: selecting low battery first
                    // clears any wind level. Only selecting it calls markChanged; deselecting does
                    // not.
                    resetWindLevel();
                    windLowBatterySelected = true;
                    spuntaLowBatteryWind.setVisibility(View.VISIBLE);
                    markChanged();
                } else {
                    spuntaLowBatteryWind.setVisibility(View.INVISIBLE);
                    windLowBatterySelected = false;
                }
            }
        });

        windLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!windLevelSelected) {
                    showWindDialog();
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    windLevelSelected = false;
                    spuntaWindLevel.setVisibility(View.INVISIBLE);
                    windLevelText.setText(getResources().getString(R.string.current_wind_speed));
                }
            }
        });
    }

    /**
     * Clears both the wind level and the low-battery choice and restores the plain label. The
     * offline choice is left untouched.
     */
    private void resetWindLevel() {
        spuntaWindLevel.setVisibility(View.GONE);
        spuntaLowBatteryWind.setVisibility(View.GONE);
        windLowBatterySelected = false;
        windLevelSelected = false;
        windLevelText.setText(getResources().getString(R.string.current_wind_speed));
    }

    private void showWindDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.dimAmount = 0.7f;
        // The dim amount is written into the window's current attributes. This copy carries that
        // 0.7 dim into setAttributes, so it takes effect when the dialog is shown.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.dialog_select_wind);
        CustomButtonSemiBold closeDialogButton = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        final NumberPicker aboveBelowPicker = (NumberPicker) dialog.findViewById(R.id.aboveBelow);
        final NumberPicker speedPicker = (NumberPicker) dialog.findViewById(R.id.temperature);
        // Wind speed ranges from 1 to 100 km/h, so zero cannot be chosen.
        speedPicker.setMinValue(1);
        speedPicker.setMaxValue(100);
        aboveBelowPicker.setMinValue(0);
        aboveBelowPicker.setMaxValue(1);
        // The order of the displayed labels must match the index check in the close handler: index
        // 0 is below and index 1 is above.
        aboveBelowPicker.setDisplayedValues(new String[]{getResources().getString(R.string.below_tricks), getResources().getString(R.string.above_tricks)});
        // Blocking descendant focus stops the pickers' inner text field from taking focus and
        // opening the keyboard, so values change only by scrolling.
        aboveBelowPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        speedPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Utils.setDividerColor(aboveBelowPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setDividerColor(speedPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(aboveBelowPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(speedPicker, getResources().getColor(R.color.grey_gideon));
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset runs before the new choice is applied, so committing a wind level
                // always clears a low-battery selection. Closing the dialog with Back instead of
                // this button changes nothing.
                resetWindLevel();
                if (aboveBelowPicker.getValue() == 0) {
                    comparison = "below";
                } else {
                    comparison = "above";
                }
                // Only the number is stored here; the direction goes into comparison. For example,
                // picking above and 25 gives windValue "25", comparison "above", and the text
                // "<current wind speed> <above> 25 km/h".
                windValue = String.valueOf(speedPicker.getValue());
                if (comparison.equalsIgnoreCase("above")) {
                    windLevelText.setText(getResources().getString(R.string.current_wind_speed) + " " + activity.getResources().getString(R.string.above) + " " + speedPicker.getValue() + " km/h");
                } else {
                    windLevelText.setText(getResources().getString(R.string.current_wind_speed) + " " + activity.getResources().getString(R.string.below) + " " + speedPicker.getValue() + " km/h");
                }
                windLevelSelected = true;
                spuntaWindLevel.setVisibility(View.VISIBLE);
                activity.rightButton.setVisibility(View.VISIBLE);
                markChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setupRainGaugeLayout() {
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        RelativeLayout rainLayout = (RelativeLayout) rootView.findViewById(R.id.rainLevel);
        RelativeLayout lowBatteryLayout = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
        rainLevelText = (CustomTextViewRegular) rootView.findViewById(R.id.textRainLevel);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        spuntaRainLevel = (ImageView) rootView.findViewById(R.id.spuntaRainLevel);
        lowBattery = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                    rainLevelText.setText(getResources().getString(R.string.rain_level));
                    resetRainLevel();
                } else {
                    markChanged();
                }
            }
        });

        lowBatteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!rainLowBatterySelected) {
                    // Selecting low battery first clears any rain level, mirroring the wind gauge.
                    resetRainLevel();
                    rainLowBatterySelected = true;
                    lowBattery.setVisibility(View.VISIBLE);
                    markChanged();
                } else {
                    lowBattery.setVisibility(View.INVISIBLE);
                    rainLowBatterySelected = false;
                }
            }
        });

        rainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap opens the rain dialog. A tap while a level is selected clears the
                // level and the low-battery choice together.
                if (!rainLevelSelected) {
                    showRainDialog();
                } else {
                    resetRainLevel();
                    activity.rightButton.setVisibility(View.VISIBLE);
                    rainLevelSelected = false;
                    spuntaRainLevel.setVisibility(View.INVISIBLE);
                    rainLevelText.setText(getResources().getString(R.string.rain_level));
                }
            }
        });
    }

    /**
     * Clears the rain level and low battery and restores the plain label. The offline choice stays
     * as it is.
     */
    private void resetRainLevel() {
        spuntaRainLevel.setVisibility(View.GONE);
        lowBattery.setVisibility(View.GONE);
        rainLowBatterySelected = false;
        rainLevelSelected = false;
        rainLevelText.setText(getResources().getString(R.string.rain_level));
    }

}
