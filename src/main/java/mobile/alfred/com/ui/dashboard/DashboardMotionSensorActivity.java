/*
 * Runs the detail screen for one motion sensor, chosen by the device id in the launching intent
 * and looked up in the shared Container. onCreate branches on the device's brand string. "Belkin"
 * gets a trick switch, a trick spinner and a notification switch, driven by the WeMo SDK and
 * UpdateDeviceTask. "Fibaro" gets an armed/disarmed spinner, served remotely or over the hub's
 * local address. "Energenie" gets a list of per-key trigger counts, and other brands are read
 * through CommandSender. Public methods such as onSensorUpdateResult, onDeviceStatusResponse and
 * onDeviceRemoved take task results and update the views. Before a programmatic change, switch and
 * spinner listeners are detached, then reattached in a posted runnable, so the change sends no
 * command.
 */
package mobile.alfred.com.ui.dashboard;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterSettingsDevice;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.EnergenieDaysAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.com.belkin.wemo.localsdk.WeMoDevice;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.com.belkin.wemo.localsdk.WeMoSDKContext;
import mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus.GetStatusLocalFibaroMotionSensorTask;
import mobile.alfred.com.alfredmobile.localapi.fibaro.motionsensor.SetModeTask;
import mobile.alfred.com.alfredmobile.service.BelkinWeMoService;
import mobile.alfred.com.alfredmobile.util.CheckSmartThingsAccount;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.EnergenieComparator;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.MotionSensorStatus;
import mobile.alfred.com.ui.installation.LocalHubInstallationActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.DashboardItem;
import unnamed.LinkedAccount;
import unnamed.LogEventManager;
import unnamed.RemoveDeviceTask;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.Trick;
import unnamed.TrickCondition2;
import unnamed.UpdateDeviceTask;
import unnamed.User;
import unnamed.ValueHolder;

public class DashboardMotionSensorActivity extends AppCompatActivity {

    private ImageView localDeviceIcon;
    private SwipeRefreshLayout refreshLayout;
    private GideonApplication app;
    private WeMoSDKContext wemoContext;
    private String temperatureUnit;
    private User user;
    private Dialog belkinDialog;
    private WeMoSDKContext.NotificationListener wemoNotificationListener;
    /**
     * Gate for trick updates in the spinner listener: true lets a selection send an update.
     * setupTrickSpinner sets it false only around its own setSelection call.
     */
    private boolean suppressSelection;
    /**
     * Tricks offered in the spinner, in the same order as trickNames from index 1. trickNames
     * index 0 is the placeholder, so spinner position p maps to tricks.get(p - 1).
     */
    private List<Trick> tricks;
    private ArrayList<String> trickNames;
    private Spinner trickSpinner;
    private Spinner statusSpinner;
    private Container container;
    private SmartDevice device;
    private CustomTextViewRegular noAlertView,recentTriggerView;
    private LinearLayout normalLayout,energenieLayout,listLayout,trickLayout;
    private ListView listView;
    private CustomTextViewRegular deviceNameView,roomView,titleText,motionTextView;
    private CustomTextViewBold customNameView;
    /**
     * isActive gates WeMo callbacks so that none touch views after onPause or onDestroy.
     * dialogShowing keeps showError from stacking more than one dialog for non-Fibaro brands.
     */
    private boolean isActive = true,dialogShowing = false;
    /**
     * Requested together under codes 200 and 300. onRequestPermissionsResult checks each of the
     * two by name.
     */
    private String[] permissions =  { "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    private ImageView optionsButton;
    /**
     * The first linked account of the current home whose brand matches the device brand. It stays
     * null when none does, and every local Fibaro path compares its SSID with the current Wi-Fi
     * network before using it.
     */
    private LinkedAccount fibaroHub;
    private String TAG = "DashboardMotionSensorActivity";
    /**
     * Kept in a field so that showSensorStatus can detach it before changing the selection and
     * reattach it afterwards.
     */
    private AdapterView.OnItemSelectedListener armedListener;
    private RelativeLayout spinnerLayout,offlineLayout,mainLayout;
    private String deviceId;
    /**
     * Belkin devices still waiting for removal. The head of the list is always the one in
     * progress.
     */
    private ArrayList<SmartDevice> devicesToRemove;
    private ProgressDialog progressDialog;
    /**
     * Snapshot taken by rememberDevice before each update. previousDevice is the same object as
     * device, so only previousFirstAction and previousNotification hold independent earlier values
     * for rollback.
     */
    private SmartDevice previousDevice;
    private String previousFirstAction;
    private Boolean previousNotification;
    /**
     * Set in onPause so that onResume does its work only on a resume that follows a pause, not on
     * the first one after onCreate.
     */
    private boolean paused;
    private CompoundButton.OnCheckedChangeListener trickListener,notificationListener;
    private SwitchCompat notificationSwitch,mainSwitch;
    /**
     * Shared with daysAdapter. refreshDeviceState creates both for Energenie, and showSensorStatus
     * refills this list in place and then notifies the adapter.
     */
    private ArrayList<ValueHolder> sensorEntries;
    private EnergenieDaysAdapter daysAdapter;
    private BroadcastReceiver fibaroReceiver;
    private ListView settingsList;
    private DashboardMotionSensorActivity activity;
    private ImageView previewImage;
    private CustomTextViewLightItalic synchronizingView;
    /**
     * Pool for every task this screen starts. It is created in onCreate before checkDeviceSetup,
     * which already hands it to CheckSmartThingsAccount, and it is shut down in onDestroy.
     */
    private ThreadPoolExecutor executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_sensor);
        suppressSelection = true;
        Intent intent = getIntent();
        activity = this;
        getSupportActionBar().hide();
        GideonApplication application = (GideonApplication) activity.getApplication();
        container = application.getContainer();
        temperatureUnit = container.getTemperatureUnit();
        user = container.getUser();
        // The role is read once here; guests get inert controls in setupSwitches.
        boolean guest = user.getRole().equalsIgnoreCase("guest");
        // Views must be bound first: readDeviceExtras writes the names into them, and
        // checkDeviceSetup touches optionsButton and localDeviceIcon.
        bindViews();
        readDeviceExtras(intent);
        // Runs up to 60 core threads and grows toward 80 only once the queue holds 80 waiting
        // tasks. With 80 running and 80 queued, a further submission is rejected by the default
        // policy with RejectedExecutionException. Idle threads above the core count end after 10
        // seconds.
        executor = new ThreadPoolExecutor(60, 80, 10,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
        // Needs deviceId from readDeviceExtras. device stays null when no device in the Container
        // has that id.
        loadDevice();
        // A false result means a dialog or an account check has taken over the screen, so status,
        // controls, analytics and switches are not set up.
        boolean toContinue = checkDeviceSetup();
        if (!toContinue) {
            return;
        }
        // refreshDeviceState runs before initSensorControls, but the Belkin listeners it restores
        // are posted. They therefore run after onCreate returns, when setupSwitches has already
        // created trickListener and notificationListener.
        refreshDeviceState();
        updateControlsForType();
        sendAnalytics();
        initSensorControls(guest);

    }

    /**
     * Only "Belkin" builds the trick and notification controls. Every other brand shows the
     * synchronizing label until a status arrives and hides the local-device icon while keeping its
     * space.
     */
    private void initSensorControls(boolean guest){
        switch (device.getBrand()){
            case "Belkin":
                setupSwitches(guest);
                break;
            default:
                synchronizingView.setVisibility(View.VISIBLE);
                localDeviceIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Returns false when setup must stop: a "SmartThings" account of the current home with no
     * additional id starts CheckSmartThingsAccount, and a "Belkin" device with no account id opens
     * the removal dialog. "Fibaro" always continues: it chooses the hub, checks the local network
     * when remote control is not possible, wires the options button and registers the update
     * receiver. Brands are matched exactly, case included.
     */
    private boolean checkDeviceSetup(){
        switch (device.getBrand()){
            case "SmartThings":
                for (LinkedAccount linkedAccount : container.getCurrentHome().getAccounts()) {
                    if (linkedAccount.getBrand().equalsIgnoreCase("SmartThings")) {
                        if (linkedAccount.getAdditionalId() == null) {
                            CheckSmartThingsAccount.check(DashboardMotionSensorActivity.this, linkedAccount, executor, user);
                            return false;
                        }
                    }
                }
                break;
            case "Fibaro":
                // Takes the first account whose brand equals the device brand, ignoring case;
                // later matches are skipped.
                for (LinkedAccount linkedAccount : container.getCurrentHome().getAccounts()) {
                    if (linkedAccount.getBrand().equalsIgnoreCase(device.getBrand())) {
                        fibaroHub = linkedAccount;
                        break;
                    }
                }
                // Remote control needs no local network. Otherwise the phone must be on the hub's
                // Wi-Fi, which checkLocalNetwork verifies.
                boolean canControlRemotely = canControlRemotely(true);
                if (!canControlRemotely) {
                    checkLocalNetwork();
                }
                if (device.getBrand().equalsIgnoreCase("Fibaro")) {
                    // Guests cannot open the hub installation screen.
                    if (user.getRole().equalsIgnoreCase("guest"))
                        optionsButton.setVisibility(View.GONE);
                    else {
                        optionsButton.setVisibility(View.VISIBLE);
                        optionsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openInstallation();
                            }
                        });
                    }
                } else {
                    optionsButton.setVisibility(View.GONE);
                }
                // The receiver lives until onPause or onDestroy unregisters it; onResume registers
                // it again for the same action.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("updateFibaroNotification");
                fibaroReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The dialog cannot be cancelled and has only a positive button, so the
                        // only way to leave it is OK, which finishes the activity.
                        new MaterialDialog.Builder(activity)
                                .content(getResources().getString(R.string.account_fibaro_updated))
                                .title(R.string.oops).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon))
                                .canceledOnTouchOutside(false).
                                cancelable(false).
                                callback(new MaterialDialog.ButtonCallback() {
                                      @Override
                                      public void onPositive(MaterialDialog dialog) {
                                          super.onPositive(dialog);
                                          finish();
                                      }
                                  }
                                ).icon(getResources().getDrawable(R.drawable.errore)).positiveText(R.string.ok).show();
                    }

                };
                registerReceiver(fibaroReceiver, intentFilter);
                break;
            case "Belkin":
                // Runs for every Belkin device, even one about to be removed. It only informs the
                // user and sets the icon.
                checkLocalDeviceConnection();
                if (device.getAccountId() == null){
                    // the Belkin devices have to be removed
                    showBelkinManagement();
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Used only when remote control is not possible. On Wi-Fi the SSID must match the hub; off
     * Wi-Fi the icon and the local-only explanation dialog are shown.
     */
    private void checkLocalNetwork()
    {
        final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi.isConnected()){
            checkWifiSsid();
            localDeviceIcon.setVisibility(View.GONE);
        }else{
            localDeviceIcon.setVisibility(View.VISIBLE);
            showLocalDeviceInfo();
        }

    }

    private void checkWifiSsid(){
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Compare with fibaro ssid
        String networkSSID = info.getSSID();
        // WifiManager reports the SSID wrapped in double quotes when it decodes as UTF-8. The
        // quotes are stripped before comparing, so "\"Home\"" becomes "Home". The stored SSID is
        // trimmed and compared ignoring case.
        String ssid = networkSSID.replace("\"", "");
        // Without a hub account the check fails outright. The error goes through showError with
        // toast false, which for a Fibaro device shows no dialog and only hides the synchronizing
        // label, so the offline layout is what the user sees.
        if (fibaroHub == null || !fibaroHub.getSsid().trim().equalsIgnoreCase(ssid)) {
            localDeviceIcon.setVisibility(View.VISIBLE);
            showError(getResources().getString(R.string.error_wifi_fibaro),false);
            showOfflineState();
        }
    }

    /**
     * A linear scan of the Container, ignoring case in the id comparison. The first match wins,
     * and device keeps its earlier value when nothing matches.
     */
    public void loadDevice(){
        for (SmartDevice smartDevice : container.getDevices())
            if (smartDevice.getId().equalsIgnoreCase(deviceId)) {
                device = smartDevice;
                break;
            }
    }

    /**
     * Builds the Belkin controls. Only tricks with at least one condition of type "default" are
     * offered, each at most once because of the inner break. The trick switch unlocks or clears
     * the spinner, and the notification switch enables notifications after the storage permission
     * check. For guests all three controls become read-only and a touch shows an explanation
     * dialog.
     */
    private void setupSwitches(boolean guest){
        localDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalDeviceInfo();
            }
        });

        tricks = new ArrayList<>();
        trickNames = new ArrayList<>();

        List<Trick> receivedTricks = container.getCurrentHome().getTricks();
        // Index 0 is the placeholder, so trickNames is always one entry longer than tricks.
        trickNames.add(getString(R.string.choose_a_trick));

        for (Trick receivedTrick : receivedTricks) {
            for (TrickCondition2 trickCondition : receivedTrick.getConditions()) {
                if (trickCondition.getConditionType().equalsIgnoreCase("default")) {
                    trickNames.add(receivedTrick.getName());
                    tricks.add(receivedTrick);
                    break;
                }
            }
        }
        trickSpinner = (Spinner) findViewById(R.id.spinner);
        trickSpinner.getBackground().setColorFilter(getResources().getColor(
                R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        setupTrickSpinner();
        // Turning the switch off resets the spinner to the placeholder and, only if a trick is
        // set, snapshots the device and sends "disable_trick". Turning it on sends nothing: it
        // only unlocks the spinner, and a trick is saved only when an item is picked.
        trickListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b){
                    // The spinner listener ignores position 0, so this reset sends no update by
                    // itself.
                    trickSpinner.setSelection(0);
                    if (device.getFirstAction() != null) {
                        rememberDevice();
                        device.setFirstAction(null); // DELETE TRICK
                        showProgress(getString(R.string.disabiliting_sensor));
                        new UpdateDeviceTask(activity, device, "disable_trick").executeOnExecutor(executor);
                    }
                    trickSpinner.setEnabled(false);
                }else
                    trickSpinner.setEnabled(true);
            }
        };
        mainSwitch.setOnCheckedChangeListener(trickListener);

        // This listener reaches notificationSwitch only through restoreNotificationListener, which
        // refreshDeviceState and onSensorUpdateResult post.
        notificationListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b){
                    // Only a device that currently has notifications on sends
                    // "disable_notifications". The value is cleared to null rather than set to
                    // false.
                    if (device.getNotification()) {
                        rememberDevice();
                        device.setNotification(null);
                        showProgress(getString(R.string.disable_sensor_notifications));
                        new UpdateDeviceTask(activity, device, "disable_notifications").executeOnExecutor(executor);
                    }
                }else{
                    // android 6 check if storage permission are granted
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Both storage permissions must be granted. Otherwise showPermissionDialog
                        // asks first, and a grant under code 300 later calls enableNotifications
                        // from onRequestPermissionsResult.
                        if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                            enableNotifications();
                        } else {// storage not allowed, show permission dialog with reason why its needed
                            showPermissionDialog();
                        }
                    } else {
                        // Below API level M, permissions are granted at install time, so no
                        // runtime check is made.
                        enableNotifications();
                    }
                }
            }
        };
        mainSwitch.setOnCheckedChangeListener(trickListener);
        // Stays visible until a WeMo state event for this device hides it.
        synchronizingView.setVisibility(View.VISIBLE);
        if (guest){
            mainSwitch.setClickable(false);
            trickSpinner.setEnabled(false);
            notificationSwitch.setClickable(false);
            // Each guest touch listener shows the explanation dialog on ACTION_DOWN and returns
            // false, leaving the event to the view's normal handling.
            mainSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        new MaterialDialog.Builder(activity)
                                .content(getResources().getString(R.string.guest_sensor)).icon(getResources().getDrawable(R.drawable.errore))
                                .titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon))
                                .title(getString(R.string.oops))
                                .positiveText(getResources().getString(R.string.ok)).show();
                    }
                    return false;
                }
            });

            notificationSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        new MaterialDialog.Builder(activity)
                                .content(getResources().getString(R.string.guest_sensor)).icon(getResources().getDrawable(R.drawable.errore))
                                .titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon))
                                .title(getString(R.string.oops))
                                .positiveText(getResources().getString(R.string.ok)).show();
                    }
                    return false;
                }
            });

            trickSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        new MaterialDialog.Builder(activity)
                                .content(getResources().getString(R.string.guest_sensor)).icon(getResources().getDrawable(R.drawable.errore))
                                .titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon))
                                .title(getString(R.string.oops))
                                .positiveText(getResources().getString(R.string.ok)).show();
                    }
                    return false;
                }
            });
        }
    }

    public void sendAnalytics()
    {
        Utils.sendDeviceAnalytics(activity, device);
    }

    /**
     * Reads four extras from the launching intent. device_id is kept for loadDevice and the others
     * are shown directly; the room name comes from the Container by device_room_id.
     */
    private void readDeviceExtras(Intent intent){
        String deviceName = intent.getExtras().getString("device_name");
        String deviceRoomId = intent.getExtras().getString("device_room_id");
        String customName = intent.getExtras().getString("device_custom_name");
        deviceId = intent.getExtras().getString("device_id");
        String roomName = container.getRoomById(deviceRoomId).getName();
        roomView.setText(roomName);
        customNameView.setText(customName);
        deviceNameView.setText(deviceName);
    }

    /**
     * Explains why storage access is needed before asking. The button requests both permissions
     * under code 300 and closes the dialog, while cancelling the dialog finishes the whole
     * activity.
     */
    private void showPermissionDialog(){
        Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (Color.TRANSPARENT));
        Window window = dialog.getWindow();
        // Dims what lies behind the dialog by 0.7. The attributes are then copied and set back so
        // that the window applies the change.
        window.getAttributes().dimAmount = 0.7F;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        dialog.setContentView(R.layout.popup_permission_memory);
        CustomTextViewRegular textView = (CustomTextViewRegular) dialog.findViewById(R.id.localDeviceTop);
        textView.setText(R.string.storage_disabled);
        CustomButtonSemiBold cancel = (CustomButtonSemiBold) dialog.findViewById(R.id.updateAccount);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // request permissions
                requestPermissions(permissions, 300);
                dialog.dismiss();
            }
        });
        // Showing a dialog for an activity that is finishing can throw because its window is going
        // away.
        if (!isFinishing())
            dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denials for code 200 (WeMo) and code 300 (notifications) are handled alike, and a
        // repeated request keeps the original code. The break sits inside the denied branch, so
        // at most one dialog is shown per result.
        for (int i = 0, len = permissions.length; i < len; i++) {
            String permission = permissions[i];
            if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) || permission
                    .equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // After a denial this is false when the user chose not to be asked again.
                        // In that case the positive button opens the app's system settings, since
                        // a new request would be denied at once.
                        boolean showRationale = shouldShowRequestPermissionRationale (permission);
                        new MaterialDialog.Builder(this).content(getResources().getString(R.string.belkin_error_2)).title(getString(R.string.oops))
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon))
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .positiveText(getString(R.string.allow)).negativeText(getString(R.string.cancel)).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                activity.finish();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                if (!showRationale) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    DashboardMotionSensorActivity.this.startActivityForResult(intent, 300);
                                } else {
                                    // The parameter named permissions shadows the field, hence the
                                    // qualified reference to the field below.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        requestPermissions(DashboardMotionSensorActivity.this.permissions, requestCode);
                                }
                            }
                        }).show();
                        break;
                    }
                }
            }
        }
        // Empty results, as when the request is interrupted, count as not granted, and a single
        // denial such as in [GRANTED, DENIED] also gives false. Only a full grant continues: code
        // 200 connects WeMo and code 300 enables notifications.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        if (granted) {
            if (requestCode == 200) {
                connectWemo();
            } else if (requestCode == 300) {
                enableNotifications();
            }
        }
    }

    /**
     * Starts the first status read for the brand. "Belkin" goes through the permission check to
     * connectWemo. "Fibaro" asks the server when remote control is possible, otherwise reads the
     * hub directly when the phone is on the hub's Wi-Fi, and otherwise shows the offline layout.
     * All other brands ask through CommandSender. onActivityResult reruns this after an
     * installation screen returns OK.
     */
    public void updateControlsForType(){
        switch (device.getBrand()){
            case "Belkin":
                checkStoragePermissions();
                break;
            case "Fibaro":
                boolean canControlRemotely = canControlRemotely(true);
                if (canControlRemotely) {
                   requestStatus();
                }
                else{
                    if (Utils.userIsConnectedToWifi(activity)) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        // Compare with fibaro ssid
                        String networkSSID = info.getSSID();
                        String ssid = networkSSID.replace("\"", "");
                        if (fibaroHub != null && fibaroHub.getSsid().trim().equalsIgnoreCase(ssid)) {
                            // Credentials are joined as username, a colon and the password, and
                            // the address as local IP, a colon and the port, each as plain text.
                            String authEncoded = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
                            String addressAndPort = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();
                            new GetStatusLocalFibaroMotionSensorTask(activity, authEncoded, addressAndPort, device).executeOnExecutor(executor);
                            localDeviceIcon.setVisibility(View.GONE);
                        }else{
                            showOfflineState();
                            localDeviceIcon.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // Off Wi-Fi, with no remote route, the hub cannot be reached at all, so
                        // the screen goes straight to the offline layout.
                        Toast.makeText(activity, R.string.fibaro_local_message, Toast.LENGTH_LONG).show();
                        showOfflineState();
                        localDeviceIcon.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                requestStatus();
                break;
        }
    }

    /**
     * Asks for the device status with the current user's id. It is used by the Fibaro remote path,
     * by other non-Belkin brands and by the pull-to-refresh gesture.
     */
    private void requestStatus() {
        CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
    }

    /**
     * Delegates the decision to DeviceType, using every device and linked account of the current
     * home. The flag only decides whether a positive answer also hides the local-device icon, and
     * every caller here passes true.
     */
    public boolean canControlRemotely(boolean isMotion) {
        if (DeviceType.canControlFibaroRemotely(activity, container.getDevices(),  container.getCurrentHome().getAccounts(), false)) {
            if (isMotion) {
                localDeviceIcon.setVisibility(View.GONE);
            }
            return true;
        }
        else
            return false;
    }

    /**
     * Looks up the views once. Refresh starts disabled and is turned on only by showSensorStatus,
     * when an Energenie sensor has no entries. A pull refresh re-requests status for every brand
     * except "Belkin", whose state arrives through WeMo notifications.
     */
    public void bindViews(){
        settingsList = (ListView) findViewById(R.id.listViewSettings);
        optionsButton = (ImageView) findViewById(R.id.options);
        spinnerLayout = (RelativeLayout) findViewById(R.id.spinnerStatusFibaroRL);
        statusSpinner = (Spinner) findViewById(R.id.spinnerStatusFibaro);

        localDeviceIcon = (ImageView) findViewById(R.id.localDevice);
        localDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalDeviceInfo();
            }
        });
        noAlertView = (CustomTextViewRegular) findViewById(R.id.noAlert);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        recentTriggerView = (CustomTextViewRegular) findViewById(R.id.recentTrig);
        listView = (ListView) findViewById(R.id.listView);
        normalLayout = (LinearLayout) findViewById(R.id.normalMotionSensorLayout);
        energenieLayout = (LinearLayout) findViewById(R.id.energenieLayout);
        titleText = (CustomTextViewRegular) findViewById(android.support.v4.R.id.text);
        trickLayout = (LinearLayout) findViewById(R.id.relativeLayout22);
        synchronizingView = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
        previewImage = (ImageView) findViewById(R.id.preview);
        deviceNameView = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        customNameView = (CustomTextViewBold) findViewById(R.id.customNameView);
        roomView = (CustomTextViewRegular) findViewById(R.id.roomView);
        mainSwitch = (SwitchCompat) findViewById(R.id.view18);
        notificationSwitch = (SwitchCompat) findViewById(R.id.switchNotification);
        motionTextView = (CustomTextViewRegular) findViewById(R.id.textMotion);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);

        ImageView back = (ImageView) findViewById(R.id.imageView27);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        localDeviceIcon = (ImageView) findViewById(R.id.localDevice);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!device.getBrand().equalsIgnoreCase("Belkin"))
                    requestStatus();
            }
        });
    }

    /**
     * Fills the spinner from trickNames and preselects the device's current trick. The loop
     * compares the stored first action with each trick id; a match at tricks index i selects
     * spinner position i + 1, so the second offered trick lands on position 2. The flag is false
     * during that call. With no trick set, the spinner stays disabled until the switch is turned
     * on.
     */
    private void setupTrickSpinner(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                R.layout.spinner_layout_sensor_tricks, trickNames);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        trickSpinner.setAdapter(adapter);
        if (device.getFirstAction() != null) {
            for (int i = 0; i < tricks.size(); i++) {
                if (device.getFirstAction().equalsIgnoreCase(tricks.get(i).getId())) {
                    trickSpinner.setEnabled(true);
                    suppressSelection = false;
                    trickSpinner.setSelection(i+1,true);
                    suppressSelection = true;
                }
            }
        }else
            trickSpinner.setEnabled(false);

        trickSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(
                        activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular)parent.getChildAt (0)).setTextSize(12);
                if (position > 0) {
                    for (Trick trick : tricks) {
                        // Tricks are matched by displayed name, ignoring case. If several tricks
                        // share a name, each match sends its own update, except the trick already
                        // set: the spinner may report setupTrickSpinner's selection only after the
                        // flag is back to true.
                        if (trickSpinner.getItemAtPosition(position).toString().equalsIgnoreCase(trick.getName()) && suppressSelection
                                && !trick.getId().equalsIgnoreCase(device.getFirstAction())){
                            // A trick with no actions cannot be chosen: a toast explains, the
                            // spinner falls back to the placeholder and nothing is sent.
                            if (trick.getActions().size() > 0) {
                                rememberDevice();
                                showProgress(getString(R.string.updating_sensor));
                                // The update goes out with an empty action label, which
                                // onSensorUpdateResult handles in its default branch.
                                device.setFirstAction(trick.getId()); // SET TRICK
                                new UpdateDeviceTask(activity, device, "").executeOnExecutor(executor);
                            }else{
                                Toast.makeText(activity,R.string.cannot_choose_trick_no_action,Toast.LENGTH_LONG).show();
                                trickSpinner.setSelection(0);

                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(
                        activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular)parent.getChildAt (0)).setTextSize(12);
            }
        });
    }

    /**
     * Offers two localized options, armed at index 0 and disarmed at index 1. A pick becomes the
     * fixed string "armed" or "disarmed" by comparing the label with the armed resource. The
     * command goes through CommandSender when remote control is possible, else through SetModeTask
     * on the hub's local address when the SSID matches, and otherwise the offline layout is shown.
     */
    private void setupModeSpinner() {
        final ArrayList<String> options = new ArrayList<>();
        String armed = getResources().getString(R.string.armed);
        options.add(armed);
        String disarmed = getResources().getString(R.string.disarmed);
        options.add(disarmed);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                R.layout.spinner_layout_sensor_tricks, options);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        statusSpinner.setAdapter(adapter);
        armedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(
                        activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(12);
                String mode;
                if (options.get(position).equalsIgnoreCase(getResources().getString(R.string.armed)))
                    mode = "armed";
                else
                    mode = "disarmed";
                boolean canControlRemotely = canControlRemotely(true);
                if (canControlRemotely) {
                    CommandSender.sendDeviceParamCommand(activity, null, device, mode, user.getId());
                } else {
                    if (Utils.userIsConnectedToWifi(activity)){
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        // Compare with fibaro ssid
                        String networkSSID = info.getSSID();
                        String ssid = networkSSID.replace("\"", "");
                        if (fibaroHub != null && fibaroHub.getSsid().trim().equalsIgnoreCase(ssid)) {
                            String authEncoded = fibaroHub.getAccountUsername()+":"+fibaroHub.getAccountPsw();
                            String addressAndPort = fibaroHub.getLocalIp()+":"+fibaroHub.getLocalPort();
                            new SetModeTask(activity,authEncoded,addressAndPort,device,mode).executeOnExecutor(executor);
                            localDeviceIcon.setVisibility(View.GONE);
                        }else{
                            showOfflineState();
                            localDeviceIcon.setVisibility(View.VISIBLE);
                        }
                    }else{
                        showOfflineState();
                        localDeviceIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(
                        activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(12);
            }
        };

        // The listener is attached only in a posted runnable, after the current setup message
        // finishes. showSensorStatus detaches it and posts it back the same way around its
        // setSelection call.
        statusSpinner.post(new Runnable() {
            @Override
            public void run() {
                statusSpinner.setOnItemSelectedListener(armedListener);
            }
        });
    }

    /**
     * Sets up brand-specific views from the stored device. For "Belkin" the trick switch is on
     * when the first action is non-empty, and the notification switch is on only for Boolean true.
     * "Fibaro" shows and builds the mode spinner. "Energenie" swaps to its own layout and creates
     * the entry list and adapter that showSensorStatus later fills.
     */
    public void refreshDeviceState() {
        switch (device.getBrand()){
            case "Belkin":
                titleText.setVisibility(View.VISIBLE);
                trickLayout.setVisibility(View.VISIBLE);
                if (device.getFirstAction() == null || device.getFirstAction().equals("")) {
                    // The listener is detached during setChecked so the change fires no update. It
                    // is reattached in a posted runnable that runs after this message; the same
                    // pattern repeats for each switch below.
                    mainSwitch.setOnCheckedChangeListener(null);
                    mainSwitch.setChecked(false);
                    mainSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreTrickListener();
                        }
                    });
                }else {
                    mainSwitch.setOnCheckedChangeListener(null);
                    mainSwitch.setChecked(true);
                    mainSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreTrickListener();
                        }
                    });
                }
                if (device.getNotification() == null || !device.getNotification()){
                    notificationSwitch.setOnCheckedChangeListener(null);
                    notificationSwitch.setChecked(false);
                    notificationSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreNotificationListener();
                        }
                    });
                }else{
                    notificationSwitch.setOnCheckedChangeListener(null);
                    notificationSwitch.setChecked(true);
                    notificationSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreNotificationListener();
                        }
                    });
                }
                break;
            case "Fibaro":
                spinnerLayout.setVisibility(View.VISIBLE);
                setupModeSpinner();
                break;
            case "Energenie":
                normalLayout.setVisibility(View.GONE);
                energenieLayout.setVisibility(View.VISIBLE);
                sensorEntries = new ArrayList<>();
                daysAdapter = new EnergenieDaysAdapter(activity, android.R.layout.simple_list_item_1, sensorEntries);
                listView.setAdapter(daysAdapter);
                break;
        }
    }

    /**
     * Opens the hub installation screen in settings mode. Its result comes back to
     * onActivityResult under code 1.
     */
    private void openInstallation() {
        Intent intent = new Intent(activity, LocalHubInstallationActivity.class);
        intent.putExtra("isFromSettings",true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK reruns updateControlsForType and shows the
        // synchronizing label. This includes a result from the app settings screen opened under
        // code 300.
        if (resultCode == RESULT_OK){
            synchronizingView.setVisibility(View.VISIBLE);
            updateControlsForType();
        }

    }

    /**
     * Blocks the screen with a dialog that cannot be cancelled. Its only button removes every
     * Belkin-brand device in the Container, one at a time. The list always holds at least the
     * current device, which came from the Container with brand "Belkin".
     */
    private void showBelkinManagement(){
        synchronizingView.setVisibility(View.GONE);
        belkinDialog = new Dialog(activity);
        belkinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = belkinDialog.getWindow();
        window.getAttributes().dimAmount = 0.7F;
        belkinDialog.setCancelable(false);
        belkinDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        belkinDialog.setContentView(R.layout.popup_new_belkin_management);
        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) belkinDialog.findViewById(R.id.closeDialog);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on each click, matching the brand ignoring case.
                devicesToRemove = new ArrayList<>();
                for (SmartDevice smartDevice : container.getDevices()) {
                    if (smartDevice.getBrand().equalsIgnoreCase("Belkin")) {
                        devicesToRemove.add(smartDevice);
                    }
                }
                // Removals run strictly one after another, because onDeviceRemoved starts the next
                // one.
                removeNextDevice();
            }
        });



        belkinDialog.show();
    }

    /**
     * Takes a snapshot first so that a failed update can restore the previous value. The label
     * "enable_notifications" selects the branch in onSensorUpdateResult.
     */
    private void enableNotifications(){
        rememberDevice();
        device.setNotification(true);
        showProgress(getString(R.string.enabling_sensor_notifications));
        new UpdateDeviceTask(activity, device, "enable_notifications").executeOnExecutor(executor);
    }

    private void rememberDevice(){
        previousDevice = device;
        previousFirstAction = device.getFirstAction();
        previousNotification = device.getNotification();
    }

    private void restoreTrickListener(){
        mainSwitch.setOnCheckedChangeListener(trickListener);
    }

    private void restoreNotificationListener(){
        notificationSwitch.setOnCheckedChangeListener(notificationListener);
    }

    /**
     * Hands WeMo work to BelkinWeMoService through ServicesUtil. This happens whenever this screen
     * stops listening and after each successful sensor update.
     */
    private void startWemoService(){
        Intent intent = new Intent(getApplicationContext(), BelkinWeMoService.class);
        new ServicesUtil().startService(activity,intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets queued and running tasks finish but accepts no new ones.
        executor.shutdown();
        if (device.getBrand().equalsIgnoreCase("Belkin")) {
            if (wemoContext != null){
                if (wemoNotificationListener != null)
                    wemoContext.removeNotificationListener(wemoNotificationListener);
                app.releaseWemoContext(wemoContext);
            }
            isActive = false;
            startWemoService();
        }else if(device.getBrand().equalsIgnoreCase("Fibaro")){
            // Unregistering a receiver that is no longer registered, as after onPause already did
            // it, throws IllegalArgumentException; the catch absorbs that.
            try {
                unregisterReceiver(fibaroReceiver);
            }catch (Exception ignored){}
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (device.getBrand().equalsIgnoreCase("Belkin")) {
            if (wemoContext != null){
                if (wemoNotificationListener != null)
                    wemoContext.removeNotificationListener(wemoNotificationListener);
                app.releaseWemoContext(wemoContext);
            }
            isActive = false;
            startWemoService();
        }else if(device.getBrand().equalsIgnoreCase("Fibaro")){
            // Same as onDestroy, except that the pool stays and paused is set for onResume. For
            // Belkin, isActive goes false so that WeMo notifications arriving after this point
            // change no views, and the background service is started. For Fibaro, the broadcast
            // receiver is removed.
            try {
                unregisterReceiver(fibaroReceiver);
            }catch (Exception ignored){}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!paused)
            return;
        paused = false;
        if (device.getBrand().equalsIgnoreCase("Belkin")) {
            isActive = true;
            // Reconnects only if connectWemo ran before, so a Belkin screen still waiting on
            // permissions does not connect here.
            if (wemoContext != null)
                connectWemo();
        }else if(device.getBrand().equalsIgnoreCase("Fibaro") && fibaroReceiver != null){
            registerReceiver(fibaroReceiver, new IntentFilter("updateFibaroNotification"));
        }
    }

    /**
     * On success the WeMo service is restarted and reconnected, and the switches are set to match
     * the request. On failure the trick switch returns to off, the notification switch returns to
     * its state before the request, and device is set to previousDevice with its earlier values.
     */
    public void onSensorUpdateResult(Boolean success,String action){
        dismissProgress();
        if(success) {
            startWemoService();
            connectWemo();
            Toast.makeText(activity,R.string.sensor_updated,Toast.LENGTH_LONG).show();
            // The action labels this class gives UpdateDeviceTask are "enable_notifications",
            // "disable_notifications", "disable_trick", and "" for a trick set from the spinner,
            // which takes the default branch.
            switch (action){
                case "enable_notifications":
                    notificationSwitch.setOnCheckedChangeListener(null);
                    notificationSwitch.setChecked(true);
                    notificationSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreNotificationListener();
                        }
                    });
                    break;
                case "disable_notifications":
                    notificationSwitch.setOnCheckedChangeListener(null);
                    notificationSwitch.setChecked(false);
                    notificationSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreNotificationListener();
                        }
                    });
                    break;
                case "disable_trick":
                    mainSwitch.setOnCheckedChangeListener(null);
                    mainSwitch.setChecked(false);
                    mainSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreTrickListener();
                        }
                    });
                    break;
                default:
                    mainSwitch.setOnCheckedChangeListener(null);
                    mainSwitch.setChecked(true);
                    mainSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreTrickListener();
                        }
                    });
                    break;
            }

        }else{
            String errorMessage = getString(R.string.error_updating_sensor);
            switch (action){
                case "enable_notifications":
                    notificationSwitch.setOnCheckedChangeListener(null);
                    notificationSwitch.setChecked(false);
                    notificationSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreNotificationListener();
                        }
                    });
                    break;
                case "disable_notifications":
                    notificationSwitch.setOnCheckedChangeListener(null);
                    notificationSwitch.setChecked(true);
                    notificationSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreNotificationListener();
                        }
                    });
                    break;
                case "disable_trick":
                    // A failed trick change of either kind resets the spinner to the placeholder
                    // and leaves the switch off.
                    trickSpinner.setSelection(0);
                    mainSwitch.setOnCheckedChangeListener(null);
                    mainSwitch.setChecked(false);
                    mainSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreTrickListener();
                        }
                    });
                    break;
                default:
                    trickSpinner.setSelection(0);
                    mainSwitch.setOnCheckedChangeListener(null);
                    mainSwitch.setChecked(false);
                    mainSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreTrickListener();
                        }
                    });
                    break;
            }
            // previousDevice is the same object as device, so these lines write the snapshot
            // values back into the device shared with the Container. For example, a failed
            // "disable_trick" restores the first action that was cleared.
            device = previousDevice;
            device.setFirstAction(previousFirstAction);
            device.setNotification(previousNotification);
            new MaterialDialog.Builder(this).content(errorMessage)
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .title(getString(R.string.error_))
                    .positiveText(getResources().getString(R.string.ok)).show();
        }
    }

    /**
     * Creates a new dialog on each call and overwrites the field, so dismissProgress reaches only
     * the latest one. Only outside touches are disabled, so Back can still cancel it.
     */
    public void showProgress(String message){
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        Drawable drawable = new CircularProgressDrawable(Color.RED, 10.0f);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();
    }

    /**
     * Only informs the user: the screen continues whatever the Wi-Fi state, and the icon reflects
     * that state.
     */
    private void checkLocalDeviceConnection(){
        final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // the device can only be reached over wifi
        if (!wifi.isConnected()) {
            new MaterialDialog.Builder(this).content(R.string.local_wemo).icon(getResources().getDrawable(R.drawable.errore))
                    .title(getResources().getString(R.string.local_device)).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .positiveText(getString(R.string.got_it))
                    .show();
            localDeviceIcon.setVisibility(View.VISIBLE);
        }
        else
            localDeviceIcon.setVisibility(View.GONE);
    }

    /**
     * Explains that the device works only locally. The text is set for "Belkin" and "Fibaro" and
     * left as in the layout for other brands. The dialog cannot be cancelled, so its close button
     * is the only way out.
     */
    private void showLocalDeviceInfo()
    {
        synchronizingView.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.getAttributes().dimAmount = 0.7F;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.popup_local_device);
        CustomTextViewRegular localDeviceTop= (CustomTextViewRegular) dialog.findViewById(R.id.textView33);

        switch (device.getBrand())
        {
            case "Belkin":
                localDeviceTop.setText(getResources().getString(R.string.sensor_works_only_locally));
                break;
            case "Fibaro":
                localDeviceTop.setText(getResources().getString(R.string.fibaro_works_only_locally));
                break;
        }

        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Ends any pull refresh and swaps the main layout for the offline one. It is reached from the
     * Fibaro network checks and from failed or offline status responses.
     */
    public void showOfflineState()
    {
        refreshLayout.setRefreshing(false);
        offlineLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizingView.setVisibility(View.GONE);
    }

    /**
     * For non-Fibaro brands, one dialog is shown at a time: dialogShowing is set before showing
     * and cleared on dismiss or on any button. For Fibaro nothing is shown unless toast is true;
     * then non-guests get an option to open the installation screen and guests only a close
     * button. The calls in this class pass false.
     */
    public void showError(String error, boolean toast)
    {
        synchronizingView.setVisibility(View.GONE);
        if (!device.getBrand().equalsIgnoreCase("Fibaro")) {
            if (!dialogShowing) {
                dialogShowing = true;
                new MaterialDialog.Builder(this).content(error).dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                }).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                        dialogShowing = false;
                    }
                }).icon(getResources().getDrawable(R.drawable.errore))
                        .title(getResources().getString(R.string.error)).titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon))
                        .positiveText(getString(R.string.ok))
                        .show();
            }
        }else{// Fibaro check user
            if (toast) {
                if (!user.getRole().equalsIgnoreCase("guest")){
                    new MaterialDialog.Builder(this).content(error).icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.error)).titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(getResources().getString(R.string.open_settings)).negativeText(getResources().getString(R.string.cancel))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    openInstallation();
                                }
                            }).show();
                }else{
                    new MaterialDialog.Builder(this).content(error).icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.error)).titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(getResources().getString(R.string.close))
                            .show();
                }
            }
        }
    }

    /**
     * Any exception from dismissing is swallowed, so a callback arriving after the activity's
     * window is gone does not crash the screen.
     */
    public void dismissProgress(){
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception ignored){}
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Rounds to points decimal places by scaling with 10^points, rounding half up to a long and
     * scaling back: roundTo(70.66, 1) gives 706.6, then 707, then 70.7. Negative points throw
     * IllegalArgumentException. For 19 or more points the power exceeds the long range, and the
     * cast clamps factor to Long.MAX_VALUE.
     */
    public static double roundTo(double value, int points)
    {
        if(points < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, points);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Handles each finished removal; List.remove matches by equals. When the list empties, the
     * dialog closes and the activity finishes. With three Belkin devices, for example, three
     * RemoveDeviceTask runs happen in sequence before the screen closes.
     */
    public void onDeviceRemoved(SmartDevice device) {
        dismissProgress();
        devicesToRemove.remove(device);
        if (devicesToRemove.size() == 0) {
            belkinDialog.dismiss();
            activity.finish();
        }
        else
            removeNextDevice();
    }

    /**
     * Always works on index 0; the progress text names that device.
     */
    private void removeNextDevice(){
        showProgress(getString(R.string.removing) + " " + devicesToRemove.get(0).getName() +"\"...");
        new RemoveDeviceTask(activity,devicesToRemove.get(0),"").executeOnExecutor(executor);
    }

    /**
     * Asks for storage access before any WeMo connection. The positive button requests both
     * permissions under code 200, whose grant calls connectWemo, and the negative one leaves the
     * screen. It is reached only from API level M upward, where requestPermissions exists.
     */
    private void showEnableBelkinDialog(){
        new MaterialDialog.Builder(this).content(getResources().getString(R.string.belkin_error))
                .icon(getResources().getDrawable(R.drawable.errore))
                .title(getString(R.string.oops))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon)).positiveText(getString(R.string.enable_now))
                .negativeText(getString(R.string.exit))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        requestPermissions(permissions, 200);
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        onBackPressed();
                    }
                }).show();
    }

    /**
     * Connects to WeMo at once when both storage permissions are granted or the platform is below
     * API level M. Otherwise the enable dialog asks first.
     */
    private void checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat
                    .checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                connectWemo();
            }
            else {
                showEnableBelkinDialog();
            }
        }
        else {
            connectWemo();
        }
    }

    /**
     * app is assigned here; onPause and onDestroy use it to release the context. Each call
     * removes the previous listener and registers a new one, kept in the field.
     */
    private void connectWemo(){
        app = (GideonApplication) getApplication();
        if (wemoContext != null && wemoNotificationListener != null)
            wemoContext.removeNotificationListener(wemoNotificationListener);
        wemoContext = app.getWemoContext(this);
        wemoContext.refreshListOfWeMoDevicesOnLAN();
        wemoNotificationListener = new WeMoSDKContext.NotificationListener() {
            @Override
            public void onNotify(String event, String deviceUDN) {
                DashboardMotionSensorActivity.this.onWemoStateChanged(event, deviceUDN);
            }
        };
        wemoContext.addNotificationListener(wemoNotificationListener);
    }

    /**
     * Views may be changed only on the UI thread, so the work is posted there; runOnUiThread runs
     * it at once when already on that thread. Only "change_state" and "set_state" events for this
     * device change views. The event UDN and the device's appUrl must both equal one entry of the
     * LAN list, trimmed and ignoring case.
     */
    public void onWemoStateChanged(String event, String deviceUDN) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    refreshLayout.setRefreshing(false);
                    WeMoDevice changedDevice = wemoContext.getWeMoDeviceByUDN(deviceUDN);
                    if (changedDevice != null) {
                        if (event.equals("change_state") || event.equals("set_state")) {

                                for (String s : wemoContext.getListOfWeMoDevicesOnLAN()) {
                                    if (s.trim().equalsIgnoreCase(device.getAppUrl().trim()) && deviceUDN.trim().equalsIgnoreCase(s.trim())) {

                                        offlineLayout.setVisibility(View.GONE);
                                        mainLayout.setVisibility(View.VISIBLE);
                                        synchronizingView.setVisibility(View.GONE);

                                        // State "1" shows the motion image and logs a senseMotion
                                        // context event each time it arrives, and any other state
                                        // shows no motion. An unavailable device or a null state
                                        // shows the offline layout, with the main layout kept
                                        // INVISIBLE so it still takes its space.
                                        if (changedDevice != null && changedDevice.isAvailable() && changedDevice.getState() != null) {
                                            offlineLayout.setVisibility(View.GONE);
                                            mainLayout.setVisibility(View.VISIBLE);
                                            if (changedDevice.getState().equals("1")) {
                                                previewImage.setImageResource(R.drawable.device_sensoron);
                                                motionTextView.setText(Html.fromHtml("<font color=\"#7ED321\">" + getString(R.string.i_sense_motion)  + "</font>"));
                                                logSensorEvent("senseMotion", device.getName() + " sensed a motion", device);
                                            } else {
                                                previewImage.setImageResource(R.drawable.device_sensoroff);
                                                motionTextView.setText(Html.fromHtml("<font color=\"#F1F1F1\">" + getString(R.string.no_motion) + "</font>"));
                                            }
                                        } else {
                                            offlineLayout.setVisibility(View.VISIBLE);
                                            mainLayout.setVisibility(View.INVISIBLE);
                                        }
                                        // Stops at the first matching LAN entry.
                                        break;
                                    }

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates a new LogEventManager for each call and passes it the home's timezone and the
     * current user.
     */
    public void logSensorEvent(String eventType, String message, SmartDevice device) {
        LogEventManager elm = new LogEventManager();
        elm.logContextEvent(this, container.getCurrentHome().getTimezone(), user, device,
                eventType, message, false);
    }

    /**
     * Fills the settings list with whichever of temperature, battery level and illuminance the
     * status carries. The motion preview is set from state "active" or "inactive"; other values
     * leave it unchanged. Brand-specific work follows: Fibaro syncs the mode spinner without
     * sending a command, and Energenie rebuilds its trigger list.
     */
    public void showSensorStatus(final MotionSensorStatus status) {
        synchronizingView.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        List<DashboardItem> settingsItems = new ArrayList<>();
        if (status.getAmbient() != null) {
            DashboardItem item;
            // check unit
            // convert to fahrenheit if values are in celsius
            if (status.getTemperature_unit().equalsIgnoreCase("c")) {
                if (temperatureUnit.equalsIgnoreCase("c"))
                    item = new DashboardItem(getResources().getString(R.string.temperature), status.getAmbient() + "", "\u00B0C");
                else
                    item = new DashboardItem(getResources().getString(R.string.temperature), roundTo((DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(status.getAmbient()))),1) + "", "\u00B0F");
            } else {// convert to celsius if values are in fahrenheit
                if (temperatureUnit.equalsIgnoreCase("f"))
                    item = new DashboardItem(getResources().getString(R.string.temperature), status.getAmbient() + "", "\u00B0F");
                else
                    item = new DashboardItem(getResources().getString(R.string.temperature), roundTo((fahrenheitToCelsius(Double.parseDouble(status.getAmbient()))),1) + "", "\u00B0C");
            }
            settingsItems.add(item);
        }
        String battery_level = status.getBattery_level();
        if (battery_level != null) {
            settingsItems.add(new DashboardItem(getResources().getString(R.string.battery_level), battery_level, "%"));
        }
        String illuminance = status.getIlluminance();
        if (illuminance != null) {
            settingsItems.add(new DashboardItem(getResources().getString(R.string.illuminance), illuminance, "lx"));
        }

        String sensorStatus = status.getState();
        if (sensorStatus != null) {
            switch (sensorStatus) {
                case "active":
                    previewImage.setImageResource(R.drawable.device_sensoron);
                    motionTextView.setText(Html.fromHtml("<font color=\"#7ED321\">" + getString(R.string.i_sense_motion) + "</font>"));
                    break;
                case "inactive":
                    previewImage.setImageResource(R.drawable.device_sensoroff);
                    motionTextView.setText(Html.fromHtml("<font color=\"#F1F1F1\">" + getString(R.string.no_motion) + "</font>"));
                    break;
            }
        }

        AdapterSettingsDevice sensorSettings = new AdapterSettingsDevice(activity, R.layout.item_dw_settings_string, settingsItems);
        settingsList.setAdapter(sensorSettings);
        // The list is made visible only when it has rows and is never hidden here.
        if (settingsItems.size() > 0) {
            settingsList.setVisibility(View.VISIBLE);
        }
        switch (device.getBrand()) {
            case "Fibaro":
                String currentStatus = status.getStatus();

                // The listener is detached so that the setSelection below sends no mode command,
                // and it is reattached in a posted runnable. The status is compared with the
                // localized armed label: a match selects index 0 and anything else index 1.
                statusSpinner.setOnItemSelectedListener(null);

                if (currentStatus.equalsIgnoreCase(getResources().getString(R.string.armed)))
                    statusSpinner.setSelection(0);
                else
                    statusSpinner.setSelection(1);

                statusSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        statusSpinner.setOnItemSelectedListener(armedListener);
                    }
                });
                break;
            case "Energenie":
                refreshLayout.setEnabled(false);
                try {
                    // The status string is a JSON object. Each key other than "recent" with a
                    // non-zero count becomes an entry, and "recent" gives the recent trigger
                    // count. For example, {"recent":2,"a":3,"b":0} yields one entry a=3 and a
                    // recent-trigger line using the plural times wording.
                    Integer recent = 0;
                    JSONObject jsonObject = new JSONObject(status.getStatus());
                    Iterator<String> iter = jsonObject.keys();
                    sensorEntries.clear();
                    while (iter.hasNext()) {
                        final ValueHolder valueHolder = new ValueHolder();
                        String key = iter.next();
                        if (!key.equalsIgnoreCase("recent")) {
                            if (((Integer) jsonObject.get(key)) != 0) {
                                valueHolder.setName(key);
                                valueHolder.setCount(((Integer) jsonObject.get(key)));
                                sensorEntries.add(valueHolder);
                            }
                        } else {
                            recent = (Integer) jsonObject.get(key);
                        }
                    }

                    Log.d("recent",recent + "");
                    if (recent != 0){
                        recentTriggerView.setVisibility(View.VISIBLE);
                        if (recent == 1){
                            recentTriggerView.setText(getString(R.string.triggered) + " " + recent + " " + getString(R.string.onetime)) ;
                        }else{
                            recentTriggerView.setText(getString(R.string.triggered) + " " + recent + " " + getString(R.string.times));
                        }

                    }else
                        recentTriggerView.setVisibility(View.GONE);
                    Collections.sort(sensorEntries, new EnergenieComparator());
                    daysAdapter.notifyDataSetChanged();
                    // With no entries, pull refresh is turned on so that requestStatus can be
                    // triggered again; with entries it stays off.
                    if (sensorEntries.size() == 0) {
                        refreshLayout.setEnabled(true);
                        listLayout.setVisibility(View.GONE);
                        noAlertView.setVisibility(View.VISIBLE);
                    }else {
                        refreshLayout.setEnabled(false);
                        listLayout.setVisibility(View.VISIBLE);
                        noAlertView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * For example, 70.7 gives 38.7 * 5 / 9 = 21.5. Callers round the result.
     */
    private double fahrenheitToCelsius(double value){
        return ((value-32)*5)/9;
    }

    /**
     * Parses the response's output object into a MotionSensorStatus; a null result or an offline
     * flag shows the offline layout. Any exception, including a parsing error, shows the offline
     * layout and then reports through showError with toast false, which shows a dialog only for
     * non-Fibaro brands.
     */
    public void onDeviceStatusResponse(ResponseWrapper responseWrapper){
        try {
            JSONObject object = new JSONObject(responseWrapper.getOutputObject().toString());
            MyParser parser = new MyParser();
            MotionSensorStatus status = parser.getMotionSensorStatusFromJsonObject(object);
            if (status == null) {
                showOfflineState();
            } else {
                if (!status.getIsOnline()) {
                    showOfflineState();
                } else {
                    showSensorStatus(status);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            showOfflineState();
            showError(getResources().getString(R.string.error_retriveing_devices_information), false);
        }

    }

    public void onWemoEvent(String message) {
    }
}
