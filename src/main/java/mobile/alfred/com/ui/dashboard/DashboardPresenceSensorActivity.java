/*
 * Shows the state of one presence sensor. onCreate reads the device from the intent extras and the
 * Container. For SmartThings devices it first makes sure the home's SmartThings account has an
 * additional id; otherwise, or once that holds, it requests the device status and sends device
 * analytics. handleResponse parses a reply into a PresenceSensorStatus and shows either the
 * offline layout or the present / all-clear status.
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

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.CheckSmartThingsAccount;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.entity.gideon.devicestatus.PresenceSensorStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.User;

public class DashboardPresenceSensorActivity extends AppCompatActivity {

    private Container container;

    private String deviceId;
    private CustomTextViewRegular deviceNameText;
    private CustomTextViewRegular roomText;
    private CustomTextViewBold customNameText;
    private ImageView checkIcon;

    private CustomTextViewRegular statusText;
    private DashboardPresenceSensorActivity activity;

    private RelativeLayout offlineLayout;
    private LinearLayout mainLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Reset to false at the end of every showStatus and showOfflineState; showStatus redraws the
     * status only while it is false.
     */
    private boolean statusReceived = false;

    private SmartDevice device;
    /**
     * allowCoreThreadTimeOut lets even the 60 core threads end after 10 idle seconds. The pool is
     * handed to CheckSmartThingsAccount.check.
     */
    private ThreadPoolExecutor executor;
    private CustomTextViewLightItalic synchronizingText;
    private ImageView sensorIcon;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_dashboard_presence_sensor);
        activity = this;

        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();

        // Must run before readIntentExtras, which writes into the text views found here.
        findViews();

        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);
        this.executor = executor;

        readIntentExtras();
        // findDevice needs the deviceId set by readIntentExtras, and checkSmartThingsAccount needs
        // the device it finds.
        findDevice();

        // When a SmartThings account still needs checking, onCreate stops here, so no status is
        // requested and no analytics are sent.
        if(!checkSmartThingsAccount()){
            return;
        }

        requestStatus();
        sendAnalytics();
    }

    public void sendAnalytics() {
        Utils.sendDeviceAnalytics(activity,device);
    }

    /**
     * Only devices whose brand is exactly "SmartThings" are checked; every other brand returns
     * true at once. For those devices, the first SmartThings linked account of the current home
     * with a null additional id starts CheckSmartThingsAccount.check, and the method returns
     * false. A null brand throws NullPointerException in the string switch.
     */
    private boolean checkSmartThingsAccount() {
        String brand = device.getBrand();
        switch (brand){
            case "SmartThings":
               break;
            default:
                return true;
        }
        for (LinkedAccount account : container.getCurrentHome().getAccounts()) {
            if (account.getBrand().equalsIgnoreCase("SmartThings")) {
                if (account.getAdditionalId() == null) {
                    CheckSmartThingsAccount.check(activity, account, executor, user);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The id comparison ignores case here. With no match, device keeps its previous value.
     */
    public void findDevice() {
        List<SmartDevice> devices = container.getDevices();
        for (SmartDevice device : devices) {
            if (device.getId().equalsIgnoreCase(deviceId)) {
                this.device = device;
                break;
            }
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        String deviceName = intent.getExtras().getString("device_name");
        String customName = intent.getExtras().getString("device_custom_name");
        String roomId = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");

        customNameText.setText(customName);
        deviceNameText.setText(deviceName);

        String roomName = container.getRoomById(roomId).getName();
        roomText.setText(roomName);
    }

    /**
     * Also serves as the pull-to-refresh action, though refreshLayout is disabled in findViews.
     */
    public void requestStatus() {
        CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
    }

    public void findViews() {
        synchronizingText = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        synchronizingText.setVisibility(View.VISIBLE);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
        customNameText = (CustomTextViewBold) findViewById(R.id.customNameView);
        deviceNameText = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        roomText = (CustomTextViewRegular) findViewById(R.id.roomView);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        ImageView backButton = (ImageView) findViewById(R.id.imageView27);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestStatus();
            }
        });
        refreshLayout.setEnabled(false);

        checkIcon = (ImageView) findViewById(R.id.spunta);
        statusText = (CustomTextViewRegular) findViewById(R.id.status);
        sensorIcon = (ImageView) findViewById(android.support.design.R.id.image);

    }

    public void showOfflineState() {
        offlineLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizingText.setVisibility(View.GONE);
        statusReceived = false;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Hides the offline and synchronizing views. Only the state "present" shows the presence text
     * with the red icons; any other state shows all-clear in green. The status and state strings
     * are uppercased and joined with nothing between them.
     */
    public void showStatus(PresenceSensorStatus status) {
        offlineLayout.setVisibility(View.GONE);
        synchronizingText.setVisibility(View.GONE);
        if (!statusReceived) {
            switch (status.getState()) {
                case "present":
                    statusText.setText(getResources().getString(R.string.status).toUpperCase() + getString(R.string.presence).toUpperCase());
                    checkIcon.setImageResource(R.drawable.protect_spia_red);
                    sensorIcon.setImageResource(R.drawable.sensor_red);
                    break;
                default:
                    statusText.setText(getResources().getString(R.string.status).toUpperCase() + getString(R.string.all_clear).toUpperCase());
                    checkIcon.setImageResource(R.drawable.protect_spia_green);
                    sensorIcon.setImageResource(R.drawable.sensor_green);
                    break;
            }

        }
        statusReceived = false;
    }

    /**
     * Parses the output object's string form as JSON. A null status, a status reporting offline,
     * or a JSONException each lead to showOfflineState.
     */
    public void handleResponse(ResponseWrapper deviceResponse) {
        try {
            JSONObject device_response = new JSONObject(deviceResponse.getOutputObject().toString());
            PresenceSensorStatus status = new MyParser().getPresenceSensorStatusFromJsonObject(device_response);
            if (status == null) {
                showOfflineState();
            } else if (!status.getIsOnline()) {
                showOfflineState();
            } else {
                showStatus(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showOfflineState();
        }
    }

    public void onMessage(String message) {

    }
}
