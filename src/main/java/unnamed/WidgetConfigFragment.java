/*
 * Shows the supported device types as a two-column grid of cards. When one is chosen, it opens a
 * dialog for that type where the user picks an action, an optional value and optionally a room.
 * The dialogs write their choice into three shared string fields, deviceType, action and
 * actionValue, which onGroupSelected empties before each dialog opens. Each dialog's create button
 * hands those fields, with selectedRoom, to whichever host activity is present. onCreateView must
 * run before any dialog opens, since it resolves the host, the device container and the activity
 * the dialogs are built on. The light, plug and switch dialogs rebuild the room spinner each time
 * from the container's rooms, keeping only rooms with at least two devices of the dialog's type.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.adapter.GroupsCardAdapter;
import mobile.alfred.com.alfredmobile.custom.CircularSeekBar;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.CutomRadioButton.CustomRadioButtonRegular;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.ColorPicker;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.SVBar;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.WhitePicker;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.AlphabeticalComparator;
import mobile.alfred.com.alfredmobile.util.comparators.GroupsComparator;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.alfredmobile.util.constants.LightsUtils;
import mobile.alfred.com.ui.settings.ChooseQuickActionsActivity;
import mobile.alfred.com.ui.widget.groupdevices.WidgetGroupConfigureActivity;

/**
 * The host activity must implement FragmentInteractionListener, which onAttach checks; the
 * listener declares no methods and is only stored.
 */
public class WidgetConfigFragment extends Fragment {

    private RecyclerView cardList;
    private GroupsCardAdapter adapter;
    /**
     * Filled by buildGroups with one entry per supported device type and its device count, then
     * sorted with GroupsComparator before being handed to the adapter.
     */
    private List<DeviceTypeGroup> groups = new ArrayList<DeviceTypeGroup>();
    private Activity activity;
    private Container container;
    /**
     * The container's device list; buildGroups removes the unsupported types from the list held
     * here.
     */
    private ArrayList<SmartDevice> devices;
    /**
     * Room sent with the action. Null means no room was picked, which both the spinner's "none"
     * entry and unticking the all-home row produce.
     */
    private DeviceGroup selectedRoom;
    /**
     * Bounds for the white picker's colour temperature; kelvin starts at the lower bound.
     */
    private static final int minKelvin = 2500;
    private static final int maxKelvin = 6500;
    private ChooseQuickActionsActivity quickActionsActivity;
    private WidgetGroupConfigureActivity widgetActivity;
    private String mParam1;
    private String mParam2;
    private FragmentInteractionListener mListener;
    private String logTag = "WidgetGroupConfigureActivity";
    /**
     * An empty string means nothing has been chosen yet. Each create button refuses to submit
     * while deviceType or action is empty, but actionValue may stay empty, as it does for the on,
     * off, away and plug or switch actions.
     */
    private String action = "";
    private String deviceType = "";
    private String actionValue = "";
    private ColorPicker colorPicker;
    private SVBar svBar;
    private CircularSeekBar thermostatSeekBar;
    private CustomTextViewRegular temperatureText;
    /**
     * Set by setupTemperatureRange from the unit's default thermostat range; progress p maps to
     * minTemperature + p × temperatureStep.
     */
    private int maxTemperature;
    private int minTemperature;
    private double temperatureStep;
    /**
     * Decides whether a seek bar release records setHeatTemperature or setCoolTemperature; only
     * the cool button sets it to false.
     */
    private boolean isHeatMode = true;
    // false while the seek bar is reset programmatically
    private boolean handleProgressChanges = true;
    private View rootView;
    private RelativeLayout noGroupLayout;
    /**
     * Read by the colour and white mode buttons to decide whether the pickers and their labels are
     * shown or hidden.
     */
    private boolean showExtras = true;
    /**
     * Shared across light dialogs, so the mode left when one dialog closes is the mode the next
     * one starts from.
     */
    private boolean isColorMode = true;
    /**
     * Scratch arrays that the pickers' listeners overwrite on every colour change;
     * updateColorAction reads colorHsv and colorXy to build the colour action value.
     */
    private float[] whiteHsv = new float[3];
    private float[] colorHsv = new float[3];
    private float[] colorXy = new float[2];
    /**
     * Last colour temperature computed by the white picker; it is written into actionValue only
     * when the finger lifts off that picker.
     */
    private int kelvin = 2500;
    /**
     * Whether the all-home row counts as ticked; the row's click flips it and every spinner
     * selection clears it.
     */
    private boolean roomRowSelected = true;
    /**
     * Backing list of the room spinner, rebuilt by setupRoomSpinner. After setup, index 0 is the
     * "none" label and the rest are filtered room names in sorted order.
     */
    private ArrayList<String> roomNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.group_devices_widget_fragment, container, false);

        // Resolves the host by trying WidgetGroupConfigureActivity first and, if that cast fails,
        // assuming ChooseQuickActionsActivity, so exactly one of the two fields is set. A host of
        // any other type makes the second cast throw.
        try {
            widgetActivity = (WidgetGroupConfigureActivity) getActivity();
            activity = widgetActivity;
        } catch (ClassCastException e) {
            quickActionsActivity = (ChooseQuickActionsActivity) getActivity();
            activity = quickActionsActivity;
        }

        // The application's Container supplies the devices, rooms and temperature unit used by all
        // the methods below.
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
        devices = this.container.getDevices();

        cardList = rootView.findViewById(R.id.cardList);
        noGroupLayout = rootView.findViewById(R.id.noGroup);

        cardList.setHasFixedSize(true);

        RecyclerView.LayoutManager mGroupCardLayoutManager;

        // Two cards per row, scrolling vertically.
        mGroupCardLayoutManager = new GridLayoutManager(activity, 2);

        ((GridLayoutManager) mGroupCardLayoutManager).setOrientation(GridLayoutManager.VERTICAL);

        cardList.setLayoutManager(mGroupCardLayoutManager);

        Log.d(logTag, "1");
        // buildGroups toggles cardList and noGroupLayout, so it must come after both are looked up
        // and before the adapter receives groups.
        buildGroups();
        Log.d(logTag, "2 ");
        Collections.sort(groups, new GroupsComparator());
        // The adapter gets whichever host was set by the cast above.
        if (widgetActivity != null) {
            adapter = new GroupsCardAdapter(widgetActivity, groups);
        } else {
            adapter = new GroupsCardAdapter(quickActionsActivity, groups);
        }
        cardList.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows with a message, so a host without the listener fails at attach time.
        try {
            mListener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Drops devices whose type is not Plug, Thermostat, Light or Switch (compared ignoring case),
     * then counts the rest per type. For example, Light, Light, Plug and a camera give a Light
     * group with 2 and a Plug group with 1. With no supported device, the empty-state layout
     * replaces the grid. Grouping compares types exactly, so types that differ only in case form
     * separate groups.
     */
    private void buildGroups() {
        groups.clear();
        ArrayList<SmartDevice> unsupportedDevices = new ArrayList<SmartDevice>();
        for (SmartDevice dev : this.devices) {
            if (!(dev.getType().equalsIgnoreCase("Plug") || dev.getType().equalsIgnoreCase("Thermostat") ||
                    dev.getType().equalsIgnoreCase("Light") || dev.getType().equalsIgnoreCase("Switch"))) {
                unsupportedDevices.add(dev);
            }
        }
        // Removals are collected first and applied after the loop, since removing inside a
        // for-each over the same list would throw ConcurrentModificationException.
        devices.removeAll(unsupportedDevices);

        for (SmartDevice dev : this.devices) {
            String type = dev.getType();
            boolean exist = false;

            for (DeviceTypeGroup g : groups) {
                if (g.getType().equals(type)) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                DeviceTypeGroup dg = new DeviceTypeGroup();
                dg.setType(type);
                dg.setNumberDevices(1);
                groups.add(dg);
            } else {
                // Group types are unique, so exactly one group matches and its count rises by one.
                for (DeviceTypeGroup g : groups) {
                    if (g.getType().equals(dev.getType())) {
                        g.setNumberDevices(g.getNumberDevices() + 1);
                    }
                }
            }
        }

        if (groups.size() == 0) {
            noGroupLayout.setVisibility(View.VISIBLE);
            cardList.setVisibility(View.GONE);
        } else {
            noGroupLayout.setVisibility(View.GONE);
            cardList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the three shared fields first keeps a choice made in an earlier dialog from being
     * submitted by this one. Type names are matched exactly, and any other type opens nothing.
     */
    public void onGroupSelected(DeviceTypeGroup group) {
        deviceType = "";
        action = "";
        actionValue = "";
        switch (group.getType()) {
            case "Thermostat":
                showThermostatDialog();
                break;
            case "Plug":
                showPlugDialog("Plug");
                break;
            case "Light":
                showLightDialog();
                break;
            case "Switch":
                showPlugDialog("Switch");
                break;
            default:
                break;
        }
    }

    /**
     * Light dialog with on and off buttons, a brightness seek bar, and a colour or white picker.
     * Each control records its choice in the shared fields on click or on release, so the last
     * control used decides the action sent.
     */
    private void showLightDialog() {
        final Dialog dialog = new Dialog(activity);
        // Transparent window background, so only the inflated layout's own shapes are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The dim amount goes into the window's own attributes object; params then copies those
        // attributes and sets them back on the window.
        wlp.dimAmount = 0.7f;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(R.layout.popup_light_widget);

        final SeekBar brightnessSeekBar = (SeekBar) dialog.findViewById(R.id.seekBar1);
        final CustomTextViewSemiBold colorText = (CustomTextViewSemiBold) dialog.findViewById(R.id.colorText);
        final CustomTextViewSemiBold whiteMode = (CustomTextViewSemiBold) dialog.findViewById(R.id.whiteMode);
        final CustomTextViewRegular kelvinValue = dialog.findViewById(R.id.kelvinValue);
        final LinearLayout seekLayout = dialog.findViewById(R.id.layoutSeek);
        final CustomTextViewSemiBold tempOnBtn = dialog.findViewById(R.id.tempOnBtn);
        final CustomTextViewSemiBold tempOffBtn = dialog.findViewById(R.id.tempOffBtn);
        final WhitePicker whitePicker = dialog.findViewById(R.id.edit_white_picker);
        final CustomTextViewRegular brightnessPerc = dialog.findViewById(R.id.brightnessPerc);
        colorPicker = dialog.findViewById(R.id.edit_color_picker);
        final LinearLayout svBarLayout = dialog.findViewById(R.id.layoutSvBar);
        final CustomButtonSemiBold createWidgetButton = dialog.findViewById(R.id.createWidget);
        // In quick-action mode the same button is relabelled to set an action instead of creating
        // a widget.
        if (quickActionsActivity != null) {
            createWidgetButton.setText(getString(R.string.set_action));
        }
        svBar = dialog.findViewById(R.id.svBar);
        final CustomTextViewRegular colorDegree = dialog.findViewById(R.id.colorDegree);
        // Turns on input for both pickers and the bar; enableClick is the pickers' own switch, set
        // alongside the View flags.
        colorPicker.setEnabled(true);
        whitePicker.setEnabled(true);
        colorPicker.setClickable(true);
        whitePicker.setClickable(true);
        svBar.setEnabled(true);
        svBar.setClickable(true);
        colorPicker.enableClick(true);
        whitePicker.enableClick(true);
        svBar.enableClick(true);

        // Draws the pickers' pointers and halos fully opaque.
        colorPicker.mPointerHaloPaint.setAlpha(255);
        colorPicker.mPointerColor.setAlpha(255);

        whitePicker.mPointerHaloPaint.setAlpha(255);
        whitePicker.mPointerColor.setAlpha(255);

        // Links the saturation/value bar to the colour picker, so moving the bar changes the
        // picker's colour.
        colorPicker.addSVBar(svBar);

        // Only the new colour is shown in the picker's centre.
        colorPicker.setShowOldCenterColor(false);
        whitePicker.setShowOldCenterColor(false);

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shifted by one everywhere it is shown or stored, so progress 0 reads
                // 1% and progress 49 reads 50%.
                brightnessPerc.setText((progress + 1) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar highlights the on button and greys the off button, as both
                // picker listeners also do.
                tempOffBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                tempOnBtn.setTextColor(getResources().getColor(R.color.green_gideon));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // If a colour action is already recorded, the brightness is folded into its value;
                // otherwise it becomes a brightness action. For example, progress 74 stores action
                // brightness with value 75, replacing any kelvin or on/off choice.
                deviceType = "Light";
                if (action.equalsIgnoreCase("color")) {
                    updateColorAction(seekBar);
                } else {
                    action = "brightness";
                    actionValue = (seekBar.getProgress() + 1) + "";
                }
            }
        });

        createWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deviceType, action and actionValue are fields shared by every dialog and are
                // cleared when a dialog opens, so only a choice made in this dialog passes this
                // check.
                if (deviceType.equalsIgnoreCase("") || action.equalsIgnoreCase("")) {
                    Toast.makeText(activity, R.string.choose_an_action_before, Toast.LENGTH_SHORT).show();
                } else {
                    if (widgetActivity != null) {
                        widgetActivity.finishWidgetCreation(deviceType, action, actionValue, null, null, selectedRoom);
                    } else {
                        quickActionsActivity.saveWidgetAction(deviceType, action, actionValue, null, null, selectedRoom);
                    }
                }
            }
        });

        whitePicker.setOnColorChangedListener(new WhitePicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, float temp) {
                tempOffBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                tempOnBtn.setTextColor(getResources().getColor(R.color.green_gideon));

                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                Color.RGBToHSV(red, green, blue, whiteHsv);
                // LightsUtils.fromPositionToKelvin turns the picker position into a temperature
                // using the 2500 and 6500 bounds and whether the position is positive; only the
                // label is updated here.
                kelvin = LightsUtils.fromPositionToKelvin(minKelvin, maxKelvin, temp, temp > 0 ? true : false);
                kelvinValue.setText(kelvin + "K");
            }
        });

        whitePicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The choice is committed only on ACTION_UP, so dragging just updates the label.
                // Returning false leaves the event to the picker itself, which still moves its
                // pointer.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    deviceType = "Light";
                    action = "kelvin";
                    actionValue = kelvin + "";
                }
                return false;
            }
        });

        svBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Releasing the bar rebuilds the colour action with the current brightness
                // progress.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    updateColorAction(brightnessSeekBar);
                }
                return false;
            }
        });

        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, float temp) {
                tempOffBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                tempOnBtn.setTextColor(getResources().getColor(R.color.green_gideon));

                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                // The hue is used only for the label. HSV goes into colorHsv and the xy pair from
                // ColorConverter into colorXy, both read later by updateColorAction.
                int hue = LightsUtils.getHue(red, green, blue);
                Color.RGBToHSV(red, green, blue, colorHsv);
                red = Color.red(color);
                green = Color.green(color);
                blue = Color.blue(color);
                colorXy = ColorConverter.rgbToXy(red, green, blue, "");
                // The hue label may start hidden and is shown on the first colour change.
                if (colorDegree.getVisibility() == View.INVISIBLE) {
                    colorDegree.setVisibility(View.VISIBLE);
                }
                colorDegree.setText(getResources().getText(R.string.colorr) + " " + hue + " HUE");
            }
        });

        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // As with the bar, releasing the colour wheel records a colour action at the
                // current brightness.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    updateColorAction(brightnessSeekBar);
                }
                return false;
            }
        });

        tempOnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain on and off carry no value, so actionValue is emptied.
                tempOffBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                tempOnBtn.setTextColor(getResources().getColor(R.color.green_gideon));
                deviceType = "Light";
                action = "turnOn";
                actionValue = "";
            }
        });

        tempOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off also hides the kelvin label.
                deviceType = "Light";
                action = "turnOff";
                actionValue = "";
                kelvinValue.setVisibility(View.GONE);
                tempOnBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                tempOffBtn.setTextColor(getResources().getColor(R.color.green_gideon));

            }
        });

        whiteMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // White mode also hides the brightness row; the colour mode button shows it again.
                showWhiteMode();
                seekLayout.setVisibility(View.GONE);
            }

            private void showWhiteMode() {
                colorDegree.setVisibility(View.GONE);
                // Default label before the picker moves: 6500 − (6500 − 2500) / 4 = 6500 − 1000 =
                // 5500K, in integer arithmetic. It is set on every click, even when white mode is
                // already active.
                kelvinValue.setText((maxKelvin -
                        (maxKelvin - minKelvin) / 4) + "K");
                // isColorMode is true while the color view is shown and false while the white view
                // is shown. Each button switches views only when the other view is active.
                if (isColorMode) {
                    isColorMode = false;
                    colorText.setTextColor(getResources().getColor(R.color.grey_gideon));
                    whiteMode.setTextColor(getResources().getColor(R.color.green_gideon));
                    if (showExtras) {
                        kelvinValue.setVisibility(View.VISIBLE);
                        whitePicker.setVisibility(View.VISIBLE);
                    } else {
                        kelvinValue.setVisibility(View.GONE);
                        whitePicker.setVisibility(View.GONE);
                    }
                    colorPicker.setVisibility(View.GONE);
                    svBarLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        colorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Colour mode hides the kelvin label and always shows the brightness row again,
                // even when colour mode is already active.
                kelvinValue.setVisibility(View.GONE);
                if (!isColorMode) {
                    isColorMode = true;
                    colorText.setTextColor(getResources().getColor(R.color.green_gideon));
                    whiteMode.setTextColor(getResources().getColor(R.color.grey_gideon));
                    if (showExtras) {
                        colorDegree.setVisibility(View.VISIBLE);
                        colorPicker.setVisibility(View.VISIBLE);
                        svBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        colorDegree.setVisibility(View.GONE);
                        colorPicker.setVisibility(View.GONE);
                        svBarLayout.setVisibility(View.INVISIBLE);
                    }
                    whitePicker.setVisibility(View.GONE);
                }
                seekLayout.setVisibility(View.VISIBLE);
            }
        });

        Spinner spinnerRooms = dialog.findViewById(R.id.spinnerSwitchRooms);
        RelativeLayout allHome = dialog.findViewById(R.id.allHome);
        ImageView spuntaAllHome = dialog.findViewById(R.id.spuntaAllHome);

        // The room controls use the same helper as the plug and switch dialogs, filtered for
        // lights.
        setupAllRoomsOption(spinnerRooms, allHome, spuntaAllHome, "Light");

        // The dialog is shown only while the fragment is still attached to its activity.
        if (isAdded())
            dialog.show();
    }

    /**
     * Builds the colour action value from the last picker colour and the given brightness, joining
     * the xy part and the hue/saturation part with "___". For example, xy 0.4567 and 0.4123, hue
     * 123.456, saturation 0.789 and progress 79 give "0.45#0.41#80___123#0.78#80". The xy values
     * and the saturation are floored to two decimals, and the hue is floored to a whole number.
     */
    private void updateColorAction(SeekBar seekBar) {
        String xAndY = Math.floor(colorXy[0] * 100) / 100 + "#" + Math.floor(colorXy[1] * 100) / 100 + "#" + (seekBar.getProgress() + 1);
        String hs = ((int) Math.floor(colorHsv[0] * 100) / 100) + "#" + (Math.floor(colorHsv[1] * 100) / 100) + "#" + (seekBar.getProgress() + 1);
        deviceType = "Light";
        action = "color";
        actionValue = xAndY + "___" + hs;
    }

    /**
     * Thermostat dialog: off and away record fixed actions, heat and cool record the mode, and the
     * circular seek bar records the temperature value in Celsius.
     */
    private void showThermostatDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = 0.7f;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(R.layout.popup_plug_thermostat);

        final CustomButtonSemiBold createWidgetButton = dialog.findViewById(R.id.createWidget);
        if (quickActionsActivity != null) {
            createWidgetButton.setText(getString(R.string.set_action));
        }
        createWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceType.equalsIgnoreCase("") || action.equalsIgnoreCase("")) {
                    Toast.makeText(activity, R.string.choose_an_action_before, Toast.LENGTH_SHORT).show();
                } else {
                    if (widgetActivity != null) {
                        widgetActivity.finishWidgetCreation(deviceType, action, actionValue, null, null, selectedRoom);
                    } else {
                        quickActionsActivity.saveWidgetAction(deviceType, action, actionValue, null, null, selectedRoom);
                    }
                }
            }
        });

        final CustomTextViewSemiBold heatBtn = dialog.findViewById(R.id.heatBtn);
        final CustomTextViewSemiBold offBtn = dialog.findViewById(R.id.offBtn);
        final CustomTextViewSemiBold awayBtn = dialog.findViewById(R.id.awayBtn);
        final CustomTextViewSemiBold coolBtn = dialog.findViewById(R.id.coolBtn);

        thermostatSeekBar = dialog.findViewById(R.id.circularSeekBar);
        temperatureText = dialog.findViewById(R.id.tempTextView);

        // setupTemperatureRange reads both views, so they must be looked up first. Progress 0 is
        // then set before the change listener exists, so it only moves the bar.
        setupTemperatureRange();
        thermostatSeekBar.setProgress(0);

        offBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to heat makes a later drag count as a heat temperature.
                isHeatMode = true;

                setTextColorResource(offBtn, R.color.green_gideon);
                setTextColorResource(awayBtn, R.color.grey_gideon);
                setTextColorResource(heatBtn, R.color.grey_gideon);
                setTextColorResource(coolBtn, R.color.grey_gideon);

                deviceType = "Thermostat";
                action = "turnOff";
                // The flag is dropped around the reset so the listener does not re-highlight heat
                // or cool, replace the OFF label or overwrite actionValue.
                handleProgressChanges = false;
                thermostatSeekBar.setProgress(0);
                handleProgressChanges = true;

                temperatureText.setText("OFF");
            }
        });

        awayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHeatMode = true;

                setTextColorResource(awayBtn, R.color.green_gideon);
                setTextColorResource(offBtn, R.color.grey_gideon);
                setTextColorResource(heatBtn, R.color.grey_gideon);
                setTextColorResource(coolBtn, R.color.grey_gideon);
                deviceType = "Thermostat";
                action = "setAway";
                // Same guarded reset as the off button, so the AWAY label survives.
                handleProgressChanges = false;
                thermostatSeekBar.setProgress(0);
                handleProgressChanges = true;

                temperatureText.setText("AWAY");
            }
        });

        heatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHeatMode = true;

                setTextColorResource(heatBtn, R.color.green_gideon);
                setTextColorResource(offBtn, R.color.grey_gideon);
                setTextColorResource(awayBtn, R.color.grey_gideon);
                setTextColorResource(coolBtn, R.color.grey_gideon);

                // Heat and cool record only the action; the temperature value comes from the seek
                // bar listener.
                deviceType = "Thermostat";
                action = "setHeatTemperature";
            }
        });

        coolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHeatMode = false;

                setTextColorResource(coolBtn, R.color.green_gideon);
                setTextColorResource(offBtn, R.color.grey_gideon);
                setTextColorResource(awayBtn, R.color.grey_gideon);
                setTextColorResource(heatBtn, R.color.grey_gideon);

                deviceType = "Thermostat";
                action = "setCoolTemperature";
            }
        });

        thermostatSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                // Skipped while the off and away buttons reset the bar.
                if (handleProgressChanges) {
                    if (isHeatMode) {
                        setTextColorResource(heatBtn, R.color.green_gideon);
                        setTextColorResource(coolBtn, R.color.grey_gideon);
                    } else {
                        setTextColorResource(coolBtn, R.color.green_gideon);
                        setTextColorResource(heatBtn, R.color.grey_gideon);
                    }

                    setTextColorResource(offBtn, R.color.grey_gideon);
                    setTextColorResource(awayBtn, R.color.grey_gideon);

                    // For example, with minTemperature 16 and step 0.5, progress 9 gives 16 + 4.5
                    // = 20.5, shown as 20.5°.
                    double newTemperature = minTemperature + (progress * temperatureStep);

                    setTemperatureText(temperatureText, newTemperature + "°");

                    // actionValue is always Celsius: any unit other than "c" is converted with
                    // convertFahrenheitToCelsius.
                    if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                        actionValue = "" + newTemperature;
                    } else {
                        actionValue = DeviceType.convertFahrenheitToCelsius(newTemperature) + "";
                    }

                    Log.d("valueIntent", "" + actionValue);
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // The action follows the current mode on release, so dragging alone is enough to
                // record a heat or cool action.
                deviceType = "Thermostat";
                if (isHeatMode) {
                    action = "setHeatTemperature";
                } else {
                    action = "setCoolTemperature";
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

        });

        // Preselects heat, so the dialog opens with heat highlighted and a heat action already
        // recorded.
        heatBtn.performClick();

        if (isAdded())
            dialog.show();
    }

    private void setTextColorResource(TextView textView, int colorId) {
        // ContextCompat resolves the colour resource the same way on every API level.
        int color = ContextCompat.getColor(activity, colorId);
        textView.setTextColor(color);
    }

    /**
     * Plug or switch dialog, where type is "Plug" or "Switch" as passed by onGroupSelected. The
     * two radio buttons record an all-on or all-off action and no value.
     */
    private void showPlugDialog(final String type) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = 0.7f;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(R.layout.popup_plug_widget);

        final CustomButtonSemiBold createWidgetButton = dialog.findViewById(R.id.createWidget);
        if (quickActionsActivity != null) {
            createWidgetButton.setText(getString(R.string.set_action));
        }
        createWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceType.equalsIgnoreCase("") || action.equalsIgnoreCase("")) {
                    Toast.makeText(activity, R.string.choose_an_action_before, Toast.LENGTH_SHORT).show();
                } else {
                    if (widgetActivity != null) {
                        widgetActivity.finishWidgetCreation(deviceType, action, actionValue, null, null, selectedRoom);
                    } else {
                        quickActionsActivity.saveWidgetAction(deviceType, action, actionValue, null, null, selectedRoom);
                    }
                }
            }
        });

        final CustomRadioButtonRegular radioOn = dialog.findViewById(R.id.socket_on);
        final CustomRadioButtonRegular radioOff = dialog.findViewById(R.id.socket_off);

        radioOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceType = type;
                // Action names differ by type: for example, on gives turnOnAllPlugs for Plug and
                // turnOnAllSwitch for Switch.
                if (type.equalsIgnoreCase("Plug"))
                    action = "turnOnAllPlugs";
                else
                    action = "turnOnAllSwitch";
            }
        });

        radioOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceType = type;
                if (type.equalsIgnoreCase("Plug"))
                    action = "turnOffAllPlugs";
                else
                    action = "turnOffAllSwitch";
            }
        });


        Spinner spinnerRooms = dialog.findViewById(R.id.spinnerSwitchRooms);
        RelativeLayout allHome = dialog.findViewById(R.id.allHome);
        ImageView spuntaAllHome = dialog.findViewById(R.id.spuntaAllHome);

        // Rooms are filtered for the same type the dialog controls.
        setupAllRoomsOption(spinnerRooms, allHome, spuntaAllHome, type);

        if (isAdded())
            dialog.show();

    }

    /**
     * Wires the all-home row as a toggle and fills the room spinner. Ticking the row resets the
     * spinner to its first entry, and unticking it clears selectedRoom. roomRowSelected is a
     * field, so the toggle starts from whatever state the previous dialog left.
     */
    private void setupAllRoomsOption(final Spinner roomSpinner, final RelativeLayout allHome,
                                     final ImageView spuntaAllHome, final String deviceType) {
        allHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!roomRowSelected) {
                    roomRowSelected = true;
                    spuntaAllHome.setVisibility(View.VISIBLE);
                    // Selects the "none" label at the front of the list.
                    roomSpinner.setSelection(0);
                } else {
                    roomRowSelected = false;
                    spuntaAllHome.setVisibility(View.INVISIBLE);
                    selectedRoom = null;
                }
            }
        });
        setupRoomSpinner(roomSpinner, spuntaAllHome, deviceType);
    }

    // Keeps only the rooms that hold at least two devices of the given type
    public void filterRoomsByDeviceType(String deviceType) {
        // Rooms are matched by name ignoring case. Names with no matching room are dropped. The
        // sorted order of the remaining names is kept.
        ArrayList<String> supportedRooms = new ArrayList<>();
        for (String roomName : roomNames) {
            for (DeviceGroup group : container.getRooms()) {
                if (group.getName().equalsIgnoreCase(roomName)) {
                    // Counting stops at the second match, and the outer break stops at the first
                    // room whose name matches, so with duplicate names only the first room is
                    // checked. For example, a room holding Light, Plug and Light is kept for Light
                    // and dropped for Plug.
                    int counter = 0;
                    for (SmartDevice d : group.getDevices()) {
                        if (d.getType().equalsIgnoreCase(deviceType)) {
                            counter++;

                            if (counter == 2) {
                                supportedRooms.add(roomName);
                                break;
                            }
                        }
                    }
                    break;
                }
            }

        }
        // The list is refilled in place, so the field keeps referring to the same object.
        roomNames.clear();
        roomNames.addAll(supportedRooms);
    }

    /**
     * Fills the spinner from every room name, sorted, filters the list by device type, then puts
     * the "none" label in front.
     */
    private void setupRoomSpinner(final Spinner spinner, final ImageView imageView, final String deviceType) {
        // Starts from an empty list each time, so names from a previous dialog do not remain.
        roomNames.clear();
        for (DeviceGroup group : this.container.getRooms()) {
            roomNames.add(group.getName());
        }
        Collections.sort(roomNames, new AlphabeticalComparator());
        filterRoomsByDeviceType(deviceType);
        // "none" is added after filtering, since it names no room and would otherwise be dropped.
        roomNames.add(0, activity.getResources().getString(R.string.none));
        // The adapter receives roomNames itself, and onItemSelected indexes that same list with
        // the spinner position.
        CustomNoDefaultSpinnerAdapter adapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, roomNames);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextSize(11);
                String roomName = roomNames.get(position);
                // Any selection, including "none", clears the all-home flag; picking a real room
                // also hides the row's tick.
                roomRowSelected = false;
                // The "none" entry is recognised by comparing with the same localised string
                // inserted at index 0.
                if (roomName.equals(activity.getResources().getString(R.string.none))) {
                    selectedRoom = null;
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    // The name lookup ignores case and returns null if no room matches.
                    selectedRoom = findRoomByName(roomName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextSize(11);
            }
        });
    }

    /**
     * Returns the first room whose name matches ignoring case, or null when none does.
     */
    private DeviceGroup findRoomByName(String roomName) {
        for (DeviceGroup group : container.getRooms()) {
            if (group.getName().equalsIgnoreCase(roomName)) {
                return group;
            }
        }
        return null;
    }

    private void setupTemperatureRange() {

        // range holds the step, maximum and minimum in that order, and the bounds are truncated to
        // int. The bar's max is the number of whole steps: for example, min 10, max 30 and step
        // 0.5 give (30 − 10) / 0.5 = 40. The label is then set from the bar's current progress.
        double range[] = DeviceType.getDefaultRangeThermostats(container.getTemperatureUnit());

        temperatureStep = range[0];
        maxTemperature = (int) range[1];
        minTemperature = (int) range[2];

        int max = (int) (((maxTemperature - minTemperature) / temperatureStep));

        thermostatSeekBar.setMax(max);

        double newTemperature = minTemperature + (thermostatSeekBar.getProgress() * temperatureStep);
        setTemperatureText(temperatureText, newTemperature + "°");
    }

    private void setTemperatureText(TextView textView, String temp) {
        // Cuts the text to one decimal and appends °; the tail after the dot, including the
        // caller's own °, is dropped. For example, "21.25°" shows as "21.2°", truncated rather
        // than rounded. If the dot is the last character, the substring runs past the end, the
        // exception is caught and only the integer part is shown; text with no dot is shown
        // unchanged.
        if (temp.contains(".")) {
            try {
                textView.setText(temp.substring(0, temp.indexOf(".") + 2) + "°");
            } catch (Exception e) {
                textView.setText(temp.substring(0, temp.indexOf(".")) + "°");
            }
        } else {
            textView.setText("" + temp);
        }
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface FragmentInteractionListener {
    }
}
