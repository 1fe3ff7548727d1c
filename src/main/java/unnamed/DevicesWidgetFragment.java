/*
 * Lists the home's devices as a two-column grid of cards and, for a device passed to
 * showControlDialog, opens a dialog where the user picks one action for that device. The list
 * comes from the application's Container; device types this screen offers no action for are
 * removed, and the rest is sorted and handed to DevicesCardWidgetAdapter. Each action dialog
 * writes the user's choice into the shared command, service and value fields. Its create button
 * passes those three strings, with the device id and name, to whichever of the two possible host
 * activities holds the fragment. Selection flags, slider references and kelvin and temperature
 * ranges live in fields, so they outlast a single dialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.DevicesCardWidgetAdapter;
import mobile.alfred.com.alfredmobile.custom.CircularSeekBar;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.CutomRadioButton.CustomRadioButtonRegular;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.ColorPicker;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.SVBar;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.WhitePicker;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.DevicesComparator;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.alfredmobile.util.constants.LightsUtils;
import mobile.alfred.com.ui.settings.ChooseQuickActionsActivity;
import mobile.alfred.com.ui.widget.groupdevices.WidgetGroupConfigureActivity;

/**
 * The host activity must be a WidgetGroupConfigureActivity or a ChooseQuickActionsActivity, and it
 * must implement OnFragmentInteractionListener. Otherwise onCreateView or onAttach throws
 * ClassCastException.
 */
public class DevicesWidgetFragment extends Fragment {
    private RecyclerView cardList;
    private RelativeLayout noDeviceLayout;
    private OnFragmentInteractionListener listener;
    /**
     * Application-wide Container fetched in onCreateView. It supplies the device list, the current
     * home's accounts for the adapter, and the temperature unit used by the thermostat dialog.
     */
    private Container container;

    /**
     * After onCreateView returns, exactly one of these two is non-null: the cast that succeeds
     * decides which host receives the chosen action in every create button below.
     */
    private WidgetGroupConfigureActivity widgetActivity;
    private ChooseQuickActionsActivity quickActionsActivity;

    /**
     * The list obtained from the container, filtered by refreshDeviceList and then sorted with
     * DevicesComparator before the adapter sees it.
     */
    private ArrayList<SmartDevice> devices;
    /**
     * Whichever host was cast successfully. It is the Context for every dialog, toast and
     * ContextCompat color lookup in this class.
     */
    private Activity hostActivity;

    /**
     * Reassigned each time showLightPopup builds a new light dialog, so it always refers to the
     * wheel of the most recent light dialog.
     */
    private ColorPicker colorPicker;
    /**
     * The plug dialog's level label and its two sliders, with their listeners, are kept in fields.
     * Each slider's start-touch callback can then reset the other slider and reattach that
     * slider's listener after the reset.
     */
    private CustomTextViewRegular levelText;
    private SeekBar backlightSeekBar, levelSeekBar;
    private SeekBar.OnSeekBarChangeListener backlightListener, levelListener;
    /**
     * Dial geometry for the thermostat dialog. setupThermostatRange writes temperatureMin and
     * temperatureStep, and the dial callback uses them to turn a progress count back into a
     * temperature.
     */
    private double temperatureStep;
    private int temperatureMin;
    /**
     * Both are looked up anew in each thermostat dialog before setupThermostatRange runs, because
     * that method writes to both.
     */
    private CircularSeekBar thermostatDial;
    private CustomTextViewRegular temperatureText;

    /**
     * Default white range, replaced by the device's own KELVIN_MIN and KELVIN_MAX in
     * showLightPopup. Nothing restores the defaults, so a light without those settings uses
     * whatever range was loaded last.
     */
    private int kelvinMin = 2500, kelvinMax = 6500;
    /**
     * command, service and value hold the one pending action for whichever dialog is open. Every
     * create button sends these three fields. command and service are cleared when a dialog opens,
     * value is not; only the kettle dialog sets its own starting action. A value written by one control stays until
     * another control overwrites it.
     */
    private String command = "", service="", value = "10";
    /**
     * heatMode and coolMode choose which thermostat command a dial release sets.
     * temperatureListenerEnabled lets the off and away labels move the dial back to 0 without the
     * dial callback reacting. whiteMode true means the color wheel is the visible picker, false
     * the white (kelvin) picker. colorControlsEnabled starts true and decides whether the pickers
     * may be shown when the mode labels are tapped.
     */
    private boolean heatMode = true, temperatureListenerEnabled = true,colorControlsEnabled= true, whiteMode = true;
    /**
     * HSV results of the white picker and the color wheel. updateColorCommand reads hsvColor
     * together with xyColor, the xy form of the last wheel color.
     */
    private float[] hsvLight,hsvColor;
    private float[] xyColor;
    /**
     * Last kelvin computed while dragging the white picker; it becomes the action's value only
     * when the finger lifts.
     */
    private int kelvin = kelvinMin;
    /**
     * Selection flags for the camera and lock dialogs. Like all flags below, they are fields
     * rather than dialog locals, so a flag still true from an earlier dialog makes the next tap on
     * that option run its deselect branch.
     */
    private boolean cameraStarted = false, cameraStopped = false, unlocked = false, locked = false;
    /**
     * Exactly one of the four alarm flags is true while an alarm mode is chosen; resetAlarmButtons
     * sets all four back to false.
     */
    private boolean alarmOnSelected = false, alarmOffSelected= false, nightModeSelected= false, panicModeSelected= false;
    /**
     * Music player flags; together with the two volume flags in the line below they form one
     * exclusive choice of six.
     */
    private boolean playSelected = false, pauseSelected = false,nextSelected = false, previousSelected = false;
    /**
     * kettleOff toggles between the off and on actions of the kettle icon; the four temperature
     * flags mark which temperature label is chosen.
     */
    private boolean kettleOff = false, kettle65Selected = false,kettle80Selected = false,kettle95Selected = false, kettle100Selected = false;
    private boolean volumeMoreSelected = false, volumeLessSelected = false;
    private boolean coolMode = false;


    /**
     * Allocates the two HSV buffers with three slots, the size Color.RGBToHSV writes into, and a
     * two-slot xy buffer. The xy buffer is later replaced by the array ColorConverter.rgbToXy
     * returns.
     */
    public DevicesWidgetFragment() {
        hsvLight = new float[3];
        hsvColor = new float[3];
        xyColor = new float[2];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * Builds the card grid. Order matters: the views must be looked up before refreshDeviceList
     * toggles their visibility, and the list is filtered and sorted before the adapter is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.all_devices_widget_fragment, container, false);

        // The host is first assumed to be the widget configuration activity. If that cast fails,
        // the quick-actions activity is assumed, and a host of neither type makes the second cast
        // throw ClassCastException out of onCreateView.
        try
        {
            widgetActivity = (WidgetGroupConfigureActivity) getActivity();
            hostActivity = widgetActivity;
        }
        catch (ClassCastException ex)
        {
            quickActionsActivity = (ChooseQuickActionsActivity) getActivity();
            hostActivity = quickActionsActivity;
        }

        // Requires the application object to be a GideonApplication; the cast fails otherwise.
        this.container = ((GideonApplication) hostActivity.getApplication()).getContainer();
        devices = this.container.getDevices();

        /** LAYOUT RECYCLERVIEW */
        noDeviceLayout = (RelativeLayout) myView.findViewById(R.id.noDevice);

        cardList = (RecyclerView) myView.findViewById(R.id.cardList);
        // Card content changes do not change the RecyclerView's own size, so it can skip
        // re-measuring itself when items change.
        cardList.setHasFixedSize(true);
        // GridLayoutManager subclasses LinearLayoutManager. Two columns laid out vertically make
        // the cards fill rows of two and scroll up and down.
        LinearLayoutManager llm = new GridLayoutManager(hostActivity,2);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        cardList.setLayoutManager(llm);

        // Runs before sorting and before the adapter exists, so removed types never get a card. It
        // also needs noDeviceLayout and cardList already assigned above.
        refreshDeviceList();

        Collections.sort(devices, new DevicesComparator());

        // Computed from the filtered, sorted list and the current home's accounts; the result is
        // only passed on to the adapter.
        boolean isHomeRemote = DeviceType.canControlFibaroRemotely(hostActivity, devices, this.container.getCurrentHome().getAccounts(), false);

        DevicesCardWidgetAdapter adapter = null;

        // The adapter constructor is given the concrete host type, so the branch follows whichever
        // cast succeeded above.
        if(widgetActivity!=null)
            adapter = new DevicesCardWidgetAdapter(widgetActivity, devices, this.container, isHomeRemote);
        else adapter = new DevicesCardWidgetAdapter(quickActionsActivity, devices, this.container, isHomeRemote);

        cardList.setAdapter(adapter);

        /** END LAYOUT RECYCLERVIEW */

        return myView;
    }

    /**
     * Drops each device whose type this screen offers no action for, then shows either the grid or
     * the empty-state layout. Type and brand matching ignores case. A Camera is dropped only for
     * the brands Nest, Myfox and Netatmo; a camera of any other brand stays and later opens
     * showCameraDialog.
     */
    private void refreshDeviceList() {

        /** RIMUOVO DALLA LISTA DEI DEVICES CARDS ELEMENTI IRRILEVANTI O NON COMPATIBILI */
        ArrayList<SmartDevice> toDelete = new ArrayList<>();
        for(SmartDevice device: devices)
        {
            // getType() is dereferenced for every device, and getBrand() for cameras, so a null
            // type or a null camera brand would throw NullPointerException here.
            if(device.getType().equalsIgnoreCase("Air Monitor") ||
                    device.getType().equalsIgnoreCase("Air Conditioner") ||
                    device.getType().equalsIgnoreCase("Blind") ||
                    device.getType().equalsIgnoreCase("Water Heater") ||
                    device.getType().equalsIgnoreCase("Water Valve") ||
                    device.getType().equalsIgnoreCase("Garage Door") ||
                    device.getType().equalsIgnoreCase("Smoke Alarm") ||
                    device.getType().equalsIgnoreCase("Controller") ||
                    device.getType().equalsIgnoreCase("Motion Sensor") ||
                    device.getType().equalsIgnoreCase("Temperature Sensor") ||
                    device.getType().equalsIgnoreCase("Flood Sensor") ||
                    device.getType().equalsIgnoreCase("Tracker") ||
                    device.getType().equalsIgnoreCase("Sprinkler") ||
                    device.getType().equalsIgnoreCase("Energy Meter") ||
                    device.getType().equalsIgnoreCase("Speaker") ||
                    device.getType().equalsIgnoreCase("Door Window Sensor") ||
                    device.getType().equalsIgnoreCase("Doorbell") ||
                    device.getType().equalsIgnoreCase("Radiator Valve") ||
                    device.getType().equalsIgnoreCase("Refrigerator") ||
                    (device.getType().equalsIgnoreCase("Camera") && device.getBrand().equalsIgnoreCase("Nest")) ||
                    (device.getType().equalsIgnoreCase("Camera") && device.getBrand().equalsIgnoreCase("Myfox")) ||
                    (device.getType().equalsIgnoreCase("Camera") && device.getBrand().equalsIgnoreCase("Netatmo")) ||
                    device.getType().equalsIgnoreCase("Presence Sensor"))
                toDelete.add(device);
        }

        // removeAll uses equals against the objects just collected, so exactly the matched devices
        // leave the list.
        devices.removeAll(toDelete);
        /** ------------------------- FINE RIMOZIONE ELEMENTI IRRILEVANTI     ---------------------- */

        if(devices.size() == 0)
        {
            noDeviceLayout.setVisibility(View.VISIBLE);
            cardList.setVisibility(View.GONE);
        }
        else
        {
            noDeviceLayout.setVisibility(View.GONE);
            cardList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fails fast when the host lacks OnFragmentInteractionListener, rethrowing with the activity's
     * toString in the message so the log names the offending host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Releases the host reference when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Opens the action dialog that matches the device type. The match is exact and case-sensitive,
     * unlike the filter in refreshDeviceList, so a type with no case, for example "light" in lower
     * case, opens nothing.
     */
    public void showControlDialog(SmartDevice smartDevice) {

        // With both strings blank, a freshly opened dialog's create button shows the
        // choose-an-action toast until an option is tapped. Two dialogs set their own starting
        // action: the kettle dialog directly, and the thermostat dialog through
        // heatBtn.performClick.
        command = "";
        service = "";

        switch (smartDevice.getType())
        {
            case "Home Alarm":
                showHomeAlarmDialog(smartDevice);
                break;

            // Switches and plugs share one dialog; showPlugDialog tells them apart again when it
            // picks the service name.
            case "Switch": case "Plug":
                showPlugDialog(smartDevice);
                break;

            case "Light":
                showLightDialog(smartDevice);
                break;

            case "Thermostat":
                showThermostatDialog(smartDevice);
                break;

            case "Kettle":
                showKettleDialog(smartDevice);
                break;

            case "Music Player":
                showMusicPlayerDialog(smartDevice);
                break;

            case "Camera":
                showCameraDialog(smartDevice);
                break;

            case "Lock":
                showLockDialog(smartDevice);
                break;

        }
    }

    /**
     * Builds the kettle dialog. Four temperature labels and an on/off icon form one choice; each
     * tap replaces the pending action. The dialog starts with an action already chosen, so create
     * works without any tap.
     */
    private void showKettleDialog(final SmartDevice device) {

        // Initial action is turnOff with an empty value, so pressing create straight away sends
        // service Kettle, command turnOff.
        command = "turnOff";
        service = "Kettle";
        value = "";

        final Dialog kettleDialog = new Dialog(hostActivity);
        // Transparent window background, so only the layout's own drawables show. The dim amount,
        // 0.7 on a 0 to 1 scale, is applied by copying the window's current attributes into a new
        // LayoutParams and setting that back.
        kettleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = kettleDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(wlp);
        window.setAttributes(params);
        kettleDialog.setContentView(R.layout.popup_kettle_widget);

        CustomButtonSemiBold createWidget = (CustomButtonSemiBold)kettleDialog.findViewById(R.id.createWidget);
        // Only the quick-actions host relabels the button; the widget host keeps the layout's
        // text.
        if(quickActionsActivity!=null)
            createWidget.setText(getResources().getString(R.string.set_action));
        createWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both strings must be non-empty; value is not checked, so the empty value of
                // turnOff and turnOn is passed as is. The last argument to either host method is
                // null here.
                if(!service.equalsIgnoreCase("") && !command.equalsIgnoreCase(""))
                {
                    if(widgetActivity!=null)
                        widgetActivity.finishWidgetCreation(service,command,value,device.getId(), device.getName(), null);
                    else
                        quickActionsActivity.saveWidgetAction(service,command,value,device.getId(), device.getName(), null);
                }
                else
                    Toast.makeText(hostActivity, R.string.choose_an_action_before,Toast.LENGTH_SHORT).show();
            }
        });

        final CustomTextViewBold kettle65 = (CustomTextViewBold) kettleDialog.findViewById(R.id.kettle_65);
        final CustomTextViewBold kettle80 = (CustomTextViewBold) kettleDialog.findViewById(R.id.kettle_80);
        final CustomTextViewBold kettle95 = (CustomTextViewBold) kettleDialog.findViewById(R.id.kettle_95);
        final CustomTextViewBold kettle100 = (CustomTextViewBold) kettleDialog.findViewById(R.id.kettle_100);
        final ImageView kettleOffIcon = (ImageView) kettleDialog.findViewById(R.id.kettleOffBtn);

        kettle65.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second tap on the already chosen temperature does nothing. The label is also
                // disabled below, so it cannot be tapped again until resetKettleButtons re-enables
                // it.
                if(!kettle65Selected)
                {
                    // Clearing all labels first keeps exactly one temperature highlighted. The
                    // icon switches to its on picture and kettleOff to false, because a
                    // temperature choice implies a running kettle.
                    resetKettleButtons(kettleOffIcon, kettle65, kettle80, kettle95, kettle100);
                    kettleOffIcon.setBackgroundResource(R.drawable.turnon);
                    kettleOff = false;
                    kettle65.setEnabled(false);
                    kettle65Selected = true;
                    kettle65.setTextColor(getResources().getColor(R.color.green_gideon));

                    // Example: tapping 65 leaves service Kettle, command setTemp, value "65"; a
                    // later tap on 95 overwrites value with "95".
                    command = "setTemp";
                    service = "Kettle";
                    value = "65";
                }
            }
        });

        kettle80.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!kettle80Selected)
                {
                    resetKettleButtons(kettleOffIcon, kettle65, kettle80, kettle95, kettle100);
                    kettleOffIcon.setBackgroundResource(R.drawable.turnon);
                    kettleOff = false;
                    kettle80.setEnabled(false);
                    kettle80Selected = true;
                    kettle80.setTextColor(getResources().getColor(R.color.green_gideon));

                    command = "setTemp";
                    service = "Kettle";
                    value = "80";
                }
            }
        });

        kettle95.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!kettle95Selected)
                {
                    resetKettleButtons(kettleOffIcon, kettle65, kettle80, kettle95, kettle100);
                    kettleOffIcon.setBackgroundResource(R.drawable.turnon);
                    kettleOff = false;
                    kettle95.setEnabled(false);
                    kettle95Selected = true;
                    kettle95.setTextColor(getResources().getColor(R.color.green_gideon));

                    command = "setTemp";
                    service = "Kettle";
                    value = "95";
                }
            }
        });

        kettle100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!kettle100Selected)
                {
                    resetKettleButtons(kettleOffIcon, kettle65, kettle80, kettle95, kettle100);
                    kettleOffIcon.setBackgroundResource(R.drawable.turnon);
                    kettleOff = false;
                    kettle100.setEnabled(false);
                    kettle100Selected = true;
                    kettle100.setTextColor(getResources().getColor(R.color.green_gideon));

                    command = "setTemp";
                    service = "Kettle";
                    value = "100";
                }
            }
        });


        kettleOffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap on the icon clears the temperature choice first, so any temperature
                // action is replaced by an on or off action.
                resetKettleButtons(kettleOffIcon, kettle65, kettle80, kettle95, kettle100);

                // kettleOff toggles on each tap: from false the tap chooses turnOff, from true it
                // chooses turnOn. On a fresh fragment, the first tap gives turnOff and the second
                // turnOn. Because the flag is a field, a later kettle dialog continues from the
                // state the last one left.
                if(!kettleOff)
                {
                    kettleOffIcon.setBackgroundResource(R.drawable.turnoff);
                    kettleOff = true;
                    kettle100.setTextColor(getResources().getColor(R.color.grey_gideon_darker));
                    kettle100Selected = false;
                    kettle100.setEnabled(true);

                    command = "turnOff";
                    service = "Kettle";
                    value = "";
                }
                else
                {
                    kettleOffIcon.setBackgroundResource(R.drawable.turnon);
                    kettleOff = false;
                    command = "turnOn";
                    service = "Kettle";
                    value = "";
                }
            }
        });

        // Shown only while the fragment is attached: the dialog's listeners call getResources(),
        // which needs an attached fragment.
        if(isAdded())
            kettleDialog.show();
    }

    /**
     * Returns all five kettle controls to enabled and clears the four temperature flags; the four
     * labels also turn back to grey. It leaves kettleOff and the icon's picture to the caller, and
     * does not touch command, service or value.
     */
    private void resetKettleButtons(ImageView kettleOffIcon, CustomTextViewBold kettle65, CustomTextViewBold kettle80, CustomTextViewBold kettle95, CustomTextViewBold kettle100) {

        kettleOffIcon.setEnabled(true);
        kettle65.setEnabled(true);
        kettle80.setEnabled(true);
        kettle95.setEnabled(true);
        kettle100.setEnabled(true);

        kettle65.setTextColor(getResources().getColor(R.color.grey_gideon_darker));
        kettle80.setTextColor(getResources().getColor(R.color.grey_gideon_darker));
        kettle95.setTextColor(getResources().getColor(R.color.grey_gideon_darker));
        kettle100.setTextColor(getResources().getColor(R.color.grey_gideon_darker));

        kettle65Selected = false;
        kettle80Selected = false;
        kettle95Selected = false;
        kettle100Selected = false;
    }

    /**
     * Builds the music player dialog with six options: play, pause, next, previous and the two
     * volume steps. Selecting one clears the other five flags and check marks and sets its
     * command. Tapping the selected option again clears everything, including the pending action.
     */
    private void showMusicPlayerDialog(final SmartDevice device) {

        final Dialog musicPlayerdialog = new Dialog(hostActivity);
        musicPlayerdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = musicPlayerdialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(wlp);
        window.setAttributes(params);
        musicPlayerdialog.setContentView(R.layout.popup_music_player_widget);

        // Same create rule as in every dialog. Music options never write value, so it is sent as
        // the last control left it: "10" on a fresh fragment, or "" after a deselect here.
        CustomButtonSemiBold createWidget = (CustomButtonSemiBold)musicPlayerdialog.findViewById(R.id.createWidget);
        if(quickActionsActivity!=null)
            createWidget.setText(getResources().getString(R.string.set_action));
        createWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!service.equalsIgnoreCase("") && !command.equalsIgnoreCase(""))
                {
                    if(widgetActivity!=null)
                        widgetActivity.finishWidgetCreation(service,command,value,device.getId(), device.getName(), null);
                    else
                        quickActionsActivity.saveWidgetAction(service,command,value,device.getId(), device.getName(), null);
                }
                else
                    Toast.makeText(hostActivity, R.string.choose_an_action_before,Toast.LENGTH_SHORT).show();
            }
        });

        final ImageView playIcon = (ImageView) musicPlayerdialog.findViewById(R.id.spuntaPlay);
        RelativeLayout play = (RelativeLayout) musicPlayerdialog.findViewById(R.id.playMode);

        final ImageView pauseIcon = (ImageView) musicPlayerdialog.findViewById(R.id.spuntaPause);
        RelativeLayout pause = (RelativeLayout) musicPlayerdialog.findViewById(R.id.pauseMode);

        final ImageView nextIcon = (ImageView) musicPlayerdialog.findViewById(R.id.spuntaNext);
        RelativeLayout next = (RelativeLayout) musicPlayerdialog.findViewById(R.id.nextMode);

        final ImageView previousIcon = (ImageView) musicPlayerdialog.findViewById(R.id.spuntaPrevious);
        RelativeLayout previous = (RelativeLayout) musicPlayerdialog.findViewById(R.id.previousMode);

        final ImageView lowVolumeIcon = (ImageView) musicPlayerdialog.findViewById(R.id.spuntaLowVolume);
        RelativeLayout lowVolume = (RelativeLayout) musicPlayerdialog.findViewById(R.id.lowVolumeMode);

        final ImageView moreVolumeIcon = (ImageView) musicPlayerdialog.findViewById(R.id.spuntaMoreVolume);
        RelativeLayout moreVolume = (RelativeLayout) musicPlayerdialog.findViewById(R.id.moreVolumeMode);


        // The volume options belong to the same exclusive group as playback, so choosing
        // volumeLess also clears the play, pause, next and previous flags and marks.
        lowVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard decides between select and deselect. A flag still true from an earlier
                // dialog therefore sends the first tap here into resetPlayerIcons.
                if(!volumeLessSelected)
                {
                    volumeLessSelected = true;
                    volumeMoreSelected = false;

                    previousSelected = false;
                    pauseSelected = false;
                    playSelected = false;
                    nextSelected = false;

                    command = "volumeLess";
                    service = "Music Player";

                    lowVolumeIcon.setVisibility(View.VISIBLE);
                    previousIcon.setVisibility(View.INVISIBLE);
                    pauseIcon.setVisibility(View.INVISIBLE);
                    playIcon.setVisibility(View.INVISIBLE);
                    nextIcon.setVisibility(View.INVISIBLE);
                    moreVolumeIcon.setVisibility(View.INVISIBLE);


                }
                else
                    resetPlayerIcons(playIcon, nextIcon, pauseIcon, previousIcon, lowVolumeIcon, moreVolumeIcon);
            }
        });

        // Mirror of the volumeLess option with command volumeMore; only the check mark shown and
        // the command differ.
        moreVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!volumeMoreSelected)
                {
                    volumeLessSelected = false;
                    volumeMoreSelected = true;

                    previousSelected = false;
                    pauseSelected = false;
                    playSelected = false;
                    nextSelected = false;

                    command = "volumeMore";
                    service = "Music Player";
                    moreVolumeIcon.setVisibility(View.VISIBLE);
                    lowVolumeIcon.setVisibility(View.INVISIBLE);
                    previousIcon.setVisibility(View.INVISIBLE);
                    pauseIcon.setVisibility(View.INVISIBLE);
                    playIcon.setVisibility(View.INVISIBLE);
                    nextIcon.setVisibility(View.INVISIBLE);

                }
                else
                    resetPlayerIcons(playIcon, nextIcon, pauseIcon, previousIcon, lowVolumeIcon, moreVolumeIcon);
            }
        });

        // Same select or deselect pattern for the playback options; each sets service Music Player
        // and its own command name.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!previousSelected)
                {
                    previousSelected = true;

                    pauseSelected = false;
                    playSelected = false;
                    nextSelected = false;
                    volumeMoreSelected = false;
                    volumeLessSelected = false;

                    command = "previous";
                    service = "Music Player";
                    previousIcon.setVisibility(View.VISIBLE);
                    moreVolumeIcon.setVisibility(View.INVISIBLE);
                    lowVolumeIcon.setVisibility(View.INVISIBLE);
                    pauseIcon.setVisibility(View.INVISIBLE);
                    playIcon.setVisibility(View.INVISIBLE);
                    nextIcon.setVisibility(View.INVISIBLE);

                }
                else
                    resetPlayerIcons(playIcon, nextIcon, pauseIcon, previousIcon, lowVolumeIcon, moreVolumeIcon);
            }
        });


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!nextSelected)
                {
                    nextSelected = true;

                    pauseSelected = false;
                    playSelected = false;
                    previousSelected = false;
                    volumeMoreSelected = false;
                    volumeLessSelected = false;

                    command = "next";
                    service = "Music Player";
                    nextIcon.setVisibility(View.VISIBLE);
                    moreVolumeIcon.setVisibility(View.INVISIBLE);
                    lowVolumeIcon.setVisibility(View.INVISIBLE);
                    pauseIcon.setVisibility(View.INVISIBLE);
                    playIcon.setVisibility(View.INVISIBLE);
                    previousIcon.setVisibility(View.INVISIBLE);

                }
                else
                    resetPlayerIcons(playIcon, nextIcon, pauseIcon, previousIcon, lowVolumeIcon, moreVolumeIcon);
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!playSelected)
                {
                    playSelected = true;

                    pauseSelected = false;
                    nextSelected = false;
                    previousSelected = false;
                    volumeMoreSelected = false;
                    volumeLessSelected = false;

                    command = "play";
                    service = "Music Player";
                    playIcon.setVisibility(View.VISIBLE);
                    moreVolumeIcon.setVisibility(View.INVISIBLE);
                    lowVolumeIcon.setVisibility(View.INVISIBLE);
                    pauseIcon.setVisibility(View.INVISIBLE);
                    nextIcon.setVisibility(View.INVISIBLE);
                    previousIcon.setVisibility(View.INVISIBLE);

                }
                else
                    resetPlayerIcons(playIcon, nextIcon, pauseIcon, previousIcon, lowVolumeIcon, moreVolumeIcon);

            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!pauseSelected)
                {
                    pauseSelected = true;

                    playSelected = false;
                    nextSelected = false;
                    previousSelected = false;
                    volumeMoreSelected = false;
                    volumeLessSelected = false;

                    command = "pause";
                    service = "Music Player";
                    pauseIcon.setVisibility(View.VISIBLE);
                    moreVolumeIcon.setVisibility(View.INVISIBLE);
                    lowVolumeIcon.setVisibility(View.INVISIBLE);
                    playIcon.setVisibility(View.INVISIBLE);
                    nextIcon.setVisibility(View.INVISIBLE);
                    previousIcon.setVisibility(View.INVISIBLE);

                }
                else
                    resetPlayerIcons(playIcon, nextIcon, pauseIcon, previousIcon, lowVolumeIcon, moreVolumeIcon);
            }
        });

        if(isAdded())
            musicPlayerdialog.show();
    }



    /**
     * Deselect path for all six music options. Unlike the alarm and lock resets, it also blanks
     * value, so create now refuses with the toast until another option is chosen.
     */
    private void resetPlayerIcons(ImageView playIcon, ImageView nextIcon, ImageView pauseIcon, ImageView previousIcon, ImageView lowVolumeIcon, ImageView moreVolumeIcon) {

        playSelected = false;
        pauseSelected = false;
        nextSelected = false;
        previousSelected = false;
        volumeLessSelected = false;
        volumeMoreSelected = false;

        playIcon.setVisibility(View.INVISIBLE);
        nextIcon.setVisibility(View.INVISIBLE);
        pauseIcon.setVisibility(View.INVISIBLE);
        previousIcon.setVisibility(View.INVISIBLE);
        lowVolumeIcon.setVisibility(View.INVISIBLE);
        moreVolumeIcon.setVisibility(View.INVISIBLE);

        command = "";
        service = "";
        value = "";

    }

    /**
     * Builds the lock dialog with two exclusive options, lock and unlock. A second tap on the
     * chosen one clears the choice and hides only its own mark; the other mark is already hidden,
     * because choosing one hides the other.
     */
    private void showLockDialog(final SmartDevice device) {

        final Dialog lockDialog = new Dialog(hostActivity);
        lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = lockDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(wlp);
        window.setAttributes(params);
        lockDialog.setContentView(R.layout.popup_lock_widget);

        // Create sends the lock action with whatever value earlier controls left, since neither
        // lock option writes value.
        CustomButtonSemiBold createWidget = (CustomButtonSemiBold)lockDialog.findViewById(R.id.createWidget);
        if(quickActionsActivity!=null)
            createWidget.setText(getResources().getString(R.string.set_action));
        createWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!service.equalsIgnoreCase("") && !command.equalsIgnoreCase(""))
                {
                    if(widgetActivity!=null)
                        widgetActivity.finishWidgetCreation(service,command,value,device.getId(), device.getName(), null);
                    else
                        quickActionsActivity.saveWidgetAction(service,command,value,device.getId(), device.getName(), null);
                }
                else
                    Toast.makeText(hostActivity, R.string.choose_an_action_before,Toast.LENGTH_SHORT).show();
            }
        });

        final ImageView lockIcon = (ImageView) lockDialog.findViewById(R.id.spuntaLock);
        final ImageView unlockIcon = (ImageView) lockDialog.findViewById(R.id.spuntaUnlock);

        RelativeLayout lockIconLayout = (RelativeLayout) lockDialog.findViewById(R.id.lock);
        RelativeLayout unlockIconLayout = (RelativeLayout) lockDialog.findViewById(R.id.unlock);

        lockIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The deselect branch blanks command and service, so create shows the toast rather
                // than sending a lock action the user has just undone.
                if(!locked)
                {
                    locked = true;
                    unlocked = false;

                    command = "lock";
                    service = "Lock";

                    lockIcon.setVisibility(View.VISIBLE);
                    unlockIcon.setVisibility(View.INVISIBLE);
                }
                else
                {
                    unlocked = false;
                    locked = false;
                    command = "";
                    service = "";
                    lockIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        unlockIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of the lock option with command unlock; selecting it clears locked so the
                // two stay exclusive.
                if(!unlocked)
                {
                    unlocked = true;
                    locked = false;

                    command = "unlock";
                    service = "Lock";
                    unlockIcon.setVisibility(View.VISIBLE);
                    lockIcon.setVisibility(View.INVISIBLE);
                }
                else
                {
                    unlocked = false;
                    locked = false;
                    unlockIcon.setVisibility(View.INVISIBLE);
                    command = "";
                    service = "";
                }
            }
        });


        if(isAdded())
            lockDialog.show();
    }

    /**
     * Builds the home alarm dialog with four exclusive modes: arm, disarm, night and panic. Each
     * mode has one listener object shared by its row and its image button, so tapping either
     * selects the same mode.
     */
    private void showHomeAlarmDialog(final SmartDevice device) {

        final Dialog alarmdialog = new Dialog(hostActivity);
        alarmdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = alarmdialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(wlp);
        window.setAttributes(params);
        alarmdialog.setContentView(R.layout.popup_home_alarm_widget);

        // Same create rule; the alarm modes set only command and service and leave value as it
        // was.
        CustomButtonSemiBold createWidget = (CustomButtonSemiBold)alarmdialog.findViewById(R.id.createWidget);
        if(quickActionsActivity!=null)
            createWidget.setText(getResources().getString(R.string.set_action));
        createWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!service.equalsIgnoreCase("") && !command.equalsIgnoreCase(""))
                {
                    if(widgetActivity!=null)
                        widgetActivity.finishWidgetCreation(service,command,value,device.getId(), device.getName(), null);
                    else
                        quickActionsActivity.saveWidgetAction(service,command,value,device.getId(), device.getName(), null);
                }
                else
                    Toast.makeText(hostActivity, R.string.choose_an_action_before,Toast.LENGTH_SHORT).show();
            }
        });

        RelativeLayout armLayout = (RelativeLayout) alarmdialog.findViewById(R.id.alarmOn);
        RelativeLayout disarmLayout = (RelativeLayout) alarmdialog.findViewById(R.id.alarmOff);
        RelativeLayout partialLayout = (RelativeLayout) alarmdialog.findViewById(R.id.nightMode);
        RelativeLayout panicModeLayout = (RelativeLayout) alarmdialog.findViewById(R.id.soundAlarm);

        final ImageButton armButton = (ImageButton) alarmdialog.findViewById(R.id.armBtn);
        final ImageButton disarmButton = (ImageButton) alarmdialog.findViewById(R.id.disarmBtn);
        final ImageButton partialButton = (ImageButton) alarmdialog.findViewById(R.id.partialBtn);
        final ImageButton panicModeButton = (ImageButton) alarmdialog.findViewById(R.id.panicModeBtn);

        // Selecting gives the chosen button its activated drawable and the other three their
        // deactivated drawables, then sets the command. A second tap on the same mode goes through
        // resetAlarmButtons.
        final View.OnClickListener armListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!alarmOnSelected)
                {
                    alarmOnSelected = true;
                    alarmOffSelected = false;
                    nightModeSelected = false;
                    panicModeSelected = false;

                    armButton.setBackgroundResource(R.drawable.alarmon_activated);
                    disarmButton.setBackgroundResource(R.drawable.alarmoff_disactivated);
                    partialButton.setBackgroundResource(R.drawable.nightmode_disactivated);
                    panicModeButton.setBackgroundResource(R.drawable.alarm_disactivated);

                    command = "alarmOn";
                    service = "Home Alarm";
                }
                else resetAlarmButtons(armButton, disarmButton, partialButton, panicModeButton);
            }
        };

        // Same pattern for disarm, with command alarmOff; only the activated drawable and the
        // command differ.
        final View.OnClickListener disarmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!alarmOffSelected)
                {
                    alarmOnSelected = false;
                    alarmOffSelected = true;
                    nightModeSelected = false;
                    panicModeSelected = false;

                    disarmButton.setBackgroundResource(R.drawable.alarmoff_activated);
                    armButton.setBackgroundResource(R.drawable.alarmon_disactivated);
                    partialButton.setBackgroundResource(R.drawable.nightmode_disactivated);
                    panicModeButton.setBackgroundResource(R.drawable.alarm_disactivated);

                    command = "alarmOff";
                    service = "Home Alarm";
                }
                else resetAlarmButtons(armButton, disarmButton, partialButton, panicModeButton);
            }
        };


        // Night mode selects a partial arm, with command nightMode, using the same exclusive
        // pattern.
        final View.OnClickListener nightModeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!nightModeSelected)
                {
                    alarmOnSelected = false;
                    alarmOffSelected = false;
                    nightModeSelected = true;
                    panicModeSelected = false;

                    partialButton.setBackgroundResource(R.drawable.nightmode_activated);
                    armButton.setBackgroundResource(R.drawable.alarmon_disactivated);
                    disarmButton.setBackgroundResource(R.drawable.alarmoff_disactivated);
                    panicModeButton.setBackgroundResource(R.drawable.alarm_disactivated);

                    command = "nightMode";
                    service = "Home Alarm";
                }
                else resetAlarmButtons(armButton, disarmButton, partialButton, panicModeButton);
            }
        };


        // Panic mode, with command panicMode, follows the same pattern, with the alarm drawable as
        // its activated picture.
        final View.OnClickListener panicListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!panicModeSelected)
                {
                    alarmOnSelected = false;
                    alarmOffSelected = false;
                    nightModeSelected = false;
                    panicModeSelected = true;

                    armButton.setBackgroundResource(R.drawable.alarmon_disactivated);
                    disarmButton.setBackgroundResource(R.drawable.alarmoff_disactivated);
                    partialButton.setBackgroundResource(R.drawable.nightmode_disactivated);
                    panicModeButton.setBackgroundResource(R.drawable.alarm_activated);

                    command = "panicMode";
                    service = "Home Alarm";
                }
                else resetAlarmButtons(armButton, disarmButton, partialButton, panicModeButton);
            }
        };

        // Both rows and buttons carry the listeners. An ImageButton handles its own clicks, so
        // with the row listener alone a tap on the button would not select the mode.
        armLayout.setOnClickListener(armListener);
        disarmLayout.setOnClickListener(disarmListener);
        partialLayout.setOnClickListener(nightModeListener);
        panicModeLayout.setOnClickListener(panicListener);

        armButton.setOnClickListener(armListener);
        disarmButton.setOnClickListener(disarmListener);
        partialButton.setOnClickListener(nightModeListener);
        panicModeButton.setOnClickListener(panicListener);


        if(isAdded())
            alarmdialog.show();
    }

    /**
     * Clears all four alarm flags and drawables and blanks command and service, but not value.
     */
    private void resetAlarmButtons(ImageButton armButton, ImageButton disarmButton, ImageButton partialButton, ImageButton panicModeButton) {

        alarmOnSelected = false;
        alarmOffSelected = false;
        nightModeSelected = false;
        panicModeSelected = false;

        armButton.setBackgroundResource(R.drawable.alarmon_disactivated);
        disarmButton.setBackgroundResource(R.drawable.alarmoff_disactivated);
        partialButton.setBackgroundResource(R.drawable.nightmode_disactivated);
        panicModeButton.setBackgroundResource(R.drawable.alarm_disactivated);

        command = "";
        service = "";
    }

    /**
     * Builds the camera dialog with two exclusive options, startRecording and stopRecording. It
     * follows the lock dialog's pattern: a second tap on the chosen option clears the action and
     * hides its mark.
     */
    private void showCameraDialog(final SmartDevice device) {

        final Dialog cameradialog = new Dialog(hostActivity);
        cameradialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = cameradialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(wlp);
        window.setAttributes(params);
        cameradialog.setContentView(R.layout.popup_camera_widget);

        // Same create rule; neither camera option writes value.
        CustomButtonSemiBold createWidget = (CustomButtonSemiBold)cameradialog.findViewById(R.id.createWidget);
        if(quickActionsActivity!=null)
            createWidget.setText(getResources().getString(R.string.set_action));
        createWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!service.equalsIgnoreCase("") && !command.equalsIgnoreCase(""))
                {
                    if(widgetActivity!=null)
                        widgetActivity.finishWidgetCreation(service,command,value,device.getId(), device.getName(), null);
                    else
                        quickActionsActivity.saveWidgetAction(service,command,value,device.getId(), device.getName(), null);
                }
                else
                    Toast.makeText(hostActivity, R.string.choose_an_action_before,Toast.LENGTH_SHORT).show();
            }
        });

        final ImageView startIcon = (ImageView) cameradialog.findViewById(R.id.spuntaStart);
        final ImageView stopIcon = (ImageView) cameradialog.findViewById(R.id.spuntaStop);

        RelativeLayout startIconLayout = (RelativeLayout) cameradialog.findViewById(android.support.v4.R.id.start);
        RelativeLayout stopIconLayout = (RelativeLayout) cameradialog.findViewById(R.id.stop);

        startIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cameraStarted is a field, so after a start chosen in an earlier camera dialog,
                // the first tap here takes the clearing branch.
                if(!cameraStarted)
                {
                    cameraStarted = true;
                    cameraStopped = false;

                    command = "startRecording";
                    service = "Camera";

                    startIcon.setVisibility(View.VISIBLE);
                    stopIcon.setVisibility(View.INVISIBLE);
                }
                else
                {
                    cameraStarted = false;
                    cameraStopped = false;
                    command = "";
                    service = "";
                    startIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Mirror of the start option with command stopRecording; selecting it clears cameraStarted
        // so only one mark is visible.
        stopIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!cameraStopped)
                {
                    cameraStopped = true;
                    cameraStarted = false;
                    command = "stopRecording";
                    service = "Camera";
                    stopIcon.setVisibility(View.VISIBLE);
                    startIcon.setVisibility(View.INVISIBLE);
                }
                else
                {
                    cameraStopped = false;
                    cameraStarted = false;
                    stopIcon.setVisibility(View.INVISIBLE);
                    command = "";
                    service = "";
                }
            }
        });

        if(isAdded())
            cameradialog.show();
    }

    /**
     * Builds the on/off dialog for switches and plugs. It adds a backlight slider and a level
     * slider only when the device settings report them. Each control writes the shared action
     * fields, so the last control touched decides what create sends.
     */
    private void showPlugDialog(final SmartDevice device) {

        final Dialog plugDialog = new Dialog(hostActivity);
        plugDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = plugDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(wlp);
        window.setAttributes(params);
        plugDialog.setContentView(R.layout.popup_plug_widget);

        // Same create rule. Here value can come from a slider even when the last action chosen is
        // turnOn or turnOff.
        CustomButtonSemiBold createWidget = (CustomButtonSemiBold)plugDialog.findViewById(R.id.createWidget);
        if(quickActionsActivity!=null)
            createWidget.setText(getResources().getString(R.string.set_action));
        createWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!service.equalsIgnoreCase("") && !command.equalsIgnoreCase(""))
                {
                    if(widgetActivity!=null)
                        widgetActivity.finishWidgetCreation(service,command,value,device.getId(), device.getName(), null);
                    else
                        quickActionsActivity.saveWidgetAction(service,command,value,device.getId(), device.getName(), null);
                }
                else
                    Toast.makeText(hostActivity, R.string.choose_an_action_before,Toast.LENGTH_SHORT).show();
            }
        });

        final CustomRadioButtonRegular socketOn, socketOff;

        final RadioGroup toggleGroup = (RadioGroup) plugDialog.findViewById(R.id.toggle);

        socketOn = (CustomRadioButtonRegular)plugDialog.findViewById(R.id.socket_on);
        socketOff = (CustomRadioButtonRegular)plugDialog.findViewById(R.id.socket_off);
        final LinearLayout layoutOr1 = (LinearLayout) plugDialog.findViewById(R.id.layoutOr1);
        final LinearLayout layoutOr2 = (LinearLayout) plugDialog.findViewById(R.id.layoutOr2);
        final LinearLayout llLevel = (LinearLayout) plugDialog.findViewById(R.id.LLLevel);
        final LinearLayout llBacklight = (LinearLayout) plugDialog.findViewById(R.id.LLBackLight);


        // Read once per dialog; the slider listeners capture these final copies to know whether
        // the other slider exists.
        final boolean hasBacklight = DevicesSettings.checkProperty(device, DevicesSettings.HAS_BACKLIGHT);
        final boolean hasLevel = DevicesSettings.checkProperty(device, DevicesSettings.HAS_LEVEL);

        if(hasBacklight)
        {
            layoutOr1.setVisibility(View.VISIBLE);
            llBacklight.setVisibility(View.VISIBLE);

            backlightSeekBar = (SeekBar) plugDialog.findViewById(R.id.seekBarBacklight);

            // Iotty devices get a 0 to 16 backlight scale; other brands keep the maximum set by
            // the layout.
            if(device.getBrand().equalsIgnoreCase("Iotty"))
                backlightSeekBar.setMax(16);

            backlightListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Raw progress is sent, so the bottom of the backlight bar sends "0"; the
                    // level bar, unlike this one, adds 1.
                    value = ""+progress;
                    service = "SwitchSingle";
                    command = "setBacklightIntensity";
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Touching the backlight bar unchecks the on/off radio buttons, since the
                    // pending action is now the backlight one.
                    toggleGroup.clearCheck();

                    // levelText, levelSeekBar and levelListener are assigned in the hasLevel block
                    // further down. Using them here is sound because this code runs at touch time,
                    // after the whole method has finished.
                    if(hasLevel)
                    {
                        levelText.setVisibility(View.GONE);
                        levelSeekBar.setOnSeekBarChangeListener(null);
                        levelSeekBar.post(new Runnable() {
                            @Override
                            public void run() {
                                // The reset is posted to the bar's message queue, so it runs after
                                // the current touch handling. The listener is set again only
                                // after the reset.
                                levelSeekBar.setProgress(0);
                                levelSeekBar.setOnSeekBarChangeListener(levelListener);
                            }
                        });
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

            };

            backlightSeekBar.setOnSeekBarChangeListener(backlightListener);
        }


        if(hasLevel)
        {
            layoutOr2.setVisibility(View.VISIBLE);
            llLevel.setVisibility(View.VISIBLE);
            levelSeekBar = (SeekBar) plugDialog.findViewById(R.id.seekBar);
            levelText = (CustomTextViewRegular) plugDialog.findViewById(R.id.levelText);

            // value is progress + 1, so the level range starts at 1. Example: progress 0 sends
            // "1", and progress 49 sends "50" and shows 50%.
            levelListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    service = "SwitchSingle";
                    command = "setLevel";
                    value = "" + (progress + 1);
                    levelText.setText((progress + 1) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Mirror of the backlight side: the radio choice is cleared and the percent
                    // label appears while the level is chosen.
                    toggleGroup.clearCheck();
                    levelText.setVisibility(View.VISIBLE);

                    if(hasBacklight)
                    {
                        // Detaching backlightListener keeps the reset to 0 from firing
                        // setBacklightIntensity with "0" over the level action. The posted
                        // Runnable sets the bar to 0 and only then restores the listener.
                        backlightSeekBar.setOnSeekBarChangeListener(null);
                        backlightSeekBar.post(new Runnable() {
                            @Override
                            public void run() {
                                backlightSeekBar.setProgress(0);
                                backlightSeekBar.setOnSeekBarChangeListener(backlightListener);
                            }
                        });

                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            };

            levelSeekBar.setOnSeekBarChangeListener(levelListener);
        }

        //initialise listeners
        socketOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On and off do not touch value, so a number a slider wrote earlier stays in value
                // and is sent with turnOn or turnOff.
                command = "turnOn";
                // A Plug uses PlugSingle. The only other type routed here is Switch, which uses
                // SwitchSingle, the same service the sliders use.
                if(device.getType().equalsIgnoreCase("Plug"))
                    service = "PlugSingle";
                else
                {
                    service = "SwitchSingle";

                    // levelText stays null until a dialog with a level slider has been built,
                    // hence the check.
                    if(levelText!=null)
                        levelText.setVisibility(View.GONE);
                }
            }
        });

        socketOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                command = "turnOff";
                if(device.getType().equalsIgnoreCase("Plug"))
                    service = "PlugSingle";
                else
                {
                    service = "SwitchSingle";

                    if(levelText!=null)
                        levelText.setVisibility(View.GONE);
                }
            }
        });

        // The layout's rooms section is hidden in this dialog.
        LinearLayout rooms = (LinearLayout) plugDialog.findViewById(R.id.rooms);
        rooms.setVisibility(View.GONE);

        if(isAdded())
            plugDialog.show();
    }


    /**
     * SmartThings lights first get a two-option chooser, color or brightness, that opens the popup
     * with option "colors" or "". Lights of other brands go straight to the full popup with the
     * empty option.
     */
    private void showLightDialog(final SmartDevice device) {


        if(device.getBrand().equalsIgnoreCase("SmartThings"))
        {
            if(isAdded())
            {

                final Dialog chooserDialog = new Dialog(hostActivity);
                chooserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                chooserDialog.setContentView(R.layout.radial_buttons);
                // Retrieve current window to dim.
                Window window = chooserDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.7f;
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(wlp);
                window.setAttributes(params);

                //initialisation
                ImageView firstimage, secondimage;
                RelativeLayout layout1,layout2, layout3;
                CustomTextViewRegular text1, text2;

                layout1 = (RelativeLayout)chooserDialog.findViewById(R.id.firstLayout);
                layout2 = (RelativeLayout)chooserDialog.findViewById(R.id.secondLayout);
                layout3 = (RelativeLayout)chooserDialog.findViewById(R.id.thirdLayout);


                // The chooser layout has three slots; only two are used, so the third is hidden.
                layout3.setVisibility(View.GONE);

                firstimage = (ImageView)chooserDialog.findViewById(R.id.firstImage);
                secondimage = (ImageView)chooserDialog.findViewById(R.id.secondImage);

                text1 = (CustomTextViewRegular) chooserDialog.findViewById(R.id.firstText);
                text2 = (CustomTextViewRegular) chooserDialog.findViewById(R.id.secondText);


                //setup
                text1.setText(getResources().getString(R.string.choose_color));
                text2.setText(getResources().getString(R.string.choose_brightness));

                firstimage.setBackgroundResource(R.drawable.widget_lightchangecolor);
                secondimage.setBackgroundResource(R.drawable.widget_lighton);

                //listeners
                layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chooser closes before the popup opens. isAdded is checked again
                        // because the fragment may have been detached while the chooser was
                        // showing.
                        chooserDialog.dismiss();

                        if(isAdded())
                            showLightPopup(device, "colors");
                    }
                });

                // Brightness choice: the empty option makes showLightPopup hide both pickers and
                // the toggle, leaving the brightness slider and the on/off labels.
                layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooserDialog.dismiss();
                        if(isAdded())
                            showLightPopup(device, "");
                    }
                });


                chooserDialog.show();
            }

        }
        else
        {
            if(isAdded())
                showLightPopup(device, "");
        }



    }

    /**
     * Builds the full light dialog: color wheel with its saturation/value bar, white (kelvin)
     * picker, brightness slider and on/off labels. These are then trimmed by brand, by option and
     * by the device's COLOR_MODEL. Each control writes the shared action fields on release.
     * Callers check isAdded; this method shows the dialog without checking.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showLightPopup(final SmartDevice device, final String option) {

        final CustomTextViewRegular colorDegree;
        final CustomTextViewRegular brightnessPerc;
        final SeekBar brightness;
        final CustomTextViewSemiBold colorText;
        final CustomTextViewSemiBold whiteModeText;
        final CustomTextViewRegular kelvinValue;
        final LinearLayout layoutSeek;
        final CustomTextViewSemiBold txtSwitchOn;
        final CustomTextViewSemiBold txtSwitchOff;
        final WhitePicker picker;
        final RadioGroup toggleLayout;
        final LinearLayout svBarLayout;
        final SVBar svBar;


        // The range is replaced only when KELVIN_MIN is present and non-empty. KELVIN_MAX is then
        // parsed too, and a non-numeric value in either makes Integer.parseInt throw
        // NumberFormatException.
        String minValue = (String) DevicesSettings.getValue(device, DevicesSettings.KELVIN_MIN);
        if(minValue!=null && !minValue.equalsIgnoreCase(""))
        {
            kelvinMin = Integer.parseInt((String) DevicesSettings.getValue(device, DevicesSettings.KELVIN_MIN));
            kelvinMax = Integer.parseInt((String) DevicesSettings.getValue(device, DevicesSettings.KELVIN_MAX));
        }

        final Dialog lightDialog = new Dialog(hostActivity);
        lightDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = lightDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(wlp);
        window.setAttributes(params);
        lightDialog.setContentView(R.layout.popup_light_widget);

        colorDegree = (CustomTextViewRegular) lightDialog.findViewById(R.id.colorDegree);
        brightnessPerc = (CustomTextViewRegular) lightDialog.findViewById(R.id.brightnessPerc);
        brightness = (SeekBar) lightDialog.findViewById(R.id.seekBar1);
        colorText = (CustomTextViewSemiBold)lightDialog.findViewById(R.id.colorText);
        whiteModeText =  (CustomTextViewSemiBold)lightDialog.findViewById(R.id.whiteMode);
        kelvinValue = (CustomTextViewRegular) lightDialog.findViewById(R.id.kelvinValue);
        layoutSeek = (LinearLayout) lightDialog.findViewById(R.id.layoutSeek);
        txtSwitchOn = (CustomTextViewSemiBold) lightDialog.findViewById(R.id.tempOnBtn);
        txtSwitchOff = (CustomTextViewSemiBold) lightDialog.findViewById(R.id.tempOffBtn);
        picker = (WhitePicker) lightDialog.findViewById(R.id.edit_white_picker);
        toggleLayout = (RadioGroup) lightDialog.findViewById(R.id.toggle);
        svBarLayout = (LinearLayout) lightDialog.findViewById(R.id.layoutSvBar);

        colorPicker = (ColorPicker) lightDialog.findViewById(R.id.edit_color_picker);
        CustomButtonSemiBold createWidget = (CustomButtonSemiBold)lightDialog.findViewById(R.id.createWidget);
        if(quickActionsActivity!=null)
            createWidget.setText(getResources().getString(R.string.set_action));
        svBar = (SVBar) lightDialog.findViewById(R.id.svBar);
        // Pickers and bar are explicitly enabled and made clickable, including through their own
        // enableClick, before any listener is attached.
        colorPicker.setEnabled(true);
        picker.setEnabled(true);
        colorPicker.setClickable(true);
        picker.setClickable(true);
        svBar.setEnabled(true);
        svBar.setClickable(true);
        colorPicker.enableClick(true);
        picker.enableClick(true);
        svBar.enableClick(true);

        // Brand trims the layout: Geeny hides the brightness row. SmartThings either hides
        // brightness (option "colors") or hides everything except brightness and the on/off
        // labels. Other brands keep the full layout. A null brand would make this switch throw
        // NullPointerException.
        switch (device.getBrand())
        {
            case "Geeny":
                layoutSeek.setVisibility(View.GONE);
                break;

            case "SmartThings":
                if(option.equalsIgnoreCase("colors"))
                {
                    layoutSeek.setVisibility(View.GONE);
                }
                else
                {
                    // brightness only: hide the color and white pickers
                    LinearLayout colorwhite = (LinearLayout) lightDialog.findViewById(R.id.colorwhite);
                    RelativeLayout pickers = (RelativeLayout) lightDialog.findViewById(R.id.pickers);
                    colorwhite.setVisibility(View.GONE);
                    pickers.setVisibility(View.GONE);
                    svBarLayout.setVisibility(View.GONE);
                    toggleLayout.setVisibility(View.GONE);
                }
                break;
        }

        //Initialise RGB views
        colorPicker.mPointerHaloPaint.setAlpha(255);
        colorPicker.mPointerColor.setAlpha(255);

        picker.mPointerHaloPaint.setAlpha(255);
        picker.mPointerColor.setAlpha(255);

        // Linking the bar lets the wheel's selected color follow saturation and value changes made
        // on the bar.
        colorPicker.addSVBar(svBar);
        colorPicker.setShowOldCenterColor(false);
        picker.setShowOldCenterColor(false);


        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows progress + 1, the same number that is sent; for example,
                // progress 74 shows 75%.
                brightnessPerc.setText(progress + 1 + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging brightness highlights the on label, since a brightness level implies a
                // lit light.
                txtSwitchOff.setTextColor(getResources().getColor(R.color.grey_gideon));
                txtSwitchOn.setTextColor(getResources().getColor(R.color.green_gideon));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                service = "LightSingle";


                // If a color action is pending, the brightness becomes the third part of the color
                // value instead of replacing the action. Example: after a wheel release, stopping
                // the slider at progress 29 rebuilds the value so each half ends in #30. Otherwise
                // brightness is sent alone as progress + 1.
                if(!command.equalsIgnoreCase("color"))
                {
                    command = "brightness";
                    int progress = seekBar.getProgress();
                    value = "" + (progress + 1);
                }
                else updateColorCommand(seekBar);
            }

        });

        // Same create rule as the other dialogs: both strings non-empty, otherwise the toast.
        createWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!service.equalsIgnoreCase("") && !command.equalsIgnoreCase(""))
                {
                    if(widgetActivity!=null)
                        widgetActivity.finishWidgetCreation(service,command,value,device.getId(), device.getName(), null);
                    else
                        quickActionsActivity.saveWidgetAction(service,command,value,device.getId(), device.getName(), null);
                }
                else
                    Toast.makeText(hostActivity, R.string.choose_an_action_before,Toast.LENGTH_SHORT).show();
            }
        });


        picker.setOnColorChangedListener(new WhitePicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, float position) {
                txtSwitchOff.setTextColor(getResources().getColor(R.color.grey_gideon));
                txtSwitchOn.setTextColor(getResources().getColor(R.color.green_gideon));

                // Color.RGBToHSV fills hsvLight in place from the picked white's red, green and
                // blue parts.
                Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsvLight);
                // LightsUtils maps the picker position onto kelvinMin..kelvinMax; the last
                // argument is true for any position above 0. The number is shown at once but
                // becomes the action only on release.
                kelvin = LightsUtils.fromPositionToKelvin(kelvinMin, kelvinMax, position, position >0);
                kelvinValue.setText(kelvin + "K");
            }
        });

        picker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger release, the last computed kelvin becomes the action, for example
                // value "4000" with command kelvin. Returning false lets the picker still handle
                // the touch itself, so dragging keeps working.
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    service = "LightSingle";
                    command = "kelvin";
                    value = "" + kelvin;
                }
                return false;
            }
        });

        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, float value) {
                txtSwitchOff.setTextColor(getResources().getColor(R.color.grey_gideon));
                txtSwitchOn.setTextColor(getResources().getColor(R.color.green_gideon));

                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // hsvColor receives the HSV form and xyColor the xy form of the same wheel color;
                // updateColorCommand packs both into one value.
                Color.RGBToHSV(r, g, b, hsvColor);
                xyColor = ColorConverter.rgbToXy(Color.red(color), Color.green(color), Color.blue(color), "");
                // The hue readout, if hidden, appears on the first color change and then shows the
                // hue LightsUtils computes from r, g and b.
                if(colorDegree.getVisibility() == View.INVISIBLE)
                    colorDegree.setVisibility(View.VISIBLE);
                colorDegree.setText(getResources().getText(R.string.colorr) + " " + LightsUtils.getHue(r,g,b) + " HUE");
            }
        });

        svBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Release on the bar, as on the wheel below, rebuilds the color action with the
                // brightness slider's current position, so the value holds color and brightness
                // together.
                if(event.getAction() == MotionEvent.ACTION_UP)
                    updateColorCommand(brightness);

                return false;
            }
        });

        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                    updateColorCommand(brightness);

                return false;
            }
        });

        txtSwitchOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSwitchOff.setTextColor(getResources().getColor(R.color.grey_gideon));
                txtSwitchOn.setTextColor(getResources().getColor(R.color.green_gideon));

                service = "LightSingle";
                // Unlike the brightness slider, turnOn clears value.
                command = "turnOn";
                value = "";
            }
        });

        txtSwitchOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                service = "LightSingle";
                command =  "turnOff";
                value = "";
                // Off also hides the kelvin readout; no white temperature goes with turnOff.
                kelvinValue.setVisibility(View.GONE);

                txtSwitchOn.setTextColor(getResources().getColor(R.color.grey_gideon));
                txtSwitchOff.setTextColor(getResources().getColor(R.color.green_gideon));
            }
        });

        colorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                kelvinValue.setVisibility(View.GONE);

                // With whiteMode false, the white picker is showing; this tap switches to the
                // wheel and sets whiteMode true. When the wheel is already showing, the tap only
                // hides the kelvin readout and sets the brightness row.
                if(!whiteMode)
                {
                    whiteMode=true;
                    colorText.setTextColor(getResources().getColor(R.color.green_gideon));
                    whiteModeText.setTextColor(getResources().getColor(R.color.grey_gideon));

                    if(colorControlsEnabled)
                    {
                        colorDegree.setVisibility(View.VISIBLE);
                        colorPicker.setVisibility(View.VISIBLE);
                        svBarLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        colorDegree.setVisibility(View.GONE);
                        colorPicker.setVisibility(View.GONE);
                        svBarLayout.setVisibility(View.INVISIBLE);
                    }
                    picker.setVisibility(View.GONE);
                }


                // The brightness row follows the option: shown, except in the SmartThings "colors"
                // mode.
                if(!option.equalsIgnoreCase("colors"))
                    layoutSeek.setVisibility(View.VISIBLE);
                else layoutSeek.setVisibility(View.GONE);
            }
        });


        whiteModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to white also hides the brightness row, since the white picker carries
                // its own action.
                showWhiteMode();
                layoutSeek.setVisibility(View.GONE);
            }

            private void showWhiteMode()
            {
                colorDegree.setVisibility(View.GONE);
                // The readout is preset to a quarter of the range below the maximum. With 2500 to
                // 6500 it shows 6500 − 4000 / 4 = 5500K; integer division truncates, so 2700 to
                // 6500 gives 6500 − 950 = 5550K.
                kelvinValue.setText(kelvinMax - (kelvinMax-kelvinMin) / 4 + "K");

                // Only the change from wheel to white swaps the pickers; a second tap on the white
                // label just resets the readout text.
                if(whiteMode)
                {
                    whiteMode = false;

                    colorText.setTextColor(getResources().getColor(R.color.grey_gideon));
                    whiteModeText.setTextColor(getResources().getColor(R.color.green_gideon));

                    if(colorControlsEnabled)
                    {
                        kelvinValue.setVisibility(View.VISIBLE);
                        picker.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        kelvinValue.setVisibility(View.GONE);
                        picker.setVisibility(View.GONE);
                    }

                    colorPicker.setVisibility(View.GONE);
                    svBarLayout.setVisibility(View.INVISIBLE);
                }
            }
        });


        final LinearLayout rooms = (LinearLayout)lightDialog.findViewById(R.id.rooms);
        rooms.setVisibility(View.GONE);


        // The COLOR_MODEL value must be non-null, because switching on a null String throws
        // NullPointerException. Its value decides which pickers survive.
        String colorModel = (String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL);

        switch (colorModel)
        {
            // Temperature-only lights lose the color label, wheel and bar. The white label reads
            // WHITE, and the white picker is shown.
            case "color_temperature":
                whiteMode = false;
                colorText.setVisibility(View.GONE);
                whiteModeText.setText("WHITE");
                colorPicker.setVisibility(View.GONE);
                svBarLayout.setVisibility(View.INVISIBLE);

                if(!((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("white"))
                    picker.setVisibility(View.VISIBLE);

                break;

            // Color-only lights lose the white picker and its label, leaving the wheel and bar.
            case "hs_no_kelvin": case "xy_no_kelvin":
                picker.setVisibility(View.GONE);
                whiteModeText.setVisibility(View.GONE);

                break;

            // Plain white lights: both pickers and the mode labels are hidden, and a radio on/off
            // pair takes their place. On shows the brightness row, and off hides it.
            case "white":

                whiteMode = false;
                colorText.setVisibility(View.INVISIBLE);
                svBarLayout.setVisibility(View.INVISIBLE);
                whiteModeText.setVisibility(View.INVISIBLE);
                final FrameLayout layoutPicker = (FrameLayout) lightDialog.findViewById(R.id.layoutPicker);
                layoutPicker.setVisibility(View.GONE);
                toggleLayout.setVisibility(View.VISIBLE);

                final CustomRadioButtonRegular onB, offB;

                onB = (CustomRadioButtonRegular)lightDialog.findViewById(R.id.light_on);
                offB = (CustomRadioButtonRegular)lightDialog.findViewById(R.id.light_off);

                //initialise listeners
                onB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        service = "LightSingle";
                        command = "turnOn";
                        value = "";
                        layoutSeek.setVisibility(View.VISIBLE);
                    }
                });

                offB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        service = "LightSingle";
                        command = "turnOff";
                        value = "";

                        layoutSeek.setVisibility(View.GONE);
                    }
                });

                break;

            // Any other model keeps both pickers, starting with the color wheel.
            default:
                whiteMode = true;

                break;
        }

        lightDialog.show();
    }

    /**
     * Builds the color action from the last wheel color and the brightness slider. value has the
     * form x#y#brightness___hue#saturation#brightness. x, y and saturation are floored to two
     * decimals, hue is cut to a whole number, and brightness is progress + 1. Example: xy 0.4123
     * and 0.3877, hue 120, saturation 0.5 and progress 59 give "0.41#0.38#60___120#0.5#60".
     */
    private void updateColorCommand(SeekBar brightness) {

        double h = Math.floor(xyColor[0] * 100) / 100;
        double s = Math.floor(xyColor[1] * 100) / 100;
        int v1 = brightness.getProgress() + 1;

        // The cast applies to Math.floor only, so the following /100 is integer division. Example:
        // 120 × 100 = 12000, and 12000 / 100 = 120; a hue of 215.7 ends as 215.
        int xyhue = (int) Math.floor(hsvColor[0] * 100) / 100;
        double xysaturation = Math.floor(hsvColor[1] * 100) / 100;

        String valueXy = h + "#" + s + "#" + v1;
        String valueHsv = xyhue + "#" + xysaturation + "#" + v1;

        service = "LightSingle";
        command = "color";

        value = valueXy + "___" + valueHsv;
    }

    /**
     * Builds the thermostat dialog: four mode labels and a circular dial. The dial writes value as
     * a Celsius temperature, and the mode labels and dial release set command. The dialog ends by
     * simulating a tap on heat, so it opens with a heat action chosen.
     */
    private void showThermostatDialog(final SmartDevice device) {

        final CustomTextViewSemiBold heatBtn, offBtn, coolBtn, awayBtn;

        final Dialog plugDialog = new Dialog(hostActivity);
        plugDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = plugDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(wlp);
        window.setAttributes(params);
        plugDialog.setContentView(R.layout.popup_plug_thermostat);

        // Same create rule; the temperature in value is whatever the dial last produced, or the
        // earlier field content if the dial was never moved.
        CustomButtonSemiBold createWidget = (CustomButtonSemiBold)plugDialog.findViewById(R.id.createWidget);
        if(quickActionsActivity!=null)
            createWidget.setText(getResources().getString(R.string.set_action));
        createWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!service.equalsIgnoreCase("") && !command.equalsIgnoreCase(""))
                {
                    if(widgetActivity!=null)
                        widgetActivity.finishWidgetCreation(service,command,value,device.getId(), device.getName(), null);
                    else
                        quickActionsActivity.saveWidgetAction(service,command,value,device.getId(), device.getName(), null);
                }
                else
                    Toast.makeText(hostActivity, R.string.choose_an_action_before,Toast.LENGTH_SHORT).show();
            }
        });

        heatBtn = (CustomTextViewSemiBold) plugDialog.findViewById(R.id.heatBtn);
        offBtn = (CustomTextViewSemiBold) plugDialog.findViewById(R.id.offBtn);
        awayBtn = (CustomTextViewSemiBold) plugDialog.findViewById(R.id.awayBtn);
        coolBtn = (CustomTextViewSemiBold) plugDialog.findViewById(R.id.coolBtn);

        thermostatDial = (CircularSeekBar) plugDialog.findViewById(R.id.circularSeekBar);
        temperatureText = (CustomTextViewRegular)plugDialog.findViewById(R.id.tempTextView);

        // Must follow the lookups above, because setupThermostatRange writes the dial maximum and
        // the temperature text.
        setupThermostatRange(device);

        // The dial starts at progress 0, which stands for temperatureMin.
        thermostatDial.setProgress(0);

        /** listeners */

        offBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                heatMode = false;
                coolMode = false;

                setTextColorRes(offBtn, R.color.green_gideon);
                setTextColorRes(awayBtn, R.color.grey_gideon);
                setTextColorRes(heatBtn, R.color.grey_gideon);
                setTextColorRes(coolBtn, R.color.grey_gideon);

                service = "ThermostatSingle";
                command = "turnOff";

                // The dial callback is muted around the reset, so moving the dial to 0 neither
                // recomputes value nor re-highlights heat or cool. value itself is left as it was
                // and is sent with turnOff.
                temperatureListenerEnabled=false;

                thermostatDial.setProgress(0);

                temperatureListenerEnabled=true;
                temperatureText.setText("OFF");
            }
        });

        awayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                heatMode = false;
                coolMode = false;

                setTextColorRes(awayBtn, R.color.green_gideon);
                setTextColorRes(offBtn, R.color.grey_gideon);
                setTextColorRes(heatBtn, R.color.grey_gideon);
                setTextColorRes(coolBtn, R.color.grey_gideon);

                service = "ThermostatSingle";
                command = "setAway";

                // Same muting as for off; the text then reads AWAY instead of a temperature.
                temperatureListenerEnabled=false;

                thermostatDial.setProgress(0);

                temperatureListenerEnabled=true;
                temperatureText.setText("AWAY");
            }
        });

        heatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                heatMode = true;
                coolMode = false;

                setTextColorRes(heatBtn, R.color.green_gideon);
                setTextColorRes(offBtn, R.color.grey_gideon);
                setTextColorRes(awayBtn, R.color.grey_gideon);
                setTextColorRes(coolBtn, R.color.grey_gideon);

                // Heat and cool set only the command; value stays at whatever the dial last wrote.
                service = "ThermostatSingle";
                command = "setHeatTemperature";
            }
        });

        coolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                heatMode = false;
                coolMode = true;

                setTextColorRes(coolBtn, R.color.green_gideon);
                setTextColorRes(offBtn, R.color.grey_gideon);
                setTextColorRes(awayBtn, R.color.grey_gideon);
                setTextColorRes(heatBtn, R.color.grey_gideon);

                service = "ThermostatSingle";
                command = "setCoolTemperature";
            }
        });

        // The cool and heat labels appear according to the device's CAN_COOL and CAN_HEAT
        // properties.
        if(DevicesSettings.checkProperty(device, DevicesSettings.CAN_COOL))
            coolBtn.setVisibility(View.VISIBLE);
        else
            coolBtn.setVisibility(View.GONE);

        if(DevicesSettings.checkProperty(device, DevicesSettings.CAN_HEAT))
            heatBtn.setVisibility(View.VISIBLE);
        else
            heatBtn.setVisibility(View.GONE);

        thermostatDial.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

                if(temperatureListenerEnabled)
                {
                    // Any mode other than heat highlights cool, including after off or away.
                    if(heatMode)
                    {
                        setTextColorRes(heatBtn, R.color.green_gideon);
                        setTextColorRes(coolBtn, R.color.grey_gideon);
                    }
                    else
                    {
                        setTextColorRes(coolBtn, R.color.green_gideon);
                        setTextColorRes(heatBtn, R.color.grey_gideon);
                    }

                    setTextColorRes(offBtn, R.color.grey_gideon);
                    setTextColorRes(awayBtn, R.color.grey_gideon);

                    // Celsius example: min 10, step 0.5 and progress 25 give 22.5, shown as 22.5°.
                    // Fahrenheit example: min 50, step 1 and progress 20 give 70.0, shown as
                    // 70.0°.
                    double newTemp = temperatureMin + progress * temperatureStep;
                    setTextWithDecimals(temperatureText, newTemp+"\u00B0");

                    // The display stays in the user's unit, but value is sent in Celsius: any unit
                    // other than "c" is converted.
                    if(!container.getTemperatureUnit().equalsIgnoreCase("c"))
                        value =  "" + DeviceType.convertFahrenheitToCelsius(newTemp);
                    else
                        value = "" + newTemp;

                    Log.d("valueIntent", ""+value);
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

                // A dial release makes the temperature the action: cool only when coolMode is set,
                // otherwise heat. So dragging after off or away sets a heat temperature.
                service = "ThermostatSingle";
                if(coolMode)
                    command = "setCoolTemperature";
                else command  = "setHeatTemperature";

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

            }

        });

        // The simulated tap selects heat before the dialog shows, so create works at once with
        // setHeatTemperature and the current value. performClick runs the listener even when
        // CAN_HEAT has hidden the button.
        heatBtn.performClick();



        if(isAdded())
            plugDialog.show();
    }

    /**
     * Resolves a color resource through ContextCompat against the host activity, so the thermostat
     * labels use the theme's color values.
     */
    private void setTextColorRes(TextView tV, int colorRes) {
        tV.setTextColor(ContextCompat.getColor(hostActivity, colorRes));
    }

    /**
     * Sets temperatureStep, temperatureMin and the dial maximum from the device's limits in the
     * container's unit: 0.5° steps for Celsius, 1° for Fahrenheit. Example: 10 to 30 °C gives (30
     * − 10) / 0.5 = 40 dial steps, and 50 to 86 °F gives 36. A missing or non-numeric limit makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void setupThermostatRange(SmartDevice s) {

        int temperatureMax;

        if(container.getTemperatureUnit().equalsIgnoreCase("c"))
        {
            temperatureStep = 0.5;

            temperatureMax = Integer.valueOf((String)DevicesSettings.getValue(s, DevicesSettings.TEMP_MAX_C));
            temperatureMin =  Integer.valueOf((String)DevicesSettings.getValue(s, DevicesSettings.TEMP_MIN_C));
        }
        else
        {
            temperatureStep =  1;

            temperatureMax = Integer.valueOf((String)DevicesSettings.getValue(s, DevicesSettings.TEMP_MAX_F));
            temperatureMin =  Integer.valueOf((String)DevicesSettings.getValue(s, DevicesSettings.TEMP_MIN_F));
        }

        thermostatDial.setMax((int)((temperatureMax-temperatureMin)/temperatureStep));

        // Shows the temperature for the dial's current progress right away, before any touch.
        double newTemp = temperatureMin + thermostatDial.getProgress() * temperatureStep;
        setTextWithDecimals(temperatureText, newTemp+"\u00B0");
    }

    /**
     * Cuts a number string to one digit after the decimal point and appends a degree sign: "22.5°"
     * stays "22.5°", and "22.25°" becomes "22.2°". Strings without a point are shown unchanged, so
     * they must already carry the sign. If the point is the last character, the substring runs
     * past the end and the catch drops the fraction: "22." becomes "22°".
     */
    private void setTextWithDecimals(TextView textView, String s) {

        if(s.contains("."))
        {
            try
            {
                textView.setText(s.substring(0, s.indexOf(".") + 2) + "\u00B0");
            }
            catch (Exception e)
            {
                textView.setText(s.substring(0, s.indexOf(".")) + "\u00B0");
            }
        }
        else textView.setText(s);
    }

    /**
     * onAttach requires the host to implement this interface; it declares no methods.
     */
    public interface OnFragmentInteractionListener {
    }
}
