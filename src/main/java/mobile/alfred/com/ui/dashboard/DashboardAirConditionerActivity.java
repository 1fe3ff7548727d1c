/*
 * Shows a dashboard for one air conditioner, or for all air conditioners of a group or room, and
 * sends on, off, mode and temperature commands through CommandSender. onCreate reads the intent to
 * decide between single-device and group/room mode, then looks up the device, wires the buttons,
 * asks for a status and sets the temperature range. A status response goes from
 * handleStatusResponse to applyStatus, which replays the reported state as simulated button clicks
 * while sendCommands is false, so nothing is echoed back. The userChanged and statusLoaded flags
 * keep a late first status from overriding a mode the user already picked. Temperature presses are
 * debounced through a Handler, so only the last value is sent after 1.5 seconds without a press.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.RepeatListener;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.AirConditionerStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.Home;
import unnamed.User;
import unnamed.ResponseWrapper;
import unnamed.CommandSender;

/**
 * Activity state lives in the boolean flags below; the on/off and mode buttons act as two radio
 * groups, each kept by flags plus text colors.
 */
public class DashboardAirConditionerActivity extends AppCompatActivity {

    /**
     * Same object as this, kept for the anonymous listeners and the CommandSender calls.
     */
    private DashboardAirConditionerActivity activity;

    /**
     * Pool created in onCreate with 60 core and at most 80 threads and a queue of 80 tasks; core
     * threads may time out after 10 idle seconds.
     */
    private ThreadPoolExecutor executor;

    private Container container;
    private User user;
    private SmartDevice device;

    // False while a received status is applied, so the simulated clicks send no commands
    private boolean sendCommands = true;
    // Becomes true once a status has been applied
    private boolean statusLoaded = false;

    /**
     * Set by readIntentExtras from the "provenienza" extra; when it is set, commands go to the
     * whole home group instead of one device.
     */
    private boolean fromGroup;
    /**
     * Set for the "room" provenance; commands then use both home and roomId. fromGroup is checked
     * first wherever both are tested.
     */
    private boolean fromRoom;
    /**
     * Current home, only assigned in group or room mode; the group and room commands read its id.
     */
    private Home home;
    private String roomId;
    private String deviceId;

    @BindView(R.id.main)
    LinearLayout mainLayout;

    @BindView(R.id.layoutDeviceOffline)
    RelativeLayout layoutDeviceOffline;

    @BindView(R.id.refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.back_arrow)
    ImageView backArrow;

    @BindView(R.id.customNameView)
    CustomTextViewBold customNameView;

    @BindView(R.id.deviceNameView)
    CustomTextViewRegular nameView;

    @BindView(R.id.roomView)
    CustomTextViewRegular roomView;

    @BindView(R.id.synchronizing)
    CustomTextViewLightItalic synchronizing;

    @BindView(R.id.temperature)
    CustomTextViewBold target;
    @BindView(R.id.unit)
    CustomTextViewBold unit;
    @BindView(R.id.ambient)
    CustomTextViewRegular ambient;
    @BindView(R.id.watt)
    CustomTextViewRegular watts;
    @BindView(R.id.fan_up)
    ImageView upFan;
    @BindView(R.id.fan_down)
    ImageView downFan;

    @BindView(R.id.onBtn)
    CustomTextViewSemiBold onBtn;
    @BindView(R.id.offBtn)
    CustomTextViewSemiBold offBtn;
    @BindView(R.id.fanBtn)
    CustomTextViewSemiBold fanBtn;
    @BindView(R.id.coolBtn)
    CustomTextViewSemiBold coolBtn;
    @BindView(R.id.ecoBtn)
    CustomTextViewSemiBold ecoBtn;

    // Buttons status
    private boolean isOn = false;
    private boolean coolSelected = false;
    private boolean fanSelected = false;
    private boolean ecoSelected = false;
    private boolean offSelected = false;

    // Options
    private int minTemp;
    private int maxTemp;
    /**
     * Copies of the bounds used by the Fahrenheit clamp inside the delayed send runnables.
     */
    private int minDisplayTemp;
    private int maxDisplayTemp;
    /**
     * Integer midpoint shown when the user switches the unit on.
     */
    private int midTemp;
    private String temperatureUnit="c";
    private Handler handler = new Handler();
    /**
     * The single pending delayed send; each new press removes it before posting a new one.
     */
    private Runnable repeatRunnable;
    /**
     * Value sent by sendTemperature, in the display unit until a Fahrenheit runnable converts it
     * to whole Celsius just before sending.
     */
    private double targetTemp;

    /**
     * Set when the user changes something before a status was applied, so the status does not override the mode
     */
    private boolean userChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The order below matters: findDevice needs the flags set by readIntentExtras, and
        // refreshStatus and setupViews need device in single mode.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_air_conditioner);
        ButterKnife.bind(this);

        this.activity = this;

        // Container is shared through the application object and supplies user, devices, rooms,
        // home and the unit setting.
        GideonApplication app = (GideonApplication) activity.getApplication();
        container = app.getContainer();
        user = container.getUser();
        // Any unit setting other than "c" is treated as Fahrenheit from here on.
        temperatureUnit = container.getTemperatureUnit().equals("c") ? "c" : "f";

        // bindViews reads container, so it must come after container is assigned.
        bindViews();

        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        // Get info from the intent
        readIntentExtras();

        // If the dashboard is accessed from a group or a room (not a specific device)
        // Show only device custom name, the text "all conditioners"
        if (fromGroup || fromRoom) {
            showAllAirConditioners();
        }

        // Get the device from device id passed from intent
        findDevice();

        // onDataLoaded has an empty body here.
        onDataLoaded();

        bindButtonListeners();

        // Get initial status for selected device
        refreshStatus();

        // Send analytics
        sendAnalytics();

        // Sets the min/max range last, so midTemp and the step bounds are only valid once onCreate
        // has returned.
        setupViews();
    }

    /**
     * Setup the dashboard views
     */
    private void setupViews() {

        // If the dashboard is accessed from a group or a room (not a specific device)
        // Show only device custom name, the text "all conditioners"
        if (!fromGroup && !fromRoom) {
            // Single device: show the "synchronizing" hint until a status or an offline result
            // hides it.
            synchronizing.setVisibility(View.VISIBLE);
        } else {
            showAllAirConditioners();
        }

        // Listen for back arrow clicked
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Pull to update
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatus();
            }
        });
        // Pull to refresh is registered but kept disabled here.
        swipeRefreshLayout.setEnabled(false);

        // Get unit
        if (container.getTemperatureUnit().equals("c")) {
            unit.setText("\u00b0C");

            // Cases: dashboard on single aircon / dashboard on room / dashboard all aircons
            if (!fromGroup && !fromRoom) {
                // Device settings hold the limits as strings, parsed here to int; in Celsius they
                // come from the device, otherwise a fixed 15 to 30 range is used.
                minTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_C));
                maxTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_C));
            } else {
                minTemp = 15;
                maxTemp = 30;
            }
        } else {
            unit.setText("\u00b0F");

            // Cases: dashboard on single aircon / dashboard on room / dashboard all aircons
            if (!fromGroup && !fromRoom) {
                minTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_F));
                maxTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_F));
            } else {
                // Fixed Fahrenheit range for group and room dashboards, 59 to 86.
                minTemp = 59;
                maxTemp = 86;
            }
        }

        minDisplayTemp=minTemp;
        maxDisplayTemp=maxTemp;
        // Integer division: 15 and 30 give 22, 59 and 86 give 72.
        midTemp = (minTemp + maxTemp) / 2;

    }

    /**
     * Show dashboard of all air conditioners, not a specific device
     */
    private void showAllAirConditioners() {
        // Replaces the custom name from the intent with the upper-cased "all air conditioners"
        // text and hides the per-device readings.
        customNameView.setText(getString(R.string.all_air_conditioners).toUpperCase());
        nameView.setVisibility(View.GONE);
        setDefaultTarget();
        ambient.setVisibility(View.GONE);
        watts.setVisibility(View.GONE);
    }

    /**
     * Get info from the intent and update related views
     */
    private void readIntentExtras() {

        Intent intent = getIntent();
        // Extras are read with fixed keys; a missing key gives null, and a null room id hides the
        // room label.
        String deviceName = intent.getExtras().getString("device_name");
        String customName = intent.getExtras().getString("device_custom_name");
        roomId = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");

        customNameView.setText(customName);
        nameView.setText(deviceName);

        if (roomId != null) {
            // Find the room name
            String roomName = container.getRoomById(roomId).getName();

            roomView.setText(roomName);
        } else {
            roomView.setVisibility(View.GONE);
        }

        // Only "group" or "room" switch to multi-device mode; any other value or a missing extra
        // leaves single-device mode.
        String provenance = intent.getExtras().getString("provenienza");

        /**
         * Case the dashboard accessed from a group or a room, get current home
         * to use later in the requests
         */
        if (provenance != null) {
            if (provenance.equals("group")) {
                // Get the home
                home = container.getCurrentHome();
                // Show all aircons dashboard
                fromGroup = true;
            } else if (provenance.equals("room")) {
                // Get the home
                home = container.getCurrentHome();
                // Show all aircons dashboard
                fromRoom = true;
            }
        }
    }

    /**
     * Set the default value 25 in the target
     */
    private void setDefaultTarget() {
        // Celsius shows "25"; Fahrenheit shows the converted value of 25 °C as returned by
        // DeviceType.
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            target.setText("25");
        } else {
            target.setText(DeviceType.convertCelsiusToFahrenheit(25.0) + "");
        }
    }

    /**
     * Send analytics, only in case of single device
     */
    public void sendAnalytics() {
        // Analytics are skipped for group and room dashboards, where device stays null.
        if (!fromGroup && !fromRoom) {
            Utils.sendDeviceAnalytics(activity, device);
        }
    }

    /**
     * If is single device, search in the container, find the device
     */
    public void findDevice() {
        // Matches ids case-insensitively and takes the first hit; with no match, device stays
        // null.
        if (!fromGroup && !fromRoom) {
            List<SmartDevice> devices = container.getDevices();
            for (SmartDevice d : devices) {
                if (d.getId().equalsIgnoreCase(deviceId)) {
                    device = d;
                    break;
                }
            }
        }
    }

    /**
     * Set listeners for the buttons
     */
    private void bindButtonListeners() {
        // Each click delivered by the RepeatListener steps the target once; the actual send is
        // debounced inside increaseTemperature.
        upFan.setOnTouchListener(new RepeatListener(600, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                increaseTemperature();
            }
        }));

        downFan.setOnTouchListener(new RepeatListener(600, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decreaseTemperature();
            }
        }));

        onBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any press before the first status arrives marks userChanged, so applyStatus will
                // not replace the chosen mode.
                if (!statusLoaded) {
                    userChanged = true;
                }
                // No-op when already on, so a repeated tap or a replayed status does not reset the
                // target to midTemp.
                if (!isOn) {
                    upFan.setVisibility(View.VISIBLE);
                    downFan.setVisibility(View.VISIBLE);
                    watts.setVisibility(View.VISIBLE);
                    setButtonColor(onBtn, R.color.green_gideon);
                    setButtonColor(offBtn, R.color.grey_gideon);
                    isOn = true;
                    offSelected = false;
                    // Turning on always shows midTemp, for example 22 in Celsius; applyStatus
                    // restores the reported value afterwards.
                    target.setText(midTemp + "");
                    unit.setVisibility(View.VISIBLE);

                    // False only while applyStatus replays a status.
                    if (sendCommands) {
                        sendOnCommand();
                    }
                }
            }
        });

        offBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!statusLoaded) {
                    userChanged = true;
                }
                // While off, the +/- arrows are hidden and the target shows "OFF", so the arrow
                // handlers never parse that text.
                if (!offSelected) {
                    upFan.setVisibility(View.GONE);
                    downFan.setVisibility(View.GONE);
                    watts.setVisibility(View.GONE);
                    setButtonColor(offBtn, R.color.green_gideon);
                    setButtonColor(onBtn, R.color.grey_gideon);
                    isOn = false;
                    offSelected = true;
                    target.setText("OFF");
                    unit.setVisibility(View.GONE);
                    if (sendCommands) {
                        sendOffCommand();
                    }
                }
            }
        });

        fanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!statusLoaded) {
                    userChanged = true;
                }
                // Each mode button selects itself and clears the other two flags and colors;
                // clicking the selected one does nothing.
                if (!fanSelected) {
                    fanSelected = true;
                    ecoSelected = false;
                    coolSelected = false;
                    setButtonColor(fanBtn, R.color.green_gideon);
                    setButtonColor(coolBtn, R.color.grey_gideon);
                    setButtonColor(ecoBtn, R.color.grey_gideon);
                    if (sendCommands) {
                        sendModeCommand("fan_only");
                    }
                }
            }
        });

        coolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!statusLoaded) {
                    userChanged = true;
                }
                if (!coolSelected) {
                    coolSelected = true;
                    fanSelected = false;
                    ecoSelected = false;
                    setButtonColor(coolBtn, R.color.green_gideon);
                    setButtonColor(ecoBtn, R.color.grey_gideon);
                    setButtonColor(fanBtn, R.color.grey_gideon);
                    if (sendCommands) {
                        sendModeCommand("cool_only");
                    }
                }
            }
        });

        ecoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!statusLoaded) {
                    userChanged = true;
                }
                if (!ecoSelected) {
                    ecoSelected = true;
                    coolSelected = false;
                    fanSelected = false;
                    setButtonColor(ecoBtn, R.color.green_gideon);
                    setButtonColor(coolBtn, R.color.grey_gideon);
                    setButtonColor(fanBtn, R.color.grey_gideon);
                    if (sendCommands) {
                        sendModeCommand("auto_eco");
                    }
                }
            }
        });
    }

    /**
     * Change mode between: cool, fan only, eco
     *
     * @param mode mode to send
     */
    private void sendModeCommand(String mode) {
        // Group takes priority over room; the device type is passed as the lower-cased string "air
        // conditioner".
        if (fromGroup) {
            CommandSender.setGroupMode((Activity) activity, (Context) null, home.getId(), mode, "Air Conditioner".toLowerCase(), user.getId());
        } else if (fromRoom) {
            // Send command according to the location
            CommandSender.setRoomMode((Activity) activity, mode, home.getId(), "Air Conditioner".toLowerCase(), user.getId(), roomId);
        } else {
            CommandSender.setDeviceMode((Activity) activity, (Context) null, device, mode, user.getId());
        }
    }

    /**
     * Send request to turn the air conditioners on
     */
    private void sendOnCommand() {
        if (fromGroup) {
            CommandSender.turnOnGroup((Activity) activity, (Context) null, home.getId(), "Air Conditioner".toLowerCase(), user.getId());
        } else if (fromRoom) {
            // Send command according to the location
            CommandSender.turnOnRoom((Activity) activity, (Context) null, home.getId(), "Air Conditioner".toLowerCase(), user.getId(), roomId);
        } else {
            CommandSender.turnOnDevice((Activity) activity, (Context) null, device, user.getId());
        }
    }

    /**
     * Send request to turn the air conditioners off
     */
    private void sendOffCommand() {
        if (fromGroup) {
            CommandSender.turnOffGroup((Activity) activity, (Context) null, home.getId(), "Air Conditioner".toLowerCase(), user.getId());
        } else if (fromRoom) {
            // Send command according to the location
            CommandSender.turnOffRoom((Activity) activity, (Context) null, home.getId(), "Air Conditioner".toLowerCase(), user.getId(), roomId);
        } else {
            CommandSender.turnOffDevice((Activity) activity, (Context) null, device, user.getId());
        }
    }

    /**
     * Set the temperature down
     */
    private void decreaseTemperature() {
        if (!statusLoaded) {
            userChanged = true;
        }

        // The current value is read back from the displayed text, so whatever applyStatus or a
        // previous step wrote becomes the starting point.
        double act = Double.parseDouble(target.getText().toString());
        // When the display is already at or below minTemp, nothing changes and no send is scheduled.
        targetTemp = minTemp;
        if (act > minTemp) {
            // Both branches take the same step: 0.5 in Celsius, 2 in Fahrenheit. For example, 22.0
            // °C becomes 21.5, and 76 °F becomes 74.0, shown as "74".
            if (act < maxTemp && act > minTemp) {
                if (this.temperatureUnit.equals("c")) {
                    targetTemp = act - 0.5;
                    target.setText(targetTemp + "");
                } else {
                    targetTemp = act - 2;
                    String a = String.valueOf(targetTemp);
                    // Removes ".0" so whole Fahrenheit values show without a decimal part.
                    target.setText(a.replace(".0", "") + "");
                }
            } else if (act >= maxTemp) {
                if (this.temperatureUnit.equals("c")) {
                    targetTemp = act - 0.5;
                    target.setText(targetTemp + "");
                } else {
                    targetTemp = act - 2;
                    String a = String.valueOf(targetTemp);
                    target.setText(a.replace(".0", "") + "");
                }
            }
            // Kill the existing callback
            if (repeatRunnable != null) {
                handler.removeCallbacks(repeatRunnable);
            }

            // Declare the runnable
            repeatRunnable = new Runnable() {
                public void run() {
                    if (temperatureUnit.equals("f")) {
                        // Fahrenheit is converted to whole Celsius before sending, for example 74
                        // °F gives 23. The result is raised to at least the converted minimum,
                        // which is 15 for 59 °F.
                        targetTemp=fahrenheitToCelsius(targetTemp);
                        if (targetTemp<fahrenheitToCelsius(minDisplayTemp)) {
                            targetTemp=fahrenheitToCelsius(minDisplayTemp);
                        }
                    }

                    sendTemperature();
                }
            };

            // Run it after the delay
            handler.postDelayed(repeatRunnable, 1500);


        }
    }

    /**
     * Increase the temperature up
     */
    private void increaseTemperature() {
        if (!statusLoaded) {
            userChanged = true;
        }
        double act = Double.parseDouble(target.getText().toString());
        // When the display is already at or above maxTemp, nothing changes and no send is scheduled.
        targetTemp = maxTemp;
        if (act < maxTemp) {
            // When act is below maxTemp, this branch (strictly between the bounds) or the next one
            // (at or below minTemp) always applies; both add 0.5 °C or 2 °F.
            if (act < maxTemp && act > minTemp) {
                if (this.temperatureUnit.equals("c")) {
                    targetTemp = act + 0.5;
                    target.setText(targetTemp + "");
                } else {
                    targetTemp = act + 2;
                    String a = String.valueOf(targetTemp);
                    target.setText(a.replace(".0", "") + "");
                }
            } else if (act <= minTemp) {
                if (this.temperatureUnit.equals("c")) {
                    targetTemp = act + 0.5;
                    target.setText(targetTemp + "");
                } else {
                    targetTemp = act + 2;
                    String a = String.valueOf(targetTemp);
                    target.setText(a.replace(".0", "") + "");
                }
            }
            // Kill the existing callback
            if (repeatRunnable != null) {
                handler.removeCallbacks(repeatRunnable);
            }

            // Declare the runnable
            repeatRunnable = new Runnable() {
                public void run() {

                    // Mirror of the decrease runnable: converts to whole Celsius and caps it at
                    // the converted maximum, which is 30 for 86 °F.
                    if (temperatureUnit.equals("f")) {
                        targetTemp=fahrenheitToCelsius(targetTemp);
                        if (targetTemp>fahrenheitToCelsius(maxDisplayTemp)) {
                            targetTemp=fahrenheitToCelsius(maxDisplayTemp);
                        }
                    }

                    sendTemperature();
                }
            };

            // Run it after the delay
            handler.postDelayed(repeatRunnable, 1500);

        }
    }

    /**
     * Send the target temperature
     */
    private void sendTemperature() {
        // Sends targetTemp as it stands: a Celsius step such as 21.5, or the whole Celsius value
        // produced by a Fahrenheit runnable.
        if (fromGroup) {
            CommandSender.setGroupTemperature((Activity) activity, (Context) null, home.getId(), "Air Conditioner".toLowerCase(), user.getId(), targetTemp);
        } else if (fromRoom) {
            CommandSender.setRoomTemperature((Activity) activity, home.getId(), "Air Conditioner".toLowerCase(), user.getId(), targetTemp, roomId);
        } else {
            CommandSender.setDeviceTemperature((Activity) activity, (Context) null, device, user.getId(), targetTemp);
        }
    }

    /**
     * Bind the views with XML ids
     */
    public void bindViews() {

        // Re-looks up by id the same views ButterKnife already bound in onCreate.
        synchronizing = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        layoutDeviceOffline = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);

        customNameView = (CustomTextViewBold) findViewById(R.id.customNameView);
        nameView = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        roomView = (CustomTextViewRegular) findViewById(R.id.roomView);
        mainLayout = (LinearLayout) findViewById(R.id.main);

        // A second back control with the same behavior as the back arrow in setupViews.
        final ImageView i = (ImageView) findViewById(R.id.imageView27);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);

        // Sets the same refresh listener and disabled state that setupViews sets again later.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatus();
            }
        });
        swipeRefreshLayout.setEnabled(false);

        target = (CustomTextViewBold) findViewById(R.id.temperature);

        unit = (CustomTextViewBold) findViewById(R.id.unit);
        // The unit label is set here and again in setupViews, both from the container setting.
        if (container.getTemperatureUnit().equals("c")) {
            unit.setText("\u00b0C");
        } else {
            unit.setText("\u00b0F");
        }

        ambient = (CustomTextViewRegular) findViewById(R.id.ambient);
        watts = (CustomTextViewRegular) findViewById(R.id.watt);
        upFan = (ImageView) findViewById(R.id.fan_up);
        downFan = (ImageView) findViewById(R.id.fan_down);
        onBtn = (CustomTextViewSemiBold) findViewById(R.id.onBtn);
        offBtn = (CustomTextViewSemiBold) findViewById(R.id.offBtn);
        fanBtn = (CustomTextViewSemiBold) findViewById(R.id.fanBtn);
        coolBtn = (CustomTextViewSemiBold) findViewById(R.id.coolBtn);
        ecoBtn = (CustomTextViewSemiBold) findViewById(R.id.ecoBtn);
    }


    /**
     * Request the status of the single device again
     */
    public void refreshStatus() {
        // Group and room dashboards never ask for a status; they keep the default view until the
        // user presses something.
        if (!fromGroup && !fromRoom) {
            CommandSender.requestDeviceStatus((Activity) activity, device, user.getId());
        }
    }

    /**
     * Show the layout warning that the device is currently offline and hide the main layout
     */
    public void showOffline() {
        // Replaces the controls with the offline notice and clears userChanged, so a later online
        // status applies its mode again.
        layoutDeviceOffline.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizing.setVisibility(View.GONE);
        userChanged = false;
    }

    /**
     * Empty hook, like onDataLoaded and onModeChanged below.
     */
    public void onDataRefreshed() {

    }

    public void onDataLoaded() {

    }

    /**
     * @return the pull-to-refresh layout
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Set values of ambient, target, watts, mode from the status response
     *
     * @param s status
     */
    public void applyStatus(AirConditionerStatus s) {

        layoutDeviceOffline.setVisibility(View.GONE);
        synchronizing.setVisibility(View.GONE);
        // Set before the simulated clicks below, so they do not mark userChanged.
        statusLoaded = true;

        double amb = s.getAmbient();
        double tar = s.getTarget();

        if (this.temperatureUnit.equals("c")) {
            ambient.setText(amb + "\u00b0C");
            // The on click below keeps this text.
            target.setText(tar + "");
        } else {
            ambient.setText(DeviceType.convertCelsiusToFahrenheit(amb) + "\u00b0F");
            // Device values are in Celsius; in Fahrenheit mode both readings go through
            // DeviceType's conversion for display.
            target.setText(DeviceType.convertCelsiusToFahrenheit(tar) + "");
        }


        String a = String.valueOf(s.getWatt().doubleValue());

        // Drops a trailing ".0", so 120.0 shows "120 W" while 12.5 stays "12.5 W".
        watts.setText((a.endsWith(".0") ? a.substring(0, a.length() - 2) : a) + " W");

        boolean on = s.getIsOn();
        String mode = s.getMode();

        // Lets the performClick calls below update the flags, colors and visibility without
        // sending commands back to the device.
        sendCommands = false;
        if (on) {
            // onBtn's handler writes midTemp into the target, so the reported target is saved and
            // put back. If the view is already on, the click does nothing and the restore only
            // rewrites the same text.
            CharSequence reported = target.getText();
            onBtn.performClick();
            target.setText(reported);
        } else {
            offBtn.performClick();
        }

        // Avoid update the mode if user has changed one button
        if (!userChanged) {
            // Modes match the strings the mode buttons send; an unknown mode matches no case and
            // leaves the buttons as they are.
            switch (mode) {
                case "cool_only":
                    coolBtn.performClick();
                    break;
                case "fan_only":
                    fanBtn.performClick();
                    break;
                case "auto_eco":
                    ecoBtn.performClick();
                    break;
            }
        }

        // Both are reset once the replay is done; from here on, clicks send commands again, and
        // later changes cannot set userChanged while statusLoaded is true.
        sendCommands = true;
        userChanged = false;
    }

    /**
     * Set the text color for the button passed as param, to imitate the selected state
     *
     * @param btn      the button that is selected
     * @param colorRes res to change the text color
     */
    private void setButtonColor(TextView btn, int colorRes) {
        btn.setTextColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Handle the status only for a single air conditioner (from single dashboard)
     *
     * @param output the status response
     */
    public void handleStatusResponse(ResponseWrapper output) {
        try {
            // The output object is turned into text and parsed again as JSON before MyParser
            // builds the status.
            JSONObject obj = new JSONObject(output.getOutputObject().toString());
            MyParser p = new MyParser();
            AirConditionerStatus s = p.getAirConditionerStatusFromJsonObject(obj);

            // A null status, an offline device or unparseable JSON all lead to the offline view.
            if (s == null) {
                showOffline();
            } else {
                boolean isOnline = s.getIsOnline();
                if (!isOnline) {
                    showOffline();
                } else {
                    applyStatus(s);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showOffline();
        }
    }

    public void onModeChanged(String mode) {
    }

    // Conversions formulas
    private int fahrenheitToCelsius(double fTemp) {
        // The int cast cuts off the fraction, so 75 °F gives 43 * 5 / 9 = 23.9 and becomes 23.
        return (int) ((fTemp - 32) * 5.0d / 9.0d);
    }
}
