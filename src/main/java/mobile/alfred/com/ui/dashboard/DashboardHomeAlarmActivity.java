/*
 * Shows and controls a home alarm, either one device or, when the intent's "provenienza" extra is
 * "group" or "room", the alarms of the current home or of one room. onCreate binds the views,
 * reads the extras (which set fromGroup/fromRoom and the header texts), looks up the device in the
 * shared container, requests its status and wires the listeners. The four click handlers redraw
 * the buttons and status line at once, set commandSent and route the command through
 * sendAlarmCommand by origin. handleResponse parses a status reply and calls either
 * showDeviceOffline or showAlarmStatus, and the latter skips redrawing the mode buttons while
 * commandSent is set.
 */
package mobile.alfred.com.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.entity.gideon.devicestatus.HomeAlarmStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.Home;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class DashboardHomeAlarmActivity extends AppCompatActivity {

    @BindView(R.id.imageView27)
    ImageView backArrow;
    @BindView(R.id.armBtn)
    ImageButton alarmOnBtn;
    @BindView(R.id.disarmBtn)
    ImageButton alarmOffBtn;
    @BindView(R.id.panicModeBtn)
    ImageButton soundAlarmBtn;
    @BindView(R.id.partialBtn)
    ImageButton nightModeBtn;
    @BindView(R.id.roomView)
    CustomTextViewRegular roomView;
    @BindView(R.id.deviceNameView)
    CustomTextViewRegular nameView;
    @BindView(R.id.customNameView)
    CustomTextViewBold customNameView;
    @BindView(R.id.layoutDeviceOffline)
    RelativeLayout layoutDeviceOffline;
    @BindView(R.id.descriptionTextView)
    CustomTextViewSemiBold descriptionTextView;
    @BindView(R.id.alarmStatusTextView)
    CustomTextViewSemiBold alarmStatusTextView;
    @BindView(R.id.synchronizing)
    CustomTextViewLightItalic synchronizing;
    @BindView(R.id.relativeLayout22)
    RelativeLayout mainLayout;
    @BindView(R.id.refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Matched case-insensitively against the container's device ids in findDevice.
     */
    private String deviceId;
    private String roomId;
    /**
     * Same object as this; passed as the context to CommandSender and Utils.
     */
    private DashboardHomeAlarmActivity activity;
    private Container container;
    private SmartDevice device;
    private User user;
    /**
     * Static, so it is shared by every instance of this screen: a screen opened later starts with
     * the panic button drawn as the last one left it, which setupListeners reads.
     */
    private static boolean panicMode = false;
    /**
     * Set by every click handler and cleared by showAlarmStatus and showDeviceOffline; while true,
     * the next status reply leaves the mode buttons and status line as the click drew them.
     */
    private boolean commandSent = false;
    /**
     * Last status line written by arm, disarm or partial, restored when panic mode is turned off;
     * it stays empty until one of those runs.
     */
    private String statusText = "";
    /**
     * Set from the "provenienza" extra; readIntentExtras sets at most one of fromGroup and
     * fromRoom.
     */
    private boolean fromGroup = false;
    private boolean fromRoom = false;
    /**
     * Set only on the group or room path and read only by the group and room commands.
     */
    private Home home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_home_alarm);

        // Must run before readIntentExtras, which writes to the bound text views.
        ButterKnife.bind(this);

        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();

        // Sets deviceId and the origin flags that the checks and calls below depend on.
        readIntentExtras();

        if (fromGroup || fromRoom) {
            showGroupHeader();
        }

        // Must precede refreshStatus, which sends the device found here; on the group and room
        // paths device stays null and refreshStatus and sendAnalytics do nothing.
        findDevice();

        refreshStatus();

        sendAnalytics();

        setupListeners();
    }

    /**
     * Overwrites the custom name set by readIntentExtras with the upper-cased "all home alarms"
     * string and hides the device name.
     */
    private void showGroupHeader() {
        customNameView.setText(getString(R.string.all_home_alarms).toUpperCase());
        nameView.setVisibility(View.GONE);
    }

    private void setupListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The synchronizing label shows only for a single device, the one case that sends a status
        // request; showAlarmStatus and showDeviceOffline hide it again.
        if (!fromGroup && !fromRoom)
            synchronizing.setVisibility(View.VISIBLE);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatus();
            }
        });
        // Pull-to-refresh starts disabled, so the listener above runs only if the layout is
        // enabled again, for example through getSwipeRefreshLayout.
        swipeRefreshLayout.setEnabled(false);

        // Restores the panic button and status line from the static flag.
        if (panicMode) {
            soundAlarmBtn.setBackgroundResource(R.drawable.alarm_activated);

            alarmStatusTextView.setText(getString(R.string.status).toUpperCase() + ": " + getString(R.string.alarm_actived).toUpperCase());
        } else {
            soundAlarmBtn.setBackgroundResource(R.drawable.alarm_disactivated);
        }
    }

    public void sendAnalytics() {

        if (!fromGroup && !fromRoom)
            Utils.sendDeviceAnalytics(activity, device);
    }

    public void findDevice() {

        // On the group and room paths no lookup happens and device stays null.
        if (!fromRoom && !fromGroup) {

            for (SmartDevice device : container.getDevices()) {

                if (device.getId().equalsIgnoreCase(deviceId)) {
                    // The loop variable hides the field, hence the explicit this; if no id
                    // matches, the field stays null.
                    this.device = device;
                    break;
                }
            }
        }
    }

    /**
     * Expects the intent to carry extras; every value is read from getExtras().
     */
    private void readIntentExtras() {
        Intent it = getIntent();

        // reading device data
        String deviceName = it.getExtras().getString("device_name");
        deviceId = it.getExtras().getString("device_id");
        String customName = it.getExtras().getString("device_custom_name");
        roomId = it.getExtras().getString("device_room_id");

        customNameView.setText(customName);
        nameView.setText(deviceName);
        // With a room id, the room name comes from the container; without one, the room label is
        // hidden.
        if (roomId != null) {
            String roomName = container.getRoomById(roomId).getName();
            roomView.setText(roomName);
        } else {
            roomView.setVisibility(View.GONE);
        }

        // check provenienza
        String provenienza = it.getExtras().getString("provenienza");
        // A missing extra or any value other than "group" or "room" leaves both flags false, which
        // selects the single-device path.
        if (provenienza != null) {
            if (provenienza.equals("group")) {
                home = container.getCurrentHome();
                fromGroup = true;
            } else if (provenienza.equals("room")) {
                home = container.getCurrentHome();
                fromRoom = true;
            }
        }
    }

    public void refreshStatus() {
        if (!fromGroup && !fromRoom)
            CommandSender.requestDeviceStatus(activity, device, user.getId());
    }

    /**
     * Updates the screen before any reply arrives; setting commandSent keeps the next status reply
     * from redrawing the buttons.
     */
    public void armClick(View v) {
        commandSent = true;
        alarmOnBtn.setBackgroundResource(R.drawable.alarmon_activated);
        alarmOffBtn.setBackgroundResource(R.drawable.alarmoff_disactivated);
        nightModeBtn.setBackgroundResource(R.drawable.nightmode_disactivated);

        alarmStatusTextView.setText(getString(R.string.status).toUpperCase() + ": " + getString(R.string.armed).toUpperCase());

        sendAlarmCommand("armed");
        // Saved so that turning panic mode off later can put this line back.
        statusText = getString(R.string.status).toUpperCase() + ": " + getString(R.string.armed).toUpperCase();
    }

    /**
     * Group takes priority over room; both send the current home's id and the lower-cased device
     * type, room also sends roomId, and the single-device path sends the device object.
     */
    private void sendAlarmCommand(String command) {

        if (fromGroup) {
            // send group command
            CommandSender.sendGroupCommand(activity, null, home.getId(),
                    command, "Home Alarm".toLowerCase(),
                    user.getId());
        } else if (fromRoom) {
            // send room command
            CommandSender.sendRoomCommand(activity, home.getId(), command, "Home Alarm".toLowerCase(), user.getId(), roomId);
        } else {
            // send device command
            CommandSender.sendDeviceCommand(activity, null, device, command, user.getId());
        }
    }

    /**
     * Same pattern as armClick with the disarmed images, text and command.
     */
    public void disarmClick(View v) {
        commandSent = true;
        alarmOnBtn.setBackgroundResource(R.drawable.alarmon_disactivated);
        alarmOffBtn.setBackgroundResource(R.drawable.alarmoff_activated);
        nightModeBtn.setBackgroundResource(R.drawable.nightmode_disactivated);

        alarmStatusTextView.setText(getString(R.string.status).toUpperCase() + ": " + getString(R.string.disarmed).toUpperCase());

        sendAlarmCommand("disarmed");
        statusText = getString(R.string.status).toUpperCase() + ": " + getString(R.string.disarmed).toUpperCase();
    }

    /**
     * Same pattern as armClick for the "partial" command, shown as night mode.
     */
    public void partialClick(View v) {
        commandSent = true;
        nightModeBtn.setBackgroundResource(R.drawable.nightmode_activated);
        alarmOnBtn.setBackgroundResource(R.drawable.alarmon_disactivated);
        alarmOffBtn.setBackgroundResource(R.drawable.alarmoff_disactivated);

        alarmStatusTextView.setText(getString(R.string.status).toUpperCase() + ": " + getString(R.string.night_mode).toUpperCase());
        sendAlarmCommand("partial");
        statusText = getString(R.string.status).toUpperCase() + ": " + getString(R.string.night_mode).toUpperCase();
    }

    /**
     * Toggles the shared panic flag; turning it off restores statusText rather than asking for the
     * device state. Example: arm, panic on, panic off gives "STATUS: ARMED" again.
     */
    public void panicModeClick(View v) {
        commandSent = true;

        if (!panicMode) {
            panicMode = true;
            soundAlarmBtn.setBackgroundResource(R.drawable.alarm_activated);
            sendAlarmCommand("panic_on");

            alarmStatusTextView.setText(getString(R.string.status).toUpperCase() + ": " + getString(R.string.alarm_actived).toUpperCase());
        } else {
            panicMode = false;
            soundAlarmBtn.setBackgroundResource(R.drawable.alarm_disactivated);
            sendAlarmCommand("panic_off");
            alarmStatusTextView.setText(statusText);
        }
    }

    /**
     * Empty: a no-data notice leaves the screen unchanged.
     */
    public void onNoData() {
    }

    /**
     * Empty: a failed-command notice leaves the screen unchanged.
     */
    public void onCommandFailed(String statusDisconnected) {
    }

    /**
     * Swaps the controls for the offline panel.
     */
    public void showDeviceOffline() {
        layoutDeviceOffline.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizing.setVisibility(View.GONE);

        // Cleared so the first reply after the device comes back redraws the mode buttons.
        commandSent = false;
        descriptionTextView.setVisibility(View.GONE);
    }

    /**
     * Shows the controls and writes the diagnosis text and, unless a command was just sent, the
     * security level.
     */
    public void showAlarmStatus(HomeAlarmStatus jsonData) {

        mainLayout.setVisibility(View.VISIBLE);
        layoutDeviceOffline.setVisibility(View.GONE);
        descriptionTextView.setVisibility(View.VISIBLE);
        synchronizing.setVisibility(View.GONE);

        String diagnosis_status = jsonData.getDiagnosis_status();
        String security_level = jsonData.getSecurity_level();

        // Only "ok" and "ko" change the description; any other value leaves the previous text.
        if (diagnosis_status.equals("ok")) {
            descriptionTextView.setText(getResources().getString(R.string.everithing_ok_homealarm));
        }
        if (diagnosis_status.equals("ko")) {
            descriptionTextView.setText(getResources().getString(R.string.something_wrong));
        }

        if (!commandSent) {
            switch (security_level) {
                case "armed": // armed
                    alarmOnBtn.setBackgroundResource(R.drawable.alarmon_activated);
                    alarmOffBtn.setBackgroundResource(R.drawable.alarmoff_disactivated);
                    nightModeBtn.setBackgroundResource(R.drawable.nightmode_disactivated);

                    alarmStatusTextView.setText(getString(R.string.status).toUpperCase() + ": " + getString(R.string.armed).toUpperCase());
                    break;
                case "partial": // partial
                    nightModeBtn.setBackgroundResource(R.drawable.nightmode_activated);
                    alarmOnBtn.setBackgroundResource(R.drawable.alarmon_disactivated);
                    alarmOffBtn.setBackgroundResource(R.drawable.alarmoff_disactivated);

                    alarmStatusTextView.setText(getString(R.string.status).toUpperCase() + ": " + getString(R.string.night_mode).toUpperCase());
                    break;
                // Any level other than "armed" or "partial", including unknown values, is shown as
                // disarmed.
                default: // off
                    alarmOnBtn.setBackgroundResource(R.drawable.alarmon_disactivated);
                    alarmOffBtn.setBackgroundResource(R.drawable.alarmoff_activated);
                    nightModeBtn.setBackgroundResource(R.drawable.nightmode_disactivated);

                    alarmStatusTextView.setText(getString(R.string.status).toUpperCase() + ": " + getString(R.string.disarmed).toUpperCase());
                    break;
            }
        }
        // Reset after each reply, so only the first reply after a click is ignored. Example:
        // armClick, then a reply with "disarmed" keeps the armed buttons; a second such reply
        // redraws them as disarmed.
        commandSent = false;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * The wrapper's output object is reparsed from its string form; malformed JSON, a null parse
     * result or an offline flag all lead to the offline panel.
     */
    public void handleResponse(ResponseWrapper wrapper) {
        try {
            JSONObject returnObject = new JSONObject(wrapper.getOutputObject().toString());

            MyParser parser = new MyParser();
            HomeAlarmStatus ha_status = parser.getHomeAlarmStatusFromJsonObject(returnObject);

            if (ha_status == null) {
                showDeviceOffline();
            } else if (!ha_status.getIsOnline()) {
                showDeviceOffline();
            } else {
                showAlarmStatus(ha_status);
            }
        } catch (JSONException jsonException) {
            showDeviceOffline();
        }
    }
}
