package unnamed;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.tricks.TricksActivity;

public class DeviceConditionDetailFragment extends Fragment {

    private TricksActivity activity;
    private Container container;

    private String logTag = "TricksDeviceConditionDetailFragment";

    private View rootView;

    private CustomTextViewRegular headerText;
    private CustomTextViewRegular statusText;

    private RelativeLayout conditionContainer;

    private ImageView deviceImage;

    /**
     * Flood-sensor condition flags, set by bindTemperatureViews. Alarm and low battery are kept
     * mutually exclusive.
     */
    private boolean alarmChecked;
    private boolean floodBatteryEnabled;
    private boolean floodTempEnabled;
    private ImageView alarmCheck;
    private ImageView floodBatteryIcon;
    private ImageView floodTempIcon;

    private CustomTextViewRegular floodTempText;
    private RelativeLayout offlineLayout;

    private ImageView offlineCheck;
    /**
     * Shared by all three bind methods. Once true, the offline click handlers only call
     * markChanged.
     */
    private boolean offlineSelected = false;
    /**
     * Air conditioner
     **/

    private Spinner acPowerSpinner;
    private Spinner acModeSpinner;

    private boolean acAmbientEnabled = false;
    private boolean acTargetEnabled = false;

    private CustomTextViewRegular ambientTemperatureText;
    private CustomTextViewRegular outdoorLowText;

    private ImageView ambientCheck;
    private ImageView targetCheck;

    /**
     * Door/window sensor
     **/

    private CustomTextViewRegular doorWindowTempText;
    private ImageView doorWindowTempIcon;

    private Spinner doorOpenSpinner;

    private Spinner armedSpinner;
    /**
     * Door/window condition flags, set by bindStateViews. Alarm, low battery and the two spinners
     * exclude one another.
     */
    private boolean doorAlarmEnabled;
    private boolean doorBatteryEnabled;
    private boolean doorTempEnabled;

    private ImageView doorWindowAlarmIcon;
    private ImageView doorWindowBatteryIcon;

    private AdapterView.OnItemSelectedListener onOffListener;
    private AdapterView.OnItemSelectedListener modeListener;
    private AdapterView.OnItemSelectedListener primarySpinnerListener;
    private AdapterView.OnItemSelectedListener openClosedListener;

    private String accessoryName;

    private String windValue;

    /**
     * Call back interface
     */

    public interface Callback {
    }

    private void bindConditionViews(View rootView, Device device) {

        ambientCheck = (ImageView) rootView.findViewById(R.id.spuntaAmbient);
        targetCheck = (ImageView) rootView.findViewById(R.id.spuntaTarget);

        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);

        // Offline excludes every air-conditioner condition, so the first click clears them and
        // both spinners. Once selected, further clicks do not deselect it; they only call
        // markChanged.
        offlineLayout.setOnClickListener((View v) -> {
            activity.rightButton.setVisibility(View.VISIBLE);
            if (!offlineSelected) {
                resetAmbientTarget();
                offlineSelected = true;
                offlineCheck.setVisibility(View.VISIBLE);
            } else {
                markChanged();
            }
        });

        acPowerSpinner = (Spinner) rootView.findViewById(R.id.spinnerOnOff);

        acModeSpinner = (Spinner) rootView.findViewById(R.id.spinnerMode);

        RelativeLayout selectAmbientTemperature = (RelativeLayout) rootView.findViewById(R.id.selectAmbientTemperature);
        ambientTemperatureText = (CustomTextViewRegular) rootView.findViewById(R.id.ambientTemperature);

        RelativeLayout selectTargetTemperature = (RelativeLayout) rootView.findViewById(R.id.selectTargetTemperature);
        // This view is the target temperature row; every reset writes the target_temperature label
        // into it.
        outdoorLowText = (CustomTextViewRegular) rootView.findViewById(R.id.targetTemperature);

        // Index 0 must stay the "none" entry, because every reset in this class uses
        // setSelection(0) to mean no power condition.
        ArrayList<String> none = new ArrayList<>();
        none.add(activity.getResources().getString(R.string.none));
        none.add("On");
        none.add("Off");
        CustomNoDefaultSpinnerAdapter customAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, none);
        acPowerSpinner.setAdapter(customAdapter);

        onOffListener = new AdapterView.OnItemSelectedListener() {

            // skips the selection fired when the listener is first attached
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only later selections count as user edits; the first callback just clears the
                // flag. Either way the ambient and target conditions below are cleared, because a
                // power choice excludes them.
                if (!firstSelection) {
                    markChanged();
                    activity.rightButton.setVisibility(View.VISIBLE);
                }
                else {
                    firstSelection = false;
                }

                acAmbientEnabled = false;
                ambientTemperatureText.setText(getResources().getString(R.string.ambient_temperature));

                acTargetEnabled = false;
                outdoorLowText.setText(getResources().getString(R.string.target_temperature));

                ambientCheck.setVisibility(View.INVISIBLE);
                targetCheck.setVisibility(View.INVISIBLE);
                // The listener is detached before the reset to "none" and reattached only in a
                // posted runnable, so the selection callback queued by setSelection finds no
                // listener. Without this, the power and mode listeners would each reset the
                // other's spinner and call markChanged for a change the user never made.
                acModeSpinner.setOnItemSelectedListener(null);
                acModeSpinner.setSelection(0);
                acModeSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        acModeSpinner.setOnItemSelectedListener(modeListener);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        acPowerSpinner.setOnItemSelectedListener(onOffListener);

        // Index 0 is "none" here too; the resets to position 0 rely on that order.
        ArrayList<String> fan = new ArrayList<>();
        fan.add(activity.getResources().getString(R.string.none));
        fan.add("Fan");
        fan.add("Cool");
        fan.add("Eco");
        CustomNoDefaultSpinnerAdapter modeAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, fan);
        acModeSpinner.setAdapter(modeAdapter);

        modeListener = new AdapterView.OnItemSelectedListener() {

            // skips the selection fired when the listener is first attached
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as onOffListener: a mode choice clears ambient, target and the power
                // spinner, and only callbacks after the first are treated as edits.
                if (!firstSelection) {
                    markChanged();
                    activity.rightButton.setVisibility(View.VISIBLE);
                }
                else {
                    firstSelection = false;
                }

                acAmbientEnabled = false;
                ambientTemperatureText.setText(getResources().getString(R.string.ambient_temperature));

                acTargetEnabled = false;
                outdoorLowText.setText(getResources().getString(R.string.target_temperature));

                ambientCheck.setVisibility(View.INVISIBLE);
                targetCheck.setVisibility(View.INVISIBLE);
                acPowerSpinner.setOnItemSelectedListener(null);
                acPowerSpinner.setSelection(0);
                acPowerSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        acPowerSpinner.setOnItemSelectedListener(onOffListener);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        acModeSpinner.setOnItemSelectedListener(modeListener);

        // A tap on an active ambient condition clears it. When the condition is inactive, this
        // handler only opens the dialog and never sets acAmbientEnabled itself.
        selectAmbientTemperature.setOnClickListener((View v) -> {
            if (!acAmbientEnabled) {
                showConditionDialog("ambient", device);
            }
            else {
                activity.rightButton.setVisibility(View.VISIBLE);
                acAmbientEnabled = false;
                ambientTemperatureText.setText(getResources().getString(R.string.ambient_temperature));
                ambientCheck.setVisibility(View.INVISIBLE);
            }
        });

        // Same toggle as the ambient row, for the target temperature.
        selectTargetTemperature.setOnClickListener((View v) -> {
            if (!acTargetEnabled) {
                showConditionDialog("target", device);
            }
            else {
                activity.rightButton.setVisibility(View.VISIBLE);
                acTargetEnabled = false;
                outdoorLowText.setText(getResources().getString(R.string.target_temperature));
                targetCheck.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Clears both temperature conditions and returns both air-conditioner spinners to "none"
     * without running onOffListener or modeListener. The reset is not recorded as a user edit, and
     * the two listeners cannot undo each other.
     */
    private void resetAmbientTarget() {
        acAmbientEnabled = false;
        ambientTemperatureText.setText(getResources().getString(R.string.ambient_temperature));

        acTargetEnabled = false;
        outdoorLowText.setText(getResources().getString(R.string.target_temperature));

        targetCheck.setVisibility(View.INVISIBLE);
        ambientCheck.setVisibility(View.INVISIBLE);
        acModeSpinner.setOnItemSelectedListener(null);
        acModeSpinner.setSelection(0);
        acModeSpinner.post(new Runnable() {
            @Override
            public void run() {
                acModeSpinner.setOnItemSelectedListener(modeListener);
            }
        });
        acPowerSpinner.setOnItemSelectedListener(null);
        acPowerSpinner.setSelection(0);
        acPowerSpinner.post(new Runnable() {
            @Override
            public void run() {
                acPowerSpinner.setOnItemSelectedListener(onOffListener);
            }
        });
    }


    private void bindStateViews(View rootView, Device device) {

        // temperature
        RelativeLayout selectTemperature = (RelativeLayout) rootView.findViewById(R.id.temperature);
        doorWindowTempText = (CustomTextViewRegular) rootView.findViewById(R.id.textTemperature);
        doorWindowTempIcon = (ImageView) rootView.findViewById(R.id.spuntaTemperature);

        // State
        RelativeLayout stateLayout = (RelativeLayout) rootView.findViewById(R.id.stateLayout);
        RelativeLayout selectOpenOrClose = (RelativeLayout) rootView.findViewById(R.id.openClosed);
        RelativeLayout alarmIcon = (RelativeLayout) rootView.findViewById(R.id.isAlarm);

        RelativeLayout iconBatteryLow = (RelativeLayout) rootView.findViewById(R.id.lowBattery);

        // The same ids are bound in bindConditionViews and bindTemperatureViews. Whichever bind
        // runs last owns the offline click listener, and offlineSelected is shared by all three.
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);

        // In door/window mode, offline clears alarm, low battery, both spinners and, for Geeny,
        // the temperature condition. A second click only calls markChanged.
        offlineLayout.setOnClickListener((View v) -> {
            activity.rightButton.setVisibility(View.VISIBLE);
            if (!offlineSelected) {
                offlineSelected = true;

                offlineCheck.setVisibility(View.VISIBLE);
                doorWindowAlarmIcon.setVisibility(View.INVISIBLE);
                doorAlarmEnabled = false;

                doorWindowBatteryIcon.setVisibility(View.INVISIBLE);
                doorBatteryEnabled = false;

                armedSpinner.setOnItemSelectedListener(null);
                armedSpinner.setSelection(0);
                armedSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        armedSpinner.setOnItemSelectedListener(primarySpinnerListener);
                    }
                });
                doorOpenSpinner.setOnItemSelectedListener(null);
                doorOpenSpinner.setSelection(0);
                doorOpenSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        doorOpenSpinner.setOnItemSelectedListener(openClosedListener);
                    }
                });

                if (device.getBrand().equalsIgnoreCase("Geeny")) {
                    doorTempEnabled = false;
                    doorWindowTempIcon.setVisibility(View.INVISIBLE);
                    doorWindowTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
                }

            } else {
                markChanged();
            }
        });

        // The temperature row is made visible and clickable only for Geeny. For other brands it
        // keeps its layout visibility and gets no handler.
        if (device.getBrand().equalsIgnoreCase("Geeny")) {
            selectTemperature.setVisibility(View.VISIBLE);

            selectTemperature.setOnClickListener((View v) -> {

                // The click either opens the dialog or clears an active temperature condition; it
                // never sets doorTempEnabled to true itself.
                if (!doorTempEnabled) {
                    showConditionDialog("temperature", device);
                }
                else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    doorTempEnabled = false;
                    doorWindowTempIcon.setVisibility(View.INVISIBLE);
                    doorWindowTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
                }
            });
        }

        armedSpinner = (Spinner) rootView.findViewById(R.id.spinnerStateDoor);
        doorOpenSpinner = (Spinner) rootView.findViewById(R.id.spinnerOpenOrClosed);

        // SRC_ATOP tints the spinner background drawable with the grey while keeping the
        // drawable's own transparency.
        int color = getResources().getColor(R.color.grey_gideon);
        armedSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        doorOpenSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // Position 0 is "none", the value the resets restore; armed and disarmed follow it.
        ArrayList<String> armedArray = new ArrayList<>();
        armedArray.add(activity.getResources().getString(R.string.none));
        armedArray.add(getString(R.string.armed));
        armedArray.add(getString(R.string.disarmed));

        CustomNoDefaultSpinnerAdapter customAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, armedArray);
        armedSpinner.setAdapter(customAdapter);

        primarySpinnerListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the air-conditioner listeners, there is no first-selection guard here.
                // Every callback, including the one delivered after the listener is attached,
                // calls markChanged and shows the right button.
                markChanged();
                activity.rightButton.setVisibility(View.VISIBLE);

                // Armed state and open/closed state are exclusive. The other spinner goes back to
                // "none" by the same detach, reset and posted-reattach sequence, so its own
                // listener does not fire back.
                doorOpenSpinner.setOnItemSelectedListener(null);
                doorOpenSpinner.setSelection(0);
                doorOpenSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        doorOpenSpinner.setOnItemSelectedListener(openClosedListener);
                    }
                });

                doorBatteryEnabled = false;
                doorWindowBatteryIcon.setVisibility(View.INVISIBLE);

                doorWindowAlarmIcon.setVisibility(View.INVISIBLE);
                doorAlarmEnabled = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        armedSpinner.setOnItemSelectedListener(primarySpinnerListener);

        ArrayList<String> openClosedArray = new ArrayList<>();
        openClosedArray.add(activity.getResources().getString(R.string.none));
        openClosedArray.add(getResources().getString(R.string.open_tricks));
        openClosedArray.add(getResources().getString(R.string.closed_tricks));

        CustomNoDefaultSpinnerAdapter openClosedAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, openClosedArray);
        doorOpenSpinner.setAdapter(openClosedAdapter);

        openClosedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                markChanged();
                activity.rightButton.setVisibility(View.VISIBLE);

                // Mirror of primarySpinnerListener: choosing open/closed resets the armed spinner
                // and clears alarm and low battery.
                armedSpinner.setOnItemSelectedListener(null);
                armedSpinner.setSelection(0);
                armedSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        armedSpinner.setOnItemSelectedListener(primarySpinnerListener);
                    }
                });

                doorBatteryEnabled = false;
                doorWindowBatteryIcon.setVisibility(View.INVISIBLE);

                doorWindowAlarmIcon.setVisibility(View.INVISIBLE);
                doorAlarmEnabled = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        doorOpenSpinner.setOnItemSelectedListener(openClosedListener);
        // doorWindowAlarmIcon is looked up after the listeners above that use it. This works
        // because they read the field when a callback runs, not when they are built. Any callback
        // that runs before this line would find it null.
        doorWindowAlarmIcon = (ImageView) rootView.findViewById(R.id.spuntaIsAlarm);

        // hide unnecessary items based on brand
        switch (device.getBrand()) {
            case "SmartThings":
                stateLayout.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
                markChanged();
                break;
            case "Geeny":
                iconBatteryLow.setVisibility(View.GONE);
                stateLayout.setVisibility(View.GONE);
                break;
        }

        // Alarm excludes armed/disarmed, open/closed and low battery. Only the selecting click
        // calls markChanged; clearing does not.
        alarmIcon.setOnClickListener((View v) -> {

            activity.rightButton.setVisibility(View.VISIBLE);

            if (!doorAlarmEnabled) {

                armedSpinner.setOnItemSelectedListener(null);
                armedSpinner.setSelection(0);
                armedSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        armedSpinner.setOnItemSelectedListener(primarySpinnerListener);
                    }
                });
                doorOpenSpinner.setOnItemSelectedListener(null);
                doorOpenSpinner.setSelection(0);
                doorOpenSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        doorOpenSpinner.setOnItemSelectedListener(openClosedListener);
                    }
                });

                doorAlarmEnabled = true;

                doorWindowAlarmIcon.setVisibility(View.VISIBLE);

                doorWindowBatteryIcon.setVisibility(View.INVISIBLE);
                doorBatteryEnabled = false;
                markChanged();
            } else {
                doorWindowAlarmIcon.setVisibility(View.INVISIBLE);
                doorAlarmEnabled = false;
            }
        });

        // doorWindowBatteryIcon is also used by the spinner listeners and the offline handler
        // built above. It must be assigned before any of their callbacks can run.
        doorWindowBatteryIcon = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);

        // Low battery excludes alarm but leaves both spinner selections as they are. Only the
        // selecting click calls markChanged.
        iconBatteryLow.setOnClickListener((View v) -> {

            activity.rightButton.setVisibility(View.VISIBLE);

            if (!doorBatteryEnabled) {

                doorBatteryEnabled = true;
                doorWindowBatteryIcon.setVisibility(View.VISIBLE);
                doorWindowAlarmIcon.setVisibility(View.INVISIBLE);
                doorAlarmEnabled = false;
                markChanged();
            } else {
                doorWindowBatteryIcon.setVisibility(View.INVISIBLE);
                doorBatteryEnabled = false;
            }
        });
    }

    private void bindTemperatureViews(View rootView, Device device) {

        RelativeLayout selectTemperature = (RelativeLayout) rootView.findViewById(R.id.temperature);

        floodTempText = (CustomTextViewRegular) rootView.findViewById(R.id.textTemperature);
        floodTempIcon = (ImageView) rootView.findViewById(R.id.spuntaTemperature);

        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);

        // Offline clears low battery, alarm and, for Geeny, the temperature condition. A second
        // click only calls markChanged.
        offlineLayout.setOnClickListener((View v) -> {

            activity.rightButton.setVisibility(View.VISIBLE);

            if (!offlineSelected) {
                offlineSelected = true;
                offlineCheck.setVisibility(View.VISIBLE);

                floodBatteryIcon.setVisibility(View.INVISIBLE);
                floodBatteryEnabled = false;

                alarmCheck.setVisibility(View.INVISIBLE);
                alarmChecked = false;

                if (device.getBrand().equalsIgnoreCase("Geeny")) {
                    floodTempEnabled = false;
                    floodTempIcon.setVisibility(View.INVISIBLE);
                    floodTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
                }
            } else {
                markChanged();
            }

        });

        if (device.getBrand().equalsIgnoreCase("Geeny")) {
            selectTemperature.setVisibility(View.VISIBLE);

            // The dialog is opened only while the condition is inactive; a tap on an active one
            // clears the flag, icon and label.
            selectTemperature.setOnClickListener((View v) -> {

                if (!floodTempEnabled) {
                    showConditionDialog("temperature", device);
                }
                else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    floodTempEnabled = false;
                    floodTempIcon.setVisibility(View.INVISIBLE);
                    floodTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
                }
            });
        }

        RelativeLayout alarmIcon = (RelativeLayout) rootView.findViewById(R.id.isAlarm);
        alarmCheck = (ImageView) rootView.findViewById(R.id.spuntaIsAlarm);

        RelativeLayout batteryLowIcon = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
        floodBatteryIcon = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);

        // Low battery and alarm are exclusive in this layout. Only the selecting click calls
        // markChanged.
        batteryLowIcon.setOnClickListener((View v) -> {

            activity.rightButton.setVisibility(View.VISIBLE);

            if (!floodBatteryEnabled) {
                floodBatteryEnabled = true;
                floodBatteryIcon.setVisibility(View.VISIBLE);
                alarmCheck.setVisibility(View.INVISIBLE);
                alarmChecked = false;
                markChanged();
            } else {
                floodBatteryIcon.setVisibility(View.INVISIBLE);
                floodBatteryEnabled = false;
            }
        });

        // Selecting alarm clears low battery; clearing alarm leaves the other conditions
        // untouched.
        alarmIcon.setOnClickListener((View v) -> {

            activity.rightButton.setVisibility(View.VISIBLE);

            if (!alarmChecked) {
                alarmChecked = true;
                alarmCheck.setVisibility(View.VISIBLE);

                // hide other condition
                floodBatteryIcon.setVisibility(View.INVISIBLE);
                floodBatteryEnabled = false;
                markChanged();
            } else {
                alarmCheck.setVisibility(View.INVISIBLE);
                alarmChecked = false;
            }
        });

        // Exact-case match, unlike the equalsIgnoreCase checks above. For Geeny the low battery
        // row is hidden, leaving alarm and the temperature row.
        String text = device.getBrand();
        switch (text) {
            case "Geeny":
                batteryLowIcon.setVisibility(View.GONE);
                break;
        }
    }

}
