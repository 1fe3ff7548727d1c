/*
 * Shows one temperature sensor's name, room, battery level and temperature. The device is found by
 * the id in the launching intent among the shared Container's devices. onCreate must run its steps
 * in order: bind views, read extras (which fill views and set deviceId), look up the device, run
 * brand-specific preparation, then request a status. Replies arrive through onStatusResponse or
 * onOperationResponse, which switch between the status layout and the offline layout. For Fibaro
 * devices a receiver on "updateFibaroNotification" is registered, removed in onPause and restored
 * in onResume. It shows a dialog whose OK closes the screen.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus.GetStatusLocalTemperatureSensorTask;
import mobile.alfred.com.alfredmobile.util.CheckSmartThingsAccount;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.TemperatureSensorStatus;
import mobile.alfred.com.ui.installation.LocalHubInstallationActivity;
import mobile.alfred.com.ui.settings.FibaroSettingsActivity;

import org.json.JSONObject;

import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.DeviceGroup;
import unnamed.User;
import unnamed.ResponseWrapper;
import unnamed.CommandSender;

/**
 * Shows a temperature sensor's status. Fibaro devices are read either remotely or through the
 * local hub on a matching Wi-Fi network. Every other brand always goes through CommandSender.
 */
public class DashboardTemperatureSensorActivity extends AppCompatActivity {

    private CustomTextViewRegular deviceNameView;
    private CustomTextViewBold customNameView;
    private SmartDevice device;
    private Container appContainer;
    /**
     * Guards showError so that only one of its dialogs is open at a time. Each dialog's dismiss
     * listener sets it back to false.
     */
    private boolean dialogShowing = false;
    private CustomTextViewRegular batteryLevelView;
    private CustomTextViewRegular tempTextView;
    /**
     * Lower-cased once in onCreate and compared to "c" or "f" in showStatus to decide whether a
     * reading needs converting.
     */
    private String temperatureUnit;
    private LinearLayout localEnabledLayout;
    /**
     * Holds this activity so the anonymous listeners and receivers can pass it as a Context
     * without writing DashboardTemperatureSensorActivity.this.
     */
    private DashboardTemperatureSensorActivity activity;
    private String deviceId;
    private CustomTextViewLightItalic synchronizingView;
    private CustomTextViewRegular roomView;
    private ImageView localDeviceIcon;
    private LinearLayout batteryLayout;
    private ImageView optionsButton;
    private RelativeLayout mainLayout, offlineLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BroadcastReceiver statusReceiver;
    /**
     * The first linked account in the current home with the brand Fibaro, found in prepareDevice.
     * It supplies the SSID, credentials, IP and port for local requests. When it stays null, every
     * local path shows the device offline.
     */
    private LinkedAccount fibaroHub;
    private User user;
    /**
     * Runs the local status tasks and is handed to CheckSmartThingsAccount. It is shut down in
     * onDestroy.
     */
    private ThreadPoolExecutor executor;
    /**
     * Set only when onPause unregistered the receiver, so onResume re-registers just in that case
     * and never registers it twice.
     */
    private boolean receiverPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_temperature);

        // executor for asynctasks
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        // With 60 core threads and a bounded queue of 80, threads beyond the core count start only
        // once the queue is full, up to 80. Idle extra threads end after 10 seconds. A submission
        // made while 80 tasks run and 80 wait is rejected by the default policy.
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);

        activity = this;

        appContainer = ((GideonApplication) activity.getApplication()).getContainer();
        // The unit is lower-cased here, but showStatus compares it with equalsIgnoreCase anyway.
        temperatureUnit = appContainer.getTemperatureUnit().toLowerCase();

        // current user
        user = appContainer.getUser();

        // bindViews must come first, because readIntentExtras writes into the name and room views
        // and prepareDevice changes the options button and local icon.
        bindViews();

        // Get data from intent
        readIntentExtras();

        // deviceId is only known after readIntentExtras, so the lookup has to follow it.
        refreshDevice();

        // A false result means a SmartThings account check was started, so analytics and the first
        // status request are skipped.
        if (prepareDevice() == false)
            return;

        // analytics
        sendAnalytics();

        refreshStatus();
    }

    /**
     * Takes the first device whose id matches deviceId ignoring case. If none matches, device
     * keeps its previous value, which on the first call is null.
     */
    public void refreshDevice() {
        // get device from appContainer
        for (SmartDevice iDevice : appContainer.getDevices()) {
            if (iDevice.getId().equalsIgnoreCase(deviceId)) {
                device = iDevice;
                break;
            }
        }
    }

    /**
     * Prepares the device to be controlled.
     * If needed, checks wifi, broadcast receiver and account.
     *
     * @return true if the device is ready to be refreshed, false otherwise.
     */
    private boolean prepareDevice() {

        // Only the Fibaro and SmartThings brands need preparation; every other brand falls through
        // to true.
        switch (device.getBrand()) {
            case "Fibaro":
                // The first account of the same brand becomes the hub. If none matches, fibaroHub
                // stays null, and the local-hub paths below show the device offline.
                for (LinkedAccount account : appContainer.getCurrentHome().getAccounts()) {
                    if (account.getBrand().equalsIgnoreCase(device.getBrand())) {
                        fibaroHub = account;
                        break;
                    }
                }

                // check wifi only if the app cannot control the device remotely
                if (!canControlRemotely())
                    checkLocalConnection();

                // SETTINGS
                if (device.getBrand().equalsIgnoreCase("Fibaro")) {
                    // Guests never see the options button. Other users get a listener that opens
                    // the local hub installation, the same action bindViews already set.
                    if (user.getRole().equalsIgnoreCase("guest"))
                        optionsButton.setVisibility(View.GONE);
                    else {
                        optionsButton.setVisibility(View.VISIBLE);
                        optionsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openLocalHubInstallation();
                            }
                        });
                    }
                }

                // register a receiver to handle fibaro account updates
                IntentFilter filter = new IntentFilter();
                filter.addAction("updateFibaroNotification");

                statusReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The dialog cannot be cancelled by touch or back, so its OK button is the
                        // only way out, and pressing it finishes the activity.
                        new MaterialDialog.Builder(activity)
                                .content(getResources().getString(R.string.account_fibaro_updated))
                                .title(getResources().getString(R.string.oops))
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
                                .positiveText(getResources().getString(R.string.ok))
                                .show();
                    }
                };

                // Registered here only for Fibaro. onPause and onDestroy apply the same brand test
                // before unregistering.
                registerReceiver(statusReceiver, filter);

                break;

            case "SmartThings":
                for (LinkedAccount account : appContainer.getCurrentHome().getAccounts()) {
                    // A SmartThings account with no additional id is handed to
                    // CheckSmartThingsAccount, and the method returns false at the first such
                    // account without checking the rest.
                    if (account.getBrand().equalsIgnoreCase("SmartThings") && account.getAdditionalId() == null) {
                        CheckSmartThingsAccount.check(activity, account, executor, user);
                        return false;
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Send device analytics.
     */
    public void sendAnalytics() {
        Utils.sendDeviceAnalytics(activity, device);
    }

    /**
     * Reads data from the received intent.
     */
    private void readIntentExtras() {
        // getExtras() is used without a null check, so the launching intent must carry extras with
        // these keys.
        Intent intent = getIntent();
        String deviceName = intent.getExtras().getString("device_name");
        String customName = intent.getExtras().getString("device_custom_name");
        String roomID = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");
        // The room name is read from the result without a null check, so the room id in the intent
        // is expected to exist in the Container.
        DeviceGroup room = appContainer.getRoomById(roomID);

        deviceNameView.setText(deviceName);
        String roomName = room.getName();
        roomView.setText(roomName);
        customNameView.setText(customName);
    }

    /**
     * Requests a status update of the device.
     */
    public void refreshStatus() {
        // Non-Fibaro brands always go through CommandSender. Fibaro uses CommandSender only when
        // remote control is possible, and otherwise asks the hub directly over the local network.
        switch (device.getBrand()) {
            // if it is a fibaro device, and the app cannot control the device remotely, connect to local API
            case "Fibaro":
                // request status remotely (if device supports remote API)
                if (canControlRemotely()) {
                    CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
                    localEnabledLayout.setVisibility(View.GONE);
                }
                else {
                    // The local path needs Wi-Fi. Without it the offline layout and the local icon
                    // are shown and no request is made.
                    if (Utils.userIsConnectedToWifi(activity)) {
                        // check correct wifi SSID
                        String wifiSSID = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
                        if (fibaroHub == null || fibaroHub.getSsid().trim().equalsIgnoreCase(wifiSSID.replace("\"", "")) == false) {
                            showOffline();
                            localDeviceIcon.setVisibility(View.VISIBLE);
                            break;
                        }

                        // The task receives credentials as "username:password" and the hub address
                        // as "ip:port".
                        String authentication = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                        String address = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();
                        new GetStatusLocalTemperatureSensorTask(activity, authentication, address, device).executeOnExecutor(executor);
                        localDeviceIcon.setVisibility(View.GONE);
                        // The local-control banner appears only when a local request is actually
                        // sent.
                        localEnabledLayout.setVisibility(View.VISIBLE);
                    } else {
                        localDeviceIcon.setVisibility(View.VISIBLE);
                        showOffline();
                    }
                }

                break;
            default:
                CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
                break;
        }
    }

    /**
     * Check remote API availability for the device.
     */
    public boolean canControlRemotely() {
        // Also hides the local-device icon when remote control is possible, so calling this
        // changes the screen as well as returning the answer.
        if (DeviceType.canControlFibaroRemotely(activity, appContainer.getDevices(), appContainer.getCurrentHome().getAccounts(), false)) {
            localDeviceIcon.setVisibility(View.GONE);
            return true;
        }
        else
            return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets tasks already queued finish but accepts no new ones.
        executor.shutdown();
        // unregister receiver
        try {
            // unregisterReceiver throws if the receiver is not registered, for example after
            // onPause already removed it; the catch absorbs that.
            if (device.getBrand().equalsIgnoreCase("Fibaro"))
                unregisterReceiver(statusReceiver);
        } catch (Exception e) { /* do nothing */ }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregister receiver
        try {
            if (device.getBrand().equalsIgnoreCase("Fibaro")) {
                unregisterReceiver(statusReceiver);
                receiverPaused = true;
            }
        } catch (Exception e) { /* do nothing */ }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register again the receiver removed in onPause
        if (receiverPaused && statusReceiver != null) {
            // The filter is rebuilt with the same single action that prepareDevice used.
            registerReceiver(statusReceiver, new IntentFilter("updateFibaroNotification"));
            receiverPaused = false;
        }
    }

    public void bindViews() {
        batteryLayout = (LinearLayout) findViewById(R.id.linearLayout12);
        localEnabledLayout = (LinearLayout) findViewById(R.id.localEnabled);

        // show synchronizing label
        synchronizingView = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        // The label stays visible until a status, an offline result or a dialog hides it.
        synchronizingView.setVisibility(View.VISIBLE);

        // device info
        deviceNameView = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        roomView = (CustomTextViewRegular) findViewById(R.id.roomView);
        customNameView = (CustomTextViewBold) findViewById(R.id.customNameView);

        // device state
        ImageView imageWindow = (ImageView) findViewById(R.id.imageWindow);

        // text views
        tempTextView = (CustomTextViewRegular) findViewById(R.id.tempTextView);
        batteryLevelView = (CustomTextViewRegular) findViewById(R.id.batteryLevel);

        // back button
        ImageView back = (ImageView) findViewById(R.id.imageView27);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close current activity
                onBackPressed();
            }
        });

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);

        // swipe to refresh view
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // For Fibaro this repeats the local path of refreshStatus but does not show the
        // local-control banner. When remote control is possible, or for other brands, it defers to
        // refreshStatus.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (device.getBrand().equalsIgnoreCase("Fibaro")) {
                    // request status remotely (if device supports remote API)
                    if (canControlRemotely())
                        refreshStatus();
                    else {
                        if (Utils.userIsConnectedToWifi(activity)) {
                            // check correct wifi SSID
                            String wifiSSID = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
                            if (fibaroHub == null || fibaroHub.getSsid().trim().equalsIgnoreCase(wifiSSID.replace("\"", "")) == false) {
                                showOffline();
                                localDeviceIcon.setVisibility(View.VISIBLE);
                                return;
                            }

                            String authentication = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                            String address = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();
                            new GetStatusLocalTemperatureSensorTask(activity, authentication, address, device).executeOnExecutor(executor);
                            localDeviceIcon.setVisibility(View.GONE);
                        } else {
                            localDeviceIcon.setVisibility(View.VISIBLE);
                            showOffline();
                        }
                    }
                } else {
                    refreshStatus();
                }
            }
        });

        // device options
        optionsButton = (ImageView) findViewById(R.id.options);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocalHubInstallation();
            }
        });
        localDeviceIcon = (ImageView) findViewById(R.id.localDevice);
        localDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalDeviceDialog();
            }
        });
        // The local-control banner opens the Fibaro settings, whose back arrow reopens this
        // dashboard for the same device.
        localEnabledLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FibaroSettingsActivity.openFrom(activity, "temperatureSensor");
            }
        });
    }


    /**
     * Shows a popup informing about local device limits (works only locally).
     */
    private void showLocalDeviceDialog() {
        // Hiding the synchronizing label here stops it from staying on screen while no request is
        // running.
        synchronizingView.setVisibility(View.GONE);

        final Dialog dialog = new Dialog(activity);

        dialog.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor back closes the popup; only the close button does.
        dialog.setCancelable(false);
        // A transparent window background lets the popup layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        // The dim amount is set on the live attributes, then copied into new LayoutParams and
        // applied, so the window picks up the 0.7 dim.
        window.getAttributes().dimAmount = 0.7f;

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());

        window.setAttributes(wlp);

        dialog.setContentView(R.layout.popup_local_device);

        CustomTextViewRegular text = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        text.setText(getResources().getString(R.string.fibaro_works_only_locally));

        CustomButtonSemiBold closeButton = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Checks network connection and WiFi SSID.
     */
    private void checkLocalConnection() {
        // Unlike refreshStatus, this uses ConnectivityManager's Wi-Fi NetworkInfo rather than
        // Utils.userIsConnectedToWifi.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // get WiFi status
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.isConnected()) {
            checkWifiSsid();
            localDeviceIcon.setVisibility(View.GONE);
        } else {
            // network connection not available, show local device icon
            localDeviceIcon.setVisibility(View.VISIBLE);
            // Off Wi-Fi the popup explains that the device works only locally.
            showLocalDeviceDialog();
        }
    }

    /**
     * Checks if the user is connected to the correct WiFi network.
     */
    private void checkWifiSsid() {
        // check correct wifi SSID
        String socketSsid = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        // The stored SSID is trimmed and compared ignoring case, as in refreshStatus and
        // onRefresh.
        if (fibaroHub == null || fibaroHub.getSsid().trim().equalsIgnoreCase(socketSsid.replace("\"", "")) == false) {
            localDeviceIcon.setVisibility(View.VISIBLE);
            // Passing false gives a plain OK dialog without the open-settings choice.
            showError(getResources().getString(R.string.error_wifi_fibaro), false);
            showOffline();
        }
    }

    /**
     * Shows temperature sensor's current status.
     *
     * @param status: temperature sensor's current status.
     */
    public void showStatus(TemperatureSensorStatus status) {
        // stop refresh circle
        swipeRefreshLayout.setRefreshing(false);

        // Switching layouts here undoes a previous showOffline when a later status arrives.
        offlineLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        synchronizingView.setVisibility(View.GONE);

        // show battery level if present
        String batteryLevel = status.getBattery_level();
        // When no battery level is reported, the battery layout is left as it was.
        if (batteryLevel != null) {
            batteryLayout.setVisibility(View.VISIBLE);
            batteryLevelView.setText(batteryLevel + "%");
        }

        // A null temperature leaves the previous text in place.
        if (status.getTemperature() != null) {
            // Temperature
            if (status.getTemperature_unit().equalsIgnoreCase("c")) {
                // A reading in Celsius is shown as is, or converted. For example, 21.46 °C stays
                // 21.5 °C, and for a Fahrenheit user it converts to about 70.63, then rounds to
                // 70.6 °F.
                if (temperatureUnit.equalsIgnoreCase("c")) {
                    tempTextView.setText(roundTo(status.getTemperature(), 1) + " °C");
                } else {
                    // convert to °F
                    tempTextView.setText(roundTo(DeviceType.convertCelsiusToFahrenheit(status.getTemperature()), 1) + " °F");
                }
            } else {
                // Any reported unit other than "c" is treated as Fahrenheit. For a Celsius user,
                // 68 °F becomes (68 - 32) * 5 / 9 = 20.0 °C.
                if (temperatureUnit.equalsIgnoreCase("f")) {
                    tempTextView.setText(roundTo(status.getTemperature(), 1) + " °F");
                } else {
                    // convert to °C
                    tempTextView.setText(roundTo(fahrenheitToCelsius(status.getTemperature()), 1) + " °C");
                }
            }
        }
    }


    public void showOffline() {
        swipeRefreshLayout.setRefreshing(false);

        offlineLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizingView.setVisibility(View.GONE);
    }

    public void showError(String message, boolean openSettings) {
        synchronizingView.setVisibility(View.GONE);
        // The only caller shown passes false. Passing true gives non-guests an open-settings
        // button and guests a close button.
        if (openSettings) {
            // While a dialog from this method is open, further calls only hide the synchronizing
            // label and show nothing new.
            if (!dialogShowing) {
                if (!user.getRole().equalsIgnoreCase("guest")) {
                    dialogShowing = true;
                    new MaterialDialog.Builder(this)
                            .content(message)
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialogShowing = false;
                                }
                            })
                            .callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onAny(MaterialDialog dialog) {
                                    super.onAny(dialog);
                                    dialogShowing = false;
                                }

                            })
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.error))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(getResources().getString(R.string.open_settings))
                            .negativeText(getResources().getString(R.string.cancel))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    openLocalHubInstallation();
                                }
                            })
                            .show();
                } else {
                    dialogShowing = true;
                    new MaterialDialog.Builder(this)
                            .content(message)
                            .dismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialogShowing = false;
                                }

                            })
                            .callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onAny(MaterialDialog dialog) {
                                    super.onAny(dialog);
                                    dialogShowing = false;
                                }

                            })
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.error))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(getResources().getString(R.string.close))
                            .show();
                }
            }
        } else {
            if (!dialogShowing) {
                dialogShowing = true;
                new MaterialDialog.Builder(this)
                        .content(message)
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .title(getResources().getString(R.string.error))
                        .dismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                            }

                        })
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onAny(MaterialDialog dialog) {
                                super.onAny(dialog);
                                dialogShowing = false;
                            }

                        })
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .positiveText(getResources().getString(R.string.ok))
                        .show();
            }
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Scales by 10^places, rounds to the nearest whole number and scales back. For example, 21.46
     * with places 1 becomes 214.6, then 215, then 21.5. A negative places argument throws.
     */
    public static double roundTo(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        double factor = (long) Math.pow(10, places);
        value = value * factor;
        double tmp = Math.round(value);
        return tmp / factor;
    }

    /**
     * Opens LocalHubInstallationActivity for configuring local-hub.
     */
    private void openLocalHubInstallation() {
        // isFromSettings is set to true, and the request code 1 is not checked in
        // onActivityResult.
        Intent i = new Intent(activity, LocalHubInstallationActivity.class);
        i.putExtra("isFromSettings", true);
        startActivityForResult(i, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned screen with RESULT_OK shows the synchronizing label again and requests a
        // fresh status.
        if (resultCode == RESULT_OK) {
            synchronizingView.setVisibility(View.VISIBLE);
            refreshStatus();
        }
    }

    public void onStatusResponse(ResponseWrapper response) {
        try {
            // The output object is turned into text and parsed again as JSON. A parse failure, a
            // null status or an offline flag all end in the offline layout.
            JSONObject responseJson = new JSONObject(response.getOutputObject().toString());
            TemperatureSensorStatus status = new MyParser().getTemperatureSensorStatusFromJsonObject(responseJson);
            if (status == null) {
                showOffline();
            } else {
                if (!status.getIsOnline()) {
                    // it's offline
                    showOffline();
                } else {
                    showStatus(status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showOffline();
        }
    }

    public void onOperationResponse(OperationResponse operationResponse) {
        // Ends the pull-to-refresh spinner and enables the gesture again whatever the outcome.
        getSwipeRefreshLayout().setRefreshing(false);
        getSwipeRefreshLayout().setEnabled(true);

        if (operationResponse != null) {
            // Any code other than 200 counts as offline, without looking at the output.
            if (operationResponse.getCode() != 200)
                showOffline();
            else {
                try {
                    // The cast throws if the output is not a TemperatureSensorStatus. The catch
                    // then shows the offline layout.
                    TemperatureSensorStatus status = (TemperatureSensorStatus) operationResponse.getOutputObject();

                    if (status == null) {
                        showOffline();
                    } else {
                        if (!status.getIsOnline()) {
                            // it's offline
                            showOffline();
                        } else {
                            showStatus(status);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showOffline();
                }
            }
        } else {
            showOffline();
        }
    }

    /**
     * Subtracts 32, then scales by 5/9. For example, 212 °F becomes 100 °C. Multiplying before
     * dividing keeps the arithmetic in double.
     */
    private double fahrenheitToCelsius(double degrees) {
        return ((degrees - 32) * 5 / 9);
    }

    public void onMessage(String message) {

    }
}
