/*
 * Shows the live status of one smoke and carbon monoxide alarm, chosen by id from the shared
 * container, and lets the user switch it between home and away. onCreate reads the intent extras,
 * finds the device and runs setup by brand: hub lookup, a Fibaro notification receiver, and
 * account checks. It then calls refresh, which either sends a status command through CommandSender
 * or, for a Fibaro hub reachable only on the local network, runs a local status task on the
 * activity's own thread pool. onDeviceJsonResponse and onOperationResponse turn a response into
 * either showOffline or showSmokeAlarmStatus, which builds the status rows and picks the main
 * icon. Lifecycle methods unregister and re-register the Fibaro receiver, shut the pool down and
 * remove the Nest listener.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nestlabs.sdk.NestAPI;
import com.nestlabs.sdk.NestException;
import com.nestlabs.sdk.NestListener;
import com.nestlabs.sdk.SmokeCOAlarm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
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
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus.GetStatusLocalFibaroSmokeAlarmTask;
import mobile.alfred.com.alfredmobile.util.CheckSmartThingsAccount;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.SmokeAlarmStatus;
import mobile.alfred.com.ui.installation.LocalHubInstallationActivity;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.User;
import unnamed.ResponseWrapper;
import unnamed.DashboardItem;
import unnamed.CommandSender;

public class DashboardSmokeAlarmActivity extends AppCompatActivity {

    @BindView(R.id.arrow_back)
    ImageView arrow_back;
    @BindView(R.id.options)
    ImageView options;
    private Container container;
    @BindView(R.id.awayBtn)
    CustomTextViewSemiBold awayBtn;
    /**
     * Together with homeSelected, this makes a second click on an already selected mode do
     * nothing, so a repeated tap sends no duplicate command. After any accepted click, exactly one
     * of the two flags is true.
     */
    private boolean awaySelected = false;
    @BindView(R.id.homeBtn)
    CustomTextViewSemiBold homeBtn;
    private boolean homeSelected = false;
    private DashboardSmokeAlarmActivity activity;
    private LinkedAccount hub;
    private SmartDevice device;
    private String deviceId;
    private NestAPI nestApi;
    private User user;
    private BroadcastReceiver notificationReceiver;
    @BindView(R.id.listViewSettingsDevice)
    ListView listViewSettingsDevice;

    @BindView(R.id.roomView)
    CustomTextViewRegular roomView;
    @BindView(R.id.customNameView)
    CustomTextViewBold customNameView;
    @BindView(R.id.nameView)
    CustomTextViewRegular nameView;
    @BindView(R.id.wwn)
    ImageView wwn;

    @BindView(R.id.localEnabled)
    LinearLayout localEnabled;

    @BindView(R.id.layoutDeviceOffline)
    RelativeLayout layoutDeviceOffline;

    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;

    @BindView(R.id.homeAwayLayout)
    LinearLayout homeAwayLayout;

    @BindView(R.id.localDevice)
    ImageView localDevice;

    @BindView(R.id.synchronizing)
    CustomTextViewLightItalic synchronizing;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cleared by showSmokeAlarmStatus while it replays the reported mode through performClick. The
     * buttons then only change colour and do not send the mode straight back to the device.
     */
    private boolean sendModeChanges = true;
    private String temperatureUnit;
    private ThreadPoolExecutor executor;
    /**
     * Kept in a field so onDestroy can pass the same instance to removeListener.
     */
    private NestListener.SmokeCOAlarmListener nestListener;
    /**
     * Set only after onPause has really unregistered the receiver, so onResume registers it again
     * only when it is not already registered.
     */
    private boolean receiverPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_smoke_alarm);
        ButterKnife.bind(this);
        // The queue holds at most 80 tasks. ThreadPoolExecutor starts threads beyond the 60 core
        // threads only once this queue is full, so the pool grows toward 80 threads only under
        // heavy load. When 80 threads are busy and 80 tasks are queued, the default policy rejects
        // further tasks with RejectedExecutionException.
        BlockingQueue<Runnable> poolWorkQueue =
                new LinkedBlockingQueue<Runnable>(80);
        this.executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, poolWorkQueue);
        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();
        // Stored in lower case. showSmokeAlarmStatus still compares it with equalsIgnoreCase
        // against "c" or "f".
        temperatureUnit = container.getTemperatureUnit().toLowerCase();

        user = container.getUser();
        // readIntentExtras must run first because it sets deviceId, which findDevice matches
        // against. The intent's device_id must match a device in the container, since every later
        // step reads device without a null check.
        readIntentExtras();
        findDevice();
        // False only for a SmartThings device whose home has a SmartThings account with no
        // additional id. In that case onCreate stops here, so the Nest link, the first refresh,
        // analytics and the click listeners are all skipped.
        boolean canSetupHub = setupHub();
        if (!canSetupHub) {
            return;
        }
        setupNestLink();
        refresh();
        sendAnalytics();
        setupClickListeners();
    }

    private void setupClickListeners() {
        localDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalDeviceDialog();
            }
        });

        // The synchronizing text stays visible until a status, an error, the local-device dialog
        // or the offline view hides it.
        synchronizing.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With the layout disabled, the pull gesture does not fire. refresh then runs from
        // onCreate, onActivityResult and the Nest listener.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Does per-brand setup and returns whether onCreate may go on. Fibaro finds its hub, checks
     * whether it can be reached and registers the update receiver. SmartThings may hand off to
     * CheckSmartThingsAccount. Wink may offer to add an account. Nest only finds its hub account.
     * The switch on the brand string is case-sensitive.
     */
    private boolean setupHub() {

        String brand = device.getBrand();
        switch(brand){
            case "Fibaro" : {

                // hub is the first account whose brand matches the device brand, ignoring case. It
                // stays null when the home has no such account; checkWifiConnection and refresh
                // then show the device offline.
                for (LinkedAccount account : container.getCurrentHome().getAccounts()) {
                    if (account.getBrand().equalsIgnoreCase(device.getBrand())) {
                        hub = account;
                        break;
                    }
                }

                // canControlRemotely(true) hides the local-device icon when remote control is
                // possible. Otherwise the phone's Wi-Fi and SSID decide whether the hub is
                // reachable.
                if (!canControlRemotely(true)) {
                    checkLocalConnection();
                }

                if (!device.getBrand().equalsIgnoreCase("Fibaro")) {
                    options.setVisibility(View.GONE);
                } else {
                    // Guests get no options button. Other users open the local hub settings, whose
                    // RESULT_OK makes onActivityResult refresh.
                    if (user.getRole().equalsIgnoreCase("guest")) options.setVisibility(View.GONE);
                    else {
                        options.setVisibility(View.VISIBLE);
                        options.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openLocalHubInstall();
                            }
                        });
                    }
                }
                IntentFilter filter = new IntentFilter();
                // The same action string is used again in onResume when the receiver is registered
                // a second time.
                filter.addAction("updateFibaroNotification");

                // The receiver is registered in onCreate, for Fibaro devices, and again in onResume
                // after a pause. Its dialog
                // cannot be cancelled, and its button callback finishes this activity.
                notificationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        new MaterialDialog.Builder(activity)
                                .content(getResources().getString(R.string.account_fibaro_updated))
                                .title(R.string.oops)
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon)).canceledOnTouchOutside(false).
                                cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(@NonNull MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        finish();
                                    }
                                })
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .positiveText(R.string.ok)
                                .show();
                    }
                };

                registerReceiver(notificationReceiver, filter);

                break;
            }
            case "SmartThings" : {
                for (LinkedAccount account : container.getCurrentHome().getAccounts()) {
                    // Only a SmartThings account with a null additional id triggers the check. The
                    // method then returns false at once, so any later accounts are not looked at.
                    if (account.getBrand().equalsIgnoreCase("SmartThings") && account.getAdditionalId() == null) {
                        CheckSmartThingsAccount.check(this,account,executor,user);
                        return false;
                    }
                }
                break ;
            }
            // checkAccountPopup shows its dialog only when the manufacturer is Nest, the user is
            // not a guest and the per-device "don't show again" flag is not set.
            case "Wink" : {   checkAccountPopup(); break; }
            case "Nest" : {
                // Nest needs hub here because authNestToken later reads its token. A home with no
                // Nest account leaves hub null at that point.
                for (LinkedAccount account : container.getCurrentHome().getAccounts()) {
                    if (account.getBrand().equalsIgnoreCase(device.getBrand())) {
                        hub = account;
                        break;
                    }
                }
                break ;
            }
            // Any other brand needs no setup and lets onCreate continue.
            default:
        }
        return true;
    }

    private void checkLocalConnection() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks only about the Wi-Fi network. Mobile data does not count as a local connection
        // here.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            checkWifiConnection();
            localDevice.setVisibility(View.GONE);
        } else {
            // Without Wi-Fi, the Fibaro hub cannot be reached locally, so the icon is shown and
            // the explanatory dialog opens at once.
            localDevice.setVisibility(View.VISIBLE);
            showLocalDeviceDialog();
        }
    }

    private void checkWifiConnection() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // getSSID returns the network name wrapped in double quotes when it can be decoded as
        // text, so the quotes are stripped before comparing. For example, a reported "\"HomeNet\""
        // becomes HomeNet and matches a stored " homenet " after trim and a case-insensitive
        // comparison. A missing hub counts as a mismatch.
        if (hub == null || !hub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {
            localDevice.setVisibility(View.VISIBLE);
            // Passing false means a Fibaro device only has its synchronizing text hidden here,
            // with no dialog. showOffline then replaces the main layout.
            showError(getResources().getString(R.string.error_wifi_fibaro), false);
            showOffline();
        }
    }

    public void findDevice() {
        // Ids are compared without regard to case and the first match wins. The loop variable
        // hides the field, so the assignment goes through this.
        for (SmartDevice device : container.getDevices()) {
            if (device.getId().equalsIgnoreCase(deviceId)) {
                this.device = device;
                break;
            }
        }
    }

    public void sendAnalytics(){
        Utils.sendDeviceAnalytics(activity, device);
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        // The intent must carry extras. The names are shown as given, and the room id is looked up
        // next.
        String dName = intent.getExtras().getString("device_name");
        String dCName = intent.getExtras().getString("device_custom_name");
        String dRoom = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");
        customNameView.setText(dCName);
        nameView.setText(dName);

        // getRoomById must find a room for this id, because its name is read without a null check.
        String roomName = container.getRoomById(dRoom).getName();
        roomView.setText(roomName);
    }

    public boolean canControlRemotely(boolean show) {
        // The DeviceType check always gets false as its last argument. The show flag only decides
        // whether the local-device icon is hidden here.
        if (DeviceType.canControlFibaroRemotely(activity, container.getDevices(), container.getCurrentHome().getAccounts(), false)) {
            if (show) {
                localDevice.setVisibility(View.GONE);
            }
            return true;
        } else return false;
    }

    public void refresh() {
        String brand = device.getBrand();
        switch(brand){
            case "Fibaro" : {
                // When canControlRemotely is true, status comes through fetchStatus and the
                // local-connection banner is hidden. Otherwise status comes only from the hub on
                // the local network.
                if (canControlRemotely(true)) {
                    localEnabled.setVisibility(View.GONE);
                    fetchStatus();
                } else if (Utils.userIsConnectedToWifi(activity)) {
                    WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ssid = wifiInfo.getSSID();
                    if (hub != null && hub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {
                        // Both values are built by joining with a colon: "username:password" for
                        // the hub's credentials and "localIp:localPort" for its address.
                        String auth = hub.getAccountUsername() + ":" + hub.getAccountPsw();
                        String ipAddress = hub.getLocalIp() + ":" + hub.getLocalPort();
                        final GetStatusLocalFibaroSmokeAlarmTask getStatusLocalFibaro = new GetStatusLocalFibaroSmokeAlarmTask(activity, auth, ipAddress, device);
                        // Runs on the activity's pool rather than the default serial executor, so
                        // it does not wait behind other tasks in the app.
                        getStatusLocalFibaro.executeOnExecutor(executor);

                        localDevice.setVisibility(View.GONE);
                        localEnabled.setVisibility(View.VISIBLE);
                    } else {
                        showOffline();
                        localDevice.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No Wi-Fi at all: a long toast explains that the Fibaro hub works only
                    // locally, and the device is shown offline.
                    Toast.makeText(activity, R.string.fibaro_local_message, Toast.LENGTH_LONG).show();
                    showOffline();
                    localDevice.setVisibility(View.VISIBLE);
                }
                break ;
            }
            default:
                // Every brand except Fibaro gets its status through fetchStatus.
                fetchStatus();
        }
    }

    private void fetchStatus() {
        // Sends the status request with the current user's id.
        CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
    }

    private void setupNest(){
        // The Android context is set before the shared instance is fetched. Authentication starts
        // before the smoke alarm listener is added.
        NestAPI.setAndroidContext(activity);
        nestApi = NestAPI.getInstance();
        authNestToken();
        addNestListener();
    }

    private void addNestListener(){
        nestListener = new NestListener.SmokeCOAlarmListener() {
            // This flag lives in the listener object, so it persists across onUpdate calls for as
            // long as this activity keeps the listener.
            boolean alarmSeen = false;

            @Override
            public void onUpdate(@NonNull ArrayList<SmokeCOAlarm> smokecoalarms) {
                for(SmokeCOAlarm alarm : smokecoalarms) {
                    // Updates can cover several alarms. Only the one whose device id matches this
                    // device's proprietary id is acted on, compared without regard to case.
                    if(!device.getProprietaryId().equalsIgnoreCase(alarm.getDeviceId())) continue;
                    // the first update for this alarm only marks it as seen
                    if(alarmSeen){
                        refresh();
                    }
                    alarmSeen = true;
                    break;
                }
            }
        };
        nestApi.addSmokeCOAlarmListener(nestListener);
    }

    private void authNestToken(){
        // hub must already hold the Nest account found in setupHub. All three callbacks are empty,
        // so the result of authentication is never shown on screen.
        String token = hub.getToken();
        nestApi.authWithToken(token, new NestListener.AuthListener() {
            @Override
            public void onAuthSuccess() {
            }

            @Override
            public void onAuthFailure(NestException exception) {
            }

            @Override
            public void onAuthRevoked() {
            }

        });
    }

    private void showLocalDeviceDialog() {

        // The dialog replaces the synchronizing hint, since no local status will arrive while the
        // hub cannot be reached.
        synchronizing.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        // Neither a touch outside nor the back key closes it, so only the close button dismisses
        // it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        // The 0.7 dim is written into the window's current attributes. Those attributes are then
        // copied into fresh parameters and applied back to the window.
        windowAttributes.dimAmount = 0.7f;
        WindowManager.LayoutParams al = new WindowManager.LayoutParams();
        al.copyFrom(window.getAttributes());
        window.setAttributes(al);
        dialog.setContentView(R.layout.popup_local_device);


        final CustomTextViewRegular infoText = dialog.findViewById(R.id.textView33);
        final CustomButtonSemiBold close = dialog.findViewById(R.id.closeDialog);

        infoText.setText(getResources().getString(R.string.fibaro_works_only_locally));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public void setupNestLink(){
        String brand = device.getBrand();
        switch(brand){
            // Only Nest devices get the Nest API setup and the visible link icon, which opens a
            // web page in the browser.
            case "Nest" : {
                setupNest();
                wwn.setVisibility(View.VISIBLE);
                wwn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://partner.example/company/acme-labs/acme-app"));
                        activity.startActivity(i);
                    }
                });
                break ;
            }

            default:
        }
    }

    public void showOffline() {
        synchronizing.setVisibility(View.GONE);

        layoutDeviceOffline.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE hides the main layout while keeping its space, so the offline
        // layout shows without the screen reflowing.
        mainLayout.setVisibility(View.INVISIBLE);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * On a change of mode, the chosen button turns green, the other turns grey, and the "away"
     * command is sent unless sendModeChanges is false.
     */
    public void awayBtnClick(View v) {
        if (!awaySelected) {
            awaySelected = true;
            homeSelected = false;
            awayBtn.setTextColor(ContextCompat.getColor(activity, R.color.green_gideon));
            homeBtn.setTextColor(ContextCompat.getColor(activity, R.color.grey_gideon));
            if(sendModeChanges)CommandSender.sendDeviceParamCommand(activity,null,device,"away",user.getId());
        }
    }
    /**
     * Mirrors awayBtnClick for the "home" mode.
     */
    public void homeBtnClick(View v) {
        if (!homeSelected) {
            homeSelected = true;
            awaySelected = false;
            homeBtn.setTextColor(ContextCompat.getColor(activity, R.color.green_gideon));
            awayBtn.setTextColor(ContextCompat.getColor(activity, R.color.grey_gideon));
            if(sendModeChanges)CommandSender.sendDeviceParamCommand(activity,null,device,"home",user.getId());
        }
    }

    /**
     * Offers a user who is not a guest a way to link the manufacturer's account. It also has a
     * "don't show again" box that checkAccountPopup reads back for this device.
     */
    private void showAddAccountDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.dimAmount = 0.7f;
        WindowManager.LayoutParams al = new WindowManager.LayoutParams();
        al.copyFrom(window.getAttributes());
        window.setAttributes(al);
        dialog.setContentView(R.layout.popup_use_main_account);

        final CustomTextViewRegular infoTextHeader = dialog.findViewById(R.id.localDeviceTop);
        final CustomTextViewRegular infoText = dialog.findViewById(R.id.textView33);
        infoTextHeader.setText(getString(R.string.hints_tips));
        infoText.setText(R.string.for_a_deeper_exp);

        final AppCompatCheckBox showMeNoMore = dialog.findViewById(R.id.dontShowAgain);
        final CustomButtonSemiBold close = dialog.findViewById(R.id.closeDialog);
        final CustomButtonSemiBold add = dialog.findViewById(R.id.installDeviceFrom);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        showMeNoMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the box's current state under this device's id, so unticking it again
                // brings the dialog back on the next visit.
                if (!isChecked) {
                    container.setPopupShowMeNoMore(false, device.getId());
                } else {
                    container.setPopupShowMeNoMore(true, device.getId());
                }
            }
        });

        // For example, manufacturer "nest" gives the add label plus " NEST ACCOUNT".
        add.setText(getResources().getString(R.string.add) + " " + device.getDeviceManufacturer().toUpperCase() + " ACCOUNT");

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the installer at the manufacturer's page for this device, then finishes
                // this activity so the user does not come back to a stale dashboard.
                Intent in = new Intent(activity, PagerInstallDeviceActivity.class);
                in.putExtra("goToFragment", device.getDeviceManufacturer());
                in.putExtra("deviceId", device.getId());
                startActivity(in);
                finish();
            }
        });
        dialog.show();
    }

    public void checkAccountPopup() {
        if (!user.getRole().equalsIgnoreCase("guest") && device.getDeviceManufacturer().equalsIgnoreCase("Nest") && !container.getPopupShowMeNoMore(device.getId())) {
            showAddAccountDialog();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued and running tasks may still finish, but the pool accepts no new ones. A local
        // status task that finishes late still calls back into this destroyed activity.
        executor.shutdown();
        if (nestApi != null && nestListener != null) {
            nestApi.removeListener(nestListener);
        }
        // onPause has usually unregistered the receiver already, and unregistering it twice throws
        // IllegalArgumentException. The catch absorbs that, along with any other exception.
        try {
            if (device.getBrand().equalsIgnoreCase("Fibaro")) {
                unregisterReceiver(notificationReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds one row each for smoke, carbon monoxide and battery, plus temperature, and sets the
     * main icon. States without a case add no row and leave the icon as it is.
     */
    public void showSmokeAlarmStatus(SmokeAlarmStatus status) {
        synchronizing.setVisibility(View.GONE);

        layoutDeviceOffline.setVisibility(View.GONE);

        List<DashboardItem> list = new ArrayList<>();
        ImageView mainDashboardIcon = (ImageView) findViewById(R.id.main_alarm);
        boolean foundSmoke = false, foundCo = false;
        if (status.getStatus()!=null){
            String s = status.getStatus();
            homeAwayLayout.setVisibility(View.VISIBLE);
            // performClick sends the reported mode through the click handlers so the buttons are
            // recoloured. It has no effect when that mode is already selected. The flag is
            // restored right after, so later user clicks send commands again.
            sendModeChanges = false;
            if(s.equalsIgnoreCase("home")){
                homeBtn.performClick();
            } else if(s.equalsIgnoreCase("away")){
                awayBtn.performClick();
            }
            sendModeChanges = true;
        }

        if (status.getSmoke_state() != null) {
            DashboardItem battery = null;
            // The main icon follows the worst state seen so far. For example, smoke "warning",
            // carbon monoxide "ok" and battery "ok" give yellow: smoke sets yellow and foundSmoke,
            // and both later "ok" branches skip the icon because foundSmoke is true.
            switch (status.getSmoke_state()) {
                case "ok": {
                    battery = new DashboardItem(getResources().getString(R.string.smoke_level).toUpperCase(), R.drawable.protect_spia_green);
                    mainDashboardIcon.setImageResource(R.drawable.protect_green);
                    break;
                }
                case "warning": {
                    battery = new DashboardItem(getResources().getString(R.string.smoke_level).toUpperCase(), R.drawable.protect_spia_yellow);
                    mainDashboardIcon.setImageResource(R.drawable.protect_yellow);
                    foundSmoke = true;
                    break;
                }
                case "emergency": {
                    battery = new DashboardItem(getResources().getString(R.string.smoke_level).toUpperCase(), R.drawable.protect_spia_red);
                    mainDashboardIcon.setImageResource(R.drawable.protect_red);
                    foundCo = true;
                    break;
                }
            }
            if (battery != null)
                list.add(battery);
        }

        if (status.getCo2_state() != null) {
            DashboardItem battery = null;
            switch (status.getCo2_state()) {
                case "ok": {
                    battery = new DashboardItem(getResources().getString(R.string.carbon_monoxide).toUpperCase(), R.drawable.protect_spia_green);
                    if(!foundSmoke && !foundCo)mainDashboardIcon.setImageResource(R.drawable.protect_green);
                    break;
                }
                case "warning": {
                    battery = new DashboardItem(getResources().getString(R.string.carbon_monoxide).toUpperCase(), R.drawable.protect_spia_yellow);
                    // A carbon monoxide warning turns the icon yellow unless a red state has
                    // already set foundCo. An emergency always turns it red.
                    if(!foundCo)mainDashboardIcon.setImageResource(R.drawable.protect_yellow);
                    foundSmoke = true;
                    break;
                }
                case "emergency": {
                    battery = new DashboardItem(getResources().getString(R.string.carbon_monoxide).toUpperCase(), R.drawable.protect_spia_red);
                    mainDashboardIcon.setImageResource(R.drawable.protect_red);
                    foundCo = true;
                    break;
                }
            }
            if (battery != null)
                list.add(battery);
        }
        if (status.getBattery_state() != null) {
            DashboardItem battery = null;
            switch (status.getBattery_state()) {
                case "ok": {
                    battery = new DashboardItem(getResources().getString(R.string.battery_level).toUpperCase(), R.drawable.protect_spia_green);
                    if(!foundSmoke && !foundCo)mainDashboardIcon.setImageResource(R.drawable.protect_green);
                    break;
                }
                // A battery that needs replacing always turns the icon red, even over an earlier
                // yellow.
                case "replace": {
                    battery = new DashboardItem(getResources().getString(R.string.battery_level).toUpperCase(), R.drawable.protect_spia_red);
                    mainDashboardIcon.setImageResource(R.drawable.protect_red);
                    break;
                }
            }
            if (battery != null)
                list.add(battery);
        }

        // The temperature row is added later to the same list, after which notifyDataSetChanged is
        // called. The list is only ever made visible here, never hidden.
        AdapterSettingsDevice adapter = new AdapterSettingsDevice(activity, R.layout.item_dw_settings_string, list);
        listViewSettingsDevice.setAdapter(adapter);
        if (list.size() > 0) {
            listViewSettingsDevice.setVisibility(View.VISIBLE);
        }
        if (status.getAmbient() != null) {
            String temperature = "";
            // When the device's unit matches the user's unit, the ambient string is shown as it
            // is. Otherwise it is parsed as a double and converted. For example, ambient "70" in
            // Fahrenheit for a Celsius user gives (70-32)*5/9 = 21.111…, which roundTo turns into
            // "21.1 °C". getTemperature_unit must be non-null whenever ambient is present.
            if (status.getTemperature_unit().equalsIgnoreCase("c")) {
                if (temperatureUnit.equalsIgnoreCase("c")) {
                    temperature = status.getAmbient() + " °C";
                } else { //Fahrenheit
                    double t = DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(status.getAmbient()));
                    temperature = roundTo(t,1) + " °F";
                }
            } else {
                if (temperatureUnit.equalsIgnoreCase("f")) {
                    temperature = status.getAmbient() + " °F";
                } else {
                    double t = fahrenheitToCelsius(Double.parseDouble(status.getAmbient()));
                    temperature = roundTo(t,1) + " °C";
                }
            }
            list.add(new DashboardItem(getResources().getString(R.string.temperature).toUpperCase(), temperature));
            adapter.notifyDataSetChanged();
            listViewSettingsDevice.setVisibility(View.VISIBLE);
        }
    }

    private double fahrenheitToCelsius(double f) {
        // For example, 212 gives 180*5/9 = 100.
        return (f - 32) * 5 / 9;
    }

    public static double roundTo(double value, int precision) {
        if (precision < 0) throw new IllegalArgumentException();

        // Scales the value up, rounds to the nearest long, then scales back down. For example,
        // 21.111 with precision 1 becomes 211.11, then 211, then 21.1. Math.round rounds halves
        // up, and a negative precision is rejected first.
        long factor = (long) Math.pow(10, precision);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public void onMessage(String s) {

    }

    /**
     * For Fibaro devices, only showSettings true opens a dialog; otherwise the error just hides the
     * synchronizing text. Guests get a close-only dialog with no way into the hub settings.
     */
    public void showError(String error, boolean showSettings) {

        // Every branch hides the synchronizing text, including the Fibaro case with showSettings
        // false, which shows nothing else.
        synchronizing.setVisibility(View.GONE);
        if (device.getBrand().equalsIgnoreCase("Fibaro")) {


            //if user does not have access to local hub (guest) don't give the option to modify account
            if (showSettings) {
                if (!user.getRole().equalsIgnoreCase("guest")) {
                    new MaterialDialog.Builder(this)
                            .content(error)
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.error))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(getResources().getString(R.string.open_settings))
                            .negativeText(getResources().getString(R.string.cancel))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(@NonNull MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    openLocalHubInstall();
                                }
                            })
                            .show();
                } else {
                    new MaterialDialog.Builder(this)
                            .content(error)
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
            // Every brand except Fibaro gets a plain OK dialog, whatever showSettings is.
            new MaterialDialog.Builder(this)
                    .content(error)
                    .title(getString(R.string.error))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.ok).toUpperCase())
                    .show();
        }
    }

    private void openLocalHubInstall() {
        Intent in = new Intent(activity, LocalHubInstallationActivity.class);
        // The flag tells the installer it was opened from settings. Request code 1 is not checked
        // in onActivityResult.
        in.putExtra("isFromSettings", true);
        startActivityForResult(in, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that returns RESULT_OK, whatever its request code, shows the
        // synchronizing text and refreshes the status. Any other result changes nothing.
        if (resultCode == RESULT_OK) {
            synchronizing.setVisibility(View.VISIBLE);
            refresh();
        }
    }

    public void onDeviceJsonResponse(ResponseWrapper deviceResponse) {

        try {
            // The output object's string form is parsed again as JSON. A parse failure, a null
            // status or a device reported offline all lead to showOffline.
            JSONObject reader = new JSONObject(deviceResponse.getOutputObject().toString());
            SmokeAlarmStatus smokeAlarmStatus = new MyParser().getSmokeAlarmStatusFromJsonObject(reader);
            if (smokeAlarmStatus == null) {
                showOffline();
            } else {
                if (!smokeAlarmStatus.getIsOnline()) {
                    showOffline();
                } else {
                    showSmokeAlarmStatus(smokeAlarmStatus);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showOffline();
        }
    }

    public void onOperationResponse(OperationResponse response) { //its Fibaro local

        // This path handles responses from the local Fibaro hub. Only code 200 is read, and
        // anything else shows the device offline.
        if (response.getCode() == 200) {
            // The output object must be a SmokeAlarmStatus for this cast to work.
            SmokeAlarmStatus smokeAlarmStatus = (SmokeAlarmStatus) response.getOutputObject();
            if (smokeAlarmStatus == null) {
                showOffline();
            } else if (smokeAlarmStatus.getIsOnline() != null) {
                if (!smokeAlarmStatus.getIsOnline()) {
                    showOffline();
                } else {
                    showSmokeAlarmStatus(smokeAlarmStatus);
                }
            } else ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), getResources().getString(R.string.error_controlling_device));
        } else showOffline();
    }

    @Override

    protected void onPause() {
        super.onPause();
        try {
            // receiverPaused is set only after unregisterReceiver returns normally. If it throws,
            // the flag stays false and onResume does not register the receiver again.
            if (device.getBrand().equalsIgnoreCase("Fibaro")) {
                unregisterReceiver(notificationReceiver);
                receiverPaused = true;
            }

        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the same receiver again with the same action, so a Fibaro update that arrives
        // while the screen is showing still opens its dialog.
        if (receiverPaused && notificationReceiver != null) {
            registerReceiver(notificationReceiver, new IntentFilter("updateFibaroNotification"));
            receiverPaused = false;
        }
    }
}
