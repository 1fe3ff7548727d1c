/*
 * Runs the dashboard screen for one door/window sensor. It finds the device from the intent's id,
 * links it to its hub account, and picks a layout: Energenie shows a per-key trigger count list,
 * and every other brand shows a list of values plus arm/disarm controls. Status comes either from
 * CommandSender over the network or, for Fibaro without remote control, from a local task on the
 * hub's LAN address when the phone's Wi-Fi SSID matches the hub's. Responses come back through
 * handleStatusResponse or handleOperationResponse, which route to showStatus or showOffline.
 * Arming and disarming use the same remote-or-local choice, and the clickEnabled and stateChanging
 * flags keep programmatic clicks from sending commands.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Dialog;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterSettingsDevice;
import mobile.alfred.com.alfredmobile.adapter.EnergenieDaysAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.doorwindow.SetModeTask;
import mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus.GetStatusLocalDoorWindowSensorTask;
import mobile.alfred.com.alfredmobile.util.CheckSmartThingsAccount;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.EnergenieComparator;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.DoorWindowSensorStatus;
import mobile.alfred.com.ui.installation.LocalHubInstallationActivity;
import mobile.alfred.com.ui.settings.FibaroSettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.DeviceEvent;
import unnamed.DeviceGroup;
import unnamed.User;
import unnamed.ResponseWrapper;
import unnamed.ValueHolder;
import unnamed.DashboardItem;
import unnamed.CommandSender;
import unnamed.InsertLogEventTask;

public class DashboardDoorWindowSensorActivity extends AppCompatActivity {


    @BindView(R.id.backArrow)
    ImageView backArrow;
    @BindView(R.id.nameView)
    CustomTextViewRegular nameView;
    @BindView(R.id.customNameView)
    CustomTextViewBold customNameView;
    @BindView(R.id.roomView)
    CustomTextViewRegular roomView;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.synchronizing)
    CustomTextViewLightItalic synchronizing;
    @BindView(R.id.noAlert)
    CustomTextViewRegular noAlert;
    @BindView(R.id.localDevice)
    ImageView localDevice;
    @BindView(R.id.arm)
    LinearLayout arm;
    @BindView(R.id.disarm)
    LinearLayout disarm;
    @BindView(R.id.options)
    ImageView options;
    @BindView(R.id.imageWindow)
    ImageView imageWindow;
    @BindView(R.id.normalDoorWindowLayout)
    LinearLayout normalDoorWindowLayout;
    @BindView(R.id.recentTrig)
    CustomTextViewRegular recentTrig;
    @BindView(R.id.energenieLayout)
    LinearLayout energenieLayout;
    @BindView(R.id.listViewSettingsDevice)
    ListView listViewSettingsDevice;
    @BindView(R.id.listLayout)
    LinearLayout listLayout;
    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;
    @BindView(R.id.layoutDeviceOffline)
    RelativeLayout layoutDeviceOffline;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.localEnabled)
    LinearLayout localEnabled;
    @BindView(R.id.toggleArmDisarm)
    RadioGroup toggleArmDisarm;
    /**
     * Points at this instance so the anonymous listeners and tasks can be handed the activity as a
     * context; set in onCreate before any helper runs.
     */
    private DashboardDoorWindowSensorActivity activity;
    private SmartDevice device;
    private Container container;
    private User user;
    private String deviceId;
    private EnergenieDaysAdapter adapter;
    /**
     * Backing list for the Energenie adapter; created only in setupEnergenie's Energenie branch,
     * so it stays null for other brands and only the Energenie path of showStatus touches it.
     */
    private ArrayList<ValueHolder> sensorEntries;
    /**
     * Pool for every local hub task and log insert started here; built in onCreate and shut down
     * in onDestroy, so no task may be started after that.
     */
    private ThreadPoolExecutor executor;
    /**
     * Linked account whose brand matches a Fibaro device; it stays null for other brands or when
     * no such account exists, and every local-network branch checks it for null first.
     */
    private LinkedAccount hub;
    /**
     * Created and registered only in the Fibaro branch of setupHubConnection; onPause, onResume
     * and onDestroy unregister and re-register this same instance.
     */
    private BroadcastReceiver fibaroUpdateReceiver;
    /**
     * Last open/closed reading from showStatus; null until the first non-Energenie status arrives,
     * and armClick refuses to arm while it is true.
     */
    private Boolean flagDoor;
    /**
     * Held in lower case for the unit comparisons in showStatus.
     */
    private String temperatureUnit;
    /**
     * Gate read by armClick and disarmClick; code that clicks the arm or disarm views itself sets
     * it false around performClick so those handlers send nothing.
     */
    private boolean clickEnabled = true;
    /**
     * True only between an onPause that unregistered the receiver and the next onResume, so
     * onResume never registers a receiver twice.
     */
    private boolean receiverPaused = false;

    /**
     * Setup order matters: the container must exist before readIntentExtras reads the user and
     * room, readIntentExtras sets deviceId for findDevice, and findDevice sets device, which every
     * later step reads by brand.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        this.setContentView(R.layout.activity_dashboard_doorwindow);

        ButterKnife.bind(this);

        // With a core of 60 and a bounded queue of 80, the pool runs up to 60 tasks at once,
        // queues the next 80, only then grows to 80 threads, and rejects further submissions with
        // RejectedExecutionException; threads above the core end after 10 seconds idle.
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(
                60, 80, 10, TimeUnit.SECONDS, workQueue);

        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();

        temperatureUnit = container.getTemperatureUnit().toLowerCase();

        readIntentExtras();
        findDevice();
        // A false result means a SmartThings account check has been started, so click listeners,
        // the first refresh and analytics are all skipped for this launch.
        boolean hubStatus=setupHubConnection();
        if(!hubStatus){
            return;
        }
        setupEnergenie();
        setupClickListeners();
        refreshStatus();
        sendAnalytics();
    }

    /**
     * Wires navigation, the local-device info dialog and pull-to-refresh; the refresh gesture
     * reruns refreshStatus, the same path used on first load.
     */
    private void setupClickListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shows the syncing label until a status, error or offline result hides it.
        synchronizing.setVisibility(View.VISIBLE);

        localDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalDeviceDialog();
            }
        });

        // The local-control banner opens the Fibaro settings, whose back arrow reopens this
        // dashboard for the same device.
        localEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FibaroSettingsActivity.openFrom(activity, "doorWindowSensor");
            }
        });

        // Pull-to-refresh starts disabled; showOffline, showError, showMessage and showStatus turn
        // it back on once a first result is known.
        swipeRefreshLayout.setEnabled(false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatus();
            }
        });
    }

    /**
     * Returns false only for SmartThings when the home has a SmartThings account without an
     * additional id; every other brand, including unlisted ones, returns true. For Fibaro it also
     * picks the hub account, may warn about the network, sets the options button and registers the
     * update receiver.
     */
    private boolean setupHubConnection() {
        switch (device.getBrand()) {
            case "Fibaro":
                // Takes the first account whose brand matches the device brand ignoring case; with
                // no match hub stays null.
                for (LinkedAccount linkedAccount : container.getCurrentHome().getAccounts()) {
                    if (linkedAccount.getBrand().equalsIgnoreCase(device.getBrand())) {
                        hub = linkedAccount;
                        break;
                    }
                }

                // Runs only when canControlRemotely is false. It then warns about Wi-Fi or SSID and
                // may show the offline panel.
                if (!canControlRemotely()) {
                    checkLocalNetwork();
                }

                // Guests get no options button, so they cannot reach the hub installation
                // settings.
                if(user.getRole().equalsIgnoreCase("guest"))
                {
                    options.setVisibility(View.GONE);
                }
                else
                {
                    options.setVisibility(View.VISIBLE);
                }

                options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSettings();
                    }
                });

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("updateFibaroNotification");
                // Registered only for Fibaro devices. On this broadcast a dialog is shown whose
                // overridden onPositive callback calls finish().
                fibaroUpdateReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        new MaterialDialog.Builder(activity)
                                .content(getResources().getString(R.string.account_fibaro_updated))
                                .title(R.string.oops)
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon))
                                .canceledOnTouchOutside(false)
                                .cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        finish();

                                    }
                                })
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .positiveText(activity.getResources().getString(R.string.ok))
                                .show();
                    }
                };

                // The receiver is registered here with no later check of the hub's brand; onPause
                // and onDestroy unregister it only when hub is non-null with brand Fibaro.
                registerReceiver(fibaroUpdateReceiver, intentFilter);

                break;
            case "SmartThings":

                // Only the first SmartThings account lacking an additional id triggers the check;
                // accounts with an id are ignored.
                for (LinkedAccount linkedAccount : container.getCurrentHome().getAccounts()) {
                    if (linkedAccount.getBrand().equalsIgnoreCase("SmartThings") &&
                            linkedAccount.getAdditionalId() == null) {
                        CheckSmartThingsAccount.check(activity, linkedAccount, executor, user);
                        return false;
                    }
                }
                break;

        }
        return true;
    }

    /**
     * Energenie sensors swap to the trigger list layout and get a fresh adapter over
     * sensorEntries; all other brands keep the normal layout and hide the value list until
     * showStatus has entries to show.
     */
    public void setupEnergenie() {

        switch (device.getBrand()) {

            case "Energenie":

                normalDoorWindowLayout.setVisibility(View.GONE);
                energenieLayout.setVisibility(View.VISIBLE);

                // The adapter holds this same list, so showStatus can clear and refill it and then
                // call notifyDataSetChanged instead of building a new adapter.
                sensorEntries = new ArrayList<>();
                adapter = new EnergenieDaysAdapter(activity, android.R.layout.simple_list_item_1, sensorEntries);
                listView.setAdapter(adapter);
                break;

            default:

                listViewSettingsDevice.setVisibility(View.GONE);

                break;

        }

    }

    /**
     * Matches device ids ignoring case and keeps the first match; if none matches, device stays
     * null and later brand checks cannot run.
     */
    public void findDevice() {
        List<SmartDevice> smartDevices = container.getDevices();
        for (SmartDevice smartDevice : smartDevices)
            if (smartDevice.getId().equalsIgnoreCase(deviceId)) {
                device = smartDevice;
                break;
            }
    }

    public void sendAnalytics() {
        Utils.sendDeviceAnalytics(activity, device);
    }

    /**
     * Expects the extras device_name, device_custom_name, device_room_id and device_id; the room
     * name comes from the container by room id, and the user is cached here for role checks and
     * command calls.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        String deviceName = intent.getExtras().getString("device_name");
        String deviceCustomName = intent.getExtras().getString("device_custom_name");
        String roomId = intent.getExtras().getString("device_room_id");

        deviceId = intent.getExtras().getString("device_id");

        user = container.getUser();

        DeviceGroup deviceGroup = container.getRoomById(roomId);

        nameView.setText(deviceName);

        String roomName = deviceGroup.getName();

        roomView.setText(roomName);

        customNameView.setText(deviceCustomName);

    }

    /**
     * Asks DeviceType whether Fibaro control can go through the remote service; when it can, the
     * local-only icon is hidden as a side effect, so calling it also updates the view.
     */
    public boolean canControlRemotely() {

        if (DeviceType.canControlFibaroRemotely(activity, container.getDevices(), container.getCurrentHome().getAccounts(),false)) {
            localDevice.setVisibility(View.GONE);
            return true;
        }

        return false;

    }

    /**
     * The executor is shut down so queued tasks still finish but no new ones are accepted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        executor.shutdown();

        // For non-Fibaro devices hub is null, so hub.getBrand() throws and the empty catch absorbs
        // it; the same catch absorbs the exception from unregistering a receiver that onPause
        // already removed.
        try {
            if (hub.getBrand().equalsIgnoreCase("Fibaro"))
                unregisterReceiver(fibaroUpdateReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Unregisters the Fibaro update receiver while the screen is not in front and records that
     * with receiverPaused; the catch covers a null hub.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try{
            if (hub.getBrand().equalsIgnoreCase("Fibaro")) {
                unregisterReceiver(fibaroUpdateReceiver);
                receiverPaused = true;
            }
        }catch (Exception ex){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers only what onPause removed, using the same action name as
        // setupHubConnection; on the first onResume after onCreate the flag is false, so the
        // receiver from setupHubConnection is not added twice.
        if (receiverPaused) {
            registerReceiver(fibaroUpdateReceiver, new IntentFilter("updateFibaroNotification"));
            receiverPaused = false;
        }
    }

    /**
     * Explains that the device works only on the local network; the dialog cannot be cancelled by
     * back or an outside touch, only by its close button, and it hides the syncing label first.
     */
    private void showLocalDeviceDialog() {
        synchronizing.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = dialog.getWindow();
        // The dim amount is set on the window's own attributes, which are then copied into fresh
        // params and applied back to the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.popup_local_device);

        CustomTextViewRegular txtContent = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        txtContent.setText(getResources().getString(R.string.fibaro_works_only_locally));

        CustomButtonSemiBold cancel = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Chooses how to arm: an open sensor gets an error dialog, remote control sends the "armed"
     * command, and otherwise a local SetModeTask runs only when Wi-Fi is on and its SSID matches
     * the hub's; any other case shows the offline panel.
     */
    public void armClick(View view) {
        if (clickEnabled) {
            // flagDoor is checked for null first because it is a Boolean that stays null until a
            // status arrives; with null, arming proceeds.
            if (flagDoor != null && flagDoor) {

                new MaterialDialog.Builder(this)
                        .content(getResources().getString(R.string.error_doorwindow_open))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .title(getResources().getString(R.string.oops))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .positiveText(R.string.ok)
                        .show();
            } else if (canControlRemotely()) {

                CommandSender.sendCommand(activity, null, device, "armed", user.getId());

            } else if (Utils.userIsConnectedToWifi(activity)) {

                WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

                // WifiInfo.getSSID returns the name wrapped in double quotes when it decodes as
                // UTF-8, so the quotes are stripped before comparing with the stored, trimmed hub
                // SSID ignoring case.
                String ssid = wifiInfo.getSSID();

                if (hub != null && hub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {

                    String credentials = hub.getAccountUsername() + ":" + hub.getAccountPsw();

                    String domain = hub.getLocalIp() + ":" + hub.getLocalPort();

                    // true asks SetModeTask to arm and no pin is passed; disarming passes false
                    // with the typed pin.
                    new SetModeTask(activity, credentials, domain, true, null, device).executeOnExecutor(executor, new Void[0]);

                    localDevice.setVisibility(View.GONE);

                } else {

                    // Either no matching hub or a different network: the device is shown as
                    // unreachable and the local-only icon appears so the user can read why.
                    showOffline();
                    localDevice.setVisibility(View.VISIBLE);

                }

            } else {

                showOffline();
                localDevice.setVisibility(View.VISIBLE);

            }
        }
    }


    /**
     * Disarming always asks for a pin first; the chosen route runs from the dialog's confirm
     * button.
     */
    public void disarmClick(View view) {
        if(clickEnabled) {
            showPasswordDialog();
        }
    }

    /**
     * Fibaro devices go remote when allowed, else local over the matching Wi-Fi, else offline;
     * every other brand always asks CommandSender for status, and its response is expected back
     * through handleStatusResponse or handleOperationResponse.
     */
    public void refreshStatus() {

        switch (device.getBrand()) {

            case "Fibaro":

                // The local-control banner is hidden on the remote path and shown only when status
                // is read straight from the hub.
                if (canControlRemotely()) {
                    localEnabled.setVisibility(View.GONE);
                    CommandSender.requestStatus(activity, device, user.getId());
                } else if (Utils.userIsConnectedToWifi(activity)) {

                    WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

                    String ssid = wifiInfo.getSSID();

                    if (hub != null && hub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {

                        String credentials = hub.getAccountUsername() + ":" + hub.getAccountPsw();

                        String domain = hub.getLocalIp() + ":" + hub.getLocalPort();
                        // The local task reads the sensor with the hub's credentials on the LAN;
                        // the result is expected to come back through handleOperationResponse.
                        new GetStatusLocalDoorWindowSensorTask(activity, credentials, domain, device).executeOnExecutor(executor, new Void[0]);

                        localDevice.setVisibility(View.GONE);
                        localEnabled.setVisibility(View.VISIBLE);


                    } else {

                        showOffline();
                        localDevice.setVisibility(View.VISIBLE);

                    }

                } else {

                    showOffline();
                    localDevice.setVisibility(View.VISIBLE);

                }

                break;

            default:

                CommandSender.requestStatus(activity, device, user.getId());

                break;

        }

    }

    /**
     * Called only when remote control is not possible; without Wi-Fi the user sees the local-only
     * dialog, and on Wi-Fi the SSID is checked against the hub.
     */
    private void checkLocalNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (!mWifi.isConnected()) {
            localDevice.setVisibility(View.VISIBLE);
            showLocalDeviceDialog();
        } else {
            checkWifiSsid();
            localDevice.setVisibility(View.GONE);
        }
    }

    private void checkWifiSsid() {
        //check ssid
        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

        String ssid = wifiInfo.getSSID();

        // The stored SSID is trimmed and compared ignoring case; no hub, or any mismatch, shows the
        // error and the offline panel.
        if (hub == null || !hub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {
            localDevice.setVisibility(View.VISIBLE);
            showError(getResources().getString(R.string.error_wifi_fibaro),false);
            showOffline();
        }
    }

    /**
     * Rounds half up to the given number of decimal places by scaling to a long: roundTo(71.234,
     * 1) multiplies by 10 to 712.34, rounds to 712 and divides back to 71.2; a negative count
     * throws IllegalArgumentException.
     */
    public static double roundTo(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // The factor is a long, so values times 10^places must fit in a long for the rounding to
        // hold.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Swaps the main layout for the offline panel and stops the refresh spinner; enabling
     * pull-to-refresh lets the user retry through refreshStatus.
     */
    public void showOffline() {

        swipeRefreshLayout.setEnabled(true);

        stateChanging = false;
        swipeRefreshLayout.setRefreshing(false);
        layoutDeviceOffline.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizing.setVisibility(View.GONE);
    }

    /**
     * True only while showStatus or applyArmState is clicking the arm or disarm view; showStatus
     * resets it at its start and end, and showOffline resets it too.
     */
    private boolean stateChanging = false;

    /**
     * With showSettings true, non-guests get a dialog whose positive button opens the hub settings
     * and guests get no dialog at all; with false every user gets a plain dialog with an OK
     * button.
     */
    public void showError(String error, boolean showSettings) {

        swipeRefreshLayout.setEnabled(true);

        synchronizing.setVisibility(View.GONE);

        if (showSettings) {

            if(!user.getRole().equalsIgnoreCase("guest")) {

                new MaterialDialog.Builder(this)
                        .content(error)
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .title(getResources().getString(R.string.error))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .positiveText(R.string.open_settings)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                openSettings();
                            }
                        })
                        .show();
            }

        } else {
            new MaterialDialog.Builder(this)
                    .content(error)
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .title(getResources().getString(R.string.error))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    /**
     * Same layout as showError's plain dialog but titled "oops", and it cannot be dismissed by an
     * outside touch.
     */
    public void showMessage(String error) {

        swipeRefreshLayout.setEnabled(true);

        synchronizing.setVisibility(View.GONE);

        new MaterialDialog.Builder(this)
                .content(error)
                .icon(getResources().getDrawable(R.drawable.errore))
                .title(getResources().getString(R.string.oops))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .canceledOnTouchOutside(false)
                .positiveText(R.string.ok)
                .show();
    }

    public void onSettingsChanged() {

    }

    public void onDeviceChanged(String newName) {

    }

    /**
     * Clicks the arm or disarm view with clickEnabled false, so armClick and disarmClick see the
     * gate and send nothing while the view still gets its click.
     */
    public void triggerArm(boolean armed) {
        clickEnabled = false;
        if (armed)
            disarm.performClick();
        else
            arm.performClick();
        clickEnabled = true;
    }

    /**
     * Sets the arm/disarm look and the window image for the given state, then clicks the matching
     * view with clickEnabled false so no command is sent; stateChanging is left true here and is
     * cleared by the next showStatus or showOffline.
     */
    public void applyArmState(boolean armed) {
        stateChanging = false;
        if (armed) {

            arm.setBackgroundResource(R.drawable.on);
            disarm.setBackgroundColor(getResources().getColor(R.color.transparent));

            imageWindow.setImageResource(R.drawable.window_armed);

            stateChanging = true;
            clickEnabled = false;
            arm.performClick();
            clickEnabled = true;

        } else {

            Utils.hideKeyboard(this);

            disarm.setBackgroundResource(R.drawable.off);
            arm.setBackgroundColor(getResources().getColor(R.color.transparent));


            imageWindow.setImageResource(R.drawable.window_disarmed);

            stateChanging = true;
            clickEnabled = false;
            disarm.performClick();
            clickEnabled = true;

        }
    }

    /**
     * Collects the disarm pin in a dialog that back or an outside touch can cancel; confirm routes
     * the same way as arming, remote first, then local on the hub's Wi-Fi, else offline.
     */
    private void showPasswordDialog() {
        //inflate dialog
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.custom_dialog_insert_password);
        CustomButtonSemiBold confirm = (CustomButtonSemiBold) dialog.findViewById(R.id.confirm);

        final CustomEditTextRegular password = (CustomEditTextRegular) dialog.findViewById(R.id.password);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty pin keeps the dialog open and shakes the field with a required-field
                // error; any non-empty text, even spaces, goes on.
                if (password.getText().toString().length() != 0) {
                    dialog.dismiss();

                    Utils.hideKeyboard(activity);

                    if (canControlRemotely()) {

                        Toast.makeText(activity, getResources().getString(R.string.sending_command), Toast.LENGTH_SHORT).show();

                        JSONObject attributes = new JSONObject();
                        try {
                            // The remote command carries the pin trimmed inside a JSON object such
                            // as {"pin":"1234"}, sent as a string attribute with the "disarmed"
                            // command.
                            attributes.put("pin", password.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommandSender.sendCommandWithAttributes(activity, device, "disarmed", user.getId(), attributes.toString());

                    } else if (Utils.userIsConnectedToWifi(activity)) {

                        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

                        String ssid = wifiInfo.getSSID();

                        if (hub != null && hub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {

                            String credentials = hub.getAccountUsername() + ":" + hub.getAccountPsw();

                            String domain = hub.getLocalIp() + ":" + hub.getLocalPort();

                            // false asks SetModeTask to disarm; the pin is passed as typed,
                            // without the trim applied on the remote path.
                            new SetModeTask(activity, credentials, domain, false, password.getText().toString(), device).executeOnExecutor(executor, new Void[0]);

                            localDevice.setVisibility(View.GONE);

                        } else {

                            showOffline();
                            localDevice.setVisibility(View.VISIBLE);

                        }

                    } else {

                        showOffline();
                        localDevice.setVisibility(View.VISIBLE);

                    }

                } else {
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    password.startAnimation(anim);
                    password.setError(getString(R.string.required_field));
                    password.requestFocus();
                }
            }
        });
        dialog.show();

    }

    /**
     * Opens hub installation in settings mode with request code 1; its result comes back through
     * onActivityResult.
     */
    private void openSettings() {
        Intent startActivity = new Intent(activity, LocalHubInstallationActivity.class);
        startActivity.putExtra("isFromSettings", true);
        startActivityForResult(startActivity, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads status, whatever the request code, showing the syncing label again
        // first.
        if (resultCode == RESULT_OK) {
            synchronizing.setVisibility(View.VISIBLE);
            refreshStatus();
        }

    }

    /**
     * Lets callers outside this activity stop or restart the refresh spinner.
     */
    public SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefreshLayout;
    }

    /**
     * Builds an "action" event with the device, home, room, user and current time and the home's
     * timezone, and inserts it through a task on the shared executor; the user is read fresh from
     * the container rather than from the field.
     */
    public void logAction(String command, String trigger) {

        User user = container.getUser();

        DeviceEvent deviceEvent = new DeviceEvent();
        deviceEvent.setType("action");

        deviceEvent.setDeviceId(device.getId());
        deviceEvent.setBrand(device.getBrand());
        deviceEvent.setAction(command);
        deviceEvent.setDeviceType(device.getType());
        deviceEvent.setMessage(trigger);

        deviceEvent.setHomeId(container.getCurrentHomeId());
        deviceEvent.setTimestamp(System.currentTimeMillis());
        deviceEvent.setUserId(user.getId());
        deviceEvent.setTimezone(container.getCurrentHome().getTimezone());

        deviceEvent.setRoomId(device.getRoomId());

        deviceEvent.setUserName(user.getFirstName());
        deviceEvent.setDeviceName(device.getName());
        deviceEvent.setDeviceProduct(device.getProduct());

        new InsertLogEventTask(activity, deviceEvent).executeOnExecutor(executor, new Void[0]);

    }

    /**
     * Shows the main layout for an online status and fills it by brand. Energenie reads a JSON
     * object of counts; other brands list battery, temperature and open state, and set the
     * arm/disarm view when the status carries an armed flag.
     */
    public void showStatus(DoorWindowSensorStatus o) {
        swipeRefreshLayout.setEnabled(true);
        stateChanging = false;
        swipeRefreshLayout.setRefreshing(false);

        layoutDeviceOffline.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        synchronizing.setVisibility(View.GONE);

        switch (device.getBrand()) {

            case "Energenie":

                try {
                    // Energenie status is a JSON object of integer counts: the "recent" key drives
                    // the triggered label, and every other key with a non-zero count becomes one
                    // list row.
                    JSONObject jsonObject = new JSONObject(o.getStatus());
                    Iterator<String> keysIt = jsonObject.keys();
                    Integer recentCount = 0;

                    sensorEntries.clear();
                    while (keysIt.hasNext()) {
                        ValueHolder entry = new ValueHolder();
                        String key = keysIt.next();

                        // The key match is case-insensitive, so "Recent" is also taken as the
                        // recent count rather than a row.
                        if (!key.equalsIgnoreCase("recent")) {
                            if ((Integer) jsonObject.get(key) != 0) {
                                entry.setName(key);
                                entry.setCount((Integer) jsonObject.get(key));

                                sensorEntries.add(entry);
                            }
                        } else {
                            // If "recent" is absent, the count stays 0 and the label is hidden.
                            recentCount = (Integer) jsonObject.get(key);
                        }
                    }

                    Log.d("recent", "" + recentCount);

                    // One trigger uses the singular wording and any other non-zero count the
                    // plural, e.g. {"recent":3} gives the triggered text, 3, then the "times"
                    // string.
                    if (recentCount != 0) {
                        recentTrig.setVisibility(View.VISIBLE);
                        if (recentCount == 1) {

                            recentTrig.setText(getString(R.string.triggered) + " " + recentCount + " " + getString(R.string.onetime));

                        } else {

                            recentTrig.setText(getString(R.string.triggered) + " " + recentCount + " " + getString(R.string.times));


                        }
                    } else {
                        recentTrig.setVisibility(View.GONE);
                    }

                    // Rows are sorted with EnergenieComparator before the shared adapter is told
                    // the list changed.
                    Collections.sort(sensorEntries, new EnergenieComparator());
                    adapter.notifyDataSetChanged();

                    // With no rows, the no-alert text shows and pull-to-refresh stays on; with
                    // rows, the list shows and pull-to-refresh is turned off.
                    if (sensorEntries.size() == 0) {
                        swipeRefreshLayout.setEnabled(true);
                        listLayout.setVisibility(View.GONE);
                        noAlert.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                        listLayout.setVisibility(View.VISIBLE);
                        noAlert.setVisibility(View.GONE);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                break;

            default:

                // Rows are added only for values present in the status, in the order battery,
                // temperature, then open state.
                List<DashboardItem> shownEntries = new ArrayList();
                if (o.getBattery_level() != null)
                    shownEntries.add(new DashboardItem(getResources().getString(R.string.battery_level).toUpperCase(), o.getBattery_level(), "%"));
                if (o.getAmbient() != null) {

                    // Only a reported unit of "c" counts as Celsius; any other unit is treated as
                    // Fahrenheit. When the device unit and the user's unit match, the raw text is
                    // shown unchanged.
                    if(o.getTemperature_unit().equalsIgnoreCase("c")) {

                        if (temperatureUnit.equalsIgnoreCase("c")) {
                            shownEntries.add(new DashboardItem(getResources().getString(R.string.temperature).toUpperCase(), o.getAmbient(), "°C"));
                        } else {
                            // Celsius readings for a Fahrenheit user are converted and rounded to
                            // one decimal place; the ambient text must parse as a double.
                            shownEntries.add(new DashboardItem(getResources().getString(R.string.temperature).toUpperCase(), roundTo(DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(o.getAmbient())),1) + "", "°F"));
                        }

                    }else{

                        if (temperatureUnit.equalsIgnoreCase("f")) {
                            shownEntries.add(new DashboardItem(getResources().getString(R.string.temperature).toUpperCase(), o.getAmbient(), "°F"));
                        } else {
                            // Fahrenheit readings for a Celsius user go through
                            // fahrenheitToCelsius and roundTo: "68" becomes (68 - 32) * 5 / 9 =
                            // 20.0, shown with °C.
                            shownEntries.add(new DashboardItem(getResources().getString(R.string.temperature).toUpperCase(), roundTo(fahrenheitToCelsius(Double.parseDouble(o.getAmbient())),1) + "", "°C"));
                        }

                    }

                }

                Boolean isOpen = o.getIsOpen();
                Boolean isAlarm = o.getIsAlarm();
                // Stored so armClick can refuse to arm while the sensor reports open.
                flagDoor = isOpen;

                // The window image set here may be replaced by the armed-state block below when
                // the status carries an armed flag.
                if (isOpen) {
                    shownEntries.add(new DashboardItem(getResources().getString(R.string.status).toUpperCase(), getResources().getString(R.string.open_tricks).toUpperCase()));
                    imageWindow.setImageResource(R.drawable.window_open);
                } else {
                    shownEntries.add(new DashboardItem(getResources().getString(R.string.status).toUpperCase(), getResources().getString(R.string.closed).toUpperCase()));
                    imageWindow.setImageResource(R.drawable.window_armed);
                }

                // A new adapter is made on every status, so the list always shows exactly the rows
                // built for this call.
                AdapterSettingsDevice adapter = new AdapterSettingsDevice(activity, R.layout.item_dw_settings_string, shownEntries);
                listViewSettingsDevice.setAdapter(adapter);

                if (shownEntries.size() > 0) {

                    listViewSettingsDevice.setVisibility(View.VISIBLE);

                }

                Boolean isArmed = o.getIsArmed();
                // Without an armed flag the arm/disarm toggle is left as it was, and the caution
                // image is not considered.
                if (isArmed != null) {
                    toggleArmDisarm.setVisibility(View.VISIBLE);
                    // clickEnabled is false across the performClick calls so the arm and disarm
                    // handlers do not send commands while the view is being synced to the reported
                    // state.
                    clickEnabled = false;
                    if (!stateChanging) {
                        if (isArmed) {

                            arm.setBackgroundResource(R.drawable.on);
                            disarm.setBackgroundColor(getResources().getColor(R.color.transparent));

                            imageWindow.setImageResource(R.drawable.window_armed);

                            stateChanging = true;

                            arm.performClick();

                        } else {

                            disarm.setBackgroundResource(R.drawable.off);
                            arm.setBackgroundColor(getResources().getColor(R.color.transparent));

                            imageWindow.setImageResource(R.drawable.window_disarmed);

                            stateChanging = true;

                            disarm.performClick();

                        }
                    }

                    clickEnabled = true;

                    // The caution image wins over both the open and armed images when the sensor
                    // is open while armed, or when an alarm is flagged.
                    if ((isOpen && isArmed) || isAlarm) {
                        imageWindow.setImageResource(R.drawable.window_caution);
                    }

                }

                break;

        }

        // Cleared at the end so the next status can set the toggle again.
        stateChanging = false;
    }

    /**
     * Parses the remote response's output as JSON into a sensor status; a null status, an offline
     * device, or any exception, including a failure inside showStatus, ends in showOffline.
     */
    public void handleStatusResponse(ResponseWrapper wrapper) {

        try {

            JSONObject jsonObject = new JSONObject(wrapper.getOutputObject().toString());

            DoorWindowSensorStatus status = new MyParser().getDoorWindowSensorStatusFromJsonObject(jsonObject);
            if (status == null) {
                showOffline();
            } else {
                if (!status.getIsOnline()) {
                    showOffline();
                } else {
                    showStatus(status);
                }
            }

        } catch (Exception e) {
            showOffline();
        }

    }

    /**
     * Handles a local hub task result: the spinner is stopped first, then only an HTTP 200
     * response with a non-null, online status reaches showStatus; every other outcome shows the
     * offline panel.
     */
    public void handleOperationResponse(OperationResponse operationResponse) {
        getSwipeRefresh().setRefreshing(false);
        if (operationResponse != null) {
            if (operationResponse.getCode() == HttpsURLConnection.HTTP_OK) {
                try {
                    // The output object is cast to the sensor status; a wrong type throws, and the
                    // catch turns it into the offline panel.
                    DoorWindowSensorStatus shutterStatus = (DoorWindowSensorStatus) operationResponse.getOutputObject();
                    if (shutterStatus == null) {
                        showOffline();
                    } else {
                        if (!shutterStatus.getIsOnline()) {
                            showOffline();
                        } else {
                            showStatus(shutterStatus);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showOffline();
                }
            } else {
                showOffline();
            }

        } else {
            showOffline();
        }
    }

    /**
     * Converts with (F - 32) * 5 / 9 in double arithmetic: 212 gives 180 * 5 / 9 = 100.0 and 32
     * gives 0.0.
     */
    private double fahrenheitToCelsius(double fahrenheit) {

        return (fahrenheit - 32) * 5 / 9;

    }

}
