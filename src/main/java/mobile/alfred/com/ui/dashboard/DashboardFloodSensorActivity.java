/*
 * Shows the live status of one flood sensor. It reads the device id, names and room from the
 * launching intent, picks the matching device from the shared application container, and then
 * fetches status in one of two ways: through CommandSender, or, for a Fibaro device that cannot be
 * controlled remotely, straight from the hub over the local Wi-Fi. The two response handlers turn
 * a result into either the filled status view from showStatus or the offline layout. For Fibaro
 * devices a receiver for "updateFibaroNotification" is registered during creation, dropped in
 * onPause and registered again in onResume. The fields device, hub, user and container are shared
 * by every method, so onCreate must set them before anything reads them.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterSettingsDevice;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus.GetStatusLocalFloodSensorTask;
import mobile.alfred.com.alfredmobile.util.CheckSmartThingsAccount;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.FloodSensorStatus;
import mobile.alfred.com.ui.installation.LocalHubInstallationActivity;
import mobile.alfred.com.ui.settings.FibaroSettingsActivity;

import org.apache.http.ParseException;
import org.json.JSONObject;

import unnamed.LinkedAccount;
import unnamed.DashboardItem;
import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.DeviceGroup;
import unnamed.User;

public class DashboardFloodSensorActivity extends AppCompatActivity {

    @BindView(R.id.listViewSettings)
    ListView listViewSettings;
    @BindView(R.id.statusFlood)
    CustomTextViewRegular statusFlood;
    @BindView(R.id.lastMeasurement)
    CustomTextViewRegular lastMeasurement;
    @BindView(R.id.localEnabled)
    LinearLayout localEnabled;

    @BindView(R.id.synchronizing)
    CustomTextViewLightItalic synchronizing;
    @BindView(R.id.deviceNameView)
    CustomTextViewRegular nameView;
    @BindView(R.id.roomView)
    CustomTextViewRegular roomView;
    @BindView(R.id.customNameView)
    CustomTextViewBold customNameView;
    @BindView(R.id.imageWindow)
    ImageView imageSensor;
    @BindView(R.id.imageView27)
    ImageView backArrow;

    @BindView(R.id.mainLayout)
    RelativeLayout mainLayout;
    @BindView(R.id.layoutDeviceOffline)
    RelativeLayout layoutDeviceOffline;
    @BindView(R.id.refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The device this screen shows. selectDevice sets it, and it stays null if no container device
     * matches deviceId; every later brand switch dereferences it.
     */
    private SmartDevice device;
    /**
     * Taken from the "device_id" extra; selectDevice compares it ignoring case.
     */
    private String deviceId;
    /**
     * The first home account whose brand equals the device's brand, ignoring case. It is set only
     * for Fibaro devices and stays null when none matches; both Wi-Fi checks treat null as a
     * network mismatch.
     */
    private LinkedAccount hub;
    @BindView(R.id.options)
    ImageView options;
    @BindView(R.id.localDevice)
    ImageView localDevice;
    /**
     * Created and registered only in the Fibaro branch of checkDeviceSetup, so it stays null for
     * other brands and onResume then skips re-registering.
     */
    private BroadcastReceiver fibaroReceiver;
    /**
     * Runs the local hub status task; onDestroy shuts it down.
     */
    private ThreadPoolExecutor executor;
    private User user;
    private Container container;
    private DashboardFloodSensorActivity activity;
    /**
     * True while one of showErrorDialog's dialogs is open, so a further call shows nothing instead
     * of stacking a second dialog.
     */
    private boolean errorShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout draws its own header with a back arrow, so the action bar is hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_floodsensor);
        ButterKnife.bind(this);

        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        // Standard ThreadPoolExecutor sizing: up to 60 threads start before tasks queue, the queue
        // then holds 80, and only after that does the pool grow to 80 threads. A task arriving
        // beyond that is rejected. Idle threads above 60 stop after 10 seconds.
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);

        activity = this;
        // The container is the application-wide store that every user, device, room and account
        // lookup here reads.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();
        // readIntentExtras must run first because it sets deviceId, which selectDevice matches;
        // checkDeviceSetup then switches on the selected device.
        readIntentExtras();
        selectDevice();

        // True means setup may go on. It is false only when a SmartThings account still lacks its
        // additional id; CheckSmartThingsAccount then takes over, and no listeners or first
        // refresh are set up.
        boolean exit = checkDeviceSetup();
        if (!exit) return;

        setupClickListeners();
        refreshStatus();
    }

    private void setupClickListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The label stays visible until showStatus, showOfflineState, showErrorDialog or
        // showLocalDeviceDialog hides it.
        synchronizing.setVisibility(View.VISIBLE);
        // showStatus, showOfflineState and onOperationResponse each stop the pull-to-refresh
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatus();
            }
        });

        localDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalDeviceDialog();
            }
        });
        // The local-control banner opens the Fibaro settings, whose back arrow reopens this
        // dashboard for the same device.
        localEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FibaroSettingsActivity.openFrom(activity, "floodSensor");
            }
        });
    }

    /**
     * For Fibaro it finds the hub account, checks local reachability when remote control is off,
     * offers hub installation to non-guests and registers the update receiver. For SmartThings it
     * may hand off to CheckSmartThingsAccount. The switch matches brand names case-sensitively, so
     * any other spelling takes neither branch and returns true.
     */
    private boolean checkDeviceSetup() {
        switch (device.getBrand()) {
            case "Fibaro":
                List<LinkedAccount> list0 = container.getCurrentHome().getAccounts();
                // Only the first account of the same brand is kept; later ones are ignored.
                for (LinkedAccount item : list0) {
                    if (item.getBrand().equalsIgnoreCase(device.getBrand())) {
                        hub = item;
                        break;
                    }
                }
                // canControlRemotely also hides the local-device icon when it returns true. Wi-Fi
                // is checked only when it returns false, which may bring up the local-only dialog
                // or the wrong-network error.
                if (!canControlRemotely()) checkLocalConnection();
                if (device.getBrand().equalsIgnoreCase("Fibaro")) {
                    // Guests cannot open hub installation, so the options icon is hidden for them.
                    if (user.getRole().equalsIgnoreCase("guest")) {
                        options.setVisibility(View.GONE);
                    } else {
                        options.setVisibility(View.VISIBLE);
                        options.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openHubInstallation();
                            }
                        });
                    }
                } else {
                    options.setVisibility(View.GONE);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("updateFibaroNotification");
                // Any broadcast with this action shows a dialog that cannot be cancelled and whose
                // OK button closes this screen.
                fibaroReceiver = new BroadcastReceiver() {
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
                                    public void onPositive(MaterialDialog materialDialog) {
                                        super.onPositive(materialDialog);
                                        finish();
                                    }
                                })
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .positiveText(R.string.ok)
                                .show();
                    }
                };
                // Registered while the activity is created; onResume unregisters it and registers
                // it again, so it never ends up registered twice.
                this.registerReceiver(fibaroReceiver, filter);
                break;
            case "SmartThings":
                List<LinkedAccount> list1 = container.getCurrentHome().getAccounts();
                // The method stops at the first SmartThings account whose additional id is null
                // and returns false; otherwise the loop falls through to true.
                for (LinkedAccount item : list1)
                    if (item.getBrand().equalsIgnoreCase("SmartThings"))
                        if (item.getAdditionalId() == null) {
                            CheckSmartThingsAccount.check(activity, item, executor, user);
                            return false;
                        }
                break;
        }
        return true;
    }

    /**
     * Select the right {@link Device} from container basing on DeviceId
     * received from intent
     */
    public void selectDevice() {
        // The first device whose id equals deviceId, ignoring case, wins; if none matches, device
        // is left as it was.
        ArrayList<SmartDevice> deviceArrayList = container.getDevices();
        for (SmartDevice item :
                deviceArrayList) {
            if (item.getId().equalsIgnoreCase(deviceId)) {
                //Device selected
                device = item;
                break;
            }

        }
    }

    /**
     * The intent must carry extras, and the room id must name a room the container knows, because
     * both getExtras() and the room are dereferenced without a check.
     */
    private void readIntentExtras() {
        Intent extras = getIntent();
        String deviceName = extras.getExtras().getString("device_name");
        String deviceCustomName = extras.getExtras().getString("device_custom_name");
        String deviceRoomID = extras.getExtras().getString("device_room_id");
        deviceId = extras.getExtras().getString("device_id");

        DeviceGroup room = container.getRoomById(deviceRoomID);
        nameView.setText(deviceName);
        String roomName = room.getName();
        roomView.setText(roomName);
        customNameView.setText(deviceCustomName);
    }

    /**
     * Fibaro devices use CommandSender only when canControlRemotely is true. Otherwise they
     * query the hub directly, and only when the phone is on the hub's Wi-Fi. Every other brand
     * always uses CommandSender.
     */
    public void refreshStatus() {
        switch (device.getBrand()) {
            case "Fibaro":
                if (canControlRemotely()) {
                    CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
                    // With remote control available, the local-control banner is hidden.
                    localEnabled.setVisibility(View.GONE);
                } else {
                    if (Utils.userIsConnectedToWifi(activity)) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // Android reports a UTF-8 SSID wrapped in double quotes, so the quotes are
                        // stripped before comparing with the hub's stored SSID, which is trimmed
                        // and compared ignoring case.
                        String SSID = wifiInfo.getSSID();
                        if (hub != null && hub.getSsid().trim().equalsIgnoreCase(SSID.replace("\"", ""))) {
                            // Credentials and address are built as "username:password" and
                            // "ip:port"; for example, ip H and port P give "H:P".
                            String credentials = hub.getAccountUsername() + ":" + hub.getAccountPsw();
                            String url = hub.getLocalIp() + ":" + hub.getLocalPort();
                            // Runs on this activity's own pool, which onDestroy shuts down.
                            new GetStatusLocalFloodSensorTask(activity, credentials, url, device).executeOnExecutor(executor);
                            // While the hub is reached locally, the local-only icon is hidden and
                            // the banner is shown.
                            localDevice.setVisibility(View.GONE);
                            localEnabled.setVisibility(View.VISIBLE);
                        } else {
                            // Wrong network or no hub: the offline layout is shown, and the icon
                            // lets the user open the local-only explanation.
                            showOfflineState();
                            localDevice.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showOfflineState();
                        localDevice.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
                break;
        }
    }

    /**
     * Asks DeviceType whether Fibaro devices can be reached remotely, passing all container
     * devices and the current home's accounts. A true result also hides the local-device icon, so
     * every caller that gets true leaves the icon hidden.
     */
    public boolean canControlRemotely() {
        boolean result = DeviceType.canControlFibaroRemotely(activity, container.getDevices(), container.getCurrentHome().getAccounts(), false);
        if (result) {
            localDevice.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * On activity destroy unregister the Fibaro receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets tasks already submitted finish but accepts no new ones.
        executor.shutdown();
        // unregisterReceiver throws for a receiver that is not registered, as after onPause, so
        // the exception is swallowed.
        try {
            if (device.getBrand().equalsIgnoreCase("Fibaro"))
                unregisterReceiver(fibaroReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only Fibaro screens have a receiver. It is first unregistered, with the failure ignored
        // when onPause already did so; this keeps the first resume after onCreate from registering
        // it a second time.
        if (fibaroReceiver != null) {
            try {
                unregisterReceiver(fibaroReceiver);
            } catch (Exception e) {
            }
            registerReceiver(fibaroReceiver, new IntentFilter("updateFibaroNotification"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the receiver listens only while the screen is in the
        // foreground.
        try {
            if (device.getBrand().equalsIgnoreCase("Fibaro"))
                unregisterReceiver(fibaroReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Shows local device dialog to inform the user that device is managed locally.
     */
    private void showLocalDeviceDialog() {
        // Hides the synchronizing label before showing the modal dialog, which only its close
        // button can dismiss.
        synchronizing.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = dialog.getWindow();
        // Dims the screen behind the dialog to 0.7. The attributes are then copied into fresh
        // LayoutParams and set back, so the window applies them.
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);

        dialog.setContentView(R.layout.popup_local_device);
        CustomTextViewRegular txt = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        txt.setText(getResources().getString(R.string.fibaro_works_only_locally));
        CustomButtonSemiBold customButtonSemiBold = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        customButtonSemiBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the local hub installation from settings.
     */
    private void openHubInstallation() {
        Intent intent = new Intent(activity, LocalHubInstallationActivity.class);
        // Marks the launch as coming from settings. Request code 1 returns the result to
        // onActivityResult.
        intent.putExtra("isFromSettings", true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns RESULT_OK, including the hub installation started with code 1,
        // shows the label again and fetches status again.
        if (resultCode == RESULT_OK) {
            synchronizing.setVisibility(View.VISIBLE);
            refreshStatus();
        }
    }

    /**
     * Check if local network is Active
     */
    private void checkLocalConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the Wi-Fi network is checked, so a phone on mobile data counts as not connected and
        // gets the local-only dialog.
        NetworkInfo activeNetwork =
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWiFi = activeNetwork.isConnected();
        if (isWiFi) {
            checkWifiMatchesHub();
            localDevice.setVisibility(View.GONE);
        } else {
            localDevice.setVisibility(View.VISIBLE);
            showLocalDeviceDialog();
        }
    }

    /**
     * Check if wifi connected matches installed hub and eventually show an error dialog.
     */
    private void checkWifiMatchesHub() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The quotes Android puts around the SSID are stripped below.
        String SSID = wifiInfo.getSSID();
        //check if is connected to the right wifi
        if (device.getBrand().equalsIgnoreCase("Fibaro")) {
            // As in refreshStatus, the stored SSID is trimmed and compared ignoring case.
            if (hub == null || !hub.getSsid().trim().equalsIgnoreCase(SSID.replace("\"", ""))) {
                localDevice.setVisibility(View.VISIBLE);
                // Uses the plain OK dialog and then the offline layout; a null hub counts as a
                // mismatch.
                showErrorDialog(getResources().getString(R.string.error_wifi_fibaro), false);
                showOfflineState();
            }
        }
    }

    /**
     * Fills the online layout. It hides the offline view and the label, sets the icon and the wet
     * or dry text from the alarm flag, and builds rows for battery, temperature and humidity, in
     * that order, each only when present. It also shows the last-measurement time when a status
     * string is present.
     */
    public void showStatus(final FloodSensorStatus floodSensorStatus) {
        swipeRefreshLayout.setRefreshing(false);
        layoutDeviceOffline.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        synchronizing.setVisibility(View.GONE);

        final List<DashboardItem> list = new ArrayList<>();


        if (floodSensorStatus.getBattery_level() != null) {
            list.add(new DashboardItem(getResources().getString(R.string.battery_level), floodSensorStatus.getBattery_level(), "%"));
        }

        Double temperature = floodSensorStatus.getTemperature();
        if (temperature != null) {
            // Any sensor unit other than "c" is treated as Fahrenheit. The value is converted only
            // when it differs from the container's preferred unit, and it is then rounded to one
            // decimal: a converted 70.73 shows as 70.7. An unconverted value is shown exactly as
            // reported.
            if (floodSensorStatus.getTemperature_unit().equalsIgnoreCase("c")) {
                if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                    list.add(new DashboardItem(getResources().getString(R.string.temperature), "" + temperature, "°C"));
                } else {
                    list.add(new DashboardItem(getResources().getString(R.string.temperature), "" + roundTo(DeviceType.convertCelsiusToFahrenheit(temperature), 1), "°F"));
                }
            } else {
                if (container.getTemperatureUnit().equalsIgnoreCase("f")) {
                    list.add(new DashboardItem(getResources().getString(R.string.temperature), "" + temperature, "°F"));
                } else {
                    list.add(new DashboardItem(getResources().getString(R.string.temperature), "" + roundTo(DeviceType.convertFahrenheitToCelsius(temperature), 1), "°C"));
                }
            }
        }

        if (floodSensorStatus.getIsAlarm()) {
            imageSensor.setImageResource(R.drawable.floodsensor_alarm);
            statusFlood.setText(getResources().getString(R.string.wet));
        } else {
            imageSensor.setImageResource(R.drawable.floodsensor_ok);
            statusFlood.setText(getResources().getString(R.string.dry));
        }

        if (floodSensorStatus.getHumidity() != null) {
            list.add(new DashboardItem(getResources().getString(R.string.humidity).toUpperCase(), "" + floodSensorStatus.getHumidity(), "Rh%"));
        }

        if (floodSensorStatus.getStatus() != null) {
            showLastMeasurement(floodSensorStatus.getStatus());
        }

        AdapterSettingsDevice adapterSettingsDevice = new AdapterSettingsDevice(activity, R.layout.item_dw_settings_string, list);
        listViewSettings.setAdapter(adapterSettingsDevice);
        // An empty list leaves the list view's visibility as it was.
        if (list.size() > 0) {
            listViewSettings.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" in the default time zone and shows day/month/year -
     * hour:minute without zero padding, so five past nine shows as "9:5". Calendar months start at
     * 0, hence the +1. A string that does not parse leaves the label visible with its earlier
     * text.
     */
    private void showLastMeasurement(String status) {
        if (status != null) {
            lastMeasurement.setVisibility(View.VISIBLE);
            String myDate = status;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(sdf.parse(myDate));
                int month = cal.get(Calendar.MONTH) + 1;
                lastMeasurement.setText(getResources().getString(R.string.last_mesurement) + ":\n" + cal.get(Calendar.DAY_OF_MONTH) + "/" + month + "/" + cal.get(Calendar.YEAR) + " - " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE));
            } catch (ParseException e) {
            } catch (java.text.ParseException e) {
            }
        }
    }

    /**
     * Rounds half up by scaling: roundTo(70.25, 1) computes Math.round(702.5) = 703 and returns
     * 70.3. A negative precision throws IllegalArgumentException.
     */
    public static double roundTo(double value, int precision) {
        if (precision < 0) throw new IllegalArgumentException();
        long prec = (long) Math.pow(10, precision);
        return (double) Math.round(value * prec) / prec;
    }


    /**
     * Stops both the pull-to-refresh spinner and the synchronizing label; the local-device icon is
     * left to each caller.
     */
    public void showOfflineState() {
        swipeRefreshLayout.setRefreshing(false);
        layoutDeviceOffline.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizing.setVisibility(View.GONE);
    }

    /**
     * Shows one error dialog at a time. With showSettings true, non-guests get a
     * settings button that opens the hub installation and guests get a close button. With it
     * false, everyone gets OK.
     */
    public void showErrorDialog(String msg, boolean showSettings) {
        synchronizing.setVisibility(View.GONE);
        if (showSettings) {
            if (!errorShown) {
                if (!user.getRole().equalsIgnoreCase("guest")) {
                    // Set before the dialog shows, so another call while this one is open returns
                    // without doing anything.
                    errorShown = true;
                    new MaterialDialog.Builder(this)
                            .content(msg).dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            errorShown = false;
                        }
                    })
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onAny(MaterialDialog materialDialog) {
                                    super.onAny(materialDialog);
                                    errorShown = false;
                                }
                            })
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.error))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(R.string.open_settings)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    super.onPositive(materialDialog);
                                    openHubInstallation();
                                }
                            }).show();
                } else {
                    errorShown = true;
                    new MaterialDialog.Builder(this)
                            .content(msg).dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            errorShown = false;
                        }
                    })
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onAny(MaterialDialog materialDialog) {
                                    super.onAny(materialDialog);
                                    errorShown = false;
                                }
                            })
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.error))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(R.string.close)
                            .show();
                }
            }
        } else {
            if (!errorShown) {
                errorShown = true;
                new MaterialDialog.Builder(this)
                        .content(msg).dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Both the dismiss listener and onAny clear the flag, so it resets however
                        // the dialog closes.
                        errorShown = false;
                    }
                })
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onAny(MaterialDialog materialDialog) {
                                super.onAny(materialDialog);
                                errorShown = false;
                            }
                        })
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .title(getResources().getString(R.string.error))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .positiveText(R.string.ok)
                        .show();
            }
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void showMessage(String msg) {
    }

    /**
     * Handles a response whose output object's string form is JSON that MyParser turns into a
     * status. A null status, an offline device or any exception, including malformed JSON, shows
     * the offline layout without an error dialog.
     */
    public void onFloodSensorResponse(ResponseWrapper deviceResponse) {
        try {
            JSONObject jsonObject = new JSONObject(deviceResponse.getOutputObject().toString());

            MyParser myParser = new MyParser();
            FloodSensorStatus floodSensorStatus = myParser.getFloodSensorStatusFromJsonObject(jsonObject);
            if (floodSensorStatus == null) {
                showOfflineState();
            } else {
                if (!floodSensorStatus.getIsOnline()) {
                    showOfflineState();
                } else {
                    showStatus(floodSensorStatus);
                }
            }
        } catch (Exception e) {
            showOfflineState();
        }
    }

    /**
     * It first stops and re-enables pull-to-refresh. On HTTP 200, a null or offline status shows
     * the offline layout silently. A null response, any other code, or an output that is not a
     * FloodSensorStatus shows the offline layout and also the OK error dialog.
     */
    public void onOperationResponse(OperationResponse deviceResponse) {
        getSwipeRefreshLayout().setRefreshing(false);
        getSwipeRefreshLayout().setEnabled(true);
        if (deviceResponse != null) {
            if (deviceResponse.getCode() == HttpURLConnection.HTTP_OK) {
                try {
                    // An output of another type throws ClassCastException here, which the catch
                    // below turns into the error dialog.
                    FloodSensorStatus floodSensorStatus = (FloodSensorStatus) deviceResponse.getOutputObject();
                    if (floodSensorStatus == null) {
                        showOfflineState();
                    } else {
                        if (!floodSensorStatus.getIsOnline()) {
                            showOfflineState();
                        } else {
                            showStatus(floodSensorStatus);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showOfflineState();
                    showErrorDialog(getResources().getString(R.string.there_was_an_error), false);
                }
            } else {
                showOfflineState();
                showErrorDialog(getResources().getString(R.string.there_was_an_error), false);
            }

        } else {
            showOfflineState();
            showErrorDialog(getResources().getString(R.string.there_was_an_error), false);
        }
    }
}
