package unnamed;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.tricks.TricksActivity;

/**
 * Detail fragment used to set the condition state of a device in a trick.
 */
public class DeviceConditionDetailFragment extends Fragment {

    /**
     * These keys tell the usage and condition dialogs which value is being edited and hold the
     * above or below comparison.
     */
    private static final String PARAMETER_BELOW_TRUE = "below";
    private static final String PARAMETER_ABOVE_TRUE = "above";
    private static final String PARAMETER_TEMPERATURE = "temperature";
    private static final String PARAMETER_WATT = "watt";
    private static final String PARAMETER_TOTAL_DAY = "total_day";

    private String logTag = "TricksDeviceConditionDetailFragment";
    private View rootView;
    private boolean rainLevelSelected;
    private boolean cameraMovementEnabled;
    private String rainValue;
    private boolean targetTemperatureSelected = false;
    private ImageView targetCheck;
    private boolean indoorTemperatureSelected;
    private ImageView indoorTemperatureCheck;
    private ImageView lowBatteryCheck;
    private boolean lowBatterySelected;
    private ImageView movementCheck;
    private boolean movementSelected;
    private CustomTextViewRegular setPointText;
    private String comparison = "below";
    private SmartDevice device;
    private CustomTextViewRegular indoorTemperatureText;
    private boolean currentConsumptionSelected;
    private boolean allDaySelected;
    private ImageView currentConsumptionCheck;
    private ImageView allDayConsumptionCheck;
    private CustomTextViewRegular totalDayText;
    private String windValue;
    private boolean offlineSelected = false;
    private boolean detectsMovementSelected;
    private ImageView detectsMovementCheck;
    private ImageView brightnessCheckOld;
    private CustomTextViewRegular currentConsumptionText;
    private RelativeLayout offlineLayout;
    private ImageView offlineCheck;
    private CustomTextViewRegular rainLevelText;
    private AdapterView.OnItemSelectedListener blindSelectedListener;
    private String accessoryName;
    private String conditionValue;
    /**
     * Below is the default comparison until the rain dialog stores a choice.
     */
    private String aboveBelow = PARAMETER_BELOW_TRUE;
    private RelativeLayout conditionContainer;
    private CustomTextViewRegular philipsTextView;
    private ImageView checkIcon;
    private TricksActivity activity;
    private TrickCondition2 conditionEditor;
    private String homeId;
    private Spinner waterHeaterSpinner;
    private Spinner blindSpinner;


    public interface Callback {
    }

    /**
     * Implements behavior for rain condition dialog.
     */
    private void showRainDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        // Changing the attributes object alone does not update the window. The copy passed back
        // through setAttributes is what applies the 0.7 dim.
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.dialog_select_rain);

        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        final NumberPicker aboveBelow = (NumberPicker) dialog.findViewById(R.id.aboveBelow);
        NumberPicker temperature = (NumberPicker) dialog.findViewById(R.id.temperature);
        // The rain threshold ranges from 1 to 100 mm/h.
        temperature.setMinValue(1);
        temperature.setMaxValue(100);
        aboveBelow.setMinValue(0);
        aboveBelow.setMaxValue(1);
        // NumberPicker needs the displayed values to cover the whole range from min to max, so
        // there is one label for each of 0 and 1.
        String[] displayedValues = new String[2];
        displayedValues[0] = getResources().getString(R.string.below_tricks);
        displayedValues[1] = getResources().getString(R.string.above_tricks);
        aboveBelow.setDisplayedValues(displayedValues);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard, so values change only by scrolling.
        aboveBelow.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        temperature.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Utils.setDividerColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
        Utils.setDividerColor(temperature, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(temperature, getResources().getColor(R.color.grey_gideon));
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any earlier rain selection is cleared before the new one is stored and marked.
                resetRainLevel();
                // Index 0 is below and index 1 is above, matching the order of displayedValues.
                if (aboveBelow.getValue() == 0) {
                    // The local NumberPicker named aboveBelow shadows the field of the same name,
                    // so the qualified this is required to store the comparison. A bare aboveBelow
                    // here would refer to the picker and would not compile as an assignment
                    // target.
                    DeviceConditionDetailFragment.this.aboveBelow = PARAMETER_BELOW_TRUE;
                } else {
                    DeviceConditionDetailFragment.this.aboveBelow = PARAMETER_ABOVE_TRUE;
                }
                // The value is kept as a string. For example, picking above and 25 gives rainValue
                // "25" and the label "<rain_level> <above> 25 mm/h".
                rainValue = temperature.getValue() + "";
                if (DeviceConditionDetailFragment.this.aboveBelow.equalsIgnoreCase(PARAMETER_ABOVE_TRUE)) {
                    rainLevelText.setText(getResources().getString(R.string.rain_level) + " " + activity.getResources().getString(R.string.above) +
                            " " + temperature.getValue() + " mm/h");
                } else {
                    rainLevelText.setText(getResources().getString(R.string.rain_level) + " " + activity.getResources().getString(R.string.below) +
                            " " + temperature.getValue() + " mm/h");
                }
                rainLevelSelected = true;
                brightnessCheckOld.setVisibility(View.VISIBLE);
                activity.rightButton.setVisibility(View.VISIBLE);
                markChanged();
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Sets up the views of the consumption section.
     */
    private void setupConsumptionViews() {
        //to set the offline field
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        // Every setup method replaces the click listener on the same offline row. Only the section
        // set up last decides which selections offline clears.
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                // The first tap selects offline and clears both consumption choices, restoring
                // their default labels. A tap while offline is already selected deselects it.
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);

                    //it resets all consumption selections
                    currentConsumptionSelected = false;
                    currentConsumptionCheck.setVisibility(View.INVISIBLE);
                    currentConsumptionText.setText(getResources().getString(R.string.current_usage));
                    allDaySelected = false;
                    allDayConsumptionCheck.setVisibility(View.INVISIBLE);
                    totalDayText.setText(getResources().getString(R.string.all_day_consumptions));

                } else {
                    markChanged();
                }

            }
        });

        currentConsumptionCheck = (ImageView) rootView.findViewById(R.id.spuntaCurrentConsumption);
        allDayConsumptionCheck = (ImageView) rootView.findViewById(R.id.spuntaAllDayConsumption);

        RelativeLayout currentConsumption = (RelativeLayout) rootView.findViewById(R.id.currentConsumptionLayout);
        RelativeLayout allDayConsumption = (RelativeLayout) rootView.findViewById(R.id.allDayConsumptionLayout);

        currentConsumptionText = (CustomTextViewRegular) rootView.findViewById(R.id.currentConsumption);
        totalDayText = (CustomTextViewRegular) rootView.findViewById(R.id.allDayConsumption);

        // Both consumption choices start unselected each time the section is set up.
        currentConsumptionSelected = false;
        allDaySelected = false;

        currentConsumption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unselected row opens the usage dialog with the matching parameter. A selected
                // row is cleared directly and its default label restored.
                if (!currentConsumptionSelected) {
                    showUsageDialog(PARAMETER_WATT);
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    currentConsumptionSelected = false;
                    currentConsumptionCheck.setVisibility(View.INVISIBLE);
                    currentConsumptionText.setText(getResources().getString(R.string.current_usage));
                }
            }
        });

        allDayConsumption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!allDaySelected) {
                    showUsageDialog(PARAMETER_TOTAL_DAY);
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    allDaySelected = false;
                    allDayConsumptionCheck.setVisibility(View.INVISIBLE);
                    totalDayText.setText(getResources().getString(R.string.all_day_consumptions));
                }
            }
        });
    }

    /**
     * Sets up the views of the movement section.
     */
    private void setupMovementViews() {
        //to set the offline field
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);

                    //it resets the movement selection
                    detectsMovementCheck.setVisibility(View.INVISIBLE);
                    detectsMovementSelected = false;


                } else {
                    markChanged();
                }
            }
        });

        //hides low battery selection
        RelativeLayout lowBattery = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
        lowBattery.setVisibility(View.GONE);

        // The label is looked up under the support library's generic text id.
        CustomTextViewRegular movementText = (CustomTextViewRegular) rootView.findViewById(android.support.v4.R.id.text);
        movementText.setText(getResources().getString(R.string.detects_presence).toUpperCase());

        RelativeLayout detectsMovement = (RelativeLayout) rootView.findViewById(R.id.detectsMovement);

        detectsMovementCheck = (ImageView) rootView.findViewById(R.id.spuntaDetectsMovement);

        detectsMovement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                // Selecting movement clears offline, while deselecting leaves offline as it is.
                if (!detectsMovementSelected) {
                    detectsMovementSelected = true;
                    detectsMovementCheck.setVisibility(View.VISIBLE);
                    markChanged();
                } else {
                    detectsMovementCheck.setVisibility(View.INVISIBLE);
                    detectsMovementSelected = false;
                }
            }
        });
    }

    /**
     * Sets views for temperature section
     *
     * @param rootView    The Fragment view.
     * @param smartDevice The condition performer used for the trick.
     */
    private void setupTemperatureViews(View rootView, final SmartDevice smartDevice) {
        RelativeLayout temperatureText = (RelativeLayout) rootView.findViewById(R.id.temperature);
        indoorTemperatureText = (CustomTextViewRegular) rootView.findViewById(R.id.textTemperature);
        indoorTemperatureCheck = (ImageView) rootView.findViewById(R.id.spuntaTemperature);
        RelativeLayout detectsMovement = (RelativeLayout) rootView.findViewById(R.id.detectsMovement);
        RelativeLayout lowBatteryText = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
        //to set the offline field

        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                    //it deselects other selections
                    resetBatteryMovement();
                    // Indoor temperature is only offered for this brand, so offline clears it only
                    // in that case. Battery and movement are cleared for every brand.
                    if (smartDevice.getBrand().equalsIgnoreCase("Geeny")) {
                        //it deselects other selections
                        indoorTemperatureSelected = false;
                        indoorTemperatureCheck.setVisibility(View.INVISIBLE);
                        indoorTemperatureText.setText(activity.getResources().getString(R.string.indoor_temperature));
                    }
                } else {
                    markChanged();
                }

            }
        });
        // For other brands the temperature row is never made visible here and has no click
        // handler.
        if (smartDevice.getBrand().equalsIgnoreCase("Geeny")) {
            temperatureText.setVisibility(View.VISIBLE);
            temperatureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An unselected row opens the dialog, which sets the selection. A selected row
                    // is cleared directly without a dialog.
                    if (!indoorTemperatureSelected) {
                        showConditionDialog(PARAMETER_TEMPERATURE, smartDevice);
                    } else {
                        activity.rightButton.setVisibility(View.VISIBLE);
                        indoorTemperatureSelected = false;
                        indoorTemperatureCheck.setVisibility(View.INVISIBLE);
                        indoorTemperatureText.setText(activity.getResources().getString(R.string.indoor_temperature));
                    }

                }
            });
        }

        lowBatteryCheck = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);
        movementCheck = (ImageView) rootView.findViewById(R.id.spuntaDetectsMovement);
        lowBatteryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!lowBatterySelected) {
                    //it deselects other selections
                    resetBatteryMovement();
                    lowBatterySelected = true;
                    lowBatteryCheck.setVisibility(View.VISIBLE);
                    markChanged();
                } else {
                    lowBatteryCheck.setVisibility(View.INVISIBLE);
                    lowBatterySelected = false;
                }
            }
        });


        detectsMovement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!movementSelected) {
                    //it deselects other selections
                    resetBatteryMovement();
                    movementSelected = true;
                    movementCheck.setVisibility(View.VISIBLE);
                    markChanged();
                } else {
                    movementCheck.setVisibility(View.INVISIBLE);
                    movementSelected = false;
                }
            }
        });
    }

    /**
     * Resets low battery and movement selection
     */
    private void resetBatteryMovement() {
        lowBatteryCheck.setVisibility(View.INVISIBLE);
        lowBatterySelected = false;
        movementCheck.setVisibility(View.INVISIBLE);
        movementSelected = false;
    }

    /**
     * Reset offline field
     */
    private void markChanged() {
        offlineSelected = false;
        offlineCheck.setVisibility(View.GONE);
    }

    /**
     * Sets views for target setting
     */
    private void setupTargetViews() {
        targetCheck = (ImageView) rootView.findViewById(R.id.spuntaTarget);
        //to set the offline field
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                    //it deselects other selections
                    targetTemperatureSelected = false;
                    setPointText.setText(getResources().getString(R.string.target_temperature));
                    targetCheck.setVisibility(View.INVISIBLE);
                } else {
                    markChanged();
                }

            }
        });
        waterHeaterSpinner = (Spinner) rootView.findViewById(R.id.spinnerOnOff);
        RelativeLayout temperatureText = (RelativeLayout) rootView.findViewById(R.id.selectTemperature);

        setPointText = (CustomTextViewRegular) rootView.findViewById(R.id.temperature);

        // These literal labels are not localised, unlike the blind states.
        ArrayList<String> tricksTypesList = new ArrayList<String>();
        tricksTypesList.add("On");
        tricksTypesList.add("Off");
        CustomNoDefaultSpinnerAdapter tricksCategoryAdapter = new CustomNoDefaultSpinnerAdapter(activity,
                R.layout.spinner_layout_tricks, tricksTypesList);
        waterHeaterSpinner.setAdapter(tricksCategoryAdapter);
        AdapterView.OnItemSelectedListener waterHeaterSelectedListener = new AdapterView.OnItemSelectedListener() {
            // Spinner reports its initial selection through onItemSelected. That first callback is
            // not treated as a user change, so an offline choice survives it. Only later picks
            // clear offline and the target temperature check.
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!firstSelection) {
                    //it resets the offline selection
                    markChanged();
                }
                firstSelection = false;
                targetTemperatureSelected = false;
                setPointText.setText(getResources().getString(R.string.target_temperature));
                targetCheck.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        };

        waterHeaterSpinner.setOnItemSelectedListener(waterHeaterSelectedListener);
        // The selection is posted so it runs after the spinner is attached and laid out. It
        // reselects item 0 with animation and triggers the listener above.
        waterHeaterSpinner.post(new Runnable() {
            public void run() {
                waterHeaterSpinner.setSelection(0, true);
            }
        });

        temperatureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the device field, not a parameter of this method.
                if (!targetTemperatureSelected) {
                    showConditionDialog(PARAMETER_TEMPERATURE, device);
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    targetTemperatureSelected = false;
                    setPointText.setText(getResources().getString(R.string.target_temperature));
                    targetCheck.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Sets views for blinds status setting
     */
    private void setupBlindViews() {
        //to set the offline field
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);

                } else {
                    markChanged();
                }

            }
        });
        blindSpinner = (Spinner) rootView.findViewById(R.id.spinnerBlind);

        // The order here fixes the position of each state: open 0, partially open 1, closed 2.
        ArrayList<String> tricksTypesList = new ArrayList<String>();
        tricksTypesList.add(getString(R.string.open_tricks));
        tricksTypesList.add(getString(R.string.partially_open));
        tricksTypesList.add(getString(R.string.closed_tricks));
        CustomNoDefaultSpinnerAdapter tricksCategoryAdapter = new CustomNoDefaultSpinnerAdapter(activity,
                R.layout.spinner_layout_tricks, tricksTypesList);
        blindSpinner.setAdapter(tricksCategoryAdapter);
        blindSelectedListener = new AdapterView.OnItemSelectedListener() {
            // This works as in the water heater listener. The first callback leaves the offline
            // choice alone, and every later pick of a blind state clears it through markChanged.
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!firstSelection) {
                    //it resets the offline selection
                    markChanged();
                }
                firstSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        };

        blindSpinner.setOnItemSelectedListener(blindSelectedListener);

    }
}
