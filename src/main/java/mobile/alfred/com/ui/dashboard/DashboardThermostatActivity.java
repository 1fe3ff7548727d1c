/*
 * Drives a thermostat screen that either shows and sets one device or, opened from a group or
 * room, sends commands addressed by home or room id. onCreate reads the intent extras, resolves
 * the device from the application container, configures the controls and requests the status;
 * onStatusLoaded parses a status reply and feeds updateStatus and updateTargetTemperature to
 * repaint the buttons and dial. Button listeners and the dial's release callback share boolean
 * mode flags that choose which CommandSender call goes out and which actions are refused.
 * Smart-management tasks run on the activity's own executor.
 */
package mobile.alfred.com.ui.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CircularSeekBar;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.ThermostatStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.EnableDataWrapperTask;
import unnamed.Home;
import unnamed.ResponseWrapper;
import unnamed.SetBrainModeTask;
import unnamed.SmartDevice;
import unnamed.User;

public class DashboardThermostatActivity extends AppCompatActivity {
    /**
     * Identifier read from the "device_id" extra; loadDevice matches it case-insensitively against
     * the container's devices.
     */
    private String deviceId;
    private String roomId;
    private CustomTextViewRegular deviceNameText;
    private CustomTextViewBold customNameText;
    private CustomTextViewRegular roomNameText;
    private CircularSeekBar circularSeekBar;
    private CustomTextViewRegular tempTextView;
    private CustomTextViewRegular ambientTempText;
    /**
     * Public field. It is disabled while a finger is down on the dial, in group and room views and
     * when the device is locked, and stopRefreshing turns it back on.
     */
    public SwipeRefreshLayout swipeRefresh;
    private User user;
    private Container container;
    private CustomTextViewSemiBold offButton;
    private CustomTextViewSemiBold heatButton;
    private CustomTextViewSemiBold coolButton;
    private CustomTextViewSemiBold awayButton;
    private CustomTextViewSemiBold homeButton;
    private CustomTextViewSemiBold heatCoolButton;
    private RelativeLayout offlineLayout;
    private LinearLayout mainLayout;
    /**
     * Last status passed to updateStatus. It stays null until the first status arrives, which is
     * why the away, home and off listeners check it before writing a mode into it.
     */
    private ThermostatStatus thermostatStatus;
    /**
     * These mode flags mirror which mode button is highlighted green. The mode listeners, the
     * dial's release callback and updateStatus change them together, and awayMode and offMode feed
     * the guards that refuse changes for devices of the hard-coded brand.
     */
    private boolean offMode = false;
    private boolean heatMode = false;
    private boolean coolMode = false;
    private boolean awayMode = false;
    private boolean homeMode = false;
    private SmartDevice device;
    /**
     * Holds the pending low/high pair between putTemperature calls; it is replaced by a new empty
     * object right after each send.
     */
    private JSONObject temperatureJson = new JSONObject();
    /**
     * updateStatus sets this false around its performClick calls, so replaying the device's own
     * reported state through the buttons repaints the screen without sending that state back to
     * the device.
     */
    private boolean notifyDevice = true;
    /**
     * True while the cool set point is being edited; updateTemperatureRange then reads the cool
     * limits, and a dial release sends a cool value.
     */
    private boolean coolSetpoint = false;
    /**
     * Set by readIntentExtras from the "provenienza" extra. When either is true, loadDevice is
     * never called, device stays null, and commands are addressed by home id (group) or by home
     * and room id (room).
     */
    private boolean isGroup = false;
    private boolean isRoom = false;

    private Home currentHome;
    private ProgressDialog progressDialog;
    private CustomTextViewRegular humidityText;
    private LinearLayout humidityLayout;
    private boolean heatCoolMode = false;
    /**
     * True while the dual low/high display is active; the dial then writes into tempTextView for
     * the low side or maxTempText for the high side, depending on lowSelected.
     */
    private boolean heatCoolSetpoint = false;
    /**
     * In heat-cool editing, true when the next dial release sets the low value and false when it
     * sets the high value; each release in the single-device path flips it.
     */
    private boolean lowSelected = true;
    /**
     * Decides what follows a low-value release: true moves the highlight and the dial to the high
     * value, while false, set when the user taps a min or max control, greys everything instead
     * and becomes true again.
     */
    private boolean maxSwitched = true;
    /**
     * Guards for the min/max listeners: the min listener sets maxSelectedHeat and only runs while
     * it is false, and the max listener does the same with minSelectedHeat, so tapping the side
     * already chosen does nothing.
     */
    private boolean maxSelectedHeat = false;
    private boolean minSelectedHeat = false;
    /**
     * Current low and high set points in the display unit. A value of 0 counts as unset in the gap
     * checks of the release callback, so the first high value never pushes an unset low value.
     */
    private double lowTemp = 0;
    private double highTemp = 0;
    /**
     * Minimum distance kept between low and high: 1.5 in Celsius or 3 in Fahrenheit.
     * configureControls sets it only for heat-cool capable devices of the hard-coded brand;
     * otherwise it stays 0.
     */
    private double heatCoolGap;
    private CustomTextViewRegular maxTempText;
    private LinearLayout minLayout;
    private LinearLayout maxLayout;
    private CustomTextViewRegular minLabel;
    private CustomTextViewRegular maxLabel;
    private CustomTextViewSemiBold fanOnButton;
    private CustomTextViewSemiBold fanAutoButton;
    private LinearLayout insteonLayout;
    private boolean fanOnSelected = false;
    private boolean fanAutoSelected = false;
    private ImageView smartManagementButton;
    private Dialog smartManagementDialog;
    /**
     * Runs the smart-management tasks through executeOnExecutor instead of their default executor.
     */
    private ThreadPoolExecutor executor;
    private CustomTextViewLightItalic synchronizingText;
    /**
     * Value that updateStatus switches on: the status's specific mode when present, else its plain
     * mode.
     */
    private String specificMode;
    private boolean fahrenheit = false;
    /**
     * Part of the guard on mode and set-point actions; refresh resets it to true.
     */
    private boolean canSetHome = true;
    private DashboardThermostatActivity activity;
    /**
     * Dial bounds in the display unit, set by updateTemperatureRange; a dial progress p stands for
     * minTemp + p * temperatureStep.
     */
    private double minTemp;
    private double maxTemp;
    /**
     * targetTemp holds the last dial value; previousTarget keeps that value in the display unit
     * when the release callback rewrites targetTemp to Celsius for sending.
     */
    private double targetTemp;
    private double previousTarget;
    private double temperatureStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_thermostat);
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue(80);
        // With a bounded queue, the pool first grows to 60 core threads, then queues up to 80
        // tasks, then adds threads up to 80. A 161st concurrent task is rejected with
        // RejectedExecutionException. Any thread, core ones included, is reclaimed after 10 s
        // idle.
        executor = new ThreadPoolExecutor(60, 80, 10L, TimeUnit.SECONDS, blockingQueue);
        executor.allowCoreThreadTimeOut(true);
        // Views must be bound before anything below touches them; bindViews also wires the back
        // arrow, pull-to-refresh and the smart-management button.
        bindViews();
        activity = this;
        // The container supplies the current home, user, devices, rooms and temperature unit used
        // everywhere below; readIntentExtras needs it for the room-name lookup, so it is fetched
        // first.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        currentHome = container.getCurrentHome();
        user = container.getUser();
        readIntentExtras();
        // Group and room views have no single device, so they skip loadDevice, configureControls
        // and the status request and show the all-thermostats layout with default ranges.
        if (isGroup || isRoom) showAllThermostats();
        else {
            loadDevice();
            // configureControls needs device from loadDevice, and for the hard-coded brand it
            // rebinds awayButton before setupTouchListeners below attaches the click listeners, so
            // those land on the visible button.
            configureControls();
            smartManagementButton.setVisibility(View.GONE);
            // The synchronizing text bound as visible stays on screen until a status is applied.
            refresh();
            sendAnalytics();
        }
        // Runs for both paths: attaches the mode and fan listeners and the dial callbacks.
        setupTouchListeners();
    }

    public void sendAnalytics() {
        Utils.sendDeviceAnalytics(activity, device);
    }

    /**
     * Prepares group or room control. Because device is null, updateTemperatureRange falls back to
     * the default ranges; texts are cleared, pull-to-refresh is disabled and every mode flag is
     * reset so the first tap on any mode button acts.
     */
    private void showAllThermostats() {
        smartManagementButton.setVisibility(View.GONE);
        updateTemperatureRange();
        synchronizingText.setVisibility(View.GONE);
        deviceNameText.setVisibility(View.GONE);
        ambientTempText.setVisibility(View.GONE);
        customNameText.setText(getResources().getString(R.string.all_thermostats).toUpperCase());
        swipeRefresh.setEnabled(false);
        tempTextView.setText(" - ");
        heatButton.setVisibility(View.VISIBLE);
        coolButton.setVisibility(View.VISIBLE);
        offMode = false;
        awayMode = false;
        homeMode = false;
        heatMode = false;
        coolMode = false;
        heatCoolMode = false;
    }

    /**
     * getExtras must be non-null. A non-null room id must exist in the container, since its name
     * is read without a check. A "provenienza" of "group" or "room" sets the matching flag; any
     * other value or null leaves a single-device view.
     */
    private void readIntentExtras() {
        Intent myIntent = getIntent();
        String deviceName = myIntent.getExtras().getString("device_name");
        String customName = myIntent.getExtras().getString("device_custom_name");
        roomId = myIntent.getExtras().getString("device_room_id");
        deviceId = myIntent.getExtras().getString("device_id");
        customNameText.setText(customName);
        deviceNameText.setText(deviceName);
        if (roomId != null) {
            String roomName = container.getRoomById(roomId).getName();
            roomNameText.setText(roomName);
        } else {
            roomNameText.setVisibility(View.GONE);
        }
        String provenienza = myIntent.getExtras().getString("provenienza");
        if (provenienza != null) {
            if (provenienza.equals("group")) {
                currentHome = container.getCurrentHome();
                isGroup = true;
            } else if (provenienza.equals("room")) {
                currentHome = container.getCurrentHome();
                isRoom = true;
            }
        }
    }

    /**
     * Linear scan that keeps the first device whose id equals deviceId ignoring case; device stays
     * null when nothing matches.
     */
    public void loadDevice() {
        for (SmartDevice tempDevice : container.getDevices()) {
            if (tempDevice.getId().equalsIgnoreCase(deviceId)) {
                device = tempDevice;
                break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListeners() {
        setupModeButtons();
        circularSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    swipeRefresh.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    swipeRefresh.setEnabled(true);
                }
                return false;
            }
        });
    }

    // Collects low/high set points and sends them together once both are present.
    private void putTemperature(String valueAlfa, String typeAlfa, String valueBeta, String typeBeta) {
        try {
            temperatureJson.put(typeAlfa, valueAlfa);
            temperatureJson.put(typeBeta, valueBeta);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("jsonTemperatures", "" + temperatureJson);
        try {
            // getString throws JSONException when a key is missing, so the send only happens once
            // both "low" and "high" are stored, possibly over two calls. Example: a low-side
            // release stores low 20.0 and sends nothing; a later high-side release adds high 23.0,
            // both go out, and the object is reset.
            if (temperatureJson.getString("low") != null && temperatureJson.getString("high") != null) {
                CommandSender.sendThermostatCommand(activity, device, user.getId(), temperatureJson.toString());
                temperatureJson = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and attaches the listeners that do not depend on device state: back
     * arrow, pull-to-refresh and the smart-management dialog. It runs before the container is
     * read, so these listeners only read fields when they fire.
     */
    public void bindViews() {
        insteonLayout = (LinearLayout) findViewById(R.id.layoutInsteon);
        fanOnButton = (CustomTextViewSemiBold) findViewById(R.id.fanOnBtnInsteon);
        fanAutoButton = (CustomTextViewSemiBold) findViewById(R.id.fanAutoBtnInsteon);
        smartManagementButton = (ImageView) findViewById(R.id.smartManagement);
        synchronizingText = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        synchronizingText.setVisibility(View.VISIBLE);
        offButton = (CustomTextViewSemiBold) findViewById(R.id.offBtn);
        heatCoolButton = (CustomTextViewSemiBold) findViewById(R.id.heatCoolOrOffBtn);
        heatButton = (CustomTextViewSemiBold) findViewById(R.id.heatBtn);
        coolButton = (CustomTextViewSemiBold) findViewById(R.id.coolBtn);
        ambientTempText = (CustomTextViewRegular) findViewById(R.id.ambientTemp);
        humidityText = (CustomTextViewRegular) findViewById(R.id.humidity);
        humidityLayout = (LinearLayout) findViewById(R.id.humidityLayout);
        ImageView back = (ImageView) findViewById(R.id.imageView27);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tempTextView = (CustomTextViewRegular) findViewById(R.id.tempTextView);
        awayButton = (CustomTextViewSemiBold) findViewById(R.id.awayBtn);
        homeButton = (CustomTextViewSemiBold) findViewById(R.id.homeBtnNest);
        circularSeekBar = (CircularSeekBar) findViewById(R.id.circularSeekBar);
        deviceNameText = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        customNameText = (CustomTextViewBold) findViewById(R.id.customNameView);
        roomNameText = (CustomTextViewRegular) findViewById(R.id.roomView);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        maxLayout = (LinearLayout) findViewById(R.id.maxLayout);
        minLayout = (LinearLayout) findViewById(R.id.minLayout);
        minLabel = (CustomTextViewRegular) findViewById(R.id.min);
        maxLabel = (CustomTextViewRegular) findViewById(R.id.max);
        maxTempText = (CustomTextViewRegular) findViewById(R.id.tempTextViewMax);
        smartManagementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmartManagement();
            }

            // Builds a new dialog on every tap and keeps it in smartManagementDialog so
            // onSaveResult can dismiss it. The checked radio reflects device.getBrainMode():
            // "cost" checks the saving option and any other value checks off, so the brain mode
            // must be non-null here.
            private void showSmartManagement() {
                smartManagementDialog = new Dialog(activity);
                smartManagementDialog.setContentView(R.layout.popup_smart_management);
                smartManagementDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = smartManagementDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.7f;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());
                window.setAttributes(lp);
                CustomTextViewRegular textDevice = (CustomTextViewRegular) smartManagementDialog.findViewById(R.id.textDevice);
                textDevice.setText(getResources().getString(R.string.smart_management_for) + "\n" + device.getName());
                final RadioButton offRadio = (RadioButton) smartManagementDialog.findViewById(R.id.btnOff);
                final RadioButton savingRadio = (RadioButton) smartManagementDialog.findViewById(R.id.btnSaving);
                CustomButtonSemiBold readMore = (CustomButtonSemiBold) smartManagementDialog.findViewById(R.id.readMore);
                readMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent tutorial = new Intent(activity, TutorialSmartManagement.class);
                        startActivity(tutorial);
                    }
                });
                Log.d("myThermostat.getBrainMode()", "" + device.getBrainMode());
                if (device.getBrainMode().equalsIgnoreCase("cost")) {
                    savingRadio.setChecked(true);
                    offRadio.setChecked(false);
                } else {
                    savingRadio.setChecked(false);
                    offRadio.setChecked(true);
                }
                SegmentedGroup segmentedGroup = (SegmentedGroup) smartManagementDialog.findViewById(R.id.segmentedGroup);
                segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The text of the checked radio decides the mode sent: only a label that
                        // trims and lowercases to "saving" maps to "cost"; any other label text
                        // maps to "off".
                        String sel = offRadio.isChecked() ? offRadio.getText().toString() : savingRadio.getText().toString();
                        String alfredModeSelected = sel.trim().toLowerCase().equalsIgnoreCase("saving") ? "cost" : "off";
                        // When the home's data wrapper flag is missing or "false", smart
                        // management is enabled first with the chosen mode; otherwise only the
                        // brain mode is saved for this device. Either way a progress dialog is
                        // shown and the task runs on the activity's executor.
                        if (currentHome.getDataWrapper() != null) {
                            if (currentHome.getDataWrapper().equalsIgnoreCase("false")) {
                                showProgress(getResources().getString(R.string.enabling_smart_management));
                                EnableDataWrapperTask enable = new EnableDataWrapperTask(activity, user.getId(), currentHome, alfredModeSelected);
                                enable.executeOnExecutor(executor);
                            } else {
                                showProgress(activity.getResources().getString(R.string.saving_brain_mode));
                                SetBrainModeTask save = new SetBrainModeTask(activity, user.getId(), alfredModeSelected, device.getId(), container.getDevices());
                                save.executeOnExecutor(executor);
                            }
                        } else {
                            showProgress(getResources().getString(R.string.enabling_smart_management));
                            new EnableDataWrapperTask(activity, user.getId(), currentHome, alfredModeSelected).executeOnExecutor(executor);
                        }
                    }
                });
                CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) smartManagementDialog.findViewById(R.id.closeDialog);
                closeDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smartManagementDialog.dismiss();
                    }
                });
                smartManagementDialog.show();
            }
        });
    }

    /**
     * Used by pull-to-refresh and after a failed save: puts heat-cool editing back on the low
     * side, resets canSetHome and asks for a new status.
     */
    public void refresh() {
        lowSelected = true;
        canSetHome = true;
        requestStatus();
    }

    /**
     * Sends the status request for device, which is null in group and room views.
     */
    private void requestStatus() {
        CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
    }

    /**
     * Creates a new indeterminate dialog on each call and stores it in progressDialog;
     * saveBrainMode dismisses any earlier one first.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        // This later call wins, so touching outside the dialog cancels it.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(ContextCompat.getColor(this, R.color.blu_gideon), 5.0f));
        progressDialog.show();
    }

    /**
     * Sets the dial's range and step for the current unit: 0.5 per step in Celsius, 1 in
     * Fahrenheit. Cool limits apply while editing cool or when the device cannot heat, heat limits
     * otherwise. The settings must be whole-number strings, since Integer.valueOf throws
     * NumberFormatException on anything else.
     */
    private void updateTemperatureRange() {
        if (device != null) {
            String tempUnit = container.getTemperatureUnit();
            if (tempUnit.equalsIgnoreCase("c")) {
                temperatureStep = 0.5;
                if (coolSetpoint) {
                    maxTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.COOL_TEMP_MAX_C));
                    minTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.COOL_TEMP_MIN_C));
                } else if (DevicesSettings.checkProperty(device, DevicesSettings.CAN_HEAT)) {
                    maxTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_C));
                    minTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_C));
                } else {
                    maxTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.COOL_TEMP_MAX_C));
                    minTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.COOL_TEMP_MIN_C));
                }
            } else {
                temperatureStep = 1.0;
                if (coolSetpoint) {
                    maxTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.COOL_TEMP_MAX_F));
                    minTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.COOL_TEMP_MIN_F));
                } else if (DevicesSettings.checkProperty(device, DevicesSettings.CAN_HEAT)) {
                    maxTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_F));
                    minTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_F));
                } else {
                    maxTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.COOL_TEMP_MAX_F));
                    minTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.COOL_TEMP_MIN_F));
                }
            }
        } else {
            // Without a device, the unit's default array supplies step, max and min at indices 0,
            // 1 and 2; max and min are truncated to whole numbers.
            double[] defaultRanges = DeviceType.getDefaultRangeThermostats(container.getTemperatureUnit());
            temperatureStep = defaultRanges[0];
            maxTemp = (int) defaultRanges[1];
            minTemp = (int) defaultRanges[2];
        }
        // The dial counts steps, not degrees. Example: min 10, max 30 and step 0.5 give (30 - 10)
        // / 0.5 = 40 steps.
        circularSeekBar.setMax((int) ((maxTemp - minTemp) / temperatureStep));
        // Shows the value at the dial's current progress; this local shadows the field of the same
        // name, which stays unchanged. With progress 12 in the example above, 10 + 12 * 0.5 =
        // 16.0.
        double targetTemp = minTemp + (circularSeekBar.getProgress() * temperatureStep);
        setTemperatureText(tempTextView, "" + targetTemp);
        Log.d("setRangeThermostat", "MIN: " + minTemp + "\nMAX: " + maxTemp);
    }

    /**
     * Installs click listeners on the fan, min/max, away, home, off, cool, heat and heat-cool
     * controls and ends by enabling the dial. onCreate and showOnline both call it, and each call
     * replaces the earlier listeners. Mode listeners flip the shared flags, colour the active
     * button green and the rest grey, and send a command addressed by home, room or device.
     */
    private void setupModeButtons() {
        fanOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on a change, so tapping the fan option already selected does nothing.
                // updateStatus clears notifyDevice around its click, so a reported fan state is
                // shown without being sent back.
                if (!fanOnSelected) {
                    fanOnSelected = true;
                    fanAutoSelected = false;
                    setTextColorRes(fanOnButton, R.color.green_gideon);
                    setTextColorRes(fanAutoButton, R.color.grey_gideon);
                    if (isGroup) {
                        CommandSender.sendRoomParamCommand(activity, null, currentHome.getId(), "fan_on", "Thermostat".toLowerCase(), user.getId());
                    } else if (isRoom) {
                        CommandSender.sendRoomParamCommandNoContext(activity, currentHome.getId(), "fan_on", "Thermostat".toLowerCase(), user.getId(), roomId);
                    }
                    if (notifyDevice) sendMode("fan_on");
                }
            }
        });

        fanAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fanAutoSelected) {
                    fanAutoSelected = true;
                    fanOnSelected = false;
                    setTextColorRes(fanAutoButton, R.color.green_gideon);
                    setTextColorRes(fanOnButton, R.color.grey_gideon);
                    if (isGroup) {
                        CommandSender.sendRoomParamCommand(activity, null, currentHome.getId(), "fan_auto", "Thermostat".toLowerCase(), user.getId());
                    } else if (isRoom) {
                        CommandSender.sendRoomParamCommandNoContext(activity, currentHome.getId(), "fan_auto", "Thermostat".toLowerCase(), user.getId(), roomId);
                    }
                    if (notifyDevice) sendMode("fan_auto");
                }
            }
        });
        // Selects the low side of a heat-cool pair. It only acts while heatCoolSetpoint is on and
        // the low side is not already chosen: it highlights min, sets maxSwitched false and
        // lowSelected true, and moves the dial to the shown low value.
        View.OnClickListener listenerMin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard, repeated in several listeners, refuses the action only for a single
                // device of the hard-coded brand that is away while canSetHome is true. isGroup
                // and isRoom are tested first, so device, null in those views, is not dereferenced
                // there.
                if (isGroup || isRoom || !device.getBrand().equalsIgnoreCase("Nest") || !awayMode || !canSetHome) {
                    if (heatCoolSetpoint && !maxSelectedHeat) {
                        maxSelectedHeat = true;
                        minSelectedHeat = false;
                        maxSwitched = false;
                        lowSelected = true;
                        setTextColorRes(minLabel, R.color.green_gideon);
                        setTextColorRes(tempTextView, R.color.green_gideon);
                        setTextColorRes(maxLabel, R.color.grey_gideon);
                        setTextColorRes(maxTempText, R.color.grey_gideon);
                        if (!tempTextView.getText().toString().equalsIgnoreCase(" - ")) {
                            String targetTemp = tempTextView.getText().toString().replace("°", "").trim();
                            // Turns the shown text back into a dial position after stripping the
                            // degree sign: "21.5°" with min 10 and step 0.5 gives (21.5 - 10) /
                            // 0.5 = 23; the int cast truncates values that fall between steps.
                            double tempFloat = (Double.parseDouble(targetTemp) - minTemp) / temperatureStep;
                            circularSeekBar.setProgress((int) tempFloat);
                        }
                    }
                } else {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.oops))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .content(getResources().getString(R.string.set_home_before_set_temp))
                            .positiveText(activity.getResources().getString(R.string.ok))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .show();
                }
            }
        };
        // Mirror of the min listener for the high side: it highlights max and sets lowSelected
        // false, so the next dial release writes the high value, then moves the dial to the shown
        // high value.
        View.OnClickListener listenerMax = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroup || isRoom || !device.getBrand().equalsIgnoreCase("Nest") || !awayMode || !canSetHome) {
                    if (heatCoolSetpoint && !minSelectedHeat) {
                        minSelectedHeat = true;
                        maxSelectedHeat = false;
                        maxSwitched = false;
                        lowSelected = false;
                        setTextColorRes(minLabel, R.color.grey_gideon);
                        setTextColorRes(tempTextView, R.color.grey_gideon);
                        setTextColorRes(maxLabel, R.color.green_gideon);
                        setTextColorRes(maxTempText, R.color.green_gideon);
                        if (!maxTempText.getText().toString().equalsIgnoreCase(" - ")) {
                            String targetTemp = maxTempText.getText().toString().replace("°", "").trim();
                            double tempFloat = (Double.parseDouble(targetTemp) - minTemp) / temperatureStep;
                            circularSeekBar.setProgress((int) tempFloat);
                        }
                    }
                } else {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.oops))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .content(getResources().getString(R.string.set_home_before_set_temp))
                            .positiveText(activity.getResources().getString(R.string.ok))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .show();
                }
            }
        };
        // Tapping a label, its layout or the value itself selects that side.
        minLayout.setOnClickListener(listenerMin);
        minLabel.setOnClickListener(listenerMin);
        tempTextView.setOnClickListener(listenerMin);
        maxLayout.setOnClickListener(listenerMax);
        maxLabel.setOnClickListener(listenerMax);
        maxTempText.setOnClickListener(listenerMax);
        // Switches to away only when not already away: it hides the dual display, clears the other
        // modes, shows AWAY with the dial at 0 and records the mode in the last status. Group and
        // room views send the "away" room parameter, while a single device gets it through
        // sendMode.
        awayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!awayMode) {
                    setTextColorRes(tempTextView, R.color.grey_gideon);
                    minLabel.setVisibility(View.GONE);
                    maxLayout.setVisibility(View.GONE);
                    lowSelected = true;
                    minSelectedHeat = false;
                    maxSelectedHeat = false;
                    offMode = false;
                    heatMode = false;
                    coolMode = false;
                    heatCoolMode = false;
                    if (isGroup || isRoom) {
                        ambientTempText.setVisibility(View.GONE);
                        humidityLayout.setVisibility(View.GONE);
                    } else ambientTempText.setVisibility(View.VISIBLE);

                    homeMode = false;
                    awayMode = true;
                    offMode = false;
                    setTextColorRes(awayButton, R.color.green_gideon);
                    setTextColorRes(homeButton, R.color.grey_gideon);
                    setTextColorRes(heatButton, R.color.grey_gideon);
                    setTextColorRes(coolButton, R.color.grey_gideon);
                    setTextColorRes(offButton, R.color.grey_gideon);
                    setTextColorRes(heatCoolButton, R.color.grey_gideon);
                    if (!isGroup && !isRoom && thermostatStatus != null)
                        thermostatStatus.setMode("AWAY");
                    circularSeekBar.setProgress(0);
                    tempTextView.setText(getResources().getString(R.string.away).toUpperCase());
                    if (isGroup) {
                        CommandSender.sendRoomParamCommand(activity, null, currentHome.getId(), "away", "Thermostat".toLowerCase(), user.getId());
                    } else if (isRoom) {
                        CommandSender.sendRoomParamCommandNoContext(activity, currentHome.getId(), "away", "Thermostat".toLowerCase(), user.getId(), roomId);
                    } else sendMode("away");
                }
            }
        });
        // Unlike away, the reset of the dual display and the mode flags, and the re-enabling of
        // the dial, run on every tap; the highlight and the "home" command only follow when home
        // mode was off.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextColorRes(tempTextView, R.color.grey_gideon);
                minLabel.setVisibility(View.GONE);
                maxLayout.setVisibility(View.GONE);
                lowSelected = true;
                minSelectedHeat = false;
                maxSelectedHeat = false;
                offMode = false;
                heatMode = false;
                coolMode = false;
                heatCoolMode = false;
                enableSeekBar();
                if (!homeMode) {
                    if (isGroup || isRoom) {
                        ambientTempText.setVisibility(View.GONE);
                        humidityLayout.setVisibility(View.GONE);
                    } else ambientTempText.setVisibility(View.VISIBLE);
                    homeMode = true;
                    awayMode = false;
                    offMode = false;
                    setTextColorRes(awayButton, R.color.grey_gideon);
                    setTextColorRes(homeButton, R.color.green_gideon);
                    setTextColorRes(heatButton, R.color.grey_gideon);
                    setTextColorRes(coolButton, R.color.grey_gideon);
                    setTextColorRes(offButton, R.color.grey_gideon);
                    setTextColorRes(heatCoolButton, R.color.grey_gideon);
                    if (!isGroup && !isRoom && thermostatStatus != null)
                        thermostatStatus.setMode("home");
                    circularSeekBar.setProgress(0);
                    tempTextView.setText("HOME");
                    if (isGroup) {
                        CommandSender.sendRoomParamCommand(activity, null, currentHome.getId(), "home", "Thermostat".toLowerCase(), user.getId());
                    } else if (isRoom) {
                        CommandSender.sendRoomParamCommandNoContext(activity, currentHome.getId(), "home", "Thermostat".toLowerCase(), user.getId(), roomId);
                    } else sendMode("home");
                }
            }
        });
        // The dual set point is cleared before the guard is tested, so even a refused tap leaves
        // heat-cool editing off. Off counts as home mode here, so the home button stays green next
        // to off.
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heatCoolSetpoint = false;
                minSelectedHeat = false;
                maxSelectedHeat = false;
                setTextColorRes(tempTextView, R.color.grey_gideon);
                minLabel.setVisibility(View.GONE);
                maxLayout.setVisibility(View.GONE);
                lowSelected = true;
                if (isGroup || isRoom || !device.getBrand().equalsIgnoreCase("Nest") || !awayMode || !canSetHome) {

                    if (!offMode) {
                        offMode = true;
                        awayMode = false;
                        homeMode = true;
                        heatMode = false;
                        coolMode = false;
                        heatCoolMode = false;
                        setTextColorRes(awayButton, R.color.grey_gideon);
                        setTextColorRes(homeButton, R.color.green_gideon);
                        setTextColorRes(heatButton, R.color.grey_gideon);
                        setTextColorRes(coolButton, R.color.grey_gideon);
                        setTextColorRes(offButton, R.color.green_gideon);
                        setTextColorRes(heatCoolButton, R.color.grey_gideon);
                        circularSeekBar.setProgress(0);
                        tempTextView.setText("OFF");
                        if (!isGroup && !isRoom && thermostatStatus != null)
                            thermostatStatus.setMode("off");
                        // Off carries no parameter: group and room views send their plain room
                        // commands, and a single device gets sendDeviceCommand unless notifyDevice
                        // was cleared by updateStatus replaying an off state.
                        if (isGroup) {
                            CommandSender.sendRoomCommand(activity, null, currentHome.getId(), "Thermostat".toLowerCase(), user.getId());
                        } else if (isRoom) {
                            CommandSender.sendRoomTextCommand(activity, null, currentHome.getId(), "Thermostat".toLowerCase(), user.getId(), roomId);
                        } else {
                            if (notifyDevice) {
                                CommandSender.sendDeviceCommand(activity, null, device, user.getId());
                            }
                        }
                    }
                } else {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.oops))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .content(getResources().getString(R.string.set_home_before_off))
                            .positiveText(activity.getResources().getString(R.string.ok))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .show();
                }
            }
        });
        // Cool toggles. The first tap enters cool, switches the dial to the cool limits and blanks
        // the target until the dial moves; a second tap while cooling performs an off click. No
        // temperature is sent here; the cool set point goes out when the dial is released.
        coolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroup || isRoom || !device.getBrand().equalsIgnoreCase("Nest") || !awayMode || !canSetHome) {
                    heatCoolSetpoint = false;
                    minSelectedHeat = false;
                    maxSelectedHeat = false;
                    setTextColorRes(tempTextView, R.color.grey_gideon);
                    minLabel.setVisibility(View.GONE);
                    maxLayout.setVisibility(View.GONE);
                    lowSelected = true;
                    awayMode = false;
                    heatMode = false;
                    heatCoolMode = false;
                    if (!coolMode) {
                        coolMode = true;
                        coolSetpoint = true;
                        offMode = false;
                        homeMode = true;
                        if (isGroup || isRoom) {
                            ambientTempText.setVisibility(View.GONE);
                            humidityLayout.setVisibility(View.GONE);
                        } else ambientTempText.setVisibility(View.VISIBLE);

                        setTextColorRes(coolButton, R.color.green_gideon);
                        setTextColorRes(offButton, R.color.grey_gideon);
                        setTextColorRes(heatButton, R.color.grey_gideon);
                        setTextColorRes(awayButton, R.color.grey_gideon);
                        setTextColorRes(homeButton, R.color.green_gideon);
                        setTextColorRes(heatCoolButton, R.color.grey_gideon);
                        enableSeekBar();
                        updateTemperatureRange();
                        tempTextView.setText(" - ");
                    } else offButton.performClick();
                } else {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.oops))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .content(getResources().getString(R.string.set_home_before_set_temp))
                            .positiveText(activity.getResources().getString(R.string.ok))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .show();
                }
            }
        });
        // Like cool, except that a second tap only repeats the reset and never turns the
        // thermostat off. coolSetpoint is cleared before updateTemperatureRange, so the dial takes
        // the heat limits when the device can heat.
        heatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroup || isRoom || !device.getBrand().equalsIgnoreCase("Nest") || !awayMode || !canSetHome) {
                    heatCoolSetpoint = false;
                    minSelectedHeat = false;
                    maxSelectedHeat = false;
                    setTextColorRes(tempTextView, R.color.grey_gideon);
                    minLabel.setVisibility(View.GONE);
                    maxLayout.setVisibility(View.GONE);
                    lowSelected = true;
                    awayMode = false;
                    coolMode = false;
                    heatCoolMode = false;
                    enableSeekBar();
                    if (!heatMode) {
                        coolSetpoint = false;
                        heatMode = true;
                        offMode = false;
                        homeMode = true;
                        if (isGroup || isRoom) {
                            ambientTempText.setVisibility(View.GONE);
                            humidityLayout.setVisibility(View.GONE);
                        } else ambientTempText.setVisibility(View.VISIBLE);
                        setTextColorRes(heatButton, R.color.green_gideon);
                        setTextColorRes(offButton, R.color.grey_gideon);
                        setTextColorRes(coolButton, R.color.grey_gideon);
                        setTextColorRes(awayButton, R.color.grey_gideon);
                        setTextColorRes(homeButton, R.color.green_gideon);
                        setTextColorRes(heatCoolButton, R.color.grey_gideon);
                        updateTemperatureRange();
                        tempTextView.setText(" - ");
                    }
                } else {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.oops))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .content(getResources().getString(R.string.set_home_before_set_temp))
                            .positiveText(activity.getResources().getString(R.string.ok))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .show();
                }
            }
        });
        // Enters dual set-point mode: the min and max pair appears with neither side highlighted
        // and lowSelected true, so the first dial release sets the low value; both values read " -
        // " until set.
        heatCoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroup || isRoom || !device.getBrand().equalsIgnoreCase("Nest") || !awayMode || !canSetHome) {
                    lowSelected = true;
                    setTextColorRes(minLabel, R.color.grey_gideon);
                    setTextColorRes(tempTextView, R.color.grey_gideon);
                    setTextColorRes(maxLabel, R.color.grey_gideon);
                    setTextColorRes(maxTempText, R.color.grey_gideon);
                    minLabel.setVisibility(View.VISIBLE);
                    maxLayout.setVisibility(View.VISIBLE);
                    awayMode = false;
                    coolMode = false;
                    heatMode = false;
                    enableSeekBar();
                    if (!heatCoolMode) {
                        coolSetpoint = false;
                        heatCoolSetpoint = true;
                        heatCoolMode = true;
                        offMode = false;
                        homeMode = true;
                        if (isGroup || isRoom) {
                            ambientTempText.setVisibility(View.GONE);
                            humidityLayout.setVisibility(View.GONE);
                        } else ambientTempText.setVisibility(View.VISIBLE);
                        setTextColorRes(heatCoolButton, R.color.green_gideon);
                        setTextColorRes(offButton, R.color.grey_gideon);
                        setTextColorRes(coolButton, R.color.grey_gideon);
                        setTextColorRes(awayButton, R.color.grey_gideon);
                        setTextColorRes(homeButton, R.color.green_gideon);
                        setTextColorRes(heatButton, R.color.grey_gideon);
                        updateTemperatureRange();
                        maxTempText.setText(" - ");
                        tempTextView.setText(" - ");
                    }
                } else {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.oops))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .content(getResources().getString(R.string.set_home_before_set_temp))
                            .positiveText(activity.getResources().getString(R.string.ok))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .show();
                }
            }
        });
        // Leaves the dial usable after the listeners are installed, even before any status has
        // arrived.
        enableSeekBar();
    }

    /**
     * Sends a mode string such as "away", "home", "fan_on" or "fan_auto" as a parameter command
     * for device.
     */
    private void sendMode(String modeAlfa) {
        CommandSender.sendDeviceParamCommand(activity, null, device, modeAlfa, user.getId());
    }

    /**
     * Makes the dial usable again after disableSeekBar: restores clickability, the pull-to-refresh
     * touch handling and the change listener that shows values during a drag and sends the set
     * point on release.
     */
    private void enableSeekBar() {
        circularSeekBar.setClickable(true);
        circularSeekBar.setEnabled(true);
        circularSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    swipeRefresh.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    swipeRefresh.setEnabled(true);
                }
                return false;
            }
        });
        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                // Progress maps back to degrees: with min 10 and step 0.5, progress 23 shows 21.5.
                // In heat-cool mode the value goes to whichever side lowSelected names.
                double targetTemp = minTemp + (progress * temperatureStep);
                Log.d("onProgressChanged", "" + targetTemp);
                if (heatCoolSetpoint) {
                    if (lowSelected) setTemperatureText(tempTextView, "" + targetTemp);
                    else setTemperatureText(maxTempText, "" + targetTemp);
                } else {
                    setTemperatureText(tempTextView, "" + targetTemp);
                }
                // Stores the value in the activity field, which onStopTrackingTouch reads and
                // sends.
                DashboardThermostatActivity.this.targetTemp = targetTemp;
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // For a single device of the hard-coded brand that is away or off, the release is
                // refused: the dial snaps back to 0 and a dialog explains why. Every other case
                // makes the mode implied by coolSetpoint or heatCoolSetpoint active and sends the
                // value.
                if (isGroup || isRoom || (!awayMode && !offMode) || !device.getBrand().equalsIgnoreCase("Nest")) {
                    if (isGroup || isRoom) {
                        ambientTempText.setVisibility(View.GONE);
                        humidityLayout.setVisibility(View.GONE);
                    } else ambientTempText.setVisibility(View.VISIBLE);
                    awayMode = false;
                    offMode = false;
                    // Cool edit: cool becomes the only active mode flag and its button turns
                    // green.
                    if (coolSetpoint) {
                        homeMode = false;
                        coolMode = true;
                        heatMode = false;
                        heatCoolMode = false;
                        heatCoolSetpoint = false;
                        setTextColorRes(coolButton, R.color.green_gideon);
                        setTextColorRes(heatButton, R.color.grey_gideon);
                        setTextColorRes(heatCoolButton, R.color.grey_gideon);
                    } else if (heatCoolSetpoint) {
                        setTextColorRes(heatCoolButton, R.color.green_gideon);
                        setTextColorRes(coolButton, R.color.grey_gideon);
                        setTextColorRes(heatButton, R.color.grey_gideon);
                        coolSetpoint = false;
                        homeMode = false;
                        coolMode = false;
                        heatMode = false;
                        heatCoolMode = true;
                        if (lowSelected) {
                            setTextColorRes(minLabel, R.color.green_gideon);
                            setTextColorRes(tempTextView, R.color.green_gideon);
                            setTextColorRes(maxLabel, R.color.grey_gideon);
                            setTextColorRes(maxTempText, R.color.grey_gideon);
                        } else {
                            setTextColorRes(minLabel, R.color.grey_gideon);
                            setTextColorRes(tempTextView, R.color.grey_gideon);
                            setTextColorRes(maxLabel, R.color.green_gideon);
                            setTextColorRes(maxTempText, R.color.green_gideon);
                        }
                    } else {
                        setTextColorRes(heatCoolButton, R.color.grey_gideon);
                        setTextColorRes(heatButton, R.color.green_gideon);
                        setTextColorRes(coolButton, R.color.grey_gideon);
                        coolMode = false;
                        heatMode = true;
                        heatCoolMode = false;
                        heatCoolSetpoint = false;
                        homeMode = false;
                    }
                    setTextColorRes(awayButton, R.color.grey_gideon);
                    setTextColorRes(homeButton, R.color.green_gideon);
                    setTextColorRes(offButton, R.color.grey_gideon);
                    // previousTarget keeps the value in display units because the next lines
                    // rewrite the field to Celsius for Fahrenheit users; the heat-cool branch
                    // below works from previousTarget.
                    previousTarget = targetTemp;
                    if (!container.getTemperatureUnit().equalsIgnoreCase("c"))
                        targetTemp = DeviceType.convertFahrenheitToCelsius(targetTemp);
                    // Group and room views send a scene value addressed by home id, or by home and
                    // room id; cool set points use the plain command and every other set point the
                    // Alt variant.
                    if (isGroup || isRoom) {
                        if (isGroup) {
                            if (coolSetpoint) {
                                CommandSender.sendSceneValueCommand(activity, null, currentHome.getId(), "Thermostat".toLowerCase(), user.getId(), targetTemp);
                            } else
                                CommandSender.sendSceneValueAltCommand(activity, null, currentHome.getId(), "Thermostat".toLowerCase(), user.getId(), targetTemp);
                        } else {
                            if (coolSetpoint) {
                                CommandSender.sendSceneValueCommandNoContext(activity, currentHome.getId(), "Thermostat".toLowerCase(), user.getId(), targetTemp, roomId);
                            } else
                                CommandSender.sendSceneValueAltCommandNoContext(activity, currentHome.getId(), "Thermostat".toLowerCase(), user.getId(), targetTemp, roomId);
                        }
                    } else {
                        // Single device: cool goes through the V2 value command, heat-cool builds
                        // a low/high pair through putTemperature, and anything else uses the plain
                        // value command.
                        if (coolSetpoint) {
                            lowSelected = true;
                            CommandSender.sendDeviceValueCommandV2(activity, null, device, user.getId(), targetTemp);
                        } else if (heatCoolSetpoint) {
                            // A low value was just released, so the next release will set the high
                            // value. Lows up to maxTemp - heatCoolGap are accepted; higher ones
                            // are clamped in the else branch.
                            if (lowSelected) {
                                lowSelected = false;
                                lowTemp = previousTarget;
                                // Example in Celsius with max 30 and gap 1.5: lows up to 28.5 are
                                // accepted, while 29.0 takes the clamping branch.
                                if (lowTemp <= (maxTemp - heatCoolGap)) {
                                    // After a low value, focus moves to the high side and the dial
                                    // jumps to the shown high value, unless the user chose a side
                                    // by tapping a label, in which case everything is greyed.
                                    if (maxSwitched) {
                                        setTextColorRes(minLabel, R.color.grey_gideon);
                                        setTextColorRes(tempTextView, R.color.grey_gideon);
                                        setTextColorRes(maxLabel, R.color.green_gideon);
                                        setTextColorRes(maxTempText, R.color.green_gideon);
                                        if (!maxTempText.getText().toString().equalsIgnoreCase(" - ")) {
                                            String targetTemp = maxTempText.getText().toString().replace("°", "").trim();
                                            double tempFloat = (Double.parseDouble(targetTemp) - minTemp) / temperatureStep;
                                            circularSeekBar.setProgress((int) tempFloat);
                                        }
                                    } else {
                                        maxSwitched = true;
                                        setTextColorRes(minLabel, R.color.grey_gideon);
                                        setTextColorRes(tempTextView, R.color.grey_gideon);
                                        setTextColorRes(maxLabel, R.color.grey_gideon);
                                        setTextColorRes(maxTempText, R.color.grey_gideon);
                                    }
                                    // Pushes a set high value up to keep the gap when it lies
                                    // closer than heatCoolGap or below the new low. Example: low
                                    // 22.0, high 23.0, gap 1.5: 23.0 - 22.0 = 1.0 < 1.5, so high
                                    // becomes 23.5 and is stored before the low value.
                                    if (highTemp != 0 && ((highTemp - lowTemp) < heatCoolGap || lowTemp >= highTemp)) {
                                        highTemp = (lowTemp + heatCoolGap);
                                        setTemperatureText(maxTempText, "" + highTemp);
                                        Log.d("setHeatCoolTemperature", "2");

                                        if (container.getTemperatureUnit().equalsIgnoreCase("c"))
                                            putTemperature(String.valueOf(highTemp), "high", null, null);
                                        else
                                            putTemperature(String.valueOf(DeviceType.convertFahrenheitToCelsius(highTemp)), "high", null, null);
                                    }
                                    Log.d("setHeatCoolTemperature", "1");
                                    // Stores the low value, converted to Celsius for Fahrenheit
                                    // users. If the pending object already holds a high value, for
                                    // instance from the push above, the pair is sent now;
                                    // otherwise it waits for a high release.
                                    if (container.getTemperatureUnit().equalsIgnoreCase("c"))
                                        putTemperature(String.valueOf(lowTemp), "low", null, null);
                                    else
                                        putTemperature(String.valueOf(DeviceType.convertFahrenheitToCelsius(lowTemp)), "low", null, null);
                                } else {
                                    // The low value is too close to the top: low becomes maxTemp -
                                    // heatCoolGap and high becomes maxTemp, and both go out in one
                                    // call; in the example above, 28.5 and 30.
                                    lowTemp = (maxTemp - heatCoolGap);
                                    setTemperatureText(tempTextView, "" + (maxTemp - heatCoolGap));
                                    highTemp = maxTemp;
                                    setTemperatureText(maxTempText, "" + maxTemp);
                                    Log.d("setHeatCoolTemperature", "3");
                                    if (container.getTemperatureUnit().equalsIgnoreCase("c"))
                                        putTemperature(String.valueOf(highTemp), "high", String.valueOf(lowTemp), "low");
                                    else
                                        putTemperature(String.valueOf(DeviceType.convertFahrenheitToCelsius(highTemp)), "high", String.valueOf(DeviceType.convertFahrenheitToCelsius(lowTemp)), "low");
                                }
                            } else {
                                // A high value was just released, so the next release returns to
                                // the low side. Highs down to minTemp + heatCoolGap are accepted.
                                lowSelected = true;
                                highTemp = previousTarget;
                                Log.d("VALUE_MAX", "" + highTemp);
                                if (highTemp >= (minTemp + heatCoolGap)) {
                                    // Both branches grey all four views; only the else branch also
                                    // resets maxSwitched to true.
                                    if (maxSwitched) {
                                        setTextColorRes(minLabel, R.color.grey_gideon);
                                        setTextColorRes(tempTextView, R.color.grey_gideon);
                                        setTextColorRes(maxLabel, R.color.grey_gideon);
                                        setTextColorRes(maxTempText, R.color.grey_gideon);
                                    } else {
                                        maxSwitched = true;
                                        setTextColorRes(minLabel, R.color.grey_gideon);
                                        setTextColorRes(tempTextView, R.color.grey_gideon);
                                        setTextColorRes(maxLabel, R.color.grey_gideon);
                                        setTextColorRes(maxTempText, R.color.grey_gideon);
                                    }
                                    // Pulls a set low value down when it lies closer than
                                    // heatCoolGap or above the new high. Example: low 22.0, new
                                    // high 22.5, gap 1.5: low becomes 21.0 and is stored before
                                    // the high value, which completes the pair.
                                    if (lowTemp != 0 && ((highTemp - lowTemp) < heatCoolGap || highTemp <= lowTemp)) {
                                        lowTemp = (highTemp - heatCoolGap);
                                        setTemperatureText(tempTextView, "" + lowTemp);
                                        Log.d("setHeatCoolTemperature", "5");

                                        if (container.getTemperatureUnit().equalsIgnoreCase("c"))
                                            putTemperature(String.valueOf(lowTemp), "low", null, null);
                                        else
                                            putTemperature(String.valueOf(DeviceType.convertFahrenheitToCelsius(lowTemp)), "low", null, null);

                                    }
                                    Log.d("setHeatCoolTemperature", "4");
                                    if (container.getTemperatureUnit().equalsIgnoreCase("c"))
                                        putTemperature(String.valueOf(highTemp), "high", null, null);
                                    else
                                        putTemperature(String.valueOf(DeviceType.convertFahrenheitToCelsius(highTemp)), "high", null, null);
                                } else {
                                    // The high value is too close to the bottom: high becomes
                                    // minTemp + heatCoolGap and low becomes minTemp, sent
                                    // together; with min 10 and gap 1.5 that is 11.5 and 10.
                                    highTemp = (minTemp + heatCoolGap);
                                    setTemperatureText(maxTempText, "" + (minTemp + heatCoolGap));
                                    lowTemp = minTemp;
                                    setTemperatureText(tempTextView, "" + minTemp);

                                    Log.d("setHeatCoolTemperature", "6");
                                    if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                        Log.d("setHeatCoolTemperatureThermostat", String.valueOf(lowTemp) + " low " + String.valueOf(highTemp) + " high.");
                                        putTemperature(String.valueOf(lowTemp), "low", String.valueOf(highTemp), "high");
                                    } else
                                        putTemperature(String.valueOf(DeviceType.convertFahrenheitToCelsius(lowTemp)), "low", String.valueOf(DeviceType.convertFahrenheitToCelsius(highTemp)), "high");
                                }
                            }
                        } else {
                            // Any set point that is neither cool nor dual is sent as a plain value
                            // command.
                            lowSelected = true;
                            Log.d("SONO IN", "HEAT SELECTED");
                            CommandSender.sendDeviceValueCommand(activity, null, device, user.getId(), targetTemp);
                        }
                    }
                } else {
                    // On a refused release, the OFF or AWAY label and its highlight come back and
                    // the dialog text is chosen by offMode.
                    seekBar.setProgress(0);
                    String errorMessage;
                    if (offMode) {
                        errorMessage = getString(R.string.erorr_thermostat_1);
                        tempTextView.setText("OFF");
                        setTextColorRes(offButton, R.color.green_gideon);
                    } else {
                        errorMessage = getString(R.string.error_thermostat_2);
                        tempTextView.setText("AWAY");
                        setTextColorRes(awayButton, R.color.green_gideon);
                    }
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.oops))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .content(errorMessage)
                            .positiveText(activity.getResources().getString(R.string.ok))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .show();
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });
    }

    /**
     * Shows only the controls the device supports: the cool and heat buttons follow the CAN_COOL
     * and CAN_HEAT settings, and the hard-coded brand gets its own layout plus, if it can do
     * heat-cool, that button and the gap. A cool-only device loses the away button and the home
     * button's margins are zeroed. device must be set.
     */
    public void configureControls() {
        boolean canCool = DevicesSettings.checkProperty(device, DevicesSettings.CAN_COOL);
        boolean canHeat = true;
        if (canCool) {
            coolButton.setVisibility(View.VISIBLE);
        } else {
            coolButton.setVisibility(View.GONE);
        }
        if (DevicesSettings.checkProperty(device, DevicesSettings.CAN_HEAT)) {
            heatButton.setVisibility(View.VISIBLE);
        } else {
            heatButton.setVisibility(View.GONE);
            canHeat = false;
        }
        String brand = device.getBrand();
        // Exact, case-sensitive comparison, while the guards in the listeners ignore case.
        if (brand.equals("Nest")) {
            showNestLayout();
            if (DevicesSettings.checkProperty(device, DevicesSettings.CAN_HEAT_COOL)) {
                heatCoolButton.setVisibility(View.VISIBLE);
                if (container.getTemperatureUnit().equalsIgnoreCase("c")) heatCoolGap = 1.5;
                else heatCoolGap = 3;
            }
        }
        if (!canHeat && canCool) {
            awayButton.setVisibility(View.GONE);
            setViewMargins(homeButton, 0, 0, 0, 0);
        }
        updateTemperatureRange();
        tempTextView.setText("-");
    }

    /**
     * Only views whose layout params support margins are changed; requestLayout applies the new
     * margins.
     */
    public static void setViewMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Shows the brand layout and its badge, which opens a fixed web page through an ACTION_VIEW
     * intent. The generic away button is hidden and the field is rebound to the brand layout's own
     * away button, so listeners attached later by setupModeButtons land on the visible one.
     */
    private void showNestLayout() {
        ImageView nestWWN = (ImageView) findViewById(R.id.wwn);
        LinearLayout layoutNest = (LinearLayout) findViewById(R.id.layoutNest);
        layoutNest.setVisibility(View.VISIBLE);
        nestWWN.setVisibility(View.VISIBLE);
        nestWWN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://workswith.nest.com/company/example-vendor/example-app"));
                startActivity(browserIntent);
            }
        });
        awayButton.setVisibility(View.GONE);
        awayButton = (CustomTextViewSemiBold) findViewById(R.id.awayBtnNest);
    }

    /**
     * Resolves a colour resource through ContextCompat so it works across API levels.
     */
    private void setTextColorRes(TextView textView, int resource) {
        textView.setTextColor(ContextCompat.getColor(activity, resource));
    }

    /**
     * Passing 0, 0 turns off the exit transition animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Clears every loading indicator: the synchronizing text, the progress dialog and the
     * pull-to-refresh spinner.
     */
    public void finishLoading() {
        hideSynchronizing();
        dismissProgress();
        stopRefreshing();
    }

    /**
     * Hides the controls and shows the offline layout; onStatusLoaded uses it for a missing,
     * offline or unparsable status.
     */
    public void showOffline() {
        finishLoading();
        synchronizingText.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);
        stopRefreshing();
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
    }

    /**
     * Reverses showOffline and reinstalls the mode listeners and the dial through
     * setupModeButtons.
     */
    public void showOnline() {
        mainLayout.setVisibility(View.VISIBLE);
        offlineLayout.setVisibility(View.GONE);
        setupModeButtons();
        stopRefreshing();
    }


    /**
     * Ambient temperature arrives in Celsius and is converted when the unit is "f". A locked state
     * disables the controls and stops here; fan states are replayed through the fan buttons with
     * notifyDevice off. The mode switch then sets flags and highlights, and every mode except off
     * and away continues to updateTargetTemperature.
     */
    public void updateStatus(ThermostatStatus thermostatStatus) {
        synchronizingText.setVisibility(View.GONE);
        this.thermostatStatus = thermostatStatus;
        fahrenheit = container.getTemperatureUnit().equalsIgnoreCase("f");
        String ambient = String.valueOf(thermostatStatus.getAmbient());
        if (fahrenheit)
            ambient = String.valueOf(DeviceType.convertCelsiusToFahrenheit(thermostatStatus.getAmbient()));
        ambientTempText.setText(Utils.roundToFirstDecimal(Double.parseDouble(ambient)) + "°");
        if (thermostatStatus.getState() != null) {
            if (thermostatStatus.getState().equalsIgnoreCase("locked")) {
                showLocked();
                tempTextView.setText(" - ");
                return;
            } else if (thermostatStatus.getState().equalsIgnoreCase("fan_auto")) {
                insteonLayout.setVisibility(View.VISIBLE);
                notifyDevice = false;
                fanAutoButton.performClick();
                notifyDevice = true;
            } else if (thermostatStatus.getState().equalsIgnoreCase("fan_on")) {
                insteonLayout.setVisibility(View.VISIBLE);
                notifyDevice = false;
                fanOnButton.performClick();
                notifyDevice = true;
            }
        }
        if (thermostatStatus.getSpecific_mode() != null) {
            specificMode = thermostatStatus.getSpecific_mode();
        } else specificMode = thermostatStatus.getMode();
        Double humidity = thermostatStatus.getHumidity();
        // A null or zero humidity leaves the humidity row as it was; only a non-zero value fills
        // and shows it.
        if (humidity != null && humidity != 0) {
            humidityText.setText(humidity + "%");
            humidityLayout.setVisibility(View.VISIBLE);
        }
        // specificMode must be non-null, since a switch on a null String throws
        // NullPointerException. A mode matching no case skips the flag updates and still reaches
        // updateTargetTemperature.
        switch (specificMode) {
            case "cool":
                coolSetpoint = true;
                setTextColorRes(heatButton, R.color.grey_gideon);
                setTextColorRes(awayButton, R.color.grey_gideon);
                setTextColorRes(homeButton, R.color.green_gideon);
                setTextColorRes(coolButton, R.color.green_gideon);
                setTextColorRes(offButton, R.color.grey_gideon);
                setTextColorRes(heatCoolButton, R.color.grey_gideon);
                heatMode = false;
                coolMode = true;
                awayMode = false;
                homeMode = true;
                offMode = false;
                heatCoolMode = false;
                minLabel.setVisibility(View.GONE);
                maxLayout.setVisibility(View.GONE);
                // Recomputes the dial range after coolSetpoint changes, so the target is
                // positioned on the right scale.
                updateTemperatureRange();
                break;
            case "heat":
                setTextColorRes(heatButton, R.color.green_gideon);
                setTextColorRes(coolButton, R.color.grey_gideon);
                setTextColorRes(awayButton, R.color.grey_gideon);
                setTextColorRes(homeButton, R.color.green_gideon);
                setTextColorRes(offButton, R.color.grey_gideon);
                setTextColorRes(heatCoolButton, R.color.grey_gideon);
                heatMode = true;
                coolMode = false;
                coolSetpoint = false;
                awayMode = false;
                homeMode = true;
                heatCoolMode = false;
                offMode = false;
                minLabel.setVisibility(View.GONE);
                maxLayout.setVisibility(View.GONE);
                updateTemperatureRange();
                break;
            case "heat-cool":
                setTextColorRes(heatCoolButton, R.color.green_gideon);
                setTextColorRes(heatButton, R.color.grey_gideon);
                setTextColorRes(coolButton, R.color.grey_gideon);
                setTextColorRes(offButton, R.color.grey_gideon);
                setTextColorRes(awayButton, R.color.grey_gideon);
                setTextColorRes(homeButton, R.color.green_gideon);
                heatMode = false;
                coolMode = false;
                awayMode = false;
                homeMode = true;
                offMode = false;
                heatCoolMode = true;
                coolSetpoint = false;
                heatCoolSetpoint = true;
                minLabel.setVisibility(View.VISIBLE);
                maxLayout.setVisibility(View.VISIBLE);
                updateTemperatureRange();
                break;
            case "off":
                // The off click reuses that listener's state changes. awayMode is cleared first so
                // the away guard cannot refuse the click, and notifyDevice is false so no command
                // is sent back; the method then returns because OFF has no target to show.
                if (!offMode) {
                    awayMode = false;
                    notifyDevice = false;
                    offButton.performClick();
                    notifyDevice = true;
                }
                tempTextView.setText("OFF");
                return;
            // Away shows AWAY with the dial at 0 and, like off, returns before any target update.
            case "away":
                minLabel.setVisibility(View.GONE);
                maxLayout.setVisibility(View.GONE);
                setTextColorRes(heatButton, R.color.grey_gideon);
                setTextColorRes(coolButton, R.color.grey_gideon);
                setTextColorRes(awayButton, R.color.green_gideon);
                setTextColorRes(homeButton, R.color.grey_gideon);
                setTextColorRes(offButton, R.color.grey_gideon);
                setTextColorRes(heatCoolButton, R.color.grey_gideon);
                heatMode = false;
                coolMode = false;
                awayMode = true;
                homeMode = false;
                heatCoolMode = false;
                offMode = false;
                tempTextView.setText("AWAY");
                circularSeekBar.setProgress(0);
                coolSetpoint = false;
                return;
        }

        updateTargetTemperature();
    }

    /**
     * The target is converted from Celsius when fahrenheit is set. The text shows it as reported,
     * but the dial position is clamped into the range: a target of 32 with range 10 to 30 and step
     * 0.5 puts the dial at (30 - 10) / 0.5 = 40. In heat-cool mode the low and high strings, which
     * must parse as numbers, replace it and are kept in lowTemp and highTemp.
     */
    public void updateTargetTemperature() {

        Double targetTemperature = thermostatStatus.getTarget();
        if (fahrenheit)
            targetTemperature = (double) DeviceType.convertCelsiusToFahrenheit(thermostatStatus.getTarget());

        setTemperatureText(tempTextView, "" + targetTemperature);
        if (targetTemperature < minTemp)
            targetTemperature = minTemp;
        else if (targetTemperature > maxTemp)
            targetTemperature = maxTemp;
        circularSeekBar.setProgress((int) ((targetTemperature - minTemp) / temperatureStep));

        if (specificMode.equalsIgnoreCase("heat-cool")) {
            String lowTemperature = thermostatStatus.getLow_temperature();
            String highTemperature = thermostatStatus.getHigh_temperature();
            if (fahrenheit) {
                lowTemperature = String.valueOf(DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(thermostatStatus.getLow_temperature())));
                highTemperature = String.valueOf(DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(thermostatStatus.getHigh_temperature())));
            }
            circularSeekBar.setProgress((int) ((Double.parseDouble(lowTemperature) - minTemp) / temperatureStep));
            lowTemp = Double.parseDouble(lowTemperature);
            highTemp = Double.parseDouble(highTemperature);
            setTemperatureText(tempTextView, "" + lowTemperature);
            setTemperatureText(maxTempText, "" + highTemperature);
        }
    }

    /**
     * Besides the touch listener, any user-driven progress change is undone by restoring the value
     * recorded in onStartTrackingTouch, and the dial is also disabled and made unclickable.
     */
    private void disableSeekBar() {
        // Swallows touches so the seek bar cannot be moved.
        circularSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            int lastProgress;

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                if (fromUser) circularSeekBar.setProgress(lastProgress);
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                this.lastProgress = seekBar.getProgress();
            }
        });
        circularSeekBar.setEnabled(false);
        circularSeekBar.setClickable(false);
    }

    /**
     * Shows the lock icon, which explains the lock on tap, and disables the dial, the mode buttons
     * and pull-to-refresh. enableSeekBar, reached through showOnline, restores the dial but not
     * the enabled state of these buttons.
     */
    public void showLocked() {
        ImageView locked = (ImageView) findViewById(R.id.locked);
        locked.setVisibility(View.VISIBLE);
        locked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), activity.getResources().getString(R.string.thermo_locked));
            }
        });
        disableSeekBar();
        awayButton.setEnabled(false);
        awayButton.setClickable(false);
        homeButton.setEnabled(false);
        homeButton.setClickable(false);
        offButton.setEnabled(false);
        offButton.setClickable(false);
        heatCoolButton.setEnabled(false);
        heatCoolButton.setClickable(false);
        coolButton.setEnabled(false);
        coolButton.setClickable(false);
        heatButton.setEnabled(false);
        heatButton.setClickable(false);
        swipeRefresh.setEnabled(false);
    }

    public void hideSynchronizing() {
        synchronizingText.setVisibility(View.GONE);
    }

    /**
     * Passes the parsed value through Utils.roundToHalf and appends a degree sign; the value must
     * parse as a double, so the " - " placeholder cannot be passed here.
     */
    private void setTemperatureText(CustomTextViewRegular textView, String value) {
        textView.setText(Utils.roundToHalf(Double.parseDouble(value)) + "°");
    }

    /**
     * Dismisses only a dialog that exists and is showing, and swallows any exception from doing
     * so, so callers need not check its state first.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any progress dialog and runs SetBrainModeTask for this device on the executor, with
     * the mode trimmed and in lower case.
     */
    public void saveBrainMode(String brainMode) {
        dismissProgress();
        showProgress(activity.getResources().getString(R.string.saving_brain_mode));
        SetBrainModeTask update = new SetBrainModeTask(activity, user.getId(), brainMode.toLowerCase().trim(), device.getId(), container.getDevices());
        update.executeOnExecutor(executor);
    }

    /**
     * On success, dismisses the smart-management dialog, which must have been opened since only
     * showSmartManagement sets it, shows the message and stores the mode on the device so the next
     * dialog opens with it checked. On failure, shows the error and reloads the status.
     */
    public void onSaveResult(boolean result, String message, String brainMode) {
        dismissProgress();
        if (result) {
            smartManagementDialog.dismiss();
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            device.setBrainMode(brainMode);
        } else {
            ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), message);
            refresh();
        }
    }

    /**
     * Parses the response's output object as JSON through MyParser. A null status, a status that
     * is not online or a JSON error all lead to the offline layout; only an online status reaches
     * updateStatus.
     */
    public void onStatusLoaded(ResponseWrapper result) {
        Log.d("getStatusCompleted", "result " + result);
        try {
            JSONObject jsonObject = new JSONObject(result.getOutputObject().toString());
            MyParser parser = new MyParser();
            ThermostatStatus thermostatStatus = parser.getThermostatStatusFromJsonObject(jsonObject);
            if (thermostatStatus == null) {
                showOffline();
            } else if (!thermostatStatus.getIsOnline()) {
                showOffline();
            } else updateStatus(thermostatStatus);
        } catch (JSONException e) {
            e.printStackTrace();
            showOffline();
        }
    }
}
