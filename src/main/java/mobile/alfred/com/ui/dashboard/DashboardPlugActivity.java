/*
 * Shows and controls one smart plug, or every plug in a room or in the whole home, on a single
 * Android screen. onCreate reads the "provenienza" extra. "group" or "room" selects bulk mode; any
 * other value loads one device from the shared Container and runs setup for its brand: Fibaro,
 * SmartThings or Belkin. The on and off handlers send commands through CommandSender, or for
 * Fibaro and Belkin through local-network tasks on a private thread pool. Public result methods
 * update the switch, level bar and wattage gauge, and the toggleListening flag keeps those updates
 * from sending commands again.
 */
package mobile.alfred.com.ui.dashboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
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
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.DiscoverBelkinAsyncTask;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.TurnBelkinPlugTask;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus.GetStatusLocalFibaroPlugTask;
import mobile.alfred.com.alfredmobile.localapi.fibaro.plug.TurnOnOffTask;
import mobile.alfred.com.alfredmobile.util.CheckSmartThingsAccount;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.PlugStatus;
import mobile.alfred.com.ui.installation.LocalHubInstallationActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.DeviceEvent;
import unnamed.DeviceGroup;
import unnamed.EnableDataWrapperTask;
import unnamed.Home;
import unnamed.InsertLogEventTask;
import unnamed.LinkedAccount;
import unnamed.RemoveDeviceTask;
import unnamed.ResponseWrapper;
import unnamed.SetBrainModeTask;
import unnamed.SmartDevice;
import unnamed.UpdateDeviceTask;
import unnamed.User;

/**
 * Implements the chart selection listener; its two callbacks only write to the log.
 */
public class DashboardPlugActivity extends AppCompatActivity implements
        OnChartValueSelectedListener {

    /**
     * These two radio buttons mirror the plug's on and off state. setSocketState and
     * revertSocketState click them in code with toggleListening cleared, so those clicks send no
     * command.
     */
    private CustomRadioButtonRegular socketOnButton;
    private CustomRadioButtonRegular socketOffButton;
    private CustomTextViewRegular consumptionView;
    private CustomTextViewLightItalic synchronizingView;
    private RelativeLayout chartLayout;
    private DecoView arcView;

    /**
     * series is the foreground gauge series, rebuilt on every chart draw. seriesIndex is the index
     * DecoView returned for it, and the value-move event targets that index.
     */
    private SeriesItem series;
    private int seriesIndex;
    private Home currentHome;
    private LinearLayout levelLayout, localEnabledLayout;
    private CustomTextViewRegular levelValueView, roomView, deviceNameView;
    private SeekBar levelSeekBar;
    /**
     * Holds this activity so the anonymous listeners below can pass it as the Context and owner
     * for dialogs, tasks and CommandSender calls.
     */
    private DashboardPlugActivity activity;
    private CustomTextViewBold customNameView;
    private ImageView smartManagementButton, optionsButton;
    private Dialog smartManagementDialog, belkinManagementDialog;

    /**
     * Shared by every background task started from this screen; onCreate creates it before
     * anything can submit work.
     */
    private ThreadPoolExecutor executor;

    /**
     * onCreate sets fromGroup and fromRoom once from the intent. When either is true, device is
     * never assigned and stays null, so single-device code paths check these flags first.
     */
    private boolean fromGroup = false;
    private boolean fromRoom = false;

    /**
     * The first linked account of the current home whose brand matches Fibaro, or null when there
     * is none. Its SSID, local IP, port and account credentials feed every local Fibaro call.
     */
    private LinkedAccount localHub;
    /**
     * The device list taken from the container in onCreate. getFibaroPlugs scans this list, while
     * the other lookups call container.getDevices() again.
     */
    private ArrayList<SmartDevice> devices;
    private RelativeLayout offlineLayout, mainLayout;
    private String roomId;
    private SwipeRefreshLayout refreshLayout;
    private Container container;

    private User user;
    /**
     * Gates command sending in onBtnClick and offBtnClick. It is true except during the
     * programmatic clicks made by setSocketState and revertSocketState.
     */
    private boolean toggleListening = true;
    /**
     * While false, the next wattage update plays the full intro animation in updateChart instead
     * of a plain redraw. applyPlugStatus resets it to false when the gauge becomes visible again.
     */
    private boolean chartInitialized = false;

    /**
     * previousWatt is the value the gauge last animated to and is where the next animation starts.
     * watt is the newest reading, or 0 right after an off click.
     */
    private float previousWatt = 0;
    private float watt = 0;
    private SmartDevice device;

    private ImageView localDeviceButton;
    private CustomButtonSemiBold enableLocalAccessButton;
    private BroadcastReceiver fibaroUpdateReceiver;

    /**
     * Keeps at most one error dialog with buttons open at a time; that dialog's dismiss listener
     * clears it.
     */
    private boolean errorShowing = false;
    /**
     * Holds only the most recent progress dialog, because showProgress replaces the reference each
     * time.
     */
    private ProgressDialog progressDialog;

    /**
     * Read from the intent; loadDeviceById matches it against device ids ignoring case.
     */
    private String deviceId;

    private SeekBar.OnSeekBarChangeListener levelChangeListener;
    /**
     * Belkin devices still to be removed. The head of the list is the device currently being
     * removed.
     */
    private ArrayList<SmartDevice> pendingRemoval;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has its own back arrow, which bindViews wires to onBackPressed.
        getSupportActionBar().hide();


        setContentView(R.layout.activity_dashboard_plug);

        // The queue holds up to 80 waiting tasks. The first 60 tasks each start a core thread,
        // later ones wait in the queue, and extra threads up to 80 start only once the queue is
        // full. Past that, the default policy rejects the task with RejectedExecutionException.
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        // Lets even the core threads end after 10 idle seconds, so an idle screen keeps no pool
        // threads alive.
        executor.allowCoreThreadTimeOut(true);

        activity = this;
        // The Container from the application object is the shared store of devices, homes, rooms
        // and the user, read throughout this screen.
        container = ((GideonApplication) getApplication()).getContainer();
        devices = container.getDevices();
        this.currentHome = container.getCurrentHome();
        user = container.getUser();
        // Must run before either branch below, because both branches set visibility on the bound
        // views.
        bindViews();


        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // A missing or unknown value leaves both flags false, which selects single-device mode.
        String provenance = extra.getString("provenienza");

        if (provenance != null) {
            if (provenance.equals("group")) {
                fromGroup = true;
            } else if (provenance.equals("room")) {
                fromRoom = true;
            }
        }

        if (fromGroup || fromRoom) {
            setupGroupOrRoomView(intent);
        } else {
            // The order matters. loadDeviceFromIntent stores deviceId, loadDeviceById needs that
            // id to find device, and prepareDeviceBrand reads device.
            loadDeviceFromIntent(intent);
            loadDeviceById();
            // A false result means a SmartThings account check or the Belkin setup dialog was
            // started instead. The level bar, analytics and the hiding of the smart management
            // button are then skipped.
            if (!prepareDeviceBrand()) {
                return;
            }

            smartManagementButton.setVisibility(View.GONE);
            setupLevelSeekBar();
            sendDeviceAnalytics();
        }
    }

    /**
     * Runs setup for the single device's brand. It returns false only when the SmartThings or
     * Belkin branch started a setup flow in place of the normal screen. A string switch compares
     * with equals, so the brand must match its case exactly; any other brand only hides the
     * options and local-access buttons.
     */
    private boolean prepareDeviceBrand() {
        switch (device.getBrand()) {
            case "Fibaro":
                // Takes the first linked account whose brand equals the device's brand ignoring
                // case; the loop stops at the first match.
                for (LinkedAccount linkedAccount : container.getCurrentHome().getAccounts())
                    if (linkedAccount.getBrand().equalsIgnoreCase(device.getBrand())) {
                        localHub = linkedAccount;
                        break;
                    }
                // When the cloud cannot reach Fibaro, the Wi-Fi and SSID checks decide between
                // local control and the offline view.
                if (!canControlFibaro(true)) checkWifiForFibaro();

                if (device.getBrand().equalsIgnoreCase("Fibaro")) {
                    // Guests get no options button, so they cannot open the local hub installation
                    // screen from here.
                    if (user.getRole().equalsIgnoreCase("guest")) {
                        optionsButton.setVisibility(View.GONE);
                    } else {
                        optionsButton.setVisibility(View.VISIBLE);
                        optionsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openLocalHubInstallation();
                            }
                        });
                    }
                } else optionsButton.setVisibility(View.GONE);

                // The receiver answers the "updateFibaroNotification" broadcast with a dialog that
                // cannot be cancelled; its OK button closes this screen. onPause unregisters the
                // receiver and onResume registers it again.
                IntentFilter fibaroFilter = new IntentFilter();
                fibaroFilter.addAction("updateFibaroNotification");
                fibaroUpdateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        new MaterialDialog.Builder(activity)
                                .content(getResources().getString(R.string.account_fibaro_updated))
                                .title(R.string.oops)
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon))
                                .canceledOnTouchOutside(false).cancelable(false)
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
                registerReceiver(fibaroUpdateReceiver, fibaroFilter);
                break;
            case "SmartThings":
                // The first SmartThings account without a token starts the account check and ends
                // setup, even if another SmartThings account does have a token.
                for (LinkedAccount linkedAccount : container.getCurrentHome().getAccounts())
                    if (linkedAccount.getBrand().equalsIgnoreCase("SmartThings"))
                        if (linkedAccount.getToken() == null) {
                            CheckSmartThingsAccount.check(activity, linkedAccount, executor, user);
                            return false;
                        }
                break;
            case "Belkin":
                // A Belkin plug without an account id leads to the setup dialog, whose only action
                // removes Belkin devices.
                if (device.getAccountId() == null) {
                    showBelkinSetupDialog();
                    return false;
                } else {
                    // With no stored IP the plug has no local address yet, so a button offers
                    // discovery on the current Wi-Fi. enableBelkinLocalControl stores an IP once
                    // one is known.
                    if (device.getIp() == null) {
                        enableLocalAccessButton.setVisibility(View.VISIBLE);
                        enableLocalAccessButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Discovery starts only while on Wi-Fi; otherwise a dialog asks
                                // the user to join the same network. The progress text names the
                                // device and the user's SSID as held in the container.
                                if (Utils.userIsConnectedToWifi(activity)) {
                                    showProgress(getString(R.string.discovering) + " " + device.getName() + " " + getString(R.string.into) + " " + container.getUserSSID() + "...");
                                    DiscoverBelkinAsyncTask discoverBelkinAsyncTask = new DiscoverBelkinAsyncTask(activity, 8901, device.getAdditionalId());
                                    discoverBelkinAsyncTask.executeOnExecutor(executor);
                                } else {
                                    new MaterialDialog.Builder(activity)
                                            .content(getString(R.string.local_control_same_wifi))
                                            .icon(getResources().getDrawable(R.drawable.errore))
                                            .title(getString(R.string.oops))
                                            .titleColor(getResources().getColor(R.color.blu_gideon))
                                            .contentColor(getResources().getColor(R.color.blu_gideon))
                                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                                            .positiveText(getString(R.string.ok))
                                            .show();
                                }
                            }
                        });
                    }
                }
                break;
            default:
                optionsButton.setVisibility(View.GONE);
                enableLocalAccessButton.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    /**
     * Sets up bulk mode. No device is loaded, the Fibaro account is looked up for the local
     * fallbacks, and parts that only make sense for one device are hidden. The title becomes the
     * all-plugs string in upper case.
     */
    private void setupGroupOrRoomView(Intent intent) {
        smartManagementButton.setVisibility(View.GONE);

        for (LinkedAccount linkedAccount : container.getCurrentHome().getAccounts())
            if (linkedAccount.getBrand().equalsIgnoreCase("Fibaro")) {
                localHub = linkedAccount;
                break;
            }

        // Only room mode has a room id. It is kept in roomId for the room-scoped commands in
        // onBtnClick and offBtnClick.
        if (fromRoom) {
            Bundle extra = intent.getExtras();
            String roomId = extra.getString("device_room_id");
            this.roomId = roomId;
            String roomName = container.getRoomById(roomId).getName();
            roomView.setText(roomName);
            roomView.setVisibility(View.VISIBLE);
        } else {
            roomView.setVisibility(View.GONE);
        }

        // Pull-to-refresh is turned off because refreshStatus does nothing in bulk mode.
        refreshLayout.setEnabled(false);
        levelSeekBar.setVisibility(View.GONE);
        chartLayout.setVisibility(View.GONE);
        synchronizingView.setVisibility(View.GONE);

        deviceNameView.setVisibility(View.GONE);
        customNameView.setText(getString(R.string.all_plugs).toUpperCase());
        optionsButton.setVisibility(View.GONE);
    }

    /**
     * Shows the level row and the gauge only for devices that have HAS_LEVEL or HAS_WATT in
     * DevicesSettings. It also builds levelChangeListener, which setLevelProgress detaches and
     * later restores.
     */
    private void setupLevelSeekBar() {
        if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_LEVEL))
            levelLayout.setVisibility(View.VISIBLE);

        if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_WATT))
            chartLayout.setVisibility(View.VISIBLE);

        levelChangeListener = new SeekBar.OnSeekBarChangeListener() {

            // The bar is zero-based while levels start at 1. Progress 0 shows "1%" and progress 49
            // shows "50%".
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromServer) {
                levelValueView.setText((progress + 1) + "%");
            }

            // Swipe refresh is off while the thumb is dragged, so the drag cannot also pull the
            // page; it is turned back on when the drag ends.
            public void onStartTrackingTouch(SeekBar seekBar) {
                refreshLayout.setEnabled(false);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshLayout.setEnabled(true);
                // The level command goes out only once the drag ends, with the same +1 offset: a
                // bar left at 74 sends 75.
                CommandSender.setLevel(activity, null, device, (seekBar.getProgress() + 1), user.getId());
            }
        };

        levelSeekBar.setOnSeekBarChangeListener(levelChangeListener);
    }

    /**
     * Passes the loaded device to Utils for analytics, so it must run after device is set.
     */
    public void sendDeviceAnalytics() {
        Utils.sendDeviceAnalytics(activity, device);
    }

    /**
     * Scans the container's devices for deviceId ignoring case. If nothing matches, device keeps
     * its earlier value, which is null on the first call.
     */
    public void loadDeviceById() {
        for (SmartDevice d : container.getDevices()) {
            if (d.getId().equalsIgnoreCase(deviceId)) {
                device = d;
                break;
            }
        }
    }

    /**
     * Fills the header with the name, custom name and room name from the extras, and stores roomId
     * and deviceId for later lookups. The room id must name a room the container knows.
     */
    private void loadDeviceFromIntent(Intent intent) {
        Bundle extra = intent.getExtras();
        String deviceName = extra.getString("device_name");
        String deviceCustomName = extra.getString("device_custom_name");
        roomId = extra.getString("device_room_id");
        deviceId = extra.getString("device_id");

        DeviceGroup room = container.getRoomById(roomId);
        deviceNameView.setText(deviceName);
        String roomName = room.getName();
        roomView.setText(roomName);

        customNameView.setText(deviceCustomName);
    }

    /**
     * Requests fresh state in single-device mode and does nothing in bulk mode. Fibaro uses the
     * cloud when canControlFibaro allows it, then the local hub when the phone is on the hub's
     * Wi-Fi; otherwise it shows the offline view and the local-only button. Every other brand uses
     * CommandSender.requestStatus.
     */
    public void refreshStatus() {
        if (!fromRoom && !fromGroup) {
            switch (device.getBrand()) {
                case "Fibaro":
                    // localEnabledLayout marks local control. It is hidden when the cloud path
                    // works and shown once the local status task starts.
                    if (canControlFibaro(true)) {
                        localEnabledLayout.setVisibility(View.GONE);
                        CommandSender.requestStatus(activity, device, user.getId());
                        return;
                    } else {
                        if (Utils.userIsConnectedToWifi(activity)) {
                            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            String ssidName = wifiInfo.getSSID();
                            // WifiInfo.getSSID wraps the name in double quotes when it decodes as
                            // UTF-8, so the quotes are stripped before the case-insensitive match
                            // against the trimmed hub SSID. A reported "Home" in quotes matches a
                            // stored Home.
                            if (localHub != null && localHub.getSsid().trim().equalsIgnoreCase(ssidName.replace("\"", ""))) {
                                // As built, username carries the hub's local IP and port joined by
                                // a colon, and password carries the account user name and password
                                // joined by a colon.
                                final String username = localHub.getLocalIp() + ":" + localHub.getLocalPort();
                                final String password = localHub.getAccountUsername() + ":" + localHub.getAccountPsw();

                                GetStatusLocalFibaroPlugTask getStatusLocalFibaroPlugTask = new GetStatusLocalFibaroPlugTask(activity, username, password, device);
                                getStatusLocalFibaroPlugTask.executeOnExecutor(executor);

                                localDeviceButton.setVisibility(View.GONE);
                                localEnabledLayout.setVisibility(View.VISIBLE);
                            } else {
                                showOfflineState();
                                localDeviceButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(activity, R.string.fibaro_local_message, Toast.LENGTH_LONG).show();
                            showOfflineState();
                            localDeviceButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    CommandSender.requestStatus(activity, device, user.getId());
                    break;
            }
        }
    }

    /**
     * Delegates to DeviceType.canControlFibaroRemotely with all devices and the home's accounts.
     * Single-device callers pass true to hide the local-only button on success; bulk callers pass
     * false and leave the button alone.
     */
    public boolean canControlFibaro(boolean hideLocalButton) {
        if (DeviceType.canControlFibaroRemotely(activity, container.getDevices(), container.getCurrentHome().getAccounts(), false)) {
            if (hideLocalButton) localDeviceButton.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Looks up each view once and wires the back arrow, pull-to-refresh, the local-only button and
     * the smart management button. It must run after setContentView.
     */
    public void bindViews() {
        localEnabledLayout = (LinearLayout) findViewById(R.id.localEnabled);
        arcView = ((DecoView) findViewById(R.id.dynamicArcView));

        levelSeekBar = ((SeekBar) findViewById(R.id.seekBar1));

        levelLayout = (LinearLayout) findViewById(R.id.LLLevel);
        levelValueView = (CustomTextViewRegular) findViewById(R.id.valueLevel);

        enableLocalAccessButton = (CustomButtonSemiBold) findViewById(R.id.enableLocalAccessBtn);
        smartManagementButton = (ImageView) findViewById(R.id.smartManagement);
        synchronizingView = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        // The synchronizing label stays visible until applyPlugStatus or showOfflineState hides
        // it.
        synchronizingView.setVisibility(View.VISIBLE);
        deviceNameView = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        roomView = (CustomTextViewRegular) findViewById(R.id.roomView);
        chartLayout = (RelativeLayout) findViewById(R.id.layoutChart);
        customNameView = (CustomTextViewBold) findViewById(R.id.customNameView);
        socketOnButton = (CustomRadioButtonRegular) findViewById(R.id.socket_on);
        socketOffButton = (CustomRadioButtonRegular) findViewById(R.id.socket_off);

        consumptionView = ((CustomTextViewRegular) findViewById(R.id.consumption));

        ((ImageView)
                findViewById(R.id.imageView27)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        optionsButton = (ImageView) findViewById(R.id.options);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // Each pull runs refreshStatus. The spinner is stopped by applyPlugStatus,
        // showOfflineState or onOperationResponse.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatus();
            }
        });

        localDeviceButton = (ImageView) findViewById(R.id.localDevice);
        localDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalOnlyDialog();
            }
        });

        // onCreate hides this button on every path; smart management is set from
        // SmartManagementActivity.
        smartManagementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmartManagementDialog();
            }

            // Builds a new dialog on every click and stores it in smartManagementDialog, so
            // onBrainModeSaved can close it after a successful save.
            private void showSmartManagementDialog() {
                smartManagementDialog = new Dialog(activity);
                smartManagementDialog.setContentView(R.layout.popup_smart_management);
                smartManagementDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                Window window = smartManagementDialog.getWindow();

                // wlp is the window's own attribute object, so the 0.7 dim set on it is what
                // copyFrom copies into lp and what setAttributes then applies.
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.dimAmount = 0.7f;

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());

                window.setAttributes(lp);

                CustomTextViewRegular text = (CustomTextViewRegular) smartManagementDialog.findViewById(R.id.textDevice);
                text.setText(getString(R.string.smart_management_for) + "\n" + device.getName());

                final RadioButton offButton = (RadioButton) smartManagementDialog.findViewById(R.id.btnOff);
                final RadioButton savingButton = (RadioButton) smartManagementDialog.findViewById(R.id.btnSaving);


                CustomButtonSemiBold readMore = (CustomButtonSemiBold) smartManagementDialog.findViewById(R.id.readMore);
                readMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, TutorialSmartManagement.class);
                        startActivity(intent);
                    }
                });
                Log.d("MANDO_attuale_valore_brainmode",""+device.getBrainMode());
                // Any mode other than "cost", in any case, shows Off as checked. The checked state
                // is set before the change listener is attached, so opening the dialog saves
                // nothing.
                if (device.getBrainMode().equalsIgnoreCase("cost")) {
                    offButton.setChecked(false);
                    savingButton.setChecked(true);
                } else {
                    offButton.setChecked(true);
                    savingButton.setChecked(false);
                }


                SegmentedGroup segmentedGroup = (SegmentedGroup) smartManagementDialog.findViewById(R.id.segmentedGroup);
                segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        final RadioButton checkedRb =
                                offButton.isChecked() ?
                                        offButton :
                                        savingButton.isChecked() ? savingButton : null;

                        // The getText() method of the RadioButton class
                        // returns the current label of the radio button.
                        // toLowerCase() method is used to change the letters to lowercase
                        String brainMode = checkedRb.getText().toString().trim().toLowerCase();

                        // The Saving label maps to the stored mode "cost"; any other label is sent
                        // lower-cased and trimmed as it reads.
                        if (brainMode.equalsIgnoreCase("saving"))
                            brainMode = "cost";

                        Log.d("MANDO",""+brainMode);
                        // A null or "false" data-wrapper flag on the home starts
                        // EnableDataWrapperTask with the chosen mode. Any other value saves the
                        // mode for this device directly with SetBrainModeTask.
                        if (currentHome.getDataWrapper() != null) {
                            if (currentHome.getDataWrapper().equalsIgnoreCase("false")) {
                                showProgress(getString(R.string.enabling_smart_management));
                                EnableDataWrapperTask enableDataWrapperTask = new EnableDataWrapperTask(activity, user.getId(), currentHome, brainMode);
                                enableDataWrapperTask.executeOnExecutor(executor);
                            } else {
                                showProgress(activity.getResources().getString(R.string.saving_brain_mode));
                                SetBrainModeTask saveBrainModeTask = new SetBrainModeTask(activity, user.getId(), brainMode, device.getId(), container.getDevices());
                                saveBrainModeTask.executeOnExecutor(executor);
                            }
                        } else {
                            showProgress(getString(R.string.enabling_smart_management));
                            EnableDataWrapperTask enableDataWrapperTask = new EnableDataWrapperTask(activity, user.getId(), currentHome, brainMode);
                            enableDataWrapperTask.executeOnExecutor(executor);
                        }
                    }
                });

                CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) smartManagementDialog.findViewById(R.id.closeDialog);
                closeDialog.setOnClickListener(new OnClickListener() {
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
     * Draws the gauge the first time. A black full-range background arc comes first, then a
     * green-to-red foreground series starting at 0, shown after 200 ms over 800 ms and moved to
     * watt after 2200 ms. The scale is 2000 unless the reading is higher, in which case the top is
     * the reading plus its excess: 2500 gives a 3000 scale, so the arc fills five sixths.
     */
    private void updateChart() {
        chartInitialized = true;
        // The arc sweeps 280 degrees with no extra rotation; updateChartWatt uses the same angles
        // so redraws line up.
        arcView.configureAngles(280, 0);
        float maxValue = 2000;
        if (watt > 2000) {
            maxValue = watt + (watt - 2000);
        }
        arcView.addSeries(new SeriesItem.Builder(Color.rgb(0, 0, 0))
                .setRange(0, maxValue, maxValue)
                .setInitialVisibility(false)
                .setCapRounded(false)
                .setLineWidth(dpToPx(24))
                .build());

        series = new SeriesItem.Builder(Color.argb(255, 64, 255, 64), Color.argb(255, 255, 0, 0))
                .setRange(0, maxValue, 0)
                .setInitialVisibility(false)
                .setLineWidth(dpToPx(20))
                .setCapRounded(false).setSpinClockwise(true).build();

        seriesIndex = arcView.addSeries(series);

        consumptionView.setText("");

        // The text view follows the animated value through bindSeriesValue, so it counts up from 0
        // to the reading.
        bindSeriesValue(series, consumptionView, "");

        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(200L)
                .setDuration(800L)
                .build());

        arcView.addEvent(new DecoEvent.Builder(watt)
                .setIndex(seriesIndex)
                .setDelay(2200L)
                .build());

        // Recorded as the start point for the next updateChartWatt animation.
        previousWatt = watt;
    }

    /**
     * Converts density-independent pixels to pixels for this screen; at density 2, 24 dp becomes
     * 48 px.
     */
    private float dpToPx(float i) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics());
    }


    /**
     * Adds a listener that writes the series' current animated value into valueView on every
     * animation step, rounded to a whole number: 1234.6 shows as "1235".
     */
    protected void bindSeriesValue(@NonNull final SeriesItem series, @NonNull final CustomTextViewRegular valueView, @NonNull final String format) {
        series.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float v, float v1) {
                valueView.setText("" + Math.round(v1));
            }

            @Override
            public void onSeriesItemDisplayProgress(float v) {

            }
        });
    }

    /**
     * Handles the on button. In single-device mode it first shows or hides the gauge by HAS_WATT,
     * then sends the on command by brand, but only while toggleListening is true. Group mode turns
     * on every "plug" in the home and room mode every "plug" in roomId, each followed by the local
     * Fibaro fallback.
     */
    public void onBtnClick(View view) {

        Log.d("onBtnClick", "1");
        if (!fromGroup && !fromRoom) {
            Log.d("onBtnClick", "2");
            // This visibility update also runs for the programmatic clicks from setSocketState,
            // because it comes before the toggleListening check.
            if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_WATT)) {
                chartLayout.setVisibility(View.VISIBLE);
            } else {
                chartLayout.setVisibility(View.GONE);
            }
            if (toggleListening) {
                Log.d("onBtnClick", "3");
                switch (device.getBrand()) {
                    case "Fibaro":
                        // Fibaro under cloud control goes through CommandSender. Otherwise the
                        // local hub is used when the current SSID matches the hub's stored SSID.
                        if (canControlFibaro(true)) {
                            setPlugState(true);
                        } else {
                            if (Utils.userIsConnectedToWifi(activity)) {
                                WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                String ssidName = wifiInfo.getSSID();
                                if (localHub.getSsid().trim().equalsIgnoreCase(ssidName.replace("\"", ""))) {
                                    final String username = localHub.getLocalIp() + ":" + localHub.getLocalPort();
                                    final String password = localHub.getAccountUsername() + ":" + localHub.getAccountPsw();

                                    TurnOnOffTask turnOnOffTask = new TurnOnOffTask(activity, username, password, true, device);
                                    turnOnOffTask.executeOnExecutor(executor);

                                    localDeviceButton.setVisibility(View.GONE);
                                } else {
                                    showOfflineState();
                                    localDeviceButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showOfflineState();
                                localDeviceButton.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case "Belkin":
                        // A Belkin plug reachable on the user's SSID gets a direct local command
                        // and an action log entry here; otherwise the cloud command is sent.
                        if (Utils.canControlBelkinLocally(activity, device, container.getUserSSID())) {
                            sendBelkinCommand("on", device);
                            sendActionLog("turnOn", "Plug " + device.getName() + " turned on");
                        } else {
                            setPlugState(true);
                        }
                        break;
                    default:
                        setPlugState(true);
                        break;
                }
            }
        } else if (fromGroup) {
            if (toggleListening) {
                // "Plug".toLowerCase() gives "plug", the type string sent with the bulk command.
                CommandSender.turnOnAllOfType((Activity) this, (Context) null, currentHome.getId(), "Plug".toLowerCase(), user.getId());
                // Fibaro plugs also get a local command when the cloud cannot reach them.
                setAllFibaroPlugs(true);
            }
        } else {
            if (toggleListening) {
                CommandSender.turnOnAllOfTypeInRoom(this, null, currentHome.getId(), "Plug".toLowerCase(), user.getId(), roomId);
                setGroupOrRoomState(roomId, true);
            }
        }
    }

    /**
     * Switches every Fibaro plug in the home through the local hub, only when remote control is
     * unavailable. localHub is null when the home has no Fibaro linked account, so it can be
     * null here.
     */
    private void setAllFibaroPlugs(boolean newState) {
        if (!canControlFibaro(false)) {
            List<SmartDevice> fibaroPlugs = getFibaroPlugs(null);
            if (fibaroPlugs.size() > 0) {
                for (SmartDevice s : fibaroPlugs) {
                    // The Wi-Fi and SSID check repeats for each plug. Plugs are skipped without
                    // notice when the phone is off the hub's network, and no offline view is
                    // shown.
                    if (Utils.userIsConnectedToWifi(activity)) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String ssidName = wifiInfo.getSSID();
                        if (localHub != null && localHub.getSsid().trim().equalsIgnoreCase(ssidName.replace("\"", ""))) {
                            final String username = localHub.getLocalIp() + ":" + localHub.getLocalPort();
                            final String password = localHub.getAccountUsername() + ":" + localHub.getAccountPsw();

                            TurnOnOffTask turnOnOffTask = new TurnOnOffTask(activity, username, password, newState, s);
                            turnOnOffTask.executeOnExecutor(executor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a user action for the single device through InsertLogEventTask; bulk mode logs
     * nothing. The message is the description plus " by " and the user's first name. The timestamp
     * is in epoch milliseconds, with the home's time zone stored beside it.
     */
    public void sendActionLog(String action, String description) {
        if (!fromGroup && !fromRoom) {
            User user = container.getUser();

            DeviceEvent deviceEvent = new DeviceEvent();
            deviceEvent.setType("action");
            deviceEvent.setDeviceId(device.getId());
            deviceEvent.setBrand(device.getBrand());
            deviceEvent.setAction(action);
            deviceEvent.setDeviceType(device.getType());
            deviceEvent.setMessage(description + " by " + user.getFirstName());
            deviceEvent.setHomeId(container.getCurrentHomeId());
            deviceEvent.setTimestamp(System.currentTimeMillis());
            deviceEvent.setUserId(user.getId());
            deviceEvent.setTimezone(container.getCurrentHome().getTimezone());
            deviceEvent.setRoomId(device.getRoomId());
            deviceEvent.setUserName(user.getFirstName());
            deviceEvent.setDeviceName(device.getName());
            deviceEvent.setDeviceProduct(device.getProduct());

            InsertLogEventTask insertLogEventTask = new InsertLogEventTask(activity, deviceEvent);
            insertLogEventTask.executeOnExecutor(executor);
        }
    }

    /**
     * Mirrors onBtnClick for off, with one difference. For plugs with HAS_WATT, the gauge drops to
     * 0 at once, before any command result and even during a programmatic sync click.
     */
    public void offBtnClick(View view) {
        if (!fromGroup && !fromRoom) {
            if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_WATT)) {
                // Setting watt to 0 before updateChartWatt animates from previousWatt down to 0,
                // and 0 then becomes previousWatt.
                watt = 0;
                updateChartWatt();
            }
            if (toggleListening) {
                switch (device.getBrand()) {
                    case "Fibaro":
                        if (canControlFibaro(true)) {
                            setPlugState(false);
                        } else {
                            if (Utils.userIsConnectedToWifi(activity)) {
                                WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                String ssidName = wifiInfo.getSSID();
                                if (localHub.getSsid().trim().equalsIgnoreCase(ssidName.replace("\"", ""))) {
                                    final String username = localHub.getLocalIp() + ":" + localHub.getLocalPort();
                                    final String password = localHub.getAccountUsername() + ":" + localHub.getAccountPsw();

                                    TurnOnOffTask turnOnOffTask = new TurnOnOffTask(activity, username, password, false, device);
                                    turnOnOffTask.executeOnExecutor(executor);

                                    localDeviceButton.setVisibility(View.GONE);
                                } else {
                                    showOfflineState();
                                    localDeviceButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showOfflineState();
                                localDeviceButton.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case "Belkin":
                        if (Utils.canControlBelkinLocally(activity, device, container.getUserSSID())) {
                            sendBelkinCommand("off", device);
                            sendActionLog("turnOff", "Plug " + device.getName() + " turned off");
                        } else {
                            setPlugState(false);
                        }
                        break;
                    default:
                        setPlugState(false);
                        break;
                }
            }
        } else if (fromGroup) {
            if (toggleListening) {
                CommandSender.turnOffAllOfType(this, (Context) null, currentHome.getId(), "Plug".toLowerCase(), user.getId());
                setAllFibaroPlugs(false);
            }
        } else {
            if (toggleListening) {
                CommandSender.turnOffAllOfTypeInRoom(this, (Context) null, currentHome.getId(), "Plug".toLowerCase(), user.getId(), roomId);
                setGroupOrRoomState(roomId, false);
            }
        }
    }

    /**
     * Sends on or off for the single device through CommandSender on behalf of the current user.
     */
    private void setPlugState(boolean newState) {
        if (newState)
            CommandSender.turnOn(activity, null, device, user.getId());
        else CommandSender.turnOff(activity, null, device, user.getId());
    }

    /**
     * Applies the same local Fibaro fallback as setAllFibaroPlugs, limited to Fibaro plugs whose
     * room id equals roomId. It does nothing when the cloud can control Fibaro.
     */
    private void setGroupOrRoomState(String roomId, boolean newState) {
        if (!canControlFibaro(false)) {
            List<SmartDevice> fibaroPlugs = getFibaroPlugs(roomId);
            if (fibaroPlugs.size() > 0) {
                for (SmartDevice s : fibaroPlugs) {
                    if (Utils.userIsConnectedToWifi(activity)) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String ssidName = wifiInfo.getSSID();
                        if (localHub != null && localHub.getSsid().trim().equalsIgnoreCase(ssidName.replace("\"", ""))) {
                            final String username = localHub.getLocalIp() + ":" + localHub.getLocalPort();
                            final String password = localHub.getAccountUsername() + ":" + localHub.getAccountPsw();

                            TurnOnOffTask turnOnOffTask = new TurnOnOffTask(activity, username, password, newState, s);
                            turnOnOffTask.executeOnExecutor(executor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a dialog that back and outside touches cannot close. Its only button starts removing
     * every Belkin device in the container, and the screen finishes after the last removal.
     */
    private void showBelkinSetupDialog() {
        synchronizingView.setVisibility(View.GONE);

        belkinManagementDialog = new Dialog(activity);
        belkinManagementDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = belkinManagementDialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = 0.7f;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        belkinManagementDialog.setCancelable(false);
        belkinManagementDialog.setCanceledOnTouchOutside(false);

        window.setAttributes(lp);
        belkinManagementDialog.setContentView(R.layout.popup_new_belkin_management);

        CustomButtonSemiBold btnClose = (CustomButtonSemiBold) belkinManagementDialog.findViewById(R.id.closeDialog);

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collecting the list first and then removing one device at a time keeps a single
                // RemoveDeviceTask in flight; onDeviceRemoved moves on to the next.
                pendingRemoval = new ArrayList<>();

                for (SmartDevice d : container.getDevices()) {
                    if (d.getBrand().equalsIgnoreCase("Belkin")) {
                        pendingRemoval.add(d);
                    }
                }

                removeNextBelkinDevice();
            }
        });


        belkinManagementDialog.show();
    }


    /**
     * Runs when the cloud cannot reach Fibaro. With Wi-Fi connected it checks the SSID against the
     * hub; otherwise it shows the local-only button and its explanation dialog.
     */
    private void checkWifiForFibaro() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            verifyFibaroWifi();
            localDeviceButton.setVisibility(View.GONE);
        } else {
            localDeviceButton.setVisibility(View.VISIBLE);
            showLocalOnlyDialog();
        }
    }

    /**
     * Reads the current SSID from WifiManager and compares it, quotes stripped, with the hub's
     * stored SSID.
     */
    private void verifyFibaroWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssidName = wifiInfo.getSSID();
        // Without a linked hub, or on a different network, the plug is treated as offline.
        if (localHub == null || !localHub.getSsid().trim().equalsIgnoreCase(ssidName.replace("\"", ""))) {
            localDeviceButton.setVisibility(View.VISIBLE);
            showErrorDialog(getResources().getString(R.string.error_wifi_fibaro), 0, false);
            showOfflineState();
        }
    }

    /**
     * Moves the on and off buttons to a reported state. performClick runs the click handlers
     * synchronously, so restoring toggleListening straight after is enough to keep these clicks
     * from sending commands.
     */
    public void setSocketState(boolean isOn) {
        // Clicks made here only sync the buttons and must not send commands
        toggleListening = false;

        if (isOn)
            socketOnButton.performClick();
        else socketOffButton.performClick();

        // This must be restored, or every later user click would skip its command.
        toggleListening = true;
    }

    /**
     * Sets the bar from a reported level without running levelChangeListener. The listener is
     * detached, the progress set, and the listener restored in a Runnable posted to the bar, which
     * runs on a later pass of the UI thread's queue.
     */
    public void setLevelProgress(int value) {
        levelSeekBar.setOnSeekBarChangeListener(null);
        levelSeekBar.setProgress(value);
        levelSeekBar.post(new Runnable() {
            @Override
            public void run() {
                levelSeekBar.setOnSeekBarChangeListener(levelChangeListener);
            }
        });
    }


    /**
     * Redraws the gauge for a new reading. deleteAll clears the old series and events, both series
     * are rebuilt visible from the start, and the foreground animates from previousWatt to watt
     * with no delay. The start is capped at 2000: with previousWatt 2600 and watt 1500, the scale
     * is 2000 and the arc moves from 2000 down to 1500.
     */
    private void updateChartWatt() {
        arcView.deleteAll();
        arcView.configureAngles(280, 0);
        float maxValue = 2000;
        if (watt > 2000) {
            maxValue = watt + (watt - 2000);
        }
        arcView.addSeries(new SeriesItem.Builder(Color.rgb(0, 0, 0))
                .setRange(0, maxValue, maxValue)
                .setInitialVisibility(true)
                .setCapRounded(false)
                .setLineWidth(dpToPx(24))
                .build());


        float previousValue = previousWatt;
        if (previousValue > 2000)
            previousValue = 2000;

        series = new SeriesItem.Builder(Color.argb(255, 64, 255, 64), Color.argb(255, 255, 0, 0))
                .setRange(0, maxValue, previousValue)
                .setInitialVisibility(true)
                .setLineWidth(dpToPx(20))
                .setCapRounded(false).setSpinClockwise(true).build();


        seriesIndex = arcView.addSeries(series);

        // A fresh listener is bound because the previous series object was replaced.
        bindSeriesValue(series, consumptionView, "");

        arcView.addEvent(new DecoEvent.Builder(watt)
                .setIndex(seriesIndex)
                .setDelay(0L)
                .build());
        previousWatt = watt;
    }

    /**
     * Switches to the offline layout, stops the refresh spinner and hides the synchronizing label;
     * applyPlugStatus does the reverse.
     */
    public void showOfflineState() {
        refreshLayout.setRefreshing(false);
        offlineLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizingView.setVisibility(View.GONE);
    }

    @Override
    public void onValueSelected(Entry entry, int i, Highlight highlight) {
        Log.i("Entry selected", entry.toString());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * In single-device mode, puts the buttons in the state opposite to requestedOn without sending
     * commands, using the same toggleListening guard as setSocketState; bulk mode is left as is.
     */
    public void revertSocketState(boolean requestedOn) {
        if (!fromRoom && !fromGroup) {
            toggleListening = false;

            // Here requestedOn == true clicks the off button and false clicks the on button.
            if (requestedOn)
                socketOffButton.performClick();
            else socketOnButton.performClick();

            toggleListening = true;
        }
    }


    /**
     * Shows an error in single-device mode only. With withBtns, errorShowing allows one dialog at
     * a time: non-guests get an open-settings button to the local hub installation screen, guests
     * only a close button. Without buttons the dialog always shows, and socketCase 1 also clears
     * both socket buttons' backgrounds to transparent.
     */
    public void showErrorDialog(String message, int socketCase, boolean withBtns) {
        if (!fromGroup && !fromRoom) {
            if (withBtns) {
                if (!errorShowing) {
                    if (!user.getRole().equalsIgnoreCase("guest")) {
                        errorShowing = true;
                        new MaterialDialog.Builder(this)
                                .content(message)
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .title(getResources().getString(R.string.error))
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        errorShowing = false;
                                    }
                                })
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon))
                                .positiveText(getString(R.string.open_settings))
                                .negativeText(getString(R.string.cancel))
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);

                                        openLocalHubInstallation();
                                    }
                                })
                                .show();
                    } else {
                        errorShowing = true;
                        new MaterialDialog.Builder(this)
                                .content(message)
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .title(getResources().getString(R.string.error))
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        errorShowing = false;
                                    }
                                })
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon))
                                .positiveText(getString(R.string.close))
                                .show();
                    }
                }
            } else {
                new MaterialDialog.Builder(this)
                        .content(message)
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .title(getResources().getString(R.string.error))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .positiveText(getString(R.string.ok))
                        .show();

                if (socketCase == 1) {
                    socketOnButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    socketOffButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        }
    }


    /**
     * Shows a warning in single-device mode and then, for Belkin plugs, the offline view.
     * socketCase 1 clears the socket button backgrounds and 111 leaves everything as is. Any other
     * value, such as 0, runs refreshStatus to reload the real state.
     */
    public void showOopsDialog(String message, int socketCase) {
        if (!fromGroup && !fromRoom) {
            new MaterialDialog.Builder(this)
                    .content(message)
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .title(getResources().getString(R.string.oops))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .canceledOnTouchOutside(false)
                    .positiveText(getString(R.string.ok))
                    .show();

            if (device.getBrand().equalsIgnoreCase("Belkin")) {
                showOfflineState();
            }

            if (socketCase == 1) {
                socketOnButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                socketOffButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            } else if (socketCase != 111) refreshStatus();
        }
    }

    /**
     * Opens a dialog that only its close button dismisses, saying the plug works only locally.
     * Fibaro, matched with case-sensitive equals, gets its own text; every other brand gets the
     * generic plug text.
     */
    private void showLocalOnlyDialog() {
        synchronizingView.setVisibility(View.GONE);

        final Dialog localDeviceDialog = new Dialog(activity);
        localDeviceDialog.setCanceledOnTouchOutside(false);
        localDeviceDialog.setCancelable(false);
        localDeviceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = localDeviceDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = 0.7f;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());

        window.setAttributes(lp);
        localDeviceDialog.setContentView(R.layout.popup_local_device);

        CustomTextViewRegular titleView = (CustomTextViewRegular) localDeviceDialog.findViewById(R.id.textView33);

        if (device.getBrand().equals("Fibaro")) {
            titleView.setText(getResources().getString(R.string.fibaro_works_only_locally));
        } else {
            titleView.setText(getResources().getString(R.string.plug_works_only_locally));
        }

        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) localDeviceDialog.findViewById(R.id.closeDialog);
        closeDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                localDeviceDialog.dismiss();
            }
        });

        localDeviceDialog.show();
    }

    /**
     * In single-device mode, reloads the status on each resume, except for Belkin plugs without an
     * account id, which are in the setup flow. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, hence the catch; unregistering first leaves the receiver
     * registered exactly once, whether or not onPause ran.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!fromGroup && !fromRoom) {
            if (device.getBrand().equals("Belkin")) {
                if (device.getAccountId() != null) {
                    refreshStatus();
                }
            } else {
                refreshStatus();
            }
            if (fibaroUpdateReceiver != null) {
                try {
                    unregisterReceiver(fibaroUpdateReceiver);
                } catch (Exception ignored) {}
                registerReceiver(fibaroUpdateReceiver, new IntentFilter("updateFibaroNotification"));
            }
        }
    }

    /**
     * permissions and grantResults are parallel arrays, and any request code is handled alike. If
     * read or write access to external storage was denied, a blocking warning offers to open this
     * app's settings page and finish, or to go back; with nothing denied, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean canAccessPhone = true;
        for (int i = 0; i < permissions.length; i++) {
            String s = permissions[i];
            if (s.equalsIgnoreCase(android.Manifest.permission.READ_EXTERNAL_STORAGE) || s.equalsIgnoreCase(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    canAccessPhone = false;
                }
            }
        }

        if (!canAccessPhone) {
            new MaterialDialog.Builder(this)
                    .content(getResources().getString(R.string.belkin_error))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .title(getResources().getString(R.string.warning))
                    .positiveText(getResources().getString(R.string.enable_now))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .negativeText(getResources().getString(R.string.exit))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @TargetApi(23)
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package" scheme with this app's package name forms the Uri that
                            // the app details settings screen expects.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            activity.finish();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            onBackPressed();
                        }
                    }).show();
        }
    }

    /**
     * Shows an indeterminate spinner that cannot be cancelled and replaces the reference in
     * progressDialog. An earlier spinner is not closed here, so callers such as saveBrainMode call
     * dismissProgress first.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(ContextCompat.getColor(this, R.color.blu_gideon), 5));
        progressDialog.show();
    }

    /**
     * Collects devices from the list taken in onCreate whose brand is exactly "Fibaro" and type
     * exactly "Plug", both case-sensitive. A null filterRoom keeps all of them; otherwise only
     * those whose room id equals filterRoom. An empty result makes the callers send nothing.
     */
    private List<SmartDevice> getFibaroPlugs(String filterRoom) {
        List<SmartDevice> fibaroPlugs = new ArrayList<>();
        for (SmartDevice device : devices) {
            if (device.getBrand().equals("Fibaro") && device.getType().equals("Plug")) {
                if (filterRoom != null) {
                    if (device.getRoomId().equals(filterRoom)) {
                        fibaroPlugs.add(device);
                    }
                } else {
                    fibaroPlugs.add(device);
                }
            }
        }
        return fibaroPlugs;
    }

    /**
     * Sends the "on" or "off" command straight to the plug's stored IP through TurnBelkinPlugTask
     * on the shared pool.
     */
    private void sendBelkinCommand(String command, SmartDevice device) {
        TurnBelkinPlugTask belkinPlugTask = new TurnBelkinPlugTask(device.getIp(), command);
        belkinPlugTask.executeOnExecutor(executor);
    }

    /**
     * Opens the local hub setup marked with isFromSettings, using request code 1; onActivityResult
     * reloads the status when it returns RESULT_OK.
     */
    private void openLocalHubInstallation() {
        Intent i = new Intent(this, LocalHubInstallationActivity.class);
        i.putExtra("isFromSettings", true);
        startActivityForResult(i, 1);
    }


    /**
     * Any request that returns RESULT_OK shows the synchronizing label and reloads the status;
     * other results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            synchronizingView.setVisibility(View.VISIBLE);
            refreshStatus();
        }
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Closes any earlier spinner before showing the saving one, then saves newMode, lower-cased
     * and trimmed, for this device with SetBrainModeTask.
     */
    public void saveBrainMode(String newMode) {
        dismissProgress();
        showProgress(activity.getResources().getString(R.string.saving_brain_mode));
        SetBrainModeTask saveBrainModeTask = new SetBrainModeTask(activity, user.getId(), newMode.toLowerCase().trim(), device.getId(), container.getDevices());
        saveBrainModeTask.executeOnExecutor(executor);
    }

    /**
     * On success, closes the smart management dialog, shows the message, and stores brain on the
     * in-memory device, so the next dialog opens with that mode checked. On failure, the message
     * appears in an error dialog without buttons.
     */
    public void onBrainModeSaved(boolean success, String message, String brain) {
        dismissProgress();
        if (success) {
            smartManagementDialog.dismiss();
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            Log.d("MANDO_salvo_brainmode",""+brain);
            device.setBrainMode(brain);
        } else {
            showErrorDialog("" + message, 0, false);
        }
    }

    /**
     * Chooses the first-time intro or the plain redraw by chartInitialized.
     */
    private void animateChartIn() {
        if (!chartInitialized) {
            updateChart();
        } else {
            updateChartWatt();
        }
    }

    /**
     * A null address closes the discovery spinner and reports that the plug was not found locally.
     * Otherwise the IP is stored on the device and saved with UpdateDeviceTask under "enable",
     * leaving the spinner for onLocalControlEnabled or showUpdateError to close.
     */
    public void enableBelkinLocalControl(String ipAddress) {
        if (ipAddress == null) {
            dismissProgress();
            showErrorDialog(getString(R.string.wemo_local_plug), 0, false);
        } else {
            device.setIp(ipAddress);
            UpdateDeviceTask updateDeviceTask = new UpdateDeviceTask(this, device, "enable");
            updateDeviceTask.executeOnExecutor(executor);
        }
    }

    /**
     * Always closes the spinner; the operation "enable", in any case, also hides the
     * enable-local-access button.
     */
    public void onLocalControlEnabled(String operation) {
        dismissProgress();
        if (operation.equalsIgnoreCase("enable")) {
            enableLocalAccessButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no spinner exists or it is not showing. Any exception thrown by dismiss is
     * swallowed.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ignore) {
        }
    }

    public void showUpdateError() {
        dismissProgress();
        showErrorDialog(getString(R.string.error_updating_device), 0, false);
    }

    /**
     * Removes the finished device from pendingRemoval by equals. When the list is empty, the
     * Belkin dialog closes and the screen finishes; otherwise the next removal starts.
     */
    public void onDeviceRemoved(SmartDevice removed) {
        dismissProgress();
        pendingRemoval.remove(removed);

        if (pendingRemoval.size() == 0) {
            belkinManagementDialog.dismiss();
            activity.finish();
        } else {
            removeNextBelkinDevice();
        }
    }

    /**
     * Removes the head of pendingRemoval and shows its name in the spinner text; the list must not
     * be empty when this runs.
     */
    private void removeNextBelkinDevice() {
        showProgress(getString(R.string.removing) + pendingRemoval.get(0).getName() + "\"...");
        RemoveDeviceTask removeDeviceTask = new RemoveDeviceTask(activity, pendingRemoval.get(0), "");
        removeDeviceTask.executeOnExecutor(executor);
    }

    /**
     * Turns the response's output object into JSON through its string form, then into a PlugStatus
     * with MyParser. A null status, an offline flag or unparsable JSON shows the offline view.
     * Otherwise the buttons are synced without sending commands, and the level and wattage are
     * applied.
     */
    public void onPlugStatusLoaded(ResponseWrapper response) {
        try {
            JSONObject operationResponse = new JSONObject(response.getOutputObject().toString());
            PlugStatus status = new MyParser().getPlugStatusFromJsonObject(operationResponse);
            if (status == null) {
                showOfflineState();
            } else {
                if (!status.getIsOnline()) {
                    showOfflineState();
                } else {
                    if (status.getIsOn()) setSocketState(true);
                    else setSocketState(false);

                    applyPlugStatus(status);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showOfflineState();
        }
    }

    /**
     * Shows the main layout and stops the spinner, then applies level and wattage for devices that
     * support them. The level is the reported value minus one: 50 sets progress 49, which the
     * listener labels 50%.
     */
    private void applyPlugStatus(PlugStatus status) {
        refreshLayout.setRefreshing(false);
        offlineLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        synchronizingView.setVisibility(View.GONE);

        if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_LEVEL)) {
            setLevelProgress(status.getLevel().intValue() - 1);
        }

        if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_WATT)) {
            if (status.getWatt() != null) {
                // When the gauge was hidden, clearing chartInitialized makes the next draw the
                // full intro animation instead of a redraw.
                if (chartLayout.getVisibility() == View.GONE) {
                    chartLayout.setVisibility(View.VISIBLE);
                    chartInitialized = false;
                }

                watt = status.getWatt().floatValue();

                animateChartIn();
            } else {
                // A status without a wattage reading hides the gauge.
                chartLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the refresh spinner and re-enables pull-to-refresh before anything else. The offline
     * view results from a code other than 200, a null status, a null or false online flag, or a
     * null on flag; otherwise the buttons are synced and the status applied. The output object
     * must be a PlugStatus for the cast to succeed.
     */
    public void onOperationResponse(OperationResponse response) {
        getRefreshLayout().setRefreshing(false);
        getRefreshLayout().setEnabled(true);
        if (response.getCode() != 200) {
            showOfflineState();
        } else {
            PlugStatus status = (PlugStatus) response.getOutputObject();
            if (status == null) {
                showOfflineState();
            } else {
                if (status.getIsOnline() != null) {
                    if (!status.getIsOnline()) {
                        showOfflineState();
                    } else {
                        if (status.getIsOn() != null) {
                            if (status.getIsOn()) setSocketState(true);
                            else setSocketState(false);
                            applyPlugStatus(status);
                        } else {
                            showOfflineState();
                        }
                    }
                } else {
                    showOfflineState();
                }
            }
        }
    }

    /**
     * Reloads only for devices that report wattage; other devices keep their current view.
     */
    public void refreshWattIfPresent() {
        if (DevicesSettings.checkProperty(device, DevicesSettings.HAS_WATT)) refreshStatus();
    }

    /**
     * Unregisters the Fibaro receiver. When onPause already did so, the call throws, and the catch
     * swallows it; the same catch covers bulk mode, where device is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (device.getBrand().equalsIgnoreCase("Fibaro")) {
                unregisterReceiver(fibaroUpdateReceiver);
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistered on pause; onResume registers it again.
        try {
            // Only a Fibaro device in single-device mode has a receiver here; for other brands the
            // check is false and nothing is unregistered.
            if (device.getBrand().equalsIgnoreCase("Fibaro")) {
                unregisterReceiver(fibaroUpdateReceiver);
            }
        } catch (Exception ignored) {}
    }
}
