/*
 * Shows and sets the target temperature of one radiator valve, or of all radiator valves in a
 * group or room, depending on the "provenienza" extra. onCreate binds views, reads the extras
 * (mode flags, room id, device id), looks up the device, requests its status, sends analytics and
 * sets up the slider, but group and room mode skip the lookup, status request and analytics.
 * handleStatusResponse turns a status reply into either the offline panel or the values shown by
 * showStatus. The slider works in the user's unit from minTemperature in steps of temperatureStep,
 * while temperatures sent and status values read are treated as Celsius.
 */
package mobile.alfred.com.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.RadiatorValveStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.Home;
import unnamed.User;

public class DashboardRadiatorValveActivity extends AppCompatActivity {

    private User user;
    private Home home;
    private Container container;
    private DashboardRadiatorValveActivity activity;
    /**
     * isGroup and isRoom are set only by readIntentExtras and at most one of them becomes true;
     * when either is set, device stays null and home holds the current home.
     */
    private boolean isGroup;
    private boolean isRoom;
    private LinearLayout mainLayout;
    private RelativeLayout offlineLayout;
    private SmartDevice device;
    /**
     * Comes from the "device_room_id" extra; in room mode it selects the room for the temperature
     * command, and when null the room label is hidden.
     */
    private String roomId;
    private CustomTextViewRegular roomView;
    private CustomTextViewRegular nameView;
    private CustomTextViewBold customNameView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String deviceId;
    /**
     * When false, releasing the slider only updates the label and sends nothing.
     */
    private boolean sendOnRelease = true;
    private CustomTextViewRegular ambientTemperatureView, targetTemperatureView;
    private LinearLayout ambientLayout;
    private SeekBar targetSeekBar;
    private CustomTextViewLightItalic synchronizingView;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * Temperature at slider progress 0, in the displayed unit; set by setupTemperatureSlider and
     * used by both slider callbacks and showStatus to convert between progress and degrees.
     */
    private int minTemperature;
    /**
     * Degrees per slider step; with 1, progress maps one-to-one onto whole degrees.
     */
    private double temperatureStep = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_radiator_valve);

        activity = this;

        // The shared Container supplies the user, devices, rooms, current home and the temperature
        // unit, where "c" means Celsius and any other value is treated as Fahrenheit.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();
        bindViews();
        // readIntentExtras must run before the mode checks below, since it sets isGroup, isRoom
        // and deviceId.
        readIntentExtras();

        if (isGroup || isRoom)
            showAllRadiatorsHeader();

        // findDevice has to come before refreshDeviceStatus, sendAnalytics and
        // setupTemperatureSlider, which all read device in single-device mode.
        findDevice();
        refreshDeviceStatus();
        sendAnalytics();
        setupTemperatureSlider();
    }

    /**
     * With no single device, the header shows the uppercased all-radiators text and the ambient
     * temperature and device name rows are hidden.
     */
    private void showAllRadiatorsHeader() {
        customNameView.setText(getString(R.string.all_radiators).toUpperCase());
        ambientLayout.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
    }


    private void setupTemperatureSlider() {
        // For a single device the synchronizing hint stays visible until showStatus or showOffline
        // hides it.
        if (!isGroup && !isRoom)
            synchronizingView.setVisibility(View.VISIBLE);


        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Reads the bar's current progress rather than the progress argument; with
                // minTemperature 15 and progress 6 the label reads 21 °C.
                int progressInt = (int) (minTemperature + (targetSeekBar.getProgress() * temperatureStep));
                if (container.getTemperatureUnit().equalsIgnoreCase("c"))
                    targetTemperatureView.setText(progressInt + " " + "\u00b0C");
                else targetTemperatureView.setText(progressInt + " " + "\u00b0F");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a finished drag sends a command; onProgressChanged just updates the label,
                // so intermediate positions never produce a command.
                if (sendOnRelease) {

                    int progressInt = (int) (minTemperature + (targetSeekBar.getProgress() * temperatureStep));
                    // the device expects the target in Celsius
                    if (container.getTemperatureUnit().equalsIgnoreCase("f")) {
                        double targetF = DeviceType.convertFahrenheitToCelsius((double) progressInt);
                        // The int cast drops the fractional part of the converted value instead of
                        // rounding it.
                        progressInt = (int) targetF;
                    }

                    sendTemperature(progressInt);
                }
            }
        };
        targetSeekBar.setOnSeekBarChangeListener(seekBarListener);


        int max;
        // Group and room use a fixed 15–30 °C or 59–86 °F range; a single device reads its limits
        // from DevicesSettings as strings, so a missing or non-numeric setting makes
        // Integer.valueOf throw.
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            if (isGroup || isRoom) {
                minTemperature = 15;

                max = 30;
            } else {
                minTemperature = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_C));

                max = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_C));
            }

        } else {
            if (isGroup || isRoom) {
                minTemperature = 59;

                max = 86;
            } else {
                minTemperature = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_F));

                max = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_F));
            }
        }
        // Progress counts steps above the minimum: (30 − 15) / 1 gives a maximum progress of 15,
        // so progress 0..15 covers 15..30 °C.
        targetSeekBar.setMax((int) ((max - minTemperature) / temperatureStep));

        // Computed as a double, so this initial label shows a decimal, for example 15.0 °C at
        // progress 0, until a drag or status reply rewrites it.
        double progressInt = minTemperature + (targetSeekBar.getProgress() * temperatureStep);

        if (container.getTemperatureUnit().equalsIgnoreCase("c"))
            targetTemperatureView.setText(progressInt + " " + "\u00b0C");
        else {
            targetTemperatureView.setText(progressInt + " " + "\u00b0F");
        }

    }

    /**
     * Picks the command by mode: the group command with the current home id and the lowercased
     * radiator valve type, the room command with roomId as well, or the device command; group mode
     * is checked first.
     */
    private void sendTemperature(int temperatureTo) {

        if (isGroup) {
            CommandSender.sendGroupTemperature(activity, null, home.getId(),
                    "Radiator Valve".toLowerCase(), user.getId(), temperatureTo);
        } else if (isRoom) {
            CommandSender.sendRoomTemperature(activity, home.getId(),
                    "Radiator Valve".toLowerCase(), user.getId(), temperatureTo, roomId);

        } else {
            CommandSender.sendDeviceTemperature(activity, null, device, user.getId(), temperatureTo);
        }
    }

    /**
     * Invia analytics.
     */
    public void sendAnalytics() {

        // Analytics are sent only for a single device, since group and room mode have none.
        if (!isGroup && !isRoom)
            Utils.sendDeviceAnalytics(activity, device);

    }

    /**
     * Cerca il device (solo se non è gruppo o stanza)
     */
    public void findDevice() {

        // Matches ids case-insensitively and stops at the first hit; if none matches, device stays
        // null.
        if (!isGroup && !isRoom) {
            for (SmartDevice scannedDevice : container.getDevices()) {
                if (scannedDevice.getId().equalsIgnoreCase(deviceId)) {
                    this.device = scannedDevice;
                    break;
                }
            }
        }

    }

    /**
     * Legge gli extras passati in Intent.
     */
    private void readIntentExtras() {
        Intent i = getIntent();
        // getExtras() returns null for an intent without extras, which would throw here, so the
        // caller must always pass a bundle.
        String deviceName = i.getExtras().getString("device_name");
        String deviceCustomName = i.getExtras().getString("device_custom_name");
        roomId = i.getExtras().getString("device_room_id");
        deviceId = i.getExtras().getString("device_id");


        customNameView.setText(deviceCustomName);
        nameView.setText(deviceName);
        // With a room id present, getRoomById must return a room for it, because its name is read
        // directly.
        if (roomId != null) {
            String roomName = container.getRoomById(roomId).getName();
            roomView.setText(roomName);
        } else {
            roomView.setVisibility(View.GONE);
        }

        // "group" or "room" switches mode and loads the current home needed by the group and room
        // commands; any other value or no value keeps single-device mode.
        String group = i.getExtras().getString("provenienza");
        if (group != null) {
            if (group.equals("group")) {
                home = container.getCurrentHome();
                isGroup = true;
            } else if (group.equals("room")) {
                home = container.getCurrentHome();
                isRoom = true;
            }

        }
    }

    /**
     * Refresh the status of the device
     */
    public void refreshDeviceStatus() {
        // Only a single device has a status to fetch; group and room mode never request one, even
        // from a pull-to-refresh.
        if (!isGroup && !isRoom)
            CommandSender.getDeviceStatus(activity, device, user.getId());
    }

    /**
     * Effettua il bind delle view a partire dall'XML.
     */
    public void bindViews() {
        ambientLayout = (LinearLayout) findViewById(R.id.ambientTemperatureLayout);


        ambientTemperatureView = (CustomTextViewRegular) findViewById(R.id.ambientTemperature);
        targetTemperatureView = (CustomTextViewRegular) findViewById(R.id.targetTemperature);
        targetSeekBar = (SeekBar) findViewById(R.id.seekBarTargetTemperature);
        synchronizingView=(CustomTextViewLightItalic)findViewById(R.id.synchronizing);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
        customNameView = (CustomTextViewBold) findViewById(R.id.customNameView);
        nameView = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        roomView = (CustomTextViewRegular) findViewById(R.id.roomView);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        ImageView back = (ImageView) findViewById(R.id.imageView27);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDeviceStatus();
            }
        });
        // Pull-to-refresh starts disabled, so onRefresh fires only after something enables the
        // layout, for example through getSwipeRefreshLayout.
        swipeRefreshLayout.setEnabled(false);


    }

    /**
     * Swaps the main controls for the offline panel and ends the synchronizing hint.
     */
    public void showOffline() {

        offlineLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizingView.setVisibility(View.GONE);


    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Treats ambient and target as Celsius and converts them for display when Fahrenheit is set; a
     * null ambient hides its row, but target must be non-null because it is unboxed below.
     */
    public void showStatus(RadiatorValveStatus radiatorValveStatus) {
        offlineLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        synchronizingView.setVisibility(View.GONE);

        Double ambientTemperature = radiatorValveStatus.getAmbient();
        Double targetTemperature = radiatorValveStatus.getTarget();
        if (ambientTemperature != null) {
            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                String v = ambientTemperature + " " + "\u00b0C";
                // Strips ".0" so 21.0 shows as 21 °C, while 21.5 keeps its decimal.
                v = v.replace(".0", "");
                ambientTemperatureView.setText(v);
            } else {
                String v = DeviceType.convertCelsiusToFahrenheit(ambientTemperature) + " " + "\u00b0F";
                v = v.replace(".0", "");
                ambientTemperatureView.setText(v);
            }
        } else {
            ambientLayout.setVisibility(View.GONE);

        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            String v = targetTemperature + " " + "\u00b0C";
            v = v.replace(".0", "");
            targetTemperatureView.setText(v);
        } else {
            String v = DeviceType.convertCelsiusToFahrenheit(targetTemperature) + " " + "\u00b0F";
            v = v.replace(".0", "");
            targetTemperatureView.setText(v);
        }
        // Detaching the listener stops setProgress below from firing onProgressChanged, which
        // would replace the formatted target text with the slider's integer label.
        targetSeekBar.setOnSeekBarChangeListener(null);

        // the slider works in the unit shown to the user
        double targetInUnit = container.getTemperatureUnit().equalsIgnoreCase("c")
                ? targetTemperature
                : DeviceType.convertCelsiusToFahrenheit(targetTemperature);
        // Maps degrees back to progress: a target of 21 with minimum 15 and step 1 gives progress
        // 6, and the int cast truncates fractional targets.
        targetSeekBar.setProgress((int) ((targetInUnit - minTemperature) / temperatureStep));

        // The listener is re-attached in a posted runnable, so it takes effect only after this
        // call returns.
        targetSeekBar.post(new Runnable() {
            @Override
            public void run() {
                targetSeekBar.setOnSeekBarChangeListener(seekBarListener);


            }
        });
    }

    /**
     * The reply's output object is parsed as JSON; a null status, an offline flag or a parse error
     * all end in showOffline.
     */
    public void handleStatusResponse(ResponseWrapper cr) {
        try {
            JSONObject jso = new JSONObject(cr.getOutputObject().toString());
            MyParser myParser = new MyParser();
            RadiatorValveStatus status = myParser.getRadiatorValveStatusFromJsonObject(jso);
            if (status == null)
                showOffline();

            else {
                if (!status.getIsOnline())  //offline

                    showOffline();

                else
                    showStatus(status);
            }


        } catch (JSONException e) {
            e.printStackTrace();

            showOffline();
        }
    }

    public void showMessage(String messageErr) {

    }

}
