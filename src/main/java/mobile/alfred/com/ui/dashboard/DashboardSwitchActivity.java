/*
 * Shows and controls one switch device, or every switch in a room or in the whole home, depending
 * on the "provenienza" intent extra. In single-device mode, onCreate reads the extras, finds the
 * device in the shared Container and runs brand-specific setup. It then requests status from the
 * cloud through CommandSender, or, for the brand whose account is kept in fibaroHub when remote
 * control is not possible, straight from that hub over the same Wi-Fi using background tasks on a
 * private thread pool. Public methods such as onSwitchResponse, onOperationResponse,
 * showErrorDialog, onBrainModeSaved and onDeviceRemoved take those results and update the toggle,
 * level and backlight views. The userInteracted flag keeps status replies from overwriting sliders
 * the user has moved, and the "quietly" setters detach slider listeners so that updates made by
 * code do not send commands back out.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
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
import mobile.alfred.com.alfredmobile.custom.CutomRadioButton.CustomRadioButtonRegular;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus.GetStatusLocalFibaroSwitchTask;
import mobile.alfred.com.alfredmobile.localapi.fibaro.switches.SetLevelTask;
import mobile.alfred.com.alfredmobile.localapi.fibaro.switches.TurnOnOffTask;
import mobile.alfred.com.alfredmobile.util.CheckSmartThingsAccount;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.SwitchStatus;
import mobile.alfred.com.ui.installation.LocalHubInstallationActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.Home;
import unnamed.DeviceEvent;
import unnamed.User;
import unnamed.ResponseWrapper;
import unnamed.RemoveDeviceTask;
import unnamed.SetBrainModeTask;
import unnamed.CommandSender;
import unnamed.InsertLogEventTask;
import unnamed.EnableDataWrapperTask;

/**
 * Holds all screen state in fields shared by the listeners, the brand-specific branches and the
 * public result methods. Those result methods are the only way outside results reach the views.
 */
public class DashboardSwitchActivity extends AppCompatActivity {

    private LinearLayout localEnabledLayout;
    /**
     * Shown when the hub brand can only be reached locally and the phone is not on the hub's
     * network. Tapping it reopens the local-only explanation dialog.
     */
    private ImageView localDeviceButton;
    private ImageView optionsButton;
    private SeekBar levelSeekBar;
    private SeekBar backlightSeekBar;
    private LinearLayout levelLayout;
    private LinearLayout backlightLayout;
    private CustomTextViewRegular levelValueText;
    /**
     * Set to true by applyToggleType when the device settings report the "toggle" type.
     * updateToggleUi then uses the outline background, and sendOnOffCloud schedules a reset of the
     * on button after a turn-on.
     */
    private boolean isToggleDevice;
    /**
     * Only the most recent dialog is kept. showProgress replaces this reference on each call, and
     * dismissProgress, saveBrainMode and onBrainModeSaved dismiss whichever one it points to.
     */
    private ProgressDialog progressDialog;
    private ImageView fab_smart;
    /**
     * Self-reference used as the Context inside anonymous listeners, where "this" would be the
     * listener.
     */
    private DashboardSwitchActivity activity;
    private Dialog smartDialog;
    private Dialog belkinDialog;
    private SwipeRefreshLayout refreshLayout;
    private CustomTextViewLightItalic statusText;
    private CustomRadioButtonRegular onButton, offButton;
    private RadioGroup toggleGroup;
    private CustomTextViewRegular deviceNameText, roomText;
    private CustomTextViewBold customNameText;
    private Home home;
    private User user;
    /**
     * First linked account of the current home whose brand matches the hub brand. It supplies the
     * SSID, local IP and port, and credentials for every local task. It stays null when the home
     * has no such account.
     */
    private LinkedAccount fibaroHub;
    /**
     * Snapshot of the container's device list taken in onCreate. devicesInRoom filters this list,
     * not a fresh copy.
     */
    private ArrayList<SmartDevice> devices;
    /**
     * Work queue for removing devices one by one. Index 0 is always the device whose removal is in
     * flight, and onDeviceRemoved drops it before starting the next one.
     */
    private ArrayList<SmartDevice> belkinDevices;
    /**
     * roomId targets room-mode commands and names the room in the header. deviceId is matched by
     * findCurrentDevice.
     */
    private String roomId, deviceId, energyCost, wattage;
    private Executor executor;
    private SmartDevice device;
    private SwitchStatus status;
    /**
     * userInteracted becomes true when the user releases a slider or presses on or off, and only
     * showOffline sets it back to false. While it is true, applyStatus leaves both sliders alone.
     * isRoom and isGroup come from the "provenienza" extra and switch the screen into multi-device
     * mode.
     */
    private boolean userInteracted = false, isOn, isRoom = false, isGroup;
    private RelativeLayout offlineLayout;
    private LinearLayout mainLayout;
    private Container container;
    /**
     * level holds the slider progress plus one. backlightLevel holds the raw backlight progress.
     * Each is updated on every slider move and sent only when the user releases the slider.
     */
    private int level, backlightLevel;

    /**
     * Kept in fields so that setLevelQuietly and setBacklightQuietly can reattach the same
     * listener after changing progress from code.
     */
    private SeekBar.OnSeekBarChangeListener levelListener;
    private SeekBar.OnSeekBarChangeListener backlightListener;

    /**
     * Cleared by revertToggle only while it simulates a click on the opposite button, so that
     * onBtnClick and offBtnClick send no command during that revert.
     */
    private boolean clickable = true;

    private boolean syncing = false;
    private BroadcastReceiver fibaroReceiver;
    /**
     * True only between onPause unregistering fibaroReceiver and onResume registering it again.
     * This keeps onResume from registering a receiver that was never created for other brands.
     */
    private boolean fibaroReceiverPaused = false;

    /**
     * The order of steps matters. Views are bound first because every setup step touches them. The
     * executor is built before brand setup, which may pass it to CheckSmartThingsAccount.
     * setupSeekBars runs last so it can read the device found earlier. An early return after a
     * failed brand check also skips setupSeekBars, so no slider listeners are attached in that
     * case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_switch);
        activity = this;
        // The application-wide Container is the source of the devices, the current home and the
        // user. This screen reads its state from there instead of from the intent.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        bindViews();

        // Up to 60 tasks get their own core threads. Tasks 61 to 140 wait in the 80-slot queue.
        // Extra threads are added only once that queue is full, up to 80 threads for tasks 141 to
        // 160. With every thread busy and the queue full, the 161st submission is rejected by the
        // default policy. Idle threads, core ones included, end after 10 s idle.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        pool.allowCoreThreadTimeOut(true);
        executor = pool;

        final Intent intent = getIntent();

        devices = container.getDevices();

        home = container.getCurrentHome();
        user = container.getUser();
        // getExtras is assumed to be non-null. A null value, or any value other than "group" or
        // "room" in any letter case, leaves the screen in single-device mode. For example, "Room"
        // sets isRoom.
        String provenienza = intent.getExtras().getString("provenienza");

        if (provenienza != null) {
            if (provenienza.equalsIgnoreCase("group")) {
                isGroup = true;
            }
            if (provenienza.equalsIgnoreCase("room")) {
                isRoom = true;
            }
        }
        // Room and group mode have no single device, so extras, device lookup, brand setup, status
        // fetch and analytics are all skipped for them.
        if (isGroup || isRoom) {
            setupRoomView(intent);
        } else {
            readIntentExtras(intent);
            // Depends on deviceId having been read by readIntentExtras on the line before. If no
            // id matches, device keeps its previous value.
            findCurrentDevice();

            // A false result means a blocking dialog or account check has taken over the screen.
            // Status is then not fetched and the analytics event is not sent.
            if (!setupDeviceByVendor())
                return;

            fab_smart.setVisibility(View.GONE);
            // The pull-to-refresh gesture is turned off before the first status request. A refresh
            // now happens only through refreshStatus calls from code.
            disableRefresh();
            refreshStatus();
            sendAnalytics();
        }
        setupSeekBars();
    }

    /**
     * Runs brand-specific setup and reports whether loading may continue. It returns false in two
     * cases. The first is a device of the brand handled by showBelkinDialog that has no accountId;
     * that removal dialog is shown. The second is a device of the brand checked by
     * CheckSmartThingsAccount when a linked account of that brand has a null expires value; the
     * account is handed to that check. Every other path, including the hub brand with its
     * receiver, returns true.
     */
    private boolean setupDeviceByVendor() {
        switch (device.getBrand()) {
            case "Belkin":
                if (device.getAccountId() == null) {
                    showBelkinDialog();
                    return false;
                }
                break;
            case "Iotty":
                // The options button opens the Iotty settings screen (see openSettings).
                optionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSettings();
                    }
                });
                break;
            case "SmartThings":
                // The loop stops at the first account of that brand with a null expires value.
                // Later accounts are not examined, and brand setup ends there.
                for (LinkedAccount account : container.getCurrentHome().getAccounts()) {
                    if (account.getBrand().equalsIgnoreCase("SmartThings") && account.getExpires() == null) {
                        CheckSmartThingsAccount.check(activity, account, executor, user);
                        return false;
                    }
                }
                break;
            case "Fibaro":

                // Users with the guest role (compared case-insensitively) get no options button,
                // so they cannot reach LocalHubInstallationActivity from this screen.
                if (user.getRole().equalsIgnoreCase("guest")) {
                    optionsButton.setVisibility(View.GONE);
                } else {
                    optionsButton.setVisibility(View.VISIBLE);
                    optionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSettings();
                        }
                    });
                }

                // The first account whose brand equals the device's brand becomes the hub, and
                // break keeps it from being replaced by a later match.
                for (LinkedAccount account : container.getCurrentHome().getAccounts()) {
                    if (account.getBrand().equalsIgnoreCase(device.getBrand())) {
                        fibaroHub = account;
                        break;
                    }
                }
                // Passing true also hides the local icon when remote control works. Otherwise
                // checkLocalConnection decides, based on Wi-Fi, whether the local route can be
                // used.
                if (!isFibaroRemotelyAvailable(true)) {

                    checkLocalConnection();

                }

                // Listens for the "updateFibaroNotification" broadcast. On receipt it shows a
                // dialog that cannot be cancelled, and whose only button, OK, finishes the
                // activity.
                IntentFilter filter = new IntentFilter();
                filter.addAction("updateFibaroNotification");

                fibaroReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        new MaterialDialog.Builder(activity)
                                .content(getResources().getString(R.string.account_fibaro_updated))
                                .title(R.string.oops)
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon)).canceledOnTouchOutside(false).cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        finish();
                                    }
                                })
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .positiveText(R.string.ok).show();
                    }
                };

                // Registered once here. onPause unregisters it, onResume registers it again, and
                // onDestroy unregisters it inside a try. The exception that unregisterReceiver
                // throws for a receiver that is not registered is swallowed there.
                registerReceiver(fibaroReceiver, filter);

                break;

            // Brands without a case here get no options button and need no further setup.
            default:
                optionsButton.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * On Wi-Fi, the SSID is checked against the hub's SSID and the local icon is hidden
     * afterwards. Off Wi-Fi, the local icon is shown and the local-only dialog explains that the
     * device needs the local network.
     */
    private void checkLocalConnection() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.isConnected()) {

            checkWifiSsid();

            localDeviceButton.setVisibility(View.GONE);

        } else {
            localDeviceButton.setVisibility(View.VISIBLE);
            showLocalOnlyDialog();
        }

    }

    /**
     * Treats a missing hub and a different network the same way: the local icon is shown, an error
     * is reported and the offline layout replaces the controls.
     */
    private void checkWifiSsid() {
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String currentSsid = info.getSSID();
        String expectedSSid = fibaroHub == null ? null : fibaroHub.getSsid();

        // getSSID wraps the name in double quotes, so they are stripped before comparing. As in
        // refreshStatus, the hub SSID is trimmed and compared case-insensitively.
        if (fibaroHub == null || !expectedSSid.trim().equalsIgnoreCase(currentSsid.replace("\"",""))) {
            localDeviceButton.setVisibility(View.VISIBLE);
            // show is false, so for a hub-brand device showErrorDialog only hides the status text
            // and returns. No dialog appears, and no status refresh follows.
            showErrorDialog(getResources().getString(R.string.error_wifi_fibaro), 0, false);
            showOffline();
        }

    }

    /**
     * The level and backlight rows appear only when DevicesSettings reports the matching property,
     * and never in room or group mode. For the brand that opens IottySwitchSettingsActivity, the
     * backlight range becomes 0 to 16. Both listeners are installed in every mode.
     */
    private void setupSeekBars() {
        if (!isGroup && !isRoom) {
            if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_LEVEL)) {
                levelLayout.setVisibility(View.VISIBLE);
            }
            if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_BACKLIGHT)) {
                backlightLayout.setVisibility(View.VISIBLE);
                if (device.getBrand().equalsIgnoreCase("Iotty"))
                    backlightSeekBar.setMax(16);
            }
        }
        levelListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The display is offset by one. For example, progress 0 shows "1%" and progress 49
                // sets level to 50 and shows "50%".
                level = progress + 1;
                levelValueText.setText(level + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commands are sent only when the user releases the slider, not on every step. A
                // single device that is off gets nothing sent, so the moved value stays on screen
                // only.
                userInteracted = true;
                if (isGroup || isRoom) {
                    setLevelAndSend(level);
                } else {
                    if (isOn)
                        setLevelLocal(level);
                }
            }
        };
        levelSeekBar.setOnSeekBarChangeListener(levelListener);

        backlightListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backlightLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userInteracted = true;
                // The mode key "backlight_intensity" matches the key that applyStatus later reads
                // from the device's json settings.
                sendBacklightIntensity("backlight_intensity", backlightLevel);
            }
        };
        backlightSeekBar.setOnSeekBarChangeListener(backlightListener);
    }

    /**
     * Builds a settings payload with the intensity as a string. For example, level 8 gives
     * {"mode":"backlight_intensity","intensity":"8"}. A JSONException from put is ignored, and
     * whatever was built is sent.
     */
    private void sendBacklightIntensity(String mode, int level) {
        JSONObject input = new JSONObject();
        try {
            input.put("mode", mode);
            input.put("intensity", level + "");
        } catch (JSONException e) {
        }
        CommandSender.sendDeviceSettings(activity, null, device, input.toString(),
                user.getId());
    }

    /**
     * Prepares the screen for room or group mode, where no single device exists. The hub account
     * is looked up for the local fan-out helpers. The header shows the "all switches" label, and
     * refresh, status text and the options button are all turned off.
     */
    private void setupRoomView(Intent intent) {
        fab_smart.setVisibility(View.GONE);
        for (LinkedAccount account : container.getCurrentHome().getAccounts()) {
            if (account.getBrand().equalsIgnoreCase("Fibaro")) {
                fibaroHub = account;
                break;
            }
        }
        if (isRoom) {
            roomId = intent.getExtras().getString("device_room_id");
            // getRoomById is expected to find the room id that came with the intent. Its name
            // labels the room header.
            String room = container.getRoomById(roomId).getName();
            roomText.setText(room);
            roomText.setVisibility(View.VISIBLE);
        } else {
            roomText.setVisibility(View.GONE);
        }
        statusText.setVisibility(View.GONE);
        deviceNameText.setVisibility(View.GONE);
        customNameText.setText(getResources().getString(R.string.all_switches).toUpperCase());
        refreshLayout.setEnabled(false);
        optionsButton.setVisibility(View.GONE);
    }

    private void disableRefresh() {
        refreshLayout.setEnabled(false);
    }

    public void sendAnalytics() {
        Utils.sendDeviceAnalytics(activity, device);
    }

    /**
     * Linear scan of the container's devices comparing ids case-insensitively. The first match
     * wins.
     */
    public void findCurrentDevice() {
        ArrayList<SmartDevice> allDevices = container.getDevices();
        for (SmartDevice d : allDevices) {
            if (d.getId().equalsIgnoreCase(deviceId)) {
                device = d;
                break;
            }
        }
    }

    /**
     * Fills the header from the intent extras. deviceId, stored here, is what findCurrentDevice
     * matches next.
     */
    private void readIntentExtras(Intent intent) {
        String devicename = intent.getExtras().getString("device_name");
        String customname = intent.getExtras().getString("device_custom_name");
        roomId = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");
        deviceNameText.setText(devicename);
        customNameText.setText(customname);
        String room = container.getRoomById(roomId).getName();
        roomText.setText(room);
    }

    /**
     * Shows a blocking dialog that cannot be dismissed by back or outside touches. Its close
     * button starts removing every device of this brand, one at a time, through removeNextDevice
     * and onDeviceRemoved. The activity finishes once the last removal is reported.
     */
    private void showBelkinDialog() {
        statusText.setVisibility(View.GONE);
        belkinDialog = new Dialog(activity);

        // A transparent window background lets the layout's own shape show. dimAmount is changed
        // on the window's current attributes, then copied into a new LayoutParams that is set back
        // on the window, which applies the 0.7 dim.
        belkinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = belkinDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;

        belkinDialog.setCancelable(false);
        belkinDialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);;
        belkinDialog.setContentView(R.layout.popup_new_belkin_management);


        CustomButtonSemiBold close = (CustomButtonSemiBold) belkinDialog.findViewById(R.id.closeDialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt from the container on every tap, so devices of this brand
                // that were added later are included.
                belkinDevices = new ArrayList<>();
                for (SmartDevice d : container.getDevices()) {
                    if (d.getBrand().equalsIgnoreCase("Belkin")) {
                        belkinDevices.add(d);

                    }
                }
                removeNextDevice();

            }
        });
        belkinDialog.show();
    }

    /**
     * Sends a cloud command for every device of type "switch" in the home (group mode) or in the
     * room (room mode). It then repeats the level locally for the hub brand's switches. That local
     * step does nothing when remote control is available.
     */
    private void setLevelAndSend(int level) {
        if (isGroup) {
            CommandSender.setLevelForType(this, null, home.getId(), level, user.getId(),"Switch".toLowerCase());
            setLevelAll(level);
        } else {
            CommandSender.setLevelForTypeInRoom(this, null, home.getId(), level, user.getId(),"Switch".toLowerCase(), roomId);
            setLevelInRoom(roomId, level);
        }
    }

    /**
     * Blocking information dialog that only its close button dismisses. The text depends on
     * whether the device belongs to the hub brand.
     */
    private void showLocalOnlyDialog() {
        statusText.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(activity);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_local_device);

        CustomTextViewRegular localOnlyText = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        if (device.getBrand().equals("Fibaro"))
            localOnlyText.setText(getResources().getString(R.string.fibaro_works_only_locally));
        else
            localOnlyText.setText(getResources().getString(R.string.switch_works_only_locally));
        CustomButtonSemiBold close = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Must run before any other setup because every later step uses these fields. It also wires
     * the back, local-icon, refresh and smart-management clicks.
     */
    public void bindViews() {
        backlightSeekBar = (SeekBar) findViewById(R.id.seekBarBacklight);
        backlightLayout = (LinearLayout) findViewById(R.id.LLBackLight);

        toggleGroup = (RadioGroup) findViewById(R.id.toggle);
        optionsButton = (ImageView) findViewById(R.id.options);

        localDeviceButton = (ImageView) findViewById(R.id.localDevice);
        localDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalOnlyDialog();
            }
        });
        localEnabledLayout = (LinearLayout) findViewById(R.id.localEnabled);

        fab_smart = (ImageView) findViewById(R.id.smartManagement);

        statusText = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        statusText.setVisibility(View.VISIBLE);

        deviceNameText = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        customNameText = (CustomTextViewBold) findViewById(R.id.customNameView);
        roomText = (CustomTextViewRegular) findViewById(R.id.roomView);

        onButton = (CustomRadioButtonRegular) findViewById(R.id.onBtn);
        offButton = (CustomRadioButtonRegular) findViewById(R.id.offBtn);

        levelSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        levelLayout = (LinearLayout) findViewById(R.id.LLLevel);
        levelValueText = (CustomTextViewRegular) findViewById(R.id.valueLevel);

        ImageView back = (ImageView) findViewById(R.id.imageView27);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // Fires only while refreshLayout is enabled. onCreate disables it in both modes.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                statusText.setVisibility(View.GONE);
                refreshStatus();
            }
        });

        fab_smart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSmartManagement();
            }

            // Builds the smart-management dialog every time the button is tapped. It preselects
            // the current brain mode and saves any change straight away.
            private void showSmartManagement() {

                smartDialog = new Dialog(activity);
                smartDialog.setContentView(R.layout.popup_smart_management);
                smartDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                Window window = smartDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.7f;

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());
                window.setAttributes(lp);;
                CustomTextViewRegular textView = (CustomTextViewRegular) smartDialog.findViewById(R.id.textDevice);

                String msg = getResources().getString(R.string.smart_management_for);
                String text_smart = msg+":\n"+ device.getName();
                textView.setText(text_smart);
                final RadioButton btnOff = (RadioButton) smartDialog.findViewById(R.id.btnOff);
                final RadioButton btnSaving = (RadioButton) smartDialog.findViewById(R.id.btnSaving);

                CustomButtonSemiBold read_more = (CustomButtonSemiBold) smartDialog.findViewById(R.id.readMore);
                read_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(activity, TutorialSmartManagement.class);
                        startActivity(i);
                    }
                });

                // Brain mode "cost" (in any letter case) selects the saving button. Any other
                // value selects off.
                if(device.getBrainMode().equalsIgnoreCase("cost")) {
                    btnOff.setChecked(false);
                    btnSaving.setChecked(true);
                            }else{
                                btnOff.setChecked(true);
                                btnSaving.setChecked(false);

                            }
                SegmentedGroup segmentGroup = (SegmentedGroup) smartDialog.findViewById(R.id.segmentedGroup);
                segmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioSex = null;

                        String brainMode;
                        // The value sent comes from the checked button's displayed text, trimmed
                        // and lowercased, with "saving" mapped to "cost". Any other label passes
                        // through as lowercase text.
                        if (btnOff.isChecked()) {
                            radioSex = btnOff;
                        } else if (btnSaving.isChecked()) {
                            radioSex = btnSaving;
                        }

                        brainMode = radioSex.getText().toString().trim().toLowerCase();
                        if (brainMode.equalsIgnoreCase("saving"))
                            brainMode = "cost";

                        // If the home's data wrapper is null or "false" (in any letter case),
                        // EnableDataWrapperTask runs first with the chosen mode. Any other value
                        // goes straight to SetBrainModeTask. Both paths show a progress dialog
                        // before starting.
                        if (home.getDataWrapper() != null) {
                            if (home.getDataWrapper().equalsIgnoreCase("false")) {
                                showProgress(getResources().getString(R.string.enabling_smart_management));
                                new EnableDataWrapperTask(activity, user.getId(), home, brainMode).executeOnExecutor(executor);
                            } else {
                                showProgress(activity.getResources().getString(R.string.saving_brain_mode));
                                SetBrainModeTask saveBrainModeTask = new SetBrainModeTask(activity, user.getId(), brainMode, device.getId(), container.getDevices());
                                saveBrainModeTask.executeOnExecutor(executor);

                            }
                        } else {
                            showProgress(getResources().getString(R.string.enabling_smart_management));
                            new EnableDataWrapperTask(activity, user.getId(), home, brainMode).executeOnExecutor(executor);
                        }

                    }
                });

                CustomButtonSemiBold close = (CustomButtonSemiBold) smartDialog.findViewById(R.id.closeDialog);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        smartDialog.dismiss();
                    }
                });

                smartDialog.show();
            }
        });

    }
    /**
     * Delegates to DeviceType.canControlFibaroRemotely with all devices and the home's accounts.
     * The flag only controls whether the local icon is hidden on success. The group helpers pass
     * false so the icon is left alone.
     */
    public boolean isFibaroRemotelyAvailable(boolean hideLocalFibaroIcon) {
        if (DeviceType.canControlFibaroRemotely(activity, container.getDevices(), container.getCurrentHome().getAccounts(), false)) {
            if (hideLocalFibaroIcon) {
                localDeviceButton.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing in room or group mode. For the hub brand without remote control, a local status
     * task runs only when the phone is on Wi-Fi and its SSID matches the hub's SSID after quotes
     * are stripped; otherwise the offline layout is shown. Every other brand, and the hub brand
     * when remote control works, uses the cloud fetch.
     */
    public void refreshStatus() {
        if(!isRoom && !isGroup){
        switch (device.getBrand()) {
            case "Fibaro":
                if (!isFibaroRemotelyAvailable(true)) {
                    if (Utils.userIsConnectedToWifi(activity)) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        String currentSsid = wifiManager.getConnectionInfo().getSSID();
                        String expectedSSid = fibaroHub == null ? null : fibaroHub.getSsid();

                        if (fibaroHub != null && expectedSSid.trim().equalsIgnoreCase(currentSsid.replace("\"", ""))) {
                            // Credentials are joined as "username:password" and the hub address as
                            // host and port joined by a colon. Both are the forms the local tasks
                            // receive.
                            String accountcredential = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                            String deviceIP = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

                            GetStatusLocalFibaroSwitchTask task = new GetStatusLocalFibaroSwitchTask(activity, accountcredential, deviceIP, device);
                            task.executeOnExecutor(executor);
                            localDeviceButton.setVisibility(View.GONE);
                            // This badge marks that status came from the local network. The remote
                            // branch below hides it again.
                            localEnabledLayout.setVisibility(View.VISIBLE);
                        } else {
                            showOffline();
                            localDeviceButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Off Wi-Fi, a long toast explains that the hub is only reachable locally,
                        // and the controls are then replaced by the offline layout.
                        Toast.makeText(activity, R.string.fibaro_local_message, Toast.LENGTH_LONG).show();
                        showOffline();
                        localDeviceButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    localEnabledLayout.setVisibility(View.GONE);
                    fetchStatus();
                }
                break;
            default:
                fetchStatus();
        }
    }

    }

    /**
     * Requests status through the cloud. The reply is handled elsewhere and reaches this screen
     * through onSwitchResponse.
     */
    private void fetchStatus() {
        syncing = false;
        CommandSender.fetchDeviceStatus(activity, device, user.getId());
    }

    /**
     * Routes a level change the same way refreshStatus routes a status read. The local
     * SetLevelTask runs on the hub's network, the offline layout is shown on any other network,
     * and the cloud is used when remote control works or the brand differs.
     */
    private void setLevelLocal(int level) {
        switch (device.getBrand()) {
            case "Fibaro":
                if (!isFibaroRemotelyAvailable(true)) {
                    if (Utils.userIsConnectedToWifi(activity)) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        String currentSsid = wifiManager.getConnectionInfo().getSSID();
                        String expectedSSid = fibaroHub.getSsid();

                        if (expectedSSid.trim().equalsIgnoreCase(currentSsid.replace("\"", ""))) {
                            String accountcredential = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                            String deviceIP = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

                            SetLevelTask task = new SetLevelTask(activity, accountcredential, deviceIP, device, level);
                            task.executeOnExecutor(executor);
                            localDeviceButton.setVisibility(View.GONE);
                        } else {
                            showOffline();
                            localDeviceButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showOffline();
                        localDeviceButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    sendLevelCloud(level);
                }
                break;

            default:
                sendLevelCloud(level);
        }
    }

    private void sendLevelCloud(int level) {
        CommandSender.setDeviceLevel(activity, null, device, level, user.getId());
    }

    /**
     * userInteracted is set even when clickable is false, so a simulated click from revertToggle
     * also stops status replies from moving the sliders. In single mode the command goes out first
     * and applyToggleChoice(100) updates the screen at once, without waiting for a reply.
     */
    public void onBtnClick(View v) {
        userInteracted = true;
        if (clickable) {
            if (!isGroup && !isRoom) {
                switch (device.getBrand()) {
                    case "Fibaro":
                        if (!isFibaroRemotelyAvailable(true)) {
                            if (Utils.userIsConnectedToWifi(activity)) {
                                WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                String currentSsid = wifiManager.getConnectionInfo().getSSID();
                                String expectedSSid = fibaroHub.getSsid();

                                if (expectedSSid.trim().equalsIgnoreCase(currentSsid.replace("\"", ""))) {
                                    String accountcredential = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                                    String deviceIP = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

                                    TurnOnOffTask task = new TurnOnOffTask(activity, accountcredential, deviceIP, true, device);
                                    task.executeOnExecutor(executor);
                                    localDeviceButton.setVisibility(View.GONE);
                                } else {
                                    showOffline();
                                    localDeviceButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showOffline();
                                localDeviceButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            sendOnOffCloud(true);
                        }
                        break;

                    default:
                        sendOnOffCloud(true);
                }
                // Shows the device as on at full level right away. A later failure can only undo
                // this through revertToggle or a fresh status.
                applyToggleChoice(100);
            } else {
                // setProgress clamps to the bar's maximum, so the level bar moves to its end
                // without the listener sending anything.
                updateToggleUi(true);
                setLevelQuietly(1000);

                if (isGroup) {
                    // Cloud command for every device of type "switch" in the home, followed by the
                    // local fan-out for hub switches.
                    CommandSender.turnOnAllOfType((Activity) activity,null, home.getId(), "Switch".toLowerCase(), user.getId());
                    sendOnOffAll(true);
                } else {
                    CommandSender.turnOnAllOfTypeInRoom(activity,null, home.getId(), "Switch".toLowerCase(), user.getId(), roomId);
                    sendOnOffLocal(roomId, true);
                }
            }
        }
    }

    private void sendOnOffCloud(boolean on) {
        if (on) {
            CommandSender.turnOnDevice(activity, null, device, user.getId());
            // Only for push-type devices of the brand that opens IottySwitchSettingsActivity. The
            // on button is reset one second later so it looks ready to be pushed again.
            if (device.getBrand().equalsIgnoreCase("Iotty") && isToggleDevice)
                resetToggleDelayed();
        } else {
            CommandSender.turnOffDevice(activity, null, device, user.getId());

        }
    }

    /**
     * The Handler is created on the calling UI thread, so the reset runs there after 1000 ms. It
     * re-enables the on button, clears its background and unchecks the group.
     */
    private void resetToggleDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onButton.setEnabled(true);
                onButton.setBackgroundResource(0);
                toggleGroup.clearCheck();
            }
        }, 1000);

    }

    /**
     * Mirrors onBtnClick. In room or group mode, updateToggleUi(false) sets the level bar to 0
     * quietly before the off commands go out.
     */
    public void offBtnClick(View v) {
        userInteracted = true;
        if (clickable) {
            if (!isGroup && !isRoom) {
                switch (device.getBrand()) {
                    case "Fibaro":
                        if (!isFibaroRemotelyAvailable(true)) {
                            if (Utils.userIsConnectedToWifi(activity)) {
                                WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                String currentSsid = wifiManager.getConnectionInfo().getSSID();
                                String expectedSSid = fibaroHub.getSsid();

                                if (expectedSSid.trim().equalsIgnoreCase(currentSsid.replace("\"", ""))) {
                                    String accountcredential = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                                    String deviceIP = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

                                    TurnOnOffTask task = new TurnOnOffTask(activity, accountcredential, deviceIP, false, device);
                                    task.executeOnExecutor(executor);
                                    localDeviceButton.setVisibility(View.GONE);
                                } else {
                                    showOffline();
                                    localDeviceButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showOffline();
                                localDeviceButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            sendOnOffCloud(false);
                        }
                        break;
                    default:
                        sendOnOffCloud(false);
                }
                // Position 0 is the off choice, so the toggle shows off and the level bar drops to
                // 0 without sending.
                applyToggleChoice(0);
            } else {
                updateToggleUi(false);
                if (isGroup) {
                    CommandSender.turnOffAllOfType((Activity) this,null, home.getId(), "Switch".toLowerCase(), user.getId());
                    sendOnOffAll(false);
                } else {
                    CommandSender.turnOffAllOfTypeInRoom((Activity) this,null, home.getId(), "Switch".toLowerCase(), user.getId(), roomId);
                    sendOnOffLocal(roomId, false);
                }
            }
        }
    }

    /**
     * Runs only when remote control is unavailable. Each hub switch in the room gets its own
     * TurnOnOffTask, and Wi-Fi and SSID are checked again for each one. Switches are skipped
     * silently on another network or without a hub, and no offline layout is shown. An empty room
     * sends nothing.
     */
    private void sendOnOffLocal(String room_id, final boolean on) {
        if(!isFibaroRemotelyAvailable(false)){
            List<SmartDevice> fibaroSwitches = devicesInRoom(room_id);
            if (fibaroSwitches.size() > 0) {
                for (SmartDevice d : fibaroSwitches) {
                    if (Utils.userIsConnectedToWifi(activity)) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        String currentSsid = wifiManager.getConnectionInfo().getSSID();
                        if (fibaroHub != null) {
                            String expectedSSid = fibaroHub.getSsid();

                            if (expectedSSid.trim().equalsIgnoreCase(currentSsid.replace("\"", ""))) {
                                String accountcredential = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                                String deviceIP = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

                                TurnOnOffTask task = new TurnOnOffTask(activity, accountcredential, deviceIP, on, d);
                                task.executeOnExecutor(executor);
                            }
                        }

                    }
                }
            }
        }

    }

    // Fibaro switches in the given room, or all of them when roomId is null
    private List<SmartDevice> devicesInRoom(String roomId) {
        // Brand and type are compared case-sensitively here, so only the exact strings "Fibaro"
        // and "Switch" match.
        List<SmartDevice> fibaroSwitches = new ArrayList<>();
        for (SmartDevice d : devices) {
            if (d.getBrand().equals("Fibaro")) {
                if (d.getType().equals("Switch")) {
                    if(roomId != null){
                        if (d.getRoomId().equals(roomId))
                            fibaroSwitches.add(d);
                    }else
                        fibaroSwitches.add(d);
                }
            }
        }
        return fibaroSwitches;
    }

    /**
     * Same as sendOnOffLocal, but it covers hub switches in every room, because devicesInRoom is
     * given null.
     */
    private void sendOnOffAll(final boolean on) {
        if(!isFibaroRemotelyAvailable(false)){
            List<SmartDevice> fibaroSwitches = devicesInRoom(null);
            if (fibaroSwitches.size() > 0) {
                for (SmartDevice d : fibaroSwitches) {
                    if (Utils.userIsConnectedToWifi(activity)) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        String currentSsid = wifiManager.getConnectionInfo().getSSID();
                        if (fibaroHub != null) {
                            String expectedSSid = fibaroHub.getSsid();

                            if (expectedSSid.trim().equalsIgnoreCase(currentSsid.replace("\"", ""))) {
                                String accountcredential = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                                String deviceIP = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

                                TurnOnOffTask task = new TurnOnOffTask(activity, accountcredential, deviceIP, on, d);
                                task.executeOnExecutor(executor);
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * Same per-switch local fan-out as sendOnOffAll, but it sends a SetLevelTask with the given
     * level to every hub switch.
     */
    private void setLevelAll(final int level) {
        if(!isFibaroRemotelyAvailable(false)){
            List<SmartDevice> fibaroSwitches = devicesInRoom(null);
            if (fibaroSwitches.size() > 0) {
                for (SmartDevice d : fibaroSwitches) {
                    if (Utils.userIsConnectedToWifi(activity)) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        String currentSsid = wifiManager.getConnectionInfo().getSSID();
                        if (fibaroHub != null) {
                            String expectedSSid = fibaroHub.getSsid();

                            if (expectedSSid.trim().equalsIgnoreCase(currentSsid.replace("\"", ""))) {
                                String accountcredential = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                                String deviceIP = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

                                SetLevelTask task = new SetLevelTask(activity, accountcredential, deviceIP, d, level);
                                task.executeOnExecutor(executor);
                            }
                        }

                    }
                }
            }

        }
    }

    /**
     * Room-limited version of setLevelAll. Only hub switches whose room id equals roomId receive
     * the level.
     */
    private void setLevelInRoom(String roomId, final int level) {
        if(!isFibaroRemotelyAvailable(false)){
            List<SmartDevice> fibaroSwitches = devicesInRoom(roomId);
            if (fibaroSwitches.size() > 0) {
                for (SmartDevice d : fibaroSwitches) {
                    if (Utils.userIsConnectedToWifi(activity)) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        String currentSsid = wifiManager.getConnectionInfo().getSSID();
                        if (fibaroHub != null) {
                            String expectedSSid = fibaroHub.getSsid();

                            if (expectedSSid.trim().equalsIgnoreCase(currentSsid.replace("\"", ""))) {
                                String accountcredential = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                                String deviceIP = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

                                SetLevelTask task = new SetLevelTask(activity, accountcredential, deviceIP, d, level);
                                task.executeOnExecutor(executor);
                            }
                        }

                    }
                }
            }

        }

    }

    /**
     * Clears userInteracted so that the next status reply reloads the sliders. Both buttons are
     * re-enabled so the user can try again while offline.
     */
    public void showOffline() {
        userInteracted = false;
        mainLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        onButton.setEnabled(true);
        offButton.setEnabled(true);
    }

    /**
     * Detaches the listener, sets progress, then reattaches the listener on a later pass of the
     * view's message queue. Any change callback fired by setProgress therefore finds no listener,
     * and nothing is sent.
     */
    private void setBacklightQuietly(int d) {
        backlightSeekBar.setOnSeekBarChangeListener(null);
        backlightSeekBar.setProgress(d);
        backlightSeekBar.post(new Runnable() {
            @Override
            public void run() {
                backlightSeekBar.setOnSeekBarChangeListener(backlightListener);
            }
        });
    }

    /**
     * Used for every level change made by code. The on/off methods, status replies and
     * applyToggleChoice change the bar without sending commands.
     */
    private void setLevelQuietly(int level) {
        levelSeekBar.setOnSeekBarChangeListener(null);
        levelSeekBar.setProgress(level);
        levelSeekBar.post(new Runnable() {
            @Override
            public void run() {
                levelSeekBar.setOnSeekBarChangeListener(levelListener);
            }
        });
    }

    /**
     * Maps a position to screen state. 100 gives on with the level at 100, and 0 gives off, where
     * updateToggleUi zeroes the level. Any other value, for example 40, gives on with the level
     * set to 40.
     */
    public void applyToggleChoice(int position) {
        if (position == 100) {
            isOn = true;
            updateToggleUi(true);
            setLevelQuietly(100);
        } else if (position == 0) {
            ///spento
            isOn = false;
            updateToggleUi(false);
        } else {
            isOn = true;
            updateToggleUi(true);
            setLevelQuietly(position);
        }
    }

    /**
     * When on, the on button gets the filled drawable, or the outline drawable for push-type
     * devices; it is disabled so it cannot be pressed twice, and the level bar is enabled. When
     * off, the level is set to 0 quietly and the bar is disabled. isOn is written last, so it
     * follows the last requested state.
     */
    public void updateToggleUi(boolean on) {
        if (on) {
            offButton.setBackgroundResource(0);
            if (!isToggleDevice)
                onButton.setBackgroundResource(R.drawable.on);
            else
                onButton.setBackgroundResource(R.drawable.switch_out_line_green);
            levelSeekBar.setEnabled(true);

            onButton.setEnabled(false);
            offButton.setEnabled(true);

        } else {
            setLevelQuietly(0);

            offButton.setEnabled(false);
            onButton.setEnabled(true);

            onButton.setBackgroundResource(0);
            offButton.setBackgroundResource(R.drawable.off);
            levelSeekBar.setEnabled(false);
        }
        isOn = on;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Does nothing in room or group mode. onOff 1 clears both button backgrounds, and any onOff
     * other than 111 reloads status after the dialog is shown.
     */
    public void showError(String message, int onOff) {
        if (!isGroup && !isRoom) {
            new MaterialDialog.Builder(this)
                    .content(message)
                    .title(getResources().getString(R.string.oops))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.ok).toUpperCase()).show();


            if (onOff == 1) {
                onButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                offButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            if (!(onOff == 111))
                refreshStatus();
        }
    }

    /**
     * Hides the status text first in every case. For a single hub-brand device, a dialog appears
     * only when show is true: non-guests get a button that opens settings, guests get close only,
     * and status is not reloaded. All other cases fall through to the generic dialog with the same
     * onOff rules as showError. refreshStatus does nothing in room or group mode.
     */
    public void showErrorDialog(final String message, final int onOff, boolean show) {
        statusText.setVisibility(View.GONE);
        if (!isGroup && !isRoom && device.getBrand().equalsIgnoreCase("Fibaro")) {

            if (show) {
                if (!user.getRole().equalsIgnoreCase("guest")) {
                    new MaterialDialog.Builder(this)
                            .content(message)
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.error))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(R.string.open_settings)
                            .negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    openSettings();

                                }

                            }).show();

                } else {
                    new MaterialDialog.Builder(this)
                            .content(message)
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.error))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(R.string.close).show();
                }
            }
            return;
        }

        new MaterialDialog.Builder(this)
                .content(message)
                .title(getResources().getString(R.string.oops))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok).toUpperCase()).show();


        if (onOff == 1) {
            onButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            offButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        if (!(onOff == 111))
            refreshStatus();
    }

    /**
     * Devices of the brand that opens IottySwitchSettingsActivity go there with request code 2 and
     * their name, cost and wattage extras. Every other brand goes to LocalHubInstallationActivity
     * with request code 1.
     */
    private void openSettings() {

        switch (device.getBrand()) {
            case "Iotty":
                Intent i = new Intent(activity, IottySwitchSettingsActivity.class);
                i.putExtra("iottyEnergyCost", energyCost);
                i.putExtra("iottyWatt", wattage);
                i.putExtra("nameSwitch", device.getName());
                startActivityForResult(i, 2);
                break;
            default:
                Intent inte = new Intent(activity, LocalHubInstallationActivity.class);
                startActivityForResult(inte, 1);
                break;
        }
    }

    /**
     * The request code is not checked, so RESULT_OK from either settings screen shows the status
     * text again and reloads status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            statusText.setVisibility(View.VISIBLE);
            refreshStatus();
        }
    }

    /**
     * Any exception from dismissing, such as a window that is already gone, is swallowed so the
     * screen keeps running.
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
     * A new dialog is created on every call. The later setCanceledOnTouchOutside(true) overrides
     * the earlier false, so touching outside cancels it.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(ContextCompat.getColor(this, R.color.blu_gideon), 5.0f));

        progressDialog.show();
    }


    /**
     * Closes any open progress dialog before showing the saving one, so only one spinner is
     * visible. The mode is lowercased and trimmed before SetBrainModeTask sends it.
     */
    public void saveBrainMode(String brainMode) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
        showProgress(activity.getResources().getString(R.string.saving_brain_mode));
        SetBrainModeTask saveBrainModeTask = new SetBrainModeTask(activity, user.getId(), brainMode.toLowerCase().trim(), device.getId(), container.getDevices());
        saveBrainModeTask.executeOnExecutor(executor);
    }

    /**
     * On success, the smart dialog is closed, the message is shown and the cached device gets the
     * new mode, so the next dialog preselects it. On failure, "" + message turns a null message
     * into "null". showErrorDialog with show false then shows nothing for a hub-brand device.
     */
    public void onBrainModeSaved(boolean success, String message, String brainMode) {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
        if (success) {
            smartDialog.dismiss();
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            device.setBrainMode(brainMode);
        } else {
            showErrorDialog("" + message, 0, false);
        }
    }

    /**
     * Removes the reported device from the queue using equals. An empty queue closes the dialog
     * and finishes the activity; otherwise the next removal starts. A device that is not in the
     * queue leaves its size unchanged, so the head is sent again.
     */
    public void onDeviceRemoved(SmartDevice d) {

        dismissProgress();

        belkinDevices.remove(d);
        if (belkinDevices.size() == 0) {
            belkinDialog.dismiss();
            activity.finish();
        } else {
            removeNextDevice();
        }

    }

    /**
     * Expects a non-empty queue, which both callers ensure. Removal always targets index 0, and
     * its name goes into the progress text.
     */
    private void removeNextDevice() {
        showProgress("Removing " + belkinDevices.get(0).getName() + "...");
        RemoveDeviceTask task = new RemoveDeviceTask(activity, belkinDevices.get(0), "");
        task.executeOnExecutor(executor);

    }

    /**
     * Clicks the opposite button with clickable cleared, so the button's checked state flips on
     * screen while any call into onBtnClick or offBtnClick returns without sending. It does
     * nothing in room or group mode.
     */
    public void revertToggle(boolean requestedOn) {
        if (!isRoom && !isGroup) {
            clickable = false;
            if (requestedOn) {
                offButton.performClick();
            } else {
                onButton.performClick();
            }
            clickable = true;
        }

    }

    /**
     * Records the action only for a single device. The message is the appendix followed by " by "
     * and the user's first name, and the timestamp is the current time in milliseconds. The event
     * is sent on the shared executor.
     */
    public void logAction(String msgId, String msgAppendix) {
        if (!isGroup && !isRoom) {
            User user = container.getUser();
            DeviceEvent logEvent = new DeviceEvent();
            logEvent.setType("action");
            logEvent.setDeviceId(device.getId());
            logEvent.setBrand(device.getBrand());
            logEvent.setAction(msgId);
            logEvent.setDeviceType(device.getType());
            logEvent.setMessage(msgAppendix + " by " + user.getFirstName());
            logEvent.setHomeId(container.getCurrentHomeId());
            logEvent.setTimestamp(Long.valueOf(System.currentTimeMillis()));
            logEvent.setUserId(user.getId());
            logEvent.setTimezone(container.getCurrentHome().getTimezone());
            logEvent.setRoomId(device.getRoomId());
            logEvent.setUserName(user.getFirstName());
            logEvent.setDeviceName(device.getName());
            logEvent.setDeviceProduct(device.getProduct());

            InsertLogEventTask task = new InsertLogEventTask(activity, logEvent);
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Parses the cloud reply into a SwitchStatus. A null status or an offline device shows the
     * offline layout. Otherwise the toggle is set from isOn before applyStatus loads the rest. A
     * JSON error is only printed, and the screen stays as it was.
     */
    public void onSwitchResponse(ResponseWrapper result) {
        try {
            JSONObject obj = new JSONObject(result.getOutputObject().toString());
            Log.d("json", "" + obj);

            SwitchStatus status = new MyParser().getSwitchStatusFromJsonObject(obj);
            if (status == null) {
                showOffline();
            } else if (!status.getIsOnline()) {
                showOffline();
            } else {
                if (status.getIsOn())
                    updateToggleUi(true);
                else
                    updateToggleUi(false);
                applyStatus(status);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles replies from the local tasks. Any code other than 200, or a null status, shows the
     * offline layout. A status whose online flag is null shows the generic error through
     * showErrorDialog with show false, which shows nothing for a hub-brand device.
     */
    public void onOperationResponse(OperationResponse response) {

        if (response.getCode() != 200) {
            showOffline();
        } else {
            SwitchStatus status = (SwitchStatus) response.getOutputObject();
            if (status == null) {
                showOffline();
            } else if (status.getIsOnline() != null) {
                if (!status.getIsOnline()) {
                    showOffline();
                } else {
                    if (status.getIsOn()) {
                        updateToggleUi(true);
                    } else {
                        updateToggleUi(false);
                    }
                    applyStatus(status);
                }
            } else {
                showErrorDialog(getResources().getString(R.string.error), 0, false);
            }
        }
    }

    /**
     * Switches from the offline layout to the controls. The sliders are loaded only while
     * userInteracted is false. After the user has moved a slider or pressed a button, it stays
     * true until showOffline clears it, so later replies leave the sliders where the user put
     * them.
     */
    public void applyStatus(SwitchStatus status) {
        this.status = status;
        offlineLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);

        if (!userInteracted) {
            if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_LEVEL)) {
                setLevelQuietly(status.getLevel().intValue());
            }
            if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_BACKLIGHT)) {
                String jsonObject = status.getJson_settings();
                try {
                    JSONObject obj = new JSONObject(jsonObject);
                    // The intensity is read as a string and parsed. Bad JSON or a missing key
                    // leaves the backlight slider unchanged.
                    setBacklightQuietly(Integer.parseInt(obj.getString("backlight_intensity")));
                } catch (JSONException e) {

                }
            }
            userInteracted = false;
        }
        // Only the brand that opens IottySwitchSettingsActivity reports a toggle type and an
        // enabled state. Other brands skip both steps.
        switch (device.getBrand()) {
            case "Iotty":
                applyToggleType(status);
                applyEnabledState(status);
                break;

        }
    }

    /**
     * A null status, or any value other than "enabled" in any letter case, shows the "not enabled"
     * message, hides options and disables the group and both buttons.
     */
    private void applyEnabledState(SwitchStatus status) {
        if (status.getStatus() == null || !status.getStatus().equalsIgnoreCase("enabled")) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.device_not_enabled);
            optionsButton.setVisibility(View.GONE);
            toggleGroup.setEnabled(false);
            onButton.setEnabled(false);
            offButton.setEnabled(false);
        }
    }

    /**
     * Only the "toggle" device type changes anything. The off button is hidden, the on button
     * becomes a push button with no check, and isToggleDevice is set. Other types, bad JSON or a
     * missing key keep the two-button layout.
     */
    private void applyToggleType(SwitchStatus status) {
        String jsonObject = status.getJson_settings();
        try {
            JSONObject obj = new JSONObject(jsonObject);
            String type = obj.getString("device_type");
            switch (type) {
                case "toggle":
                    isToggleDevice = true;
                    offButton.setVisibility(View.GONE);
                    onButton.setText(getResources().getString(R.string.push));
                    onButton.setBackgroundResource(0);
                    onButton.setEnabled(true);
                    toggleGroup.clearCheck();
                    break;
            }
        } catch (JSONException e) {

        }
    }

    /**
     * The receiver is unregistered only for hub-brand devices. If onPause already unregistered it,
     * the exception from a second unregister is swallowed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if(device.getBrand().equalsIgnoreCase("Fibaro"))
                unregisterReceiver(fibaroReceiver);
        }catch(Exception e){

        }

    }

    /**
     * Unregisters the receiver while the screen is hidden and sets the paused flag so onResume
     * knows to register it again. For other brands nothing is registered and the flag stays false.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try{
            if(device.getBrand().equalsIgnoreCase("Fibaro")) {
                unregisterReceiver(fibaroReceiver);
                fibaroReceiverPaused = true;
            }
        }catch(Exception e){

        }
    }

    /**
     * Registers the same receiver again with a filter for the same action, but only after onPause
     * unregistered it. The first resume after onCreate therefore never registers it twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (fibaroReceiverPaused) {
            registerReceiver(fibaroReceiver, new IntentFilter("updateFibaroNotification"));
            fibaroReceiverPaused = false;
        }
    }


}
