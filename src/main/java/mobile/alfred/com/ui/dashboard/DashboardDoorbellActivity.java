/*
 * Shows one doorbell's dashboard and lets the user change its volume. onCreate binds the views and
 * reads the name, custom name, room and id from the intent. It then finds the SmartDevice with
 * that id in the application container and asks for its status through CommandSender.
 * onDoorbellResponse turns a reply into a DoorbellStatus and either shows the offline panel or
 * fills in the battery level and volume through updateStatus. Releasing the volume seek bar sends
 * a doorbell_volume command, and history, deviceStatus and connectedChimes open doorbell
 * sub-screens keyed by the device id.
 */
package mobile.alfred.com.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.entity.gideon.devicestatus.DoorbellStatus;
import mobile.alfred.com.ui.dashboard.doorbell_activities.DeviceStatusDoorbellActivity;
import mobile.alfred.com.ui.dashboard.doorbell_activities.HistoryDoorbellActivity;
import mobile.alfred.com.ui.dashboard.doorbell_activities.LinkedChimesDoorbellActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class DashboardDoorbellActivity extends AppCompatActivity {

    @BindView(R.id.deviceNameView)
    CustomTextViewRegular nameView;
    @BindView(R.id.roomView)
    CustomTextViewRegular roomView;
    @BindView(R.id.synchronizing)
    CustomTextViewLightItalic synchronizing;
    @BindView(R.id.customNameView)
    CustomTextViewBold customNameView;
    @BindView(R.id.levelBattery)
    CustomTextViewBold levelBattery;
    @BindView(R.id.volume)
    CustomTextViewBold volume;
    @BindView(R.id.imageView27)
    ImageView backArrow;
    @BindView(R.id.linkedChimesButton)
    ImageView linkedChimesButton;
    @BindView(R.id.deviceHealthButton)
    ImageView deviceHealthButton;
    @BindView(R.id.historyButton)
    ImageView historyButton;
    @BindView(R.id.seekBarVolume)
    SeekBar seekBarVolume;
    @BindView(R.id.layoutDeviceOffline)
    RelativeLayout layoutDeviceOffline;
    @BindView(R.id.mainLayout)
    RelativeLayout mainLayout;
    @BindView(R.id.refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    private User user;
    private DashboardDoorbellActivity activity;
    private Container container;
    private String deviceId;
    private SmartDevice device;
    /**
     * The last status shown. It stays null until the first online response, and history relies on
     * it to know whether syncing has finished.
     */
    private DoorbellStatus status;
    private ThreadPoolExecutor executor;
    private SeekBar.OnSeekBarChangeListener volumeListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_doorbell);
        // Must run right after setContentView, because setupListeners and loadDeviceInfo use the
        // bound fields.
        ButterKnife.bind(this);

        activity = this;

        GideonApplication gideonApplication = (GideonApplication) activity.getApplication();
        container = gideonApplication.getContainer();
        user = container.getUser();

        setupListeners();

        // Keeps 60 core threads and allows at most 80. Extra threads end after 10 idle seconds,
        // and up to 80 tasks can wait in the queue.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10,
                TimeUnit.SECONDS, queue);

        // The order matters: loadDeviceInfo sets deviceId, findDevice uses it to set device, and
        // requestStatus and sendAnalytics both pass that device on.
        loadDeviceInfo();
        findDevice();
        requestStatus();
        sendAnalytics();
    }

    /**
     * Matches ids case-insensitively and takes the first hit. If nothing matches, device keeps its
     * previous value.
     */
    public void findDevice() {

        for (SmartDevice d : container.getDevices()) {
            if (d.getId().equalsIgnoreCase(deviceId)) {
                device = d;
                break;
            }
        }
    }

    public void sendAnalytics() {

        Utils.sendDeviceAnalytics(activity,device);
    }

    private void loadDeviceInfo() {

        Intent intent = getIntent();

        String nameDevice = intent.getExtras().getString("device_name");
        String customNameDevice =  intent.getExtras().getString("device_custom_name");
        String deviceRoomId =  intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");

        customNameView.setText(customNameDevice);
        nameView.setText(nameDevice);
        // The room name is looked up in the container from the "device_room_id" extra rather than
        // passed in the intent.
        String roomName = container.getRoomById(deviceRoomId).getName();
        roomView.setText(roomName);
    }

    public void requestStatus() {

        // Only sends the request; nothing in this method waits for a reply.
        CommandSender.sendDeviceCommandNoContext(activity, device,user.getId());
    }

    public void setupListeners() {

        // The screen starts in a syncing state with pull-to-refresh off. In this class,
        // pull-to-refresh is switched back on only when the user releases the volume seek bar.
        swipeRefreshLayout.setEnabled(false);
        synchronizing.setVisibility(View.VISIBLE);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                requestStatus();
            }
        });

        // Built here, but updateStatus attaches it only when the device reports a connection, so
        // the bar sends nothing before a connected status arrives.
        volumeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volume.setText(seekBar.getProgress()+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //prevents screen from refreshing when seek bar has been dragged
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //enables swipe to refresh once user has released seek bar
                swipeRefreshLayout.setEnabled(true);

                try {

                    Toast.makeText(activity, getResources().getString(R.string.sending_command), Toast.LENGTH_SHORT).show();

                    // For example, a bar released at 7 sends the string {"volume":7} as the last
                    // argument of the doorbell_volume command. The toast appears before the
                    // command is sent.
                    JSONObject client = new JSONObject();
                    client.put("volume", seekBar.getProgress());

                    CommandSender.sendDeviceThreeArgCommand(activity, device, "doorbell_volume", user.getId(), client.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }

    public void showOfflineState() {

        layoutDeviceOffline.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizing.setVisibility(View.GONE);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Stores the status and swaps the offline panel for the main layout. A null battery level
     * leaves the previous text in place.
     */
    private void updateStatus(DoorbellStatus status) {

        this.status = status;
        layoutDeviceOffline.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        synchronizing.setVisibility(View.GONE);

        //battery
        if(status.getBattery_level()!=null){
            levelBattery.setText(status.getBattery_level());
        }

        //volume
        String json_settings =  status.getJson_settings();

        // The volume lives in json_settings. A missing or non-integer "volume" key throws, and the
        // exception is only logged, leaving the bar and label as they were.
        if(json_settings!=null){
            try {
                JSONObject client = new JSONObject(json_settings);
                int  volumeProgress = client.getInt("volume");
                // If the listener is already attached from an earlier status, this setProgress
                // only refreshes the label through onProgressChanged. Commands go out only in
                // onStopTrackingTouch, so syncing never sends a volume command back to the device.
                seekBarVolume.setProgress(volumeProgress);
                volume.setText(volumeProgress+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A disconnected device keeps the main layout but shows the not-connected text and
        // disables the bar. The listener is attached only in the connected branch.
        if (!status.getIsConnected()) {
            synchronizing.setVisibility(View.VISIBLE);
            synchronizing.setText(getString(R.string.device_not_connected));
            seekBarVolume.setEnabled(false);
        }
        else {
            seekBarVolume.setEnabled(true);
            seekBarVolume.setOnSeekBarChangeListener(volumeListener);
        }
    }

    /**
     * Needs a status first; otherwise it only shows a wait toast. The history flag comes from the
     * "history" boolean in json_settings and stays false when the settings are null or cannot
     * supply that key.
     */
    public void history(View view){

        if(status!=null){
            String json_settings =  status.getJson_settings();
            boolean history = false;

            if (json_settings != null) {
                try {
                    JSONObject client = new JSONObject(json_settings);
                    history =  client.getBoolean("history");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Intent doorbellAlertHistoryActivity = new Intent(this, HistoryDoorbellActivity.class);
            doorbellAlertHistoryActivity.putExtra("id_doorbell",device.getId());
            doorbellAlertHistoryActivity.putExtra("history",history);
            doorbellAlertHistoryActivity.putExtra("name_doorbell",device.getName());
            startActivity(doorbellAlertHistoryActivity);

        }else{
            Toast.makeText(activity, getResources().getString(R.string.wait_sync), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Unlike history, this method and connectedChimes do not wait for a status. They only need the
     * device found at startup.
     */
    public void deviceStatus(View view){

        Intent deviceStatusDoorbellActivity = new Intent(this, DeviceStatusDoorbellActivity.class);
        deviceStatusDoorbellActivity.putExtra("id_doorbell",device.getId());
        startActivity(deviceStatusDoorbellActivity);
    }

    public void connectedChimes(View view){

        Intent linkedChimesDoorbellActivity = new Intent(this, LinkedChimesDoorbellActivity.class);
        linkedChimesDoorbellActivity.putExtra("id_doorbell",device.getId());
        startActivity(linkedChimesDoorbellActivity);
    }

    public void handleMessage(String outputObjectStr) {}

    public void reset() {}

    /**
     * Three cases lead to the offline panel: a null parse result, a status whose getIsOnline is
     * false, and an IllegalStateException or JSONException while building or parsing the JSON.
     * Only an online status reaches updateStatus.
     */
    public void onDoorbellResponse(ResponseWrapper response) {

        JSONObject object;
        DoorbellStatus doorbellStatus;

        try {

            object = new JSONObject(response.getOutputObject().toString());
            doorbellStatus = new MyParser().getDoorbellStatusStatusFromJsonObject(object);

            if(doorbellStatus == null){

                showOfflineState();

            }else if(!doorbellStatus.getIsOnline()){

                showOfflineState();

            }else{
                updateStatus(doorbellStatus);
            }

        } catch (IllegalStateException | JSONException e) {

            showOfflineState();
        }
    }
}
