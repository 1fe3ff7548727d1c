/*
 * Runs a control screen for either one smart light or all lights of the home or of one room,
 * picked by the "provenienza" launch extra. For one light, onCreate finds the device in the shared
 * Container and runs brand checks that can stop setup behind a dialog. It then shapes the controls
 * by the device's color model and requests status, which onStatusResponse applies through
 * applyLightStatus, applyColorFromStatus and applyOffState or applyOnState. User actions take a
 * local path where one is reachable (LIFX client, Philips or Belkin tasks), otherwise
 * CommandSender; group and room actions use room commands.
 */
package mobile.alfred.com.ui.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.support.v4.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.CutomRadioButton.CustomRadioButtonRegular;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.ColorPicker;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.ColorPickerDarker;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.SVBar;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.WhitePicker;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.WhitePickerDarker;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.DiscoverBelkinAsyncTask;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.GetBelkinBulbListTask;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.SetBelkinBrightnessTask;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.TurnBelkinLightTask;
import mobile.alfred.com.alfredmobile.localapi.philipshue.SetBlinkModePhilipsLocalTask;
import mobile.alfred.com.alfredmobile.localapi.philipshue.SetColorLoopOnOffLightPhilipsLocalTask;
import mobile.alfred.com.alfredmobile.localapi.philipshue.SetLightColorPhilipsLocalTask;
import mobile.alfred.com.alfredmobile.localapi.philipshue.SetLightKelvinPhilipsLocalTask;
import mobile.alfred.com.alfredmobile.localapi.philipshue.TurnOnOffPhilipsLocalTask;
import mobile.alfred.com.alfredmobile.util.CheckSmartThingsAccount;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.LightsUtils;
import mobile.alfred.com.entity.gideon.devicestatus.LightStatus;
import mobile.alfred.com.tasks.lifxlocal.client.LFXClient;
import mobile.alfred.com.tasks.lifxlocal.entities.LFXHSBKColor;
import mobile.alfred.com.tasks.lifxlocal.entities.LFXTypes;
import mobile.alfred.com.tasks.lifxlocal.light.LFXLight;
import mobile.alfred.com.tasks.lifxlocal.network_context.LFXNetworkContext;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LinkedAccount;
import unnamed.ColorConverter;
import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.EnableDataWrapperTask;
import unnamed.Home;
import unnamed.RemoveAccountTask;
import unnamed.RemoveDeviceTask;
import unnamed.SetBrainModeTask;
import unnamed.UpdateDeviceTask;
import unnamed.LogEventManager;
import unnamed.User;

public class DashboardLightsActivity extends AppCompatActivity {
    /**
     * Every BindView field is assigned by ButterKnife.bind in onCreate, so none of them may be
     * read before that call runs.
     */
    @BindView(R.id.arrowBack)
    ImageView arrowBack;
    @BindView(R.id.nameView)
    CustomTextViewRegular nameView;
    @BindView(R.id.roomView)
    CustomTextViewRegular roomView;
    @BindView(R.id.customNameView)
    CustomTextViewBold customNameView;
    @BindView(R.id.onOffBtn)
    CustomTextViewRegular onOffBtn;
    @BindView(R.id.blinkBtn)
    CustomTextViewSemiBold blinkBtn;
    @BindView(R.id.rainbowBtn)
    CustomTextViewSemiBold rainbowBtn;
    @BindView(R.id.smartManagement)
    ImageView smartManagement;
    @BindView(R.id.svBarColor)
    SVBar svBarColor;
    @BindView(R.id.colorPicker)
    ColorPicker colorPicker;
    @BindView(R.id.colorPickerDarker)
    ColorPickerDarker colorPickerDarker;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.synchronizing)
    CustomTextViewLightItalic synchronizing;
    @BindView(R.id.enableLocalAccessBtn)
    CustomButtonSemiBold enableLocalAccessBtn;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.layoutDeviceOffline)
    RelativeLayout layoutDeviceOffline;
    @BindView(R.id.whiteMode)
    CustomTextViewSemiBold whiteMode;
    @BindView(R.id.whitePicker)
    WhitePicker whitePicker;
    @BindView(R.id.whitePickerDarker)
    WhitePickerDarker whitePickerDarker;
    @BindView(R.id.colorDegree)
    CustomTextViewRegular colorDegree;
    @BindView(R.id.kelvinValue)
    CustomTextViewRegular kelvinValue;
    @BindView(R.id.colorMode)
    CustomTextViewSemiBold colorMode;
    @BindView(R.id.brightnessPerc)
    CustomTextViewRegular brightnessPerc;
    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;
    @BindView(R.id.layoutSvBar)
    LinearLayout layoutSvBar;
    @BindView(R.id.layoutSeekbar)
    LinearLayout layoutSeekbar;
    @BindView(R.id.tempOnBtn)
    CustomTextViewSemiBold tempOnBtn;
    @BindView(R.id.tempOffBtn)
    CustomTextViewSemiBold tempOffBtn;
    @BindView(R.id.tempOnOff)
    LinearLayout tempOnOff;
    @BindView(R.id.lightOff)
    CustomRadioButtonRegular lightOff;
    @BindView(R.id.lightOn)
    CustomRadioButtonRegular lightOn;
    @BindView(R.id.localEnabled)
    LinearLayout localEnabled;
    private DashboardLightsActivity activity;
    /**
     * The single light this screen controls, set by findDevice; it is never assigned in group or
     * room mode, so any code reachable in those modes must not dereference it.
     */
    private SmartDevice device;
    private Home home;
    private Container container;
    /**
     * Set once in onCreate from the launch extra; "group" and "room" are distinct values, so at
     * most one is true, and when both are false the screen works on the single device.
     */
    private boolean isGroup, isRoom;
    private ArrayList<SmartDevice> devices, belkinDevices;
    private Executor executor;
    private User user;
    private ConnectivityManager connectivityManager;
    private LFXNetworkContext lifxNetwork;
    private LFXLight lifxLight;
    /**
     * Work queue of the pool built in onCreate; clearing it in turnLightOn, turnLightOff,
     * rainbowBtnClick and onBelkinBulbsFound drops tasks still waiting for a thread, while tasks
     * already running go on.
     */
    private BlockingQueue<Runnable> taskQueue;
    /**
     * Last brightness in percent, as shown in brightnessPerc: seek bar progress plus one for a
     * user drag, plain progress for programmatic changes, so dragging to 49 gives 50 while
     * setProgress(49) gives 49.
     */
    private int brightness;
    private boolean rainbowOn = false, blinkOn = false;
    private Timer blinkTimer;
    private String deviceId, roomId;
    /**
     * True while the hue wheel rather than the white picker is the active control; showColorMode
     * and setWhiteMode only redo their visibility work when this flag actually flips, so repeated
     * taps on the same mode change nothing.
     */
    private boolean colorModeActive = true;
    private float[] hsvBuffer = new float[3];
    /**
     * Hue in degrees plus saturation and value from Color.RGBToHSV, written by the color picker
     * listener and read when building LIFX colors and the color_hsb JSON.
     */
    private float[] hsvColor = new float[3];
    /**
     * The x and y pair from ColorConverter.rgbToXy for the last picked color, sent as color_xy
     * JSON or handed to the Philips local color task.
     */
    private float[] xyColor = new float[2];
    /**
     * Color temperature last chosen on the white picker; it starts at the lower default bound and
     * is sent by sendKelvin or the Philips kelvin task when the picker is released.
     */
    private int kelvin = 2500;
    /**
     * Set by user power, color, blink and rainbow actions; while either is true, isTempPending
     * makes onStatusResponse skip applying color and power from a status reply, so the screen
     * keeps what the user just chose. applyKelvin, applyOffState and a group brightness change
     * clear both.
     */
    private boolean tempOn = false, tempOff = false;
    private ProgressDialog progressDialog;
    /**
     * Screen-side power state: the on/off handlers read it to pick a direction, the seek bar only
     * sends brightness for a single light while it is true, and applyOnState, applyOffState,
     * turnLightOn, turnLightOff and showDeviceOffline write it.
     */
    private boolean powerOn;
    private Dialog smartManagementDialog, smartThingsDialog, belkinDialog;
    /**
     * Normally true; applyOnState and applyOffState clear it only around a programmatic
     * performClick on the lightOn or lightOff radio, and onBtnClick and offBtnClick send nothing
     * while it is false.
     */
    private boolean suppressClick = true;
    /**
     * White picker range; the defaults 2500 and 6500 hold until configureDeviceType reads
     * KELVIN_MIN and KELVIN_MAX, a step it skips for the white, hs_no_kelvin and xy_no_kelvin
     * models.
     */
    private int kelvinMin = 2500, kelvinMax = 6500;
    private String logTag = DashboardLightsActivity.class.getSimpleName();
    /**
     * True after a LIFX change was written straight to the bulb on the local network; the next
     * release handler then only logs an activity event instead of sending a cloud command, and
     * resets the flag.
     */
    private boolean localUpdated = false;
    /**
     * Latest status stored by applyLightStatus; getHsvAsColor, getXyAsColor,
     * setBrightnessFromStatus and applyKelvin read it, so they must only run after a status has
     * been applied.
     */
    private LightStatus lightStatus;
    private boolean pendingUpdate = false;
    /**
     * Count of Belkin bulb-list replies still awaited: set to the bridge count in
     * onBelkinBulbsFound and counted down in onDevicesLoaded, while bulbMatched records whether
     * any reply contained this device.
     */
    private int bulbListsPending;
    private boolean bulbMatched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_lights);
        ButterKnife.bind(this);

        activity = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The pool runs up to 60 core threads before queuing, queues up to 80 tasks, and only
        // grows toward 80 threads once the queue is full; beyond that ThreadPoolExecutor's default
        // policy rejects the task with an exception. allowCoreThreadTimeOut lets even core threads
        // end after 10 idle seconds.
        taskQueue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, taskQueue);
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        Intent intent = getIntent();

        // devices, user and home come from the application-wide Container; this screen changes
        // device objects inside that list (IP, brain mode), so those changes are visible to other
        // code holding the same Container.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        devices = container.getDevices();
        user = container.getUser();
        home = container.getCurrentHome();

        // getExtras must be non-null here; a missing or unrecognised "provenienza" value leaves
        // both flags false and selects the single-device path.
        String provenienza = intent.getExtras().getString("provenienza");
        if (provenienza != null)
            if (provenienza.equals("group"))
                isGroup = true;
        if (provenienza != null)
            if (provenienza.equals("room"))
                isRoom = true;
        // The order matters: the extras supply deviceId, findDevice needs it,
        // checkDeviceAvailability and configureDeviceType need the found device, and
        // fetchDeviceStatus is only started once the controls match the device's color model.
        if (!isGroup && !isRoom) {
            showSyncingState();
            loadDeviceExtras(intent);
            findDevice();
            // When the check fails, onCreate returns before setupViews, so no picker, seek bar or
            // button listeners are attached and the dialog or account check started by that method
            // decides what happens next.
            if (!checkDeviceAvailability()) return;
            configureDeviceType();
            smartManagement.setVisibility(View.GONE);
            fetchDeviceStatus();
            sendAnalytics();
        } else {
            setupGroupOrRoom(intent);
        }
        // Runs last on both paths because it writes the kelvin label from kelvinMin and kelvinMax,
        // which configureDeviceType may have changed, and attaches listeners that branch on
        // isGroup and isRoom.
        setupViews();
    }

    /**
     * Shows the synchronizing label while status is unknown and pauses pull-to-refresh; refresh is
     * turned back on when a seek bar drag ends on a single light.
     */
    private void showSyncingState() {
        synchronizing.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setEnabled(false);
        colorPicker.enableClick(true);
        whitePicker.enableClick(true);
        svBarColor.enableClick(true);
    }

    private void setupViews() {
        tempOnOff.setVisibility(View.VISIBLE);

        whitePicker.setActivity(activity);
        colorPicker.setActivity(activity);
        svBarColor.setActivity(activity);

        // Default label at three quarters of the range: with 2500 and 6500 it reads 6500 - 4000 /
        // 4 = 5500K. Integer division applies, so a 2000 to 6500 range gives 6500 - 1125 = 5375K.
        kelvinValue.setText((kelvinMax - (kelvinMax - kelvinMin) / 4) + "K");

        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        colorPicker.addSVBar(svBarColor);
        colorPicker.setShowOldCenterColor(false);
        colorPickerDarker.setShowOldCenterColor(false);
        whitePicker.setShowOldCenterColor(false);

        // Pull-to-refresh is disabled in group and room mode, which is why device can be
        // dereferenced here; for a LIFX light on Wi-Fi the local connection is rebuilt before
        // status is requested again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isNetworkConnected() && device.getBrand().equalsIgnoreCase("Lifx"))
                    connectLifx();
                fetchDeviceStatus();
            }
        });
        // Stays unclickable until applyLightStatus enables it, and showDeviceOffline disables it
        // again, so the text button cannot toggle power before a status has arrived.
        onOffBtn.setClickable(false);
        smartManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmartManagementPopup();
            }

            // Builds a fresh dialog on each tap and keeps it in smartManagementDialog so
            // onUpdateResult can dismiss it after a successful save. The buttons are preset from
            // device.getBrainMode(): "cost" checks the saving button, any other value checks off.
            private void showSmartManagementPopup() {
                smartManagementDialog = new Dialog(activity);
                smartManagementDialog.setContentView(R.layout.popup_smart_management);
                smartManagementDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final Window window = smartManagementDialog.getWindow();
                // Dims the screen behind the dialog by 0.7; the attributes are copied into a new
                // LayoutParams and set back on the window so the change is applied.
                window.getAttributes().dimAmount = 0.7f;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());
                window.setAttributes(layoutParams);

                CustomTextViewRegular textDevice = (CustomTextViewRegular) smartManagementDialog.findViewById(R.id.textDevice);
                textDevice.setText(getString(R.string.smart_management_for) + "\n" + device.getName());
                final RadioButton btnOff = (RadioButton) smartManagementDialog.findViewById(R.id.btnOff);
                final RadioButton btnSaving = (RadioButton) smartManagementDialog.findViewById(R.id.btnSaving);
                CustomButtonSemiBold readMore = (CustomButtonSemiBold) smartManagementDialog.findViewById(R.id.readMore);
                readMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, TutorialSmartManagement.class);
                        startActivity(intent);
                    }
                });

                if (device.getBrainMode().equalsIgnoreCase("cost")) {
                    btnOff.setChecked(false);
                    btnSaving.setChecked(true);
                } else {
                    btnOff.setChecked(true);
                    btnSaving.setChecked(false);
                }
                SegmentedGroup segmentedGroup = (SegmentedGroup) smartManagementDialog.findViewById(R.id.segmentedGroup);
                segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Uses the checked state of both buttons rather than checkedId. The label
                        // text becomes the mode: trimmed, lowercased, and "saving" mapped to
                        // "cost", the same value the preset above treats as the saving mode.
                        RadioButton radioButton = null;
                        if (btnOff.isChecked())
                            radioButton = btnOff;
                        else if (btnSaving.isChecked())
                            radioButton = btnSaving;

                        String mode = radioButton.getText().toString().trim().toLowerCase();
                        if (mode.equalsIgnoreCase("saving")) mode = "cost";
                        // A home whose data wrapper is null or "false" first gets
                        // EnableDataWrapperTask with the chosen mode; any other value goes
                        // straight to SetBrainModeTask. Both show a non-cancelable progress dialog
                        // that is closed through dismissProgress, which startSaveBrainMode and
                        // onUpdateResult call.
                        if (home.getDataWrapper() != null) {
                            if (home.getDataWrapper().equalsIgnoreCase("false")) {
                                showProgress(getString(R.string.enabling_smart_management));
                                new EnableDataWrapperTask(activity, user.getId(), home, mode).executeOnExecutor(executor);
                            } else {
                                showProgress(activity.getResources().getString(R.string.saving_brain_mode));
                                new SetBrainModeTask(activity, user.getId(), mode, device.getId(), devices).executeOnExecutor(executor);
                            }
                        } else {
                            showProgress(getString(R.string.enabling_smart_management));
                            new EnableDataWrapperTask(activity, user.getId(), home, mode).executeOnExecutor(executor);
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
        setupColorPicker();
        setupWhitePicker();
        whiteMode.setEnabled(true);
        whiteMode.setClickable(true);
        colorMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showColorMode runs first so the flag and visible picker change before a powered
                // LIFX light gets the stored hue and saturation, with brightness as the seek bar
                // fraction (progress 80 gives 0.8). Any failure of the local call only hides the
                // localEnabled indicator.
                showColorMode();
                Log.d("colorModeOn?", colorModeActive + "");
                if (!isGroup && !isRoom && powerOn && isNetworkConnected() && device.getBrand().equalsIgnoreCase("Lifx") && lifxLight != null) {
                    try {
                        Log.d("colorMode", "clicked");

                        LFXHSBKColor color = LFXHSBKColor.getColor(hsvColor[0], hsvColor[1], Float.parseFloat(String.valueOf((double) seekBar.getProgress() / 100)), 1);
                        lifxLight.setColor(color);
                    } catch (Exception e) {
                        localEnabled.setVisibility(View.GONE);
                    }
                }
                // In group and room mode the white picker's pointer paints are set back to full
                // opacity when switching to color; whiteMode does the same for the color pointer.
                if (isGroup || isRoom)
                    resetWhitePointerAlpha();
            }
        });

        whiteMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false resets the kelvin label to the three-quarter default before the
                // mode switch.
                setWhiteMode(false);
                if (isGroup || isRoom)
                    resetColorPointerAlpha();
            }
        });

        setupSvBarTouch();
        setupBrightnessSeekBar();
    }

    /**
     * Prepares the all-lights view without fetching status: the screen starts as on with every
     * picker enabled, brightness at 50 and the fixed "all lights" title. applyOnState only sets
     * powerOn here, since its device branch is skipped in this mode.
     */
    private void setupGroupOrRoom(Intent intent) {
        swipeRefreshLayout.setEnabled(false);
        onOffBtn.setText("ON");
        smartManagement.setVisibility(View.GONE);
        if (isRoom) {
            // Room mode needs the device_room_id extra to resolve in the Container, because the
            // room's name is read straight from the lookup.
            roomId = intent.getExtras().getString("device_room_id");
            String roomName = container.getRoomById(roomId).getName();
            roomView.setText(roomName);
            roomView.setVisibility(View.VISIBLE);
        } else
            roomView.setVisibility(View.GONE);

        applyOnState();

        colorPicker.invalidate();
        synchronizing.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        customNameView.setText(getString(R.string.all_lights).toUpperCase());
        swipeRefreshLayout.setEnabled(false);
        colorModeActive = true;
        colorPicker.setEnabled(true);
        whitePicker.setEnabled(true);
        colorPicker.setClickable(true);
        whitePicker.setClickable(true);
        svBarColor.setEnabled(true);
        svBarColor.setClickable(true);
        colorPicker.enableClick(true);
        whitePicker.enableClick(true);
        svBarColor.enableClick(true);
        resetColorPointerAlpha();
        resetWhitePointerAlpha();
        seekBar.setProgress(50);
        brightnessPerc.setText(50 + "%");
        colorDegree.setVisibility(View.INVISIBLE);
    }

    public void sendAnalytics() {
        Utils.sendDeviceAnalytics(activity, device);
    }

    /**
     * Reads the display names, room id and device id from the launch extras; the room id must
     * resolve in the Container, because its name is read straight from the lookup result.
     */
    private void loadDeviceExtras(Intent intent) {
        String name = intent.getExtras().getString("device_name");
        String customName = intent.getExtras().getString("device_custom_name");
        roomId = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");

        nameView.setText(name);
        customNameView.setText(customName);
        String roomName = container.getRoomById(roomId).getName();
        roomView.setText(roomName);
    }

    /**
     * Linear search of the Container list by id, ignoring case, stopping at the first match; with
     * no match device stays null, and every step that onCreate runs after this needs it set.
     */
    public void findDevice() {
        for (SmartDevice d : devices) {
            if (d.getId().equalsIgnoreCase(deviceId)) {
                device = d;
                break;
            }
        }
    }

    /**
     * Brand cases use a String switch, which compares exactly, while most other brand checks in
     * this class ignore case. Returning false means setup stops because a dialog or account check
     * has taken over; true lets onCreate continue configuring.
     */
    private boolean checkDeviceAvailability() {
        switch (device.getBrand()) {
            case "Lifx":
                if (isNetworkConnected()) {
                    try {
                        // A failed LIFX connection is ignored here; lifxLight then stays null and
                        // every LIFX action falls back to the cloud commands.
                        connectLifx();
                    } catch (Exception e) {

                    }
                }
                break;
            case "Wink":
                // The hint popup is shown only to non-guest users, for devices made by Philips,
                // and only while the per-device "don't show again" flag written by that popup's
                // checkbox is unset.
                if (!user.getRole().equalsIgnoreCase("guest") && device.getDeviceManufacturer().equalsIgnoreCase("Philips") && !container.getPopupShowMeNoMore(device.getId()))
                    showMainAccountPopup();
                break;
            case "SmartThings":
                // The first SmartThings account with no additional id triggers
                // CheckSmartThingsAccount and stops setup; accounts that already have one are
                // passed over.
                for (final LinkedAccount account : container.getCurrentHome().getAccounts()) {
                    if (account.getBrand().equalsIgnoreCase("SmartThings") && account.getAdditionalId() == null) {
                        CheckSmartThingsAccount.check(activity, account, executor, user);
                        return false;
                    }
                }
                break;
            case "Philips":
                // With no URL the account update dialog is shown and setup stops. With a URL there
                // is no break, so execution continues into the Belkin case, whose account id and
                // IP checks then also apply to the Philips device.
                if (device.getUrl() == null) {
                    showUpdateAccountDialog();
                    return false;
                }
            case "Belkin":
                // No account id shows the setup dialog that removes Belkin devices; no IP shows
                // the enable-local button, which starts DiscoverBelkinAsyncTask behind a progress
                // dialog on Wi-Fi or explains the same-Wi-Fi requirement otherwise; with both set
                // the button stays hidden.
                if (device.getAccountId() == null) {
                    showBelkinSetupDialog();
                    return false;
                } else if (device.getIp() == null) {
                    enableLocalAccessBtn.setVisibility(View.VISIBLE);
                    enableLocalAccessBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isNetworkConnected()) {
                                showProgress(getString(R.string.discovering) + " " + device.getName() + " " + getString(R.string.into) + " " + container.getUserSSID() + "...");
                                new DiscoverBelkinAsyncTask(activity, 8901, device.getProprietaryId()).executeOnExecutor(executor);
                            } else {
                                new MaterialDialog.Builder(activity)
                                        .content(R.string.local_control_same_wifi)
                                        .icon(getResources().getDrawable(R.drawable.errore))
                                        .title(R.string.oops)
                                        .titleColor(getResources().getColor(R.color.blu_gideon))
                                        .contentColor(getResources().getColor(R.color.blu_gideon))
                                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                                        .positiveText(R.string.oops)
                                        .show();
                            }
                        }
                    });
                } else
                    enableLocalAccessBtn.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    private void setupBrightnessSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Worked example: a user drag to progress 74 shows 75%, while a status refresh
                // calling setProgress(74) shows 74%.
                if (fromUser)
                    brightness = progress + 1;
                else
                    brightness = progress;
                Log.d("onProgressChanged", "" + brightness);
                // This also runs for programmatic setProgress calls (status refresh,
                // ensureBrightness, group off), so a connected LIFX bulb is written then too. The
                // local named kelvin holds brightness: it fills the same third argument the white
                // picker fills with the current brightness, e.g. progress 75 gives 0.75 with hue,
                // saturation and kelvin kept.
                if (!isGroup && !isRoom && isNetworkConnected() && device.getBrand().equalsIgnoreCase("Lifx") && lifxLight != null) {
                    localUpdated = false;
                    try {
                        float kelvin = (float) (seekBar.getProgress() / 100.0);
                        LFXHSBKColor color = lifxLight.getColor();
                        LFXHSBKColor lcolor = LFXHSBKColor.getColor(color.getHue(), color.getSaturation(), kelvin, color.getKelvin());
                        lifxLight.setColor(lcolor);
                        localUpdated = true;
                    } catch (Exception e) {
                        localEnabled.setVisibility(View.GONE);
                    }
                }
                brightnessPerc.setText(brightness + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Refresh is paused during a drag so the gesture cannot also trigger a status
                // reload; a single light re-enables it when the drag ends.
                if (!isGroup && !isRoom)
                    swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commands go out on release only, not per progress step, and nothing is sent for
                // a single light while powerOn is false. Belkin reachable locally gets
                // SetBelkinBrightnessTask plus an activity log; other brands only log when LIFX
                // already applied it locally, otherwise sendBrightness sends it through the cloud.
                if (!isGroup && !isRoom) {
                    swipeRefreshLayout.setEnabled(true);
                    if (powerOn)
                        switch (device.getBrand()) {
                            case "Belkin":
                                if (canControlBelkinLocally()) {
                                    new SetBelkinBrightnessTask(activity, device.getIp(), device.getProprietaryId(), brightness).executeOnExecutor(executor);
                                    sendLightEvent("setBrightness", device.getName() + " brightness set to " + brightness);
                                } else
                                    sendBrightness();
                                break;
                            default:
                                if (localUpdated) {
                                    sendLightEvent("setBrightness", device.getName() + " brightness set to " + brightness);
                                    localUpdated = false;
                                } else
                                    sendBrightness();
                                break;
                        }
                } else {
                    // A group or room brightness change is a new command, so the temp flags and
                    // their button colors are cleared before the home-wide or room command carries
                    // the percentage.
                    tempOff = false;
                    tempOffBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                    tempOn = false;
                    tempOnBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                    swipeRefreshLayout.setEnabled(false);
                    if (isGroup)
                        CommandSender.sendRoomIndexCommand(activity, null, home.getId(), brightness, user.getId(), "Light".toLowerCase());
                    else
                        CommandSender.sendRoomIndexExtendedCommand(activity, null, home.getId(), brightness, user.getId(), "Light".toLowerCase(), roomId);
                }
            }
        });
    }

    /**
     * Shapes the controls from the device's settings, with COLOR_MODEL read through
     * DevicesSettings and cast to String. Models not listed fall to the default and keep color
     * mode. The white model returns early, leaving blink to showNoColorLayout, rainbow hidden and
     * the kelvin range at its defaults.
     */
    public void configureDeviceType() {
        switch (device.getBrand()) {
            case "Geeny":
                layoutSeekbar.setVisibility(View.GONE);
                break;
        }

        switch ((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)) {
            case "white":
                colorModeActive = false;
                showNoColorLayout();
                return;
            case "color_temperature":
                showColorTemperatureMode();
                colorModeActive = false;
                break;
            case "hs_no_kelvin":
            case "xy_no_kelvin":
                hideWhitePicker();
                break;
            default:
                colorModeActive = true;
                break;
        }

        if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_ALERT)) {
            blinkBtn.setVisibility(View.VISIBLE);
        } else
            blinkBtn.setVisibility(View.GONE);

        if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_RAINBOW)) {
            rainbowBtn.setVisibility(View.VISIBLE);
        } else
            rainbowBtn.setVisibility(View.GONE);

        switch ((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)) {
            case "hs_no_kelvin":
            case "xy_no_kelvin":
                break;
            default:
                // parseInt throws NumberFormatException when the setting is not a whole number,
                // which would end onCreate with an exception.
                kelvinMin = Integer.parseInt((String) DevicesSettings.getValue(device, DevicesSettings.KELVIN_MIN));
                kelvinMax = Integer.parseInt((String) DevicesSettings.getValue(device, DevicesSettings.KELVIN_MAX));
                break;
        }
    }

    /**
     * Sets the white picker's halo and pointer paints back to alpha 255, fully opaque; these are
     * fields of the picker written directly.
     */
    private void resetWhitePointerAlpha() {
        whitePicker.mPointerHaloPaint.setAlpha(255);
        whitePicker.mPointerColor.setAlpha(255);
    }

    private void resetColorPointerAlpha() {
        colorPicker.mPointerHaloPaint.setAlpha(255);
        colorPicker.mPointerColor.setAlpha(255);
    }

    /**
     * Tests Wi-Fi only. As a side effect it hides localEnabled whenever Wi-Fi is down, so each
     * caller that merely tests the condition also updates the indicator.
     */
    private boolean isNetworkConnected() {
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            return true;
        } else {
            localEnabled.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Disconnects any previous LIFX context first, so refresh can call this repeatedly. The
     * context comes from the shared LFXClient instance; the light is looked up by its proprietary
     * id in upper case, and localEnabled shows whether it was found. Until that delayed lookup
     * runs, lifxLight keeps its earlier value.
     */
    private void connectLifx() {
        try {
            if (lifxNetwork != null)
                if (lifxNetwork.isConnected())
                    lifxNetwork.disconnect();
        } catch (Exception e) {
        }

        try {
            // Gives hsvColor a starting value so a color-mode tap has a hue and saturation to send
            // before the picker is first moved.
            Color.RGBToHSV(Color.red(0x93), Color.green(0xff), Color.blue(0x1f), hsvColor);
            LFXClient client = LFXClient.getSharedInstance(this);
            lifxNetwork = client.getLocalNetworkContext();
            if (lifxNetwork != null) {
                lifxNetwork.connect();
            }

            // the light lookup waits a second for the local network discovery
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lifxNetwork != null) {
                        lifxLight = lifxNetwork.getAllLightsCollection().getLightWithDeviceID(device.getProprietaryId().toUpperCase());
                    }
                    if (lifxLight != null) {
                        localEnabled.setVisibility(View.VISIBLE);
                    } else localEnabled.setVisibility(View.GONE);

                }
            }, 1000);
        } catch (Exception ex) {
            Log.d("SONO_IN", "getLocalLifx 4 " + ex.getMessage());
            localEnabled.setVisibility(View.GONE);
            lifxLight = null;
        }
    }

    private void sendBrightness() {
        CommandSender.sendDeviceIndexCommand(activity, null, device, brightness, user.getId());
    }

    private boolean canControlBelkinLocally() {
        return Utils.canControlBelkinLocally(activity, device, container.getUserSSID());
    }

    /**
     * Requests the device's status again; used at start, on pull-to-refresh and after failed saves
     * or Belkin local-setup errors so the screen returns to the server's state.
     */
    public void fetchDeviceStatus() {
        CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
    }

    /**
     * For lights that only dim: hides the color, rainbow and white controls and the picker frame
     * and shows the toggle radio group instead. Blink follows HAS_ALERT here because
     * configureDeviceType returns before reaching its own blink check.
     */
    private void showNoColorLayout() {
        colorMode.setVisibility(View.GONE);
        layoutSvBar.setVisibility(View.INVISIBLE);
        rainbowBtn.setVisibility(View.GONE);
        if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_ALERT)) {
            blinkBtn.setVisibility(View.VISIBLE);
        } else
            blinkBtn.setVisibility(View.GONE);
        whiteMode.setVisibility(View.GONE);

        ((FrameLayout) findViewById(R.id.layoutPicker)).setVisibility(View.GONE);
        ((RadioGroup) findViewById(R.id.toggle)).setVisibility(View.VISIBLE);
    }

    /**
     * kelvinValue is hidden and, in group or room mode, powerOn is forced true first. The rest
     * runs only when switching from white: with power on, the live hue wheel and SV bar show; with
     * power off, the darker copy shows and input is disabled. Both white pickers are hidden in
     * either case.
     */
    private void showColorMode() {
        kelvinValue.setVisibility(View.GONE);
        if (isGroup || isRoom)
            applyOnState();
        if (!colorModeActive) {
            colorModeActive = true;
            colorMode.setTextColor(getResources().getColor(R.color.green_gideon));
            whiteMode.setTextColor(getResources().getColor(R.color.grey_gideon));
            if (powerOn) {
                setControlsEnabled(true);
                colorPicker.setVisibility(View.VISIBLE);
                colorDegree.setVisibility(View.VISIBLE);
                layoutSvBar.setVisibility(View.VISIBLE);
                colorPickerDarker.setVisibility(View.GONE);
            } else {
                setControlsEnabled(false);
                colorPickerDarker.setVisibility(View.VISIBLE);
                colorPicker.setVisibility(View.GONE);
                colorDegree.setVisibility(View.GONE);
                layoutSvBar.setVisibility(View.INVISIBLE);
            }
            whitePicker.setVisibility(View.GONE);
            whitePickerDarker.setVisibility(View.GONE);
        }
    }

    /**
     * b true keeps the kelvin label, which applyKelvin passes because it writes the real value
     * right after; false resets it to the three-quarter default. The visibility work mirrors
     * showColorMode, runs only when switching from color, and never shows a white picker for a
     * white-model device.
     */
    private void setWhiteMode(boolean b) {
        colorDegree.setVisibility(View.GONE);
        if (!b) {
            kelvinValue.setText((kelvinMax - (kelvinMax - kelvinMin) / 4) + "K");
        }
        if (!isGroup && !isRoom) {
            kelvinValue.setVisibility(View.VISIBLE);
        } else {
            kelvinValue.setVisibility(View.GONE);
            applyOnState();
        }
        if (colorModeActive) {
            colorModeActive = false;
            colorMode.setTextColor(getResources().getColor(R.color.grey_gideon));
            whiteMode.setTextColor(getResources().getColor(R.color.green_gideon));
            if (powerOn) {
                setControlsEnabled(true);

                if (!isGroup && !isRoom) {
                    if (!((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("white"))
                        whitePicker.setVisibility(View.VISIBLE);
                } else {
                    whitePicker.setVisibility(View.VISIBLE);
                }
                whitePickerDarker.setVisibility(View.GONE);
            } else {
                kelvinValue.setVisibility(View.GONE);
                setControlsEnabled(false);
                whitePicker.setVisibility(View.GONE);
                if (!isGroup && !isRoom) {
                    if (!((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("white"))
                        whitePickerDarker.setVisibility(View.VISIBLE);
                } else
                    whitePickerDarker.setVisibility(View.VISIBLE);

            }
            colorPicker.setVisibility(View.GONE);
            colorPickerDarker.setVisibility(View.GONE);
            layoutSvBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used for the color_temperature model: the color mode tab and wheel are removed, the white
     * tab is relabelled, and the white picker is the only picker shown.
     */
    private void showColorTemperatureMode() {
        colorModeActive = false;
        colorMode.setVisibility(View.GONE);
        whiteMode.setText("WHITE");
        colorPicker.setVisibility(View.GONE);
        colorPickerDarker.setVisibility(View.GONE);
        layoutSvBar.setVisibility(View.INVISIBLE);
        whitePicker.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored while tempOn is already set. Group and room mode first lift a zero brightness to 100
     * and then send the home or room command; a single light goes through turnLightOn. tempOn then
     * makes status replies leave the screen alone.
     */
    public void tempOnBtn(View v) {
        if (!tempOn) {
            tempOn = true;
            tempOff = false;
            if (isGroup || isRoom) {
                ensureBrightness();
                if (isGroup)
                    CommandSender.sendRoomCommandAlt(this, null, home.getId(), "Light".toLowerCase(), user.getId());
                else
                    CommandSender.sendRoomTextCommandAlt(this, null, home.getId(), "Light".toLowerCase(), user.getId(), roomId);
            } else
                turnLightOn();
            tempOffBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
            tempOnBtn.setTextColor(getResources().getColor(R.color.green_gideon));
        }
    }

    /**
     * Also resets blink and rainbow state and cancels the blink reset timer, since an off light
     * runs neither. In group mode the progress is set to 0, which only updates the label because
     * onProgressChanged sends nothing in that mode.
     */
    public void tempOffBtn(View v) {
        if (!tempOff) {
            kelvinValue.setVisibility(View.GONE);
            tempOn = false;
            tempOff = true;
            tempOnBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
            tempOffBtn.setTextColor(getResources().getColor(R.color.green_gideon));
            if (isGroup || isRoom) {
                seekBar.setProgress(0);
                if (isGroup)
                    CommandSender.sendRoomCommand(this, null, home.getId(), "Light".toLowerCase(), user.getId());
                else
                    CommandSender.sendRoomTextCommand(this, null, home.getId(), "Light".toLowerCase(), user.getId(), roomId);
            } else
                turnLightOff();
            blinkBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
            blinkOn = false;
            rainbowBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
            rainbowOn = false;
            if (blinkTimer != null) {
                blinkTimer.cancel();
            }
        }
    }

    /**
     * A connected LIFX light gets each MOVE directly. On UP nothing more is sent if the local
     * write worked; otherwise group and room send color_xy and color_hsb, hsb models send
     * color_hsb, and xy models use the Philips local task on Wi-Fi or color_xy. Returning false
     * leaves the event to the bar's own touch handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSvBarTouch() {
        svBarColor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!isGroup && !isRoom && isNetworkConnected() && device.getBrand().equalsIgnoreCase("Lifx") && lifxLight != null) {
                        localUpdated = false;
                        try {
                            float kelvin = (float) (seekBar.getProgress() / 100.0);
                            LFXHSBKColor color = lifxLight.getColor();
                            LFXHSBKColor lcolor = LFXHSBKColor.getColor(hsvColor[0], hsvColor[1], kelvin, color.getKelvin());
                            lifxLight.setColor(lcolor);
                            localUpdated = true;
                        } catch (Exception e) {
                            localEnabled.setVisibility(View.GONE);
                        }
                    }
                }
                if (!localUpdated) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isGroup || isRoom) {
                            ensureBrightness();
                            JSONObject o = new JSONObject();
                            try {
                                o.put("color_xy", buildXyJson());
                                o.put("color_hsb", buildHsbJson());
                            } catch (JSONException e) {
                            }
                            sendJsonCommand(o.toString());
                        } else {
                            if (((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("hsb")
                                    || ((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("hs_no_kelvin")) {
                                JSONObject jo = null;
                                try {
                                    jo = new JSONObject();
                                    jo.put("color_hsb", buildHsbJson());
                                    sendJsonCommand(jo.toString());
                                } catch (JSONException e) {

                                }
                            } else if (((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("xy")
                                    || ((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("xy_no_kelvin")) {
                                if (isNetworkConnected() && device.getBrand().equalsIgnoreCase("Philips")) {
                                    new SetLightColorPhilipsLocalTask(activity, device, xyColor[0], xyColor[1]).executeOnExecutor(executor);
                                } else {
                                    if (localEnabled.getVisibility() == View.VISIBLE)
                                        localEnabled.setVisibility(View.GONE);
                                    try {
                                        JSONObject o = new JSONObject();
                                        o.put("color_xy", buildXyJson());
                                        sendJsonCommand(o.toString());
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Worked example: hsvColor 123.456 and 0.8765 with progress 49 gives hue (int)12345 / 100 =
     * 123 (integer division), saturation 87.0 / 100 = 0.87 and brightness 50, the same plus-one
     * mapping the seek bar label uses.
     */
    @NonNull
    private JSONObject buildHsbJson() throws JSONException {
        JSONObject c = new JSONObject();
        c.put("hue", (int) Math.floor((hsvColor[0] * 100)) / 100);
        c.put("saturation", Math.floor((hsvColor[1] * 100)) / 100);
        c.put("brightness", seekBar.getProgress() + 1);
        return c;
    }

    /**
     * onColorChanged fires while the wheel moves and only updates hsvColor, xyColor, the hue label
     * and, for LIFX, the bulb. The touch listener's ACTION_UP sends the command, after copying the
     * color into the darker picker that is shown while power is off.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupColorPicker() {
        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, float opacity) {
                if (isGroup || isRoom) {
                    tempOffBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                    tempOnBtn.setTextColor(getResources().getColor(R.color.green_gideon));
                    tempOn = true;
                    tempOff = false;
                    // In group and room mode a color change counts as switching the lights on, so
                    // the temp-on state is set and status replies are held off.
                    if (colorDegree.getVisibility() == View.INVISIBLE)
                        colorDegree.setVisibility(View.VISIBLE);
                }
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                Color.RGBToHSV(red, green, blue, hsvColor);
                xyColor = ColorConverter.rgbToXy(Color.red(color), Color.green(color), Color.blue(color), "");
                colorDegree.setText(getResources().getText(R.string.colorr) + " " + LightsUtils.getHue(red, green, blue) + " HUE");

                if (!isGroup && !isRoom) {
                    if (isNetworkConnected() && device.getBrand().equalsIgnoreCase("Lifx")) {
                        if (lifxLight != null) {
                            try {
                                float kelvin = (float) (seekBar.getProgress() / 100.0);
                                LFXHSBKColor currentColor = lifxLight.getColor();
                                LFXHSBKColor lcolor = LFXHSBKColor.getColor(hsvColor[0], hsvColor[1], kelvin, currentColor.getKelvin());
                                lifxLight.setColor(lcolor);
                                localUpdated = true;
                            } catch (Exception ex) {
                                localEnabled.setVisibility(View.GONE);
                                localUpdated = false;
                            }
                        } else localUpdated = false;
                    } else {
                        localUpdated = false;
                    }
                }
            }
        });
        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    syncDarkerColorPicker();
                    if (isGroup || isRoom) {
                        ensureBrightness();
                        JSONObject o = new JSONObject();
                        try {
                            o.put("color_xy", buildXyJson());
                            o.put("color_hsb", buildHsbJson());
                            sendJsonCommand(o.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("hsb")
                                || ((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("hs_no_kelvin")) {
                            // For hsb models a successful LIFX local write only needs the activity
                            // log; localUpdated is reset so the next release sends normally unless
                            // LIFX handles it again.
                            if (localUpdated) {

                                sendLightEvent("setColor", "Light " + device.getName() + " color changed");
                                localUpdated = false;
                            } else {
                                try {
                                    JSONObject o = new JSONObject();
                                    o.put("color_hsb", buildHsbJson());
                                    sendJsonCommand(o.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("xy")
                                || ((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("xy_no_kelvin")) {
                            // xy models go to the local Philips task when on Wi-Fi, whatever the
                            // device's brand check elsewhere; otherwise the indicator is hidden
                            // and color_xy goes through sendJsonCommand.
                            if (isNetworkConnected() && device.getBrand().equalsIgnoreCase("Philips")) {
                                new SetLightColorPhilipsLocalTask(activity, device, xyColor[0], xyColor[1]).executeOnExecutor(executor);
                            } else {
                                if (localEnabled.getVisibility() == View.VISIBLE)
                                    localEnabled.setVisibility(View.GONE);
                                try {
                                    JSONObject o = new JSONObject();
                                    o.put("color_xy", buildXyJson());
                                    sendJsonCommand(o.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Lifts a zero brightness to 100 before group, room or power-on commands, so those commands
     * never carry a brightness of zero; the label is set by hand as well.
     */
    private void ensureBrightness() {
        if (seekBar.getProgress() == 0) {
            seekBar.setProgress(100);
            brightnessPerc.setText(100 + "%");
        }
    }

    /**
     * Rounds each value down to two decimals: 0.4567 becomes floor(45.67) / 100 = 0.45; values are
     * never rounded up.
     */
    private JSONObject buildXyJson() throws JSONException {
        JSONObject c = new JSONObject();
        c.put("x", Math.floor((xyColor[0] * 100)) / 100);
        c.put("y", Math.floor((xyColor[1] * 100)) / 100);
        return c;
    }

    /**
     * Routes a JSON parameter command: the whole home for a group, one room by roomId, otherwise
     * the single device.
     */
    private void sendJsonCommand(String json) {
        if (isGroup)
            CommandSender.sendRoomParamCommandD(activity, null, home.getId(), "Light".toLowerCase(), json, user.getId());
        else if (isRoom)
            CommandSender.sendRoomExtendedCommand(activity, null, home.getId(), "Light".toLowerCase(), json, user.getId(), roomId);
        else
            CommandSender.sendDeviceParamCommandAlt(activity, null, device, json, user.getId());
    }

    /**
     * Moves the darker white picker to the current kelvin so it matches if power goes off. The
     * midpoint uses integer division: with 2500 and 6500 it is 4500, so 5000 takes the false
     * branch of fromKelvinToPosition and 4000 the true branch.
     */
    private void updateWhitePickerFromKelvin() {
        double pos;
        if (kelvin > ((kelvinMin + kelvinMax) / 2))
            pos = LightsUtils.fromKelvinToPosition(kelvinMin, kelvinMax, kelvin, false);

        else
            pos = LightsUtils.fromKelvinToPosition(kelvinMin, kelvinMax, kelvin, true);

        whitePickerDarker.setColor(pos);

        whitePickerDarker.invalidate();
    }

    private void syncDarkerColorPicker() {
        colorPickerDarker.setColor(colorPicker.getColor());
        colorPickerDarker.invalidate();
    }

    /**
     * kelvin comes from LightsUtils with the picker position and pos > 0 as the flag, and the
     * rainbow button is shown off. A connected LIFX light gets saturation 0, its current hue and
     * brightness and the new kelvin. On release, group and room send kelvin; a single light logs
     * after a LIFX write, uses the Philips task on Wi-Fi, or otherwise calls sendKelvin.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupWhitePicker() {
        whitePicker.setOnColorChangedListener(new WhitePicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, float pos) {
                if (isGroup || isRoom) {
                    tempOffBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                    tempOnBtn.setTextColor(getResources().getColor(R.color.green_gideon));
                    tempOn = true;
                    tempOff = false;
                    if (kelvinValue.getVisibility() == View.GONE)
                        kelvinValue.setVisibility(View.VISIBLE);
                }
                Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsvBuffer);
                kelvin = LightsUtils.fromPositionToKelvin(kelvinMin, kelvinMax, pos, pos > 0);
                kelvinValue.setText(kelvin + "K");
                rainbowBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                if (!isGroup && !isRoom) {
                    if (isNetworkConnected() && device.getBrand().equalsIgnoreCase("Lifx")) {
                        if (lifxLight != null) {
                            try {
                                LFXHSBKColor currentColor = lifxLight.getColor();
                                LFXHSBKColor lcolor = LFXHSBKColor.getColor(currentColor.getHue(), 0, currentColor.getBrightness(), kelvin);
                                lifxLight.setColor(lcolor);
                                localUpdated = true;
                            } catch (Exception ex) {
                                localEnabled.setVisibility(View.GONE);
                                localUpdated = false;
                            }
                        } else localUpdated = false;
                    } else
                        localUpdated = false;
                } else localUpdated = false;
            }
        });
        whitePicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    updateWhitePickerFromKelvin();
                    if (isGroup || isRoom) {
                        sendKelvin(kelvin);
                    } else {
                        if (localUpdated) {
                            sendLightEvent("setColor", "Light " + device.getName() + " color changed");
                            localUpdated = false;
                        } else if (isNetworkConnected() && device.getBrand().equalsIgnoreCase("Philips")) {
                            new SetLightKelvinPhilipsLocalTask(activity, device, kelvin).executeOnExecutor(executor);
                        } else {
                            if (localEnabled.getVisibility() == View.VISIBLE)
                                localEnabled.setVisibility(View.GONE);
                            sendKelvin(kelvin);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Wraps the value as {"kelvin": n} and routes it through sendJsonCommand, so it serves group,
     * room and single-device modes alike.
     */
    private void sendKelvin(int kelvin) {
        try {
            JSONObject o = new JSONObject();
            o.put("kelvin", kelvin);
            sendJsonCommand(o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling closes the screen. The close button collects every device whose brand is Belkin,
     * ignoring case, and starts a removal chain: removeNextBelkinDevice removes the first entry,
     * and onDeviceRemoved drops it and continues until the list is empty, then dismisses the
     * dialog and finishes.
     */
    private void showBelkinSetupDialog() {
        synchronizing.setVisibility(View.GONE);
        belkinDialog = new Dialog(activity);
        belkinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Window window = belkinDialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;
        belkinDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        window.setAttributes(layoutParams);
        belkinDialog.setContentView(R.layout.popup_new_belkin_management);
        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) belkinDialog.findViewById(R.id.closeDialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                belkinDevices = new ArrayList<>();
                for (SmartDevice device : devices) {
                    if (device.getBrand().equalsIgnoreCase("Belkin"))
                        belkinDevices.add(device);
                }
                removeNextBelkinDevice();
            }
        });
        belkinDialog.show();
    }

    private void hideWhitePicker() {
        whitePicker.setVisibility(View.GONE);
        whiteMode.setVisibility(View.GONE);
    }

    /**
     * Shows a non-cancelable dialog for each linked account whose brand matches the device's; the
     * field keeps the last one. The update button hands the account id and dialog to
     * RemoveAccountTask behind a progress dialog, and cancelling the dialog closes the screen.
     */
    private void showUpdateAccountDialog() {
        for (final LinkedAccount account : container.getCurrentHome().getAccounts()) {
            if (account.getBrand().equalsIgnoreCase(device.getBrand())) {
                smartThingsDialog = new Dialog(activity);
                smartThingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final Window window = smartThingsDialog.getWindow();
                smartThingsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                });
                window.getAttributes().dimAmount = 0.7f;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());
                window.setAttributes(layoutParams);
                smartThingsDialog.setContentView(R.layout.popup_update_account);
                smartThingsDialog.setCancelable(false);
                smartThingsDialog.setCanceledOnTouchOutside(false);

                CustomButtonSemiBold updateAccount = (CustomButtonSemiBold) smartThingsDialog.findViewById(R.id.updateAccount);
                updateAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(getString(R.string.wait_a_moment));
                        new RemoveAccountTask(activity, account.getId(), user.getId(), smartThingsDialog).executeOnExecutor(executor);
                    }
                });
                smartThingsDialog.show();
            }
        }
    }

    /**
     * Acts only when the tap would change power and suppressClick is true, so repeated taps and
     * the programmatic clicks from applyOnState and applyOffState send nothing.
     */
    public void onBtnClick(View v) {
        if (suppressClick && !powerOn) {
            turnLightOn();
        }
    }

    public void offBtnClick(View v) {
        if (suppressClick && powerOn) {
            turnLightOff();
        }
    }

    /**
     * Toggles from the current powerOn value; turning on while white mode is active also shows the
     * kelvin label again.
     */
    public void onOffBtnClick(View v) {
        if (!powerOn) {
            turnLightOn();
            onOffBtn.setText("ON");
            if (!colorModeActive)
                kelvinValue.setVisibility(View.VISIBLE);
        } else {
            turnLightOff();
            onOffBtn.setText("OFF");
        }
    }

    /**
     * Marks the light off and disables controls before choosing a path. Belkin uses the local task
     * when reachable; Philips uses the local task whenever Wi-Fi is up; a found LIFX light on
     * Wi-Fi is switched directly. Every other case, including a failed LIFX call, sends the cloud
     * off command.
     */
    private void turnLightOff() {
        powerOn = false;
        setControlsEnabled(false);
        onOffBtn.setText("OFF");
        blinkBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
        blinkOn = false;
        rainbowBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
        rainbowOn = false;
        // Drops queued but unstarted tasks so an older command cannot run after this one.
        taskQueue.clear();
        if (device.getBrand().equalsIgnoreCase("Belkin")) {
            if (canControlBelkinLocally()) {
                new TurnBelkinLightTask(activity, device.getIp(), "off", device.getProprietaryId()).executeOnExecutor(executor);
                sendLightEvent("turnOff", "Light " + device.getName() + " turned off");
            } else
                sendPowerOff();
        } else if (device.getBrand().equalsIgnoreCase("Philips")) {
            // On Wi-Fi the Philips local task takes over and the temp row and synchronizing label
            // are hidden; without Wi-Fi the indicator is hidden and the cloud command is sent.
            if (isNetworkConnected()) {
                new TurnOnOffPhilipsLocalTask(activity, device, false).executeOnExecutor(executor);
                tempOnOff.setVisibility(View.GONE);
                synchronizing.setVisibility(View.GONE);
                setControlsEnabled(false);
            } else {
                if (localEnabled.getVisibility() == View.VISIBLE)
                    localEnabled.setVisibility(View.GONE);
                sendPowerOff();
            }
        } else if (isNetworkConnected()) {
            if (device.getBrand().equalsIgnoreCase("Lifx")) {
                if (lifxLight != null) {
                    try {
                        lifxLight.setPowerState(LFXTypes.LFXPowerState.OFF);
                        sendLightEvent("turnOff", device.getName() + " turned off");
                    } catch (Exception ex) {
                        localEnabled.setVisibility(View.GONE);
                        sendPowerOff();
                    }
                } else
                    sendPowerOff();
            } else
                sendPowerOff();
        } else
            sendPowerOff();
    }

    /**
     * Mirror of turnLightOff: the queue is cleared and powerOn set before controls are enabled,
     * then the same brand order applies with the on commands and "turnOn" events.
     */
    private void turnLightOn() {
        taskQueue.clear();
        powerOn = true;
        Log.d("onOffBtnClick", "SONO QUI 1");
        setControlsEnabled(true);
        if (device.getBrand().equalsIgnoreCase("Belkin")) {
            if (canControlBelkinLocally()) {
                new TurnBelkinLightTask(activity, device.getIp(), "on", device.getProprietaryId()).executeOnExecutor(executor);
                sendLightEvent("turnOn", "Light " + device.getName() + " turned on");
            } else
                sendPowerOn();
        } else if (device.getBrand().equalsIgnoreCase("Philips")) {
            Log.d("DASHBOARDLIGHT", "SWITCHLOCAL");
            if (isNetworkConnected()) {
                new TurnOnOffPhilipsLocalTask(activity, device, true).executeOnExecutor(executor);
                tempOnOff.setVisibility(View.GONE);
                synchronizing.setVisibility(View.GONE);
                setControlsEnabled(true);
            } else {
                if (localEnabled.getVisibility() == View.VISIBLE)
                    localEnabled.setVisibility(View.GONE);
                sendPowerOn();
            }
        } else if (isNetworkConnected()) {
            if (device.getBrand().equalsIgnoreCase("Lifx")) {
                if (lifxLight != null) {
                    try {
                        lifxLight.setPowerState(LFXTypes.LFXPowerState.ON);
                        sendLightEvent("turnOn", device.getName() + " turned on");
                    } catch (Exception ex) {
                        localEnabled.setVisibility(View.GONE);
                        sendPowerOn();
                    }
                } else
                    sendPowerOn();
            } else
                sendPowerOn();
        } else
            sendPowerOn();
    }

    /**
     * Power on goes through sendDeviceCommandAlt and power off through sendDeviceCommand; both
     * carry the device and user id.
     */
    private void sendPowerOn() {
        CommandSender.sendDeviceCommandAlt(activity, null, device, user.getId());
    }

    private void sendPowerOff() {
        CommandSender.sendDeviceCommand(activity, null, device, user.getId());
    }

    /**
     * While blinkOn is true a tap only shows a toast; blinkOn is cleared by the timer from
     * scheduleBlinkReset or by turning the light off. Philips on Wi-Fi uses the local task, other
     * single lights send "alert", and group or room send the room alert and mark temp-on.
     */
    public void blinkBtnClick(View v) {
        if (!blinkOn) {
            if (!isGroup && !isRoom) {
                if (device.getBrand().equalsIgnoreCase("Philips")) {
                    try {
                        if (isNetworkConnected()) {
                            new SetBlinkModePhilipsLocalTask(activity, device).executeOnExecutor(executor);
                        } else {
                            if (localEnabled.getVisibility() == View.VISIBLE)
                                localEnabled.setVisibility(View.GONE);
                            sendDeviceAction("alert");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    sendDeviceAction("alert");
            } else {
                tempOffBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                tempOnBtn.setTextColor(getResources().getColor(R.color.green_gideon));
                tempOn = true;
                tempOff = false;
                if (isGroup)
                    CommandSender.sendRoomParamCommand(this, null, home.getId(), "alert", "Light".toLowerCase(), user.getId());
                else
                    CommandSender.sendRoomParamCommandNoContext(this, home.getId(), "alert", "Light".toLowerCase(), user.getId(), roomId);
            }
            // blinkOn is set for every path; the reset timer itself starts only when
            // onBlinkChanged or the group rainbow-off path calls scheduleBlinkReset.
            blinkOn = true;
            blinkBtn.setTextColor(getResources().getColor(R.color.green_gideon));
        } else
            Toast.makeText(this, getResources().getString(R.string.blink_15_seconds), Toast.LENGTH_SHORT).show();
    }

    private void sendDeviceAction(String alert) {
        CommandSender.sendDeviceParamCommand(activity, null, device, alert, user.getId());
    }

    /**
     * Toggles rainbow on rainbowOn. Philips on Wi-Fi uses the local color-loop task, other single
     * lights send colorloop_on or colorloop_off, and group or room send the room command; only
     * turning it on marks temp-on.
     */
    public void rainbowBtnClick(View view) {
        taskQueue.clear();
        Log.d("rainbowOn", "" + rainbowOn);
        if (!rainbowOn) {
            if (!isGroup && !isRoom) {
                if (device.getBrand().equalsIgnoreCase("Philips")) {
                    if (isNetworkConnected()) {
                        new SetColorLoopOnOffLightPhilipsLocalTask(activity, device, true).executeOnExecutor(executor);
                    } else {
                        if (localEnabled.getVisibility() == View.VISIBLE)
                            localEnabled.setVisibility(View.GONE);
                        sendDeviceAction("colorloop_on");
                    }
                } else
                    sendDeviceAction("colorloop_on");
            } else {
                tempOffBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                tempOnBtn.setTextColor(getResources().getColor(R.color.green_gideon));
                tempOn = true;
                tempOff = false;
                if (isGroup)
                    CommandSender.sendRoomParamCommand(this, null, home.getId(), "colorloop_on", "Light".toLowerCase(), user.getId());
                else
                    CommandSender.sendRoomParamCommandNoContext(this, home.getId(), "colorloop_on", "Light".toLowerCase(), user.getId(), roomId);
            }
            rainbowOn = true;
            rainbowBtn.setTextColor(getResources().getColor(R.color.green_gideon));
        } else {
            if (!isGroup && !isRoom) {
                if (device.getBrand().equalsIgnoreCase("Philips")) {
                    if (isNetworkConnected()) {
                        new SetColorLoopOnOffLightPhilipsLocalTask(activity, device, false).executeOnExecutor(executor);
                    } else {
                        if (localEnabled.getVisibility() == View.VISIBLE)
                            localEnabled.setVisibility(View.GONE);
                        sendDeviceAction("colorloop_off");
                    }
                } else
                    sendDeviceAction("colorloop_off");
            } else {
                if (isGroup)
                    CommandSender.sendRoomParamCommand(this, null, home.getId(), "colorloop_off", "Light".toLowerCase(), user.getId());
                else
                    CommandSender.sendRoomParamCommandNoContext(this, home.getId(), "colorloop_off", "Light".toLowerCase(), user.getId(), roomId);
                // Turning rainbow off for a group or room also starts the blink reset timer, which
                // clears the blink state after 15 seconds.
                scheduleBlinkReset();
            }
            rainbowBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
            rainbowOn = false;
        }
    }

    /**
     * Replaces the controls with the offline layout and sets powerOn false; applyLightStatus
     * reverses each of these visibility changes once an online status arrives.
     */
    public void showDeviceOffline() {
        enableLocalAccessBtn.setVisibility(View.GONE);
        layoutDeviceOffline.setVisibility(View.VISIBLE);
        onOffBtn.setClickable(false);
        mainLayout.setVisibility(View.GONE);
        synchronizing.setVisibility(View.GONE);
        tempOnOff.setVisibility(View.GONE);
        powerOn = false;
    }

    /**
     * The checkbox writes the per-device "don't show again" flag that checkDeviceAvailability
     * reads. The install button opens PagerInstallDeviceActivity with the manufacturer as the
     * target fragment and the device id, then closes this screen.
     */
    private void showMainAccountPopup() {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Window window = dialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        window.setAttributes(layoutParams);
        dialog.setContentView(R.layout.popup_use_main_account);

        CustomTextViewRegular hintTitle = (CustomTextViewRegular) dialog.findViewById(R.id.localDeviceTop);
        CustomTextViewRegular hintText = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        hintTitle.setText(R.string.hints_tips);
        hintText.setText(getString(R.string.light_hint_tips_1) + " " + getString(R.string.light_hint_tips_2));
        final AppCompatCheckBox dontShowAgain = (AppCompatCheckBox) dialog.findViewById(R.id.dontShowAgain);
        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        CustomButtonSemiBold installDevice = (CustomButtonSemiBold) dialog.findViewById(R.id.installDeviceFrom);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)
                    container.setPopupShowMeNoMore(false, device.getId());
                else
                    container.setPopupShowMeNoMore(true, device.getId());
            }
        });
        installDevice.setText(getResources().getString(R.string.add) + " " + device.getDeviceManufacturer().toUpperCase() + " ACCOUNT");
        installDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, PagerInstallDeviceActivity.class);
                intent.putExtra("goToFragment", device.getDeviceManufacturer());
                intent.putExtra("deviceId", device.getId());
                activity.startActivity(intent);
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Builds a color from lightStatus hue, saturation and brightness through Color.HSVToColor;
     * lightStatus must already be set.
     */
    public int getHsvAsColor() {
        return Color.HSVToColor(new float[]{lightStatus.getHue().floatValue(), lightStatus.getSaturation().floatValue(), lightStatus.getBrightness().floatValue()});

    }

    public int getXyAsColor() {
        return ColorConverter.xyToColor(new float[]{lightStatus.getX().floatValue(), lightStatus.getY().floatValue()}, "");
    }

    /**
     * ceil repeats the rounding applyLightStatus already did, so calling this twice gives the same
     * progress; c true also enables the controls.
     */
    public void setBrightnessFromStatus(boolean c) {
        double bi = Math.ceil(lightStatus.getBrightness());
        seekBar.setProgress((int) bi);
        seekBar.setEnabled(true);
        if (c)
            setControlsEnabled(true);
    }

    /**
     * skipColorEvent false sends color_xy through sendJsonCommand and hides the indicator; true
     * shows the indicator and only logs a color event, with no command sent.
     */
    public void sendColorXy(boolean skipColorEvent, double x, double y) {
        if (!skipColorEvent) {
            try {
                JSONObject jo = new JSONObject();
                JSONObject j = new JSONObject();
                j.put("x", x);
                j.put("y", y);

                jo.put("color_xy", j);
                sendJsonCommand(jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (localEnabled.getVisibility() == View.VISIBLE)
                localEnabled.setVisibility(View.GONE);
        } else {
            if (localEnabled.getVisibility() != View.VISIBLE)
                localEnabled.setVisibility(View.VISIBLE);
            sendLightEvent("setColor", "Light " + device.getName() + " color changed");
        }
    }

    /**
     * localPower false means the local result did not hold, so the cloud on or off command
     * matching the powerOn argument is sent; true only logs the event. The argument shadows the
     * field, which is left unchanged here.
     */
    public void onPowerChanged(Boolean localPower, boolean powerOn) {
        if (!localPower) {
            if (localEnabled.getVisibility() == View.VISIBLE)
                localEnabled.setVisibility(View.GONE);
            if (powerOn)
                sendPowerOn();
            else
                sendPowerOff();
        } else {
            if (localEnabled.getVisibility() != View.VISIBLE)
                localEnabled.setVisibility(View.VISIBLE);
            if (powerOn)
                sendLightEvent("turnOn", "Light " + device.getName() + " turned on");
            else
                sendLightEvent("turnOff", "Light " + device.getName() + " turned off");
        }
    }

    /**
     * Same pattern as onPowerChanged for rainbow: state false sends the colorloop action through
     * the cloud and hides the indicator, true shows it and logs the event.
     */
    public void onColorLoopChanged(Boolean state, boolean colorOn) {
        if (!state) {
            if (colorOn)
                sendDeviceAction("colorloop_on");
            else
                sendDeviceAction("colorloop_off");
            if (localEnabled.getVisibility() == View.VISIBLE)
                localEnabled.setVisibility(View.GONE);
        } else {
            if (localEnabled.getVisibility() != View.VISIBLE)
                localEnabled.setVisibility(View.VISIBLE);
            if (colorOn)
                sendLightEvent("setColorLoopOn", "Light " + device.getName() + " rainbow mode turned on");
            else
                sendLightEvent("setColorLoopOff", "Light " + device.getName() + " rainbow mode turned off");
        }
    }

    /**
     * Applies a white-mode status: clears the temp flags, sets brightness from lightStatus, and
     * switches with setWhiteMode(true) so the label is not reset. The label and both white pickers
     * then get the value, with the same midpoint branch as updateWhitePickerFromKelvin.
     */
    public void applyKelvin(int valueKelvin) {
        tempOnOff.setVisibility(View.GONE);
        tempOff = false;
        tempOn = false;
        Log.d("setWhite", "valueKelvin " + valueKelvin);
        seekBar.setProgress(lightStatus.getBrightness().intValue());
        setWhiteMode(true);
        kelvinValue.setText(valueKelvin + "K");
        double pos;
        if (valueKelvin > ((kelvinMin + kelvinMax) / 2))
            pos = LightsUtils.fromKelvinToPosition(kelvinMin, kelvinMax, valueKelvin, false);
        else
            pos = LightsUtils.fromKelvinToPosition(kelvinMin, kelvinMax, valueKelvin, true);

        whitePicker.setColor(pos);
        whitePickerDarker.setColor(pos);
    }

    /**
     * Does nothing at all in group or room mode. For white-model lights only the seek bar changes;
     * color_temperature skips the color wheel. The darker pickers are never enabled: they are
     * display-only copies shown while off. on shows the live picker for the active mode, off shows
     * its darker copy.
     */
    private void setControlsEnabled(boolean on) {
        if (!isGroup && !isRoom) {
            if (!((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("white")) {
                if (!((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("color_temperature")) {

                    colorPicker.setEnabled(on);
                    colorPickerDarker.setEnabled(false);
                    svBarColor.setEnabled(on);
                    colorPicker.setClickable(on);
                    colorPickerDarker.setClickable(false);
                    svBarColor.setClickable(on);
                    colorPicker.enableClick(on);
                    colorPickerDarker.enableClick(false);
                    svBarColor.enableClick(on);
                }
                whitePickerDarker.setEnabled(false);
                whitePicker.setEnabled(on);
                blinkBtn.setEnabled(on);
                whitePickerDarker.setClickable(false);
                whitePicker.setClickable(on);
                seekBar.setClickable(on);
                blinkBtn.setClickable(on);
                whitePickerDarker.enableClick(false);
                whitePicker.enableClick(on);
                rainbowBtn.setClickable(on);
                rainbowBtn.setEnabled(on);
                if (!on)
                    blinkBtn.setTextColor(getResources().getColor(R.color.grey_gideon));

                if (on) {
                    if (colorModeActive) {
                        colorPicker.setVisibility(View.VISIBLE);
                        layoutSvBar.setVisibility(View.VISIBLE);
                        whitePicker.setVisibility(View.GONE);
                    } else {
                        if (!isGroup && !isRoom) {
                            if (!((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("white"))
                                whitePicker.setVisibility(View.VISIBLE);
                        } else {
                            whitePicker.setVisibility(View.VISIBLE);
                        }
                        layoutSvBar.setVisibility(View.INVISIBLE);
                        colorPicker.setVisibility(View.GONE);
                    }

                    colorPickerDarker.setVisibility(View.GONE);
                    whitePickerDarker.setVisibility(View.GONE);
                } else {
                    colorPicker.setVisibility(View.GONE);
                    layoutSvBar.setVisibility(View.INVISIBLE);

                    if (colorModeActive) {
                        colorPickerDarker.setVisibility(View.VISIBLE);
                        whitePickerDarker.setVisibility(View.GONE);
                    } else {
                        if (!isGroup && !isRoom) {
                            if (!((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("white")) {
                                whitePickerDarker.setVisibility(View.VISIBLE);
                            }
                        } else
                            whitePickerDarker.setVisibility(View.VISIBLE);
                        colorPickerDarker.setVisibility(View.GONE);
                    }
                }
            }
            seekBar.setEnabled(on);
        }
    }

    /**
     * Turns the screen from syncing or offline back to the normal layout and stores the status for
     * the color and brightness steps that read it.
     */
    public void applyLightStatus(LightStatus status) {
        layoutDeviceOffline.setVisibility(View.GONE);
        onOffBtn.setClickable(true);
        mainLayout.setVisibility(View.VISIBLE);
        synchronizing.setVisibility(View.GONE);
        tempOnOff.setVisibility(View.GONE);

        // Brightness is rounded up before storing, so 49.2 becomes 50.0 and the seek bar later
        // gets 50.
        status.setBrightness(Math.ceil(status.getBrightness()));

        lightStatus = status;
    }

    /**
     * Starts the 15-second reset on every call. Only a single light with a non-null result goes
     * further: false sends "alert" through the cloud and hides the indicator, true shows it and
     * logs the blink event.
     */
    public void onBlinkChanged(Boolean localBlink) {
        scheduleBlinkReset();
        if (!isGroup && !isRoom && localBlink != null) {
            if (!localBlink) {
                if (localEnabled.getVisibility() == View.VISIBLE)
                    localEnabled.setVisibility(View.GONE);
                sendDeviceAction("alert");
            } else {
                if (localEnabled.getVisibility() != View.VISIBLE)
                    localEnabled.setVisibility(View.VISIBLE);
                sendLightEvent("setAlertOn", "Light " + device.getName() + " blink turned on");
            }
        }
    }

    private void scheduleBlinkReset() {
        // Each call cancels any earlier Timer before starting a fresh one in blinkTimer, so
        // tempOffBtn only needs to cancel the latest one. The task runs on the timer's own
        // thread, which is why the UI change is posted with runOnUiThread. 15000 ms is the 15
        // seconds the blink toast refers to.
        if (blinkTimer != null)
            blinkTimer.cancel();
        final Timer timer = new Timer();
        blinkTimer = timer;
        TimerTask blinkResetTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        blinkOn = false;
                        blinkBtn.setTextColor(getResources().getColor(R.color.grey_gideon));
                    }
                });
            }
        };
        timer.schedule(blinkResetTask, 15000);
    }

    /**
     * White-model lights reflect off through a programmatic click on the lightOff radio with
     * suppressClick cleared, so no command is sent; other models only relabel the text button.
     * powerOn is set false before setControlsEnabled(false) picks the darker pickers.
     */
    public void applyOffState() {
        tempOnOff.setVisibility(View.GONE);
        tempOff = false;
        tempOn = false;
        if (((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("white")) {
            suppressClick = false;
            lightOff.performClick();
            suppressClick = true;
        } else {
            onOffBtn.setText("OFF");
        }
        powerOn = false;
        setControlsEnabled(false);
    }

    /**
     * Brightness is set first and enables the controls; the caller then disables them again for an
     * off light. White-model lights stop after brightness. A "white" dashboard applies kelvin;
     * otherwise the color model chooses hsb or xy decoding, and color_temperature leaves the
     * pickers untouched.
     */
    public void applyColorFromStatus(LightStatus status) {
        setBrightnessFromStatus(true);

        if (((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("white")) {
            return;
        }

        switch (status.getDashboard()) {
            case "white":
                applyKelvin(status.getKelvin().intValue());
                kelvinValue.setVisibility(View.VISIBLE);
                break;
            default:
                switch ((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)) {
                    case "hs_no_kelvin":
                    case "hsb":
                        int color = activity.getHsvAsColor();
                        colorPicker.setColor(color);
                        colorPickerDarker.setColor(color);
                        colorPicker.invalidate();
                        colorPickerDarker.invalidate();
                        break;
                    case "xy_no_kelvin":
                    case "xy":
                        color = getXyAsColor();
                        colorPicker.setColor(color);
                        colorPickerDarker.setColor(color);
                        colorPicker.invalidate();
                        colorPickerDarker.invalidate();
                        break;
                }
                break;
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * True while a user power, color, blink or rainbow action has set tempOn or tempOff.
     */
    public boolean isTempPending() {
        return tempOff || tempOn;
    }

    /**
     * Any exception thrown while dismissing is ignored, so this can be called even when no dialog
     * is showing.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces progressDialog with a new non-cancelable dialog without closing the previous one,
     * which is why startSaveBrainMode and onBelkinBulbsFound call dismissProgress first.
     */
    public void showProgress(String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(text);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(ContextCompat.getColor(this, mobile.alfred.com.alfredmobile.R.color.blu_gideon), 5f));
        progressDialog.show();
    }

    /**
     * Stops the blink reset timer so it cannot touch views after the screen is gone, and
     * disconnects the LIFX context, ignoring any failure.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blinkTimer != null)
            blinkTimer.cancel();
        try {
            if (lifxNetwork != null)
                if (lifxNetwork.isConnected())
                    lifxNetwork.disconnect();
        } catch (Exception ignore) {
        }
    }

    /**
     * On success the smart management popup, which must have been opened, is dismissed and the
     * mode is stored on the device so the popup presets it next time; on failure the error is
     * shown and status is fetched again.
     */
    public void onUpdateResult(boolean b, String alert, String mode) {
        dismissProgress();

        if (b) {
            smartManagementDialog.dismiss();
            Toast.makeText(activity, alert, Toast.LENGTH_LONG).show();
            device.setBrainMode(mode);

        } else {
            ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), alert);
            fetchDeviceStatus();
        }
    }

    /**
     * Swaps the current progress dialog for the brain-mode one and starts SetBrainModeTask with
     * the mode lowercased and trimmed.
     */
    public void startSaveBrainMode(String mode) {
        dismissProgress();
        showProgress(activity.getResources().getString(R.string.saving_brain_mode));
        new SetBrainModeTask(activity, user.getId(), mode.toLowerCase().trim(), device.getId(), devices).executeOnExecutor(executor);
    }

    /**
     * White-model lights reflect on through a programmatic click on lightOn with suppressClick
     * cleared, so no command is sent; other models enable controls and relabel. In group or room
     * mode only powerOn changes.
     */
    public void applyOnState() {
        if (!isGroup && !isRoom) {
            if (((String) DevicesSettings.getValue(device, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("white")) {
                suppressClick = false;
                lightOn.performClick();
                suppressClick = true;
            } else {
                setControlsEnabled(true);
                onOffBtn.setText("ON");
            }
        }
        powerOn = true;
    }

    /**
     * Logs a user activity with the home's timezone; it uses device, so it belongs to
     * single-device paths only.
     */
    public void sendLightEvent(String event, String description) {
        new LogEventManager().logActivityEvent(activity, home.getTimezone(), user, device, event, description);
    }

    /**
     * Starts one GetBelkinBulbListTask per found bridge and sets bulbListsPending to that count so
     * onDevicesLoaded can tell when the last reply is in. A null map shows the error on the UI
     * thread and refetches status; an empty map sets the count to zero and starts nothing.
     */
    public void onBelkinBulbsFound(HashMap<String, SmartDevice> belkinDevices) {
        dismissProgress();
        if (belkinDevices != null) {
            bulbListsPending = belkinDevices.size();
            bulbMatched = false;
            for (String wemoId : belkinDevices.keySet()) {
                taskQueue.clear();
                dismissProgress();
                showProgress(getString(R.string.updating) + " " + device.getName() + "...");
                new GetBelkinBulbListTask(activity, belkinDevices.get(wemoId).getIp(), belkinDevices.get(wemoId).getProprietaryId(), home.getId()).executeOnExecutor(executor);
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), activity.getResources().getString(R.string.wemo_local_light));
                    fetchDeviceStatus();
                }
            });
        }
    }

    /**
     * Only the "enable" command hides the enable-local button; onDevicesLoaded sends that command
     * through UpdateDeviceTask after a bulb match.
     */
    public void onEnableLocalResult(String command) {
        dismissProgress();
        if (command.equalsIgnoreCase("enable"))
            enableLocalAccessBtn.setVisibility(View.GONE);
    }

    /**
     * Closes the progress dialog, shows the light update error and reloads status so the controls
     * show the real state.
     */
    public void showUpdateError() {
        dismissProgress();
        ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), activity.getResources().getString(R.string.error_update_light));
        fetchDeviceStatus();
    }

    /**
     * Bulbs are matched by proprietary id ignoring case. On a match the IP is stored and the
     * device is updated with "enable", the command onEnableLocalResult checks before hiding the
     * button. A null or empty list, or no match once every bridge has answered, shows the error
     * and fetches the status again.
     */
    public void onDevicesLoaded(ArrayList<SmartDevice> foundDevices) {
        // Decremented before any check, so the reply from the last bridge sees zero or less.
        bulbListsPending--;
        if (foundDevices != null) {
            if (foundDevices.size() > 0) {
                for (SmartDevice d : foundDevices) {
                    if (d.getProprietaryId().equalsIgnoreCase(device.getProprietaryId())) {
                        device.setIp(d.getIp());
                        new UpdateDeviceTask(this, device, "enable").executeOnExecutor(executor);
                        bulbMatched = true;
                    }
                }
                // The error is shown only after the last bridge answered and none matched; earlier
                // replies without a match just wait for the rest.
                if (!bulbMatched && bulbListsPending <= 0) {
                    dismissProgress();
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), activity.getResources().getString(R.string.wemo_local_light));
                    fetchDeviceStatus();
                }

            } else {
                dismissProgress();
                ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), activity.getResources().getString(R.string.wemo_local_light));
                fetchDeviceStatus();
            }
        } else {
            dismissProgress();
            ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), activity.getResources().getString(R.string.wemo_local_light));
            fetchDeviceStatus();
        }
    }

    /**
     * Removes the finished device from belkinDevices, which relies on SmartDevice equality; an
     * empty list ends the chain by closing the dialog and the screen.
     */
    public void onDeviceRemoved(SmartDevice d) {
        dismissProgress();
        belkinDevices.remove(d);
        if (belkinDevices.size() == 0) {
            Log.d("DEVICE_REMOVED", "size 0");
            belkinDialog.dismiss();
            activity.finish();
        } else
            removeNextBelkinDevice();
        Log.d("DEVICE_REMOVED", d + "");
    }

    /**
     * Always removes element 0 of belkinDevices, so the list must be non-empty; onDeviceRemoved
     * advances the chain.
     */
    private void removeNextBelkinDevice() {
        showProgress(getString(R.string.removing) + " " + belkinDevices.get(0).getName() + "...");
        new RemoveDeviceTask(activity, belkinDevices.get(0), "").executeOnExecutor(executor);
    }

    /**
     * skipColorEvent false sends the kelvin through sendKelvin and hides the indicator; true shows
     * it and logs a color event without sending a command.
     */
    public void sendColorOrKelvin(boolean skipColorEvent, int kelvin) {
        if (!skipColorEvent) {
            sendKelvin(kelvin);

            if (localEnabled.getVisibility() == View.VISIBLE)
                localEnabled.setVisibility(View.GONE);
        } else {
            if (localEnabled.getVisibility() != View.VISIBLE)
                localEnabled.setVisibility(View.VISIBLE);
            sendLightEvent("setColor", "Light " + device.getName() + " color changed");
        }

    }

    public boolean isGroupOrRoom() {
        return isRoom || isGroup;
    }

    /**
     * A null status, an offline status, or a JSONException or IllegalStateException while parsing
     * each shows the offline layout. Otherwise the status is stored first because later steps read
     * lightStatus, and color and power are applied only when no user action is pending.
     */
    public void onStatusResponse(ResponseWrapper rawResult) {
        try {
            JSONObject jo = new JSONObject(rawResult.getOutputObject().toString());
            MyParser parser = new MyParser();
            LightStatus status = parser.getLightStatusFromJsonObject(jo);
            if (status == null) {
                showDeviceOffline();
            } else {
                if (!status.getIsOnline()) {
                    showDeviceOffline();
                } else {
                    applyLightStatus(status);

                    if (!isTempPending()) {
                        // Color runs before power because applyColorFromStatus enables the
                        // controls and applyOffState must be able to disable them again
                        // afterwards.
                        applyColorFromStatus(status);
                        if (!status.getIsOn()) {
                            applyOffState();
                        } else
                            applyOnState();
                    }
                }
            }
        } catch (IllegalStateException | JSONException e) {
            e.printStackTrace();
            showDeviceOffline();
        }
    }
}
