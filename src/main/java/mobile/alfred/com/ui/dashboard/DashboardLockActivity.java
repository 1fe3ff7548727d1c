/*
 * Shows one smart lock's dashboard, or a view that acts on all locks of the home or of a room,
 * depending on the "provenienza" intent extra. onCreate picks the layout, binds views, reads the
 * extras, finds the device by id in the app container and then checks that any linked SmartThings
 * account is complete before it requests the lock status through CommandSender. A status reply
 * reaches onLockStatusLoaded, which parses it into a LockStatus and shows either the offline panel
 * or the lock state. The doorClosed flag, written only by animateHandle, decides whether a handle
 * tap sends unlock or lock. Group and room modes skip the device lookup, synchronisation,
 * analytics and handle listener, and act only through lockGroups and unlockGroups.
 */
package mobile.alfred.com.ui.dashboard;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.entity.gideon.devicestatus.LockStatus;
import mobile.alfred.com.ui.settings.locksettings.LockLockstateSettingsActivity;
import mobile.alfred.com.ui.settings.locksettings.LockWinkSettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.Home;
import unnamed.LinkedAccount;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class DashboardLockActivity extends AppCompatActivity
{

    private DashboardLockActivity activity;
    private Container appContainer;
    private User user;
    private Home home;
    private SmartDevice device;
    /**
     * At most one of these is true, because each is set only when the "provenienza" extra equals
     * "group" or "room"; both false means single-device mode.
     */
    private boolean groupMode, roomMode;
    private ImageView doorImage, optionsView, handleView;
    /**
     * Starts as closed; animateHandle is its only writer, and the handle listener reads it to
     * choose between unlock and lock.
     */
    private boolean doorClosed = true;
    private CustomTextViewRegular textBelowView, deviceNameView, roomView, batteryView, wifiView, alarmView;
    /**
     * Kept in a field so showLockStatus can reattach it after a disconnected status has swapped in
     * the snackbar-only listener.
     */
    private View.OnClickListener handleClickListener;
    private RelativeLayout offlineLayout, mainLayout;
    private CustomTextViewBold customNameView;
    private String roomId;
    /**
     * Filled by showSettingsButton from the last status and passed on to the settings screen.
     */
    private String settingsJson;
    private String deviceId;
    private String customName;
    private CustomTextViewLightItalic synchronizingView;
    private SwipeRefreshLayout refreshLayout;

    private ThreadPoolExecutor executor;

    /**
     * Create the Activity
     * @param savedInstanceState saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        activity = this;
        appContainer = ((GideonApplication) activity.getApplication()).getContainer();
        int THREADS = 80;
        final LinkedBlockingQueue<Runnable> linkedBlockingQueue =
            new LinkedBlockingQueue<Runnable>(THREADS);
        // Core 60, max 80, queue 80: up to 60 threads start before tasks queue, then 80 tasks
        // queue, then threads grow to 80; with 160 tasks in flight the next submit is rejected.
        // Any thread, core ones included, ends after 10 idle seconds.
        executor = new ThreadPoolExecutor(THREADS - 20, THREADS, 10,
            TimeUnit.SECONDS, linkedBlockingQueue);
        executor.allowCoreThreadTimeOut(true);


        home = appContainer.getCurrentHome();
        user = appContainer.getUser();


        // getExtras() must be non-null here, so an intent started without extras fails at this
        // line.
        String groups_flag = getIntent().getExtras().getString("provenienza");

        if (groups_flag != null && groups_flag.equals("group")) {
            home = appContainer.getCurrentHome();
            groupMode = true;
        }

        if (groups_flag != null && groups_flag.equals("room")) {
            home = appContainer.getCurrentHome();
            roomMode = true;
        }

        // setContentView must run before setupLayout because every view lookup needs the inflated
        // layout, and setupClickListener must follow setupLayout because it uses handleView.
        if (!groupMode && !roomMode) {
            setContentView(R.layout.activity_dashboard_lock);
            setupLayout("normal");
            setupClickListener();
        } else
            {
                setContentView(R.layout.activity_dashboard_lock_groups);
                setupLayout("groups");
            }

        // Must follow setupLayout, since it writes into the bound name and room views, and must
        // precede selectDevice, which needs deviceId from the extras.
        readIntentExtras();
        selectDevice();;
        // A SmartThings account that is still incomplete stops the start-up here, so no status
        // request or analytics is sent.
        if(!checkSmartThings())
            return;
        startSynchronizing();
        sendAnalytics();
    }

    public void sendAnalytics()
    {
        if(groupMode || roomMode)
            return;
        Utils.sendDeviceAnalytics(activity, device);
    }

    /**
     * Returns false only when the device brand is exactly "SmartThings" and a linked account whose
     * brand matches case-insensitively has no additional id; the first such account is handed to
     * CheckSmartThingsAccount with the shared executor. Any other brand, or complete accounts,
     * return true.
     */
    private boolean checkSmartThings() {
        if(groupMode || roomMode)
            return true;
        switch (device.getBrand()) {
            case "SmartThings":
                for (LinkedAccount lK : appContainer.getCurrentHome().getAccounts()) {
                    if (lK.getBrand().equalsIgnoreCase("SmartThings")) {
                        if (lK.getAdditionalId() == null) {
                            CheckSmartThingsAccount.check(
                                    activity, lK, executor, user);
                            return false;
                        }
                    }
                }
                break;

        }
        return true;
    }

    /**
     * Takes the first container device whose id equals deviceId ignoring case; if none matches,
     * device stays null.
     */
    public void selectDevice() {
        if(groupMode || roomMode)
            return;
        for (SmartDevice s : appContainer.getDevices())
            if(s.getId().equalsIgnoreCase(deviceId))
            {
                this.device = s;
                break;
            }
    }

    /**
     * Set the listener for tap on door handle
     */
    private void setupClickListener() {
        if(groupMode || roomMode)
            return;
        // Tapping sends the command and animates the handle at once, without waiting for a reply,
        // so the screen shows the requested state until the next status arrives.
        handleClickListener = new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (doorClosed) {
                    if (groupMode || roomMode)
                        animateHandle("down");
                    openDoor();
                } else {
                    if (groupMode || roomMode)
                        animateHandle("up");
                    closeDoor();
                }
            }
        };

        handleView.setOnClickListener(handleClickListener);

    }

    /**
     * Open the lock
     */
    private void openDoor() {
        CommandSender.unlockDevice(activity, null, device, user.getId());
        animateHandle("down");
    }

    /**
     * Close the lock
     */
    private void closeDoor() {
        CommandSender.lockDevice(activity, null, device, user.getId());
        animateHandle("up");
    }

    /**
     * Read intent
     */
    private void readIntentExtras() {
        // Reads the extras "device_name", "device_custom_name", "device_room_id" and "device_id";
        // a missing room id hides the room label instead of looking the room up.
        Intent intent = getIntent();
        String deviceName = intent.getExtras().getString("device_name");
        customName = intent.getExtras().getString("device_custom_name");
        roomId = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");

        deviceNameView.setText(deviceName);

        // In group and room mode the custom name view already holds the "all locks" title set by
        // setupLayout, so it is left alone.
        if (!groupMode && !roomMode)
            customNameView.setText(customName);


        if (roomId != null) {
            String roomName;
            roomName = appContainer.getRoomById(roomId).getName();
            roomView.setText(roomName);
        } else
            roomView.setVisibility(View.GONE);
    }

    /**
     * Start the synchronization process with the lock
     */
    public void startSynchronizing() {
        if(groupMode || roomMode)
            return;

        // The options button stays hidden until a status with settings JSON makes
        // showSettingsButton reveal it again.
        optionsView.setVisibility(View.INVISIBLE);
        synchronizingView.setText(getString(R.string.synchronizing));
        synchronizingView.setVisibility(View.VISIBLE);
        CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());

    }

    /**
     * Setup the layout
     * @param modality type of layout
     */
    public void setupLayout(String modality) {
        // These views exist in both layouts; the ones bound in the "normal" case below are left
        // null in group and room mode, so showLockStatus, showOffline and animateHandle depend on
        // the normal layout.
        ImageView backButton = (ImageView) findViewById(R.id.imageView27);
        deviceNameView = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        roomView = (CustomTextViewRegular) findViewById(R.id.roomView);
        customNameView = (CustomTextViewBold) findViewById(R.id.customNameView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        switch (modality) {
            case "normal":
                optionsView = (ImageView) findViewById(R.id.options);
                mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
                offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
                wifiView = (CustomTextViewRegular) findViewById(R.id.wifiPower);
                batteryView = (CustomTextViewRegular) findViewById(R.id.batteryLevel);
                doorImage = (ImageView) findViewById(R.id.imageView19);
                handleView = (ImageView) findViewById(R.id.maniglia);
                textBelowView = (CustomTextViewRegular) findViewById(R.id.textBelow);
                refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
                synchronizingView = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);

                // A pull re-sends the status request, but the layout starts disabled on the next
                // step, so swipes do nothing until it is enabled.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        synchronizingView.setVisibility(View.VISIBLE);
                        synchronizingView.setText(getString(R.string.synchronizing));
                        startSynchronizing();
                    }
                });

                refreshLayout.setEnabled(false);
                alarmView = (CustomTextViewRegular) findViewById(R.id.alarmMode);

                break;

            case "groups":
                customNameView.setText(getString(R.string.all_locks).toUpperCase());
                deviceNameView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Open the setting activity
     */
    private void openSettings() {
        Intent i;
        // A brand equal to "Lockstate", ignoring case, opens the Lockstate settings; every other
        // brand opens the Wink settings.
        if (device.getBrand().equalsIgnoreCase("Lockstate"))
            i = new Intent(activity, LockLockstateSettingsActivity.class);
        else
            i = new Intent(activity, LockWinkSettingsActivity.class);

        i.putExtra("device_id", deviceId);
        i.putExtra("device_room_id", roomId);
        i.putExtra("settings", settingsJson);

        // The same room id, custom name and device id are also stored in the private
        // "preferencesLock" preferences, applied asynchronously, before the settings screen
        // starts.
        SharedPreferences.Editor editor = getSharedPreferences("preferencesLock", MODE_PRIVATE).edit();
        editor.putString("device_room_id", roomId);
        editor.putString("device_custom_name", customName);
        editor.putString("device_id", device.getId());
        editor.apply();

        startActivity(i);
    }


    /**
     * Rotate the door handle
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateHandle(String state) {
        // Rotation pivots 80 px from the handle's left edge at half its height; getHeight() is 0
        // before layout, which would put the pivot on the top edge.
        handleView.setPivotX(80f);
        handleView.setPivotY((handleView.getHeight()/2));

        // "down" means unlocked: the handle turns 35 degrees and the hint names the next action,
        // lock in green; any other value means locked, with the handle at 0 degrees and the hint
        // offering unlock in red.
        if (state.equals("down")) {
            doorClosed = false;
            handleView.setRotation(35f);
            doorImage.setBackgroundResource(R.drawable.toppa_open);
            textBelowView.setText(Html.fromHtml(getString(R.string.tap_the_handle_to) +" <font color=\"#7ED321\">" + getString(R.string.to_lock).toUpperCase() + "</font> " + getString(R.string.the_door) + "<br><br>"));
        } else {
            doorClosed = true;
            handleView.setRotation(0f);
            doorImage.setBackgroundResource(R.drawable.toppa_closed);
            textBelowView.setText(Html.fromHtml(getString(R.string.tap_the_handle_to) + " <font color=\"#d62a3e\">" + getString(R.string.to_unlock).toUpperCase() + "</font> " + getString(R.string.the_door) + "<br><br>"));
        }
    }

    /**
     * Show the lock status after a request
     * @param lockStatus current lock status
     */
    public void showLockStatus(LockStatus lockStatus) {

        Log.d("lockStatus.getState()", lockStatus.getState());
        offlineLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        synchronizingView.setVisibility(View.GONE);

        // Wifi and battery lines appear only when the status carries them, and are never hidden
        // again by a later status without them.
        if (lockStatus.getWifi_level() != null) {
            wifiView.setVisibility(View.VISIBLE);
            wifiView.setText(getString(R.string.wifi_strength) + " " + lockStatus.getWifi_level() + "%");
        }

        if (lockStatus.getPower_level() != null) {
            batteryView.setVisibility(View.VISIBLE);
            batteryView.setText(getString(R.string.battery_level) + " " + lockStatus.getPower_level() + "%");
        }

        // setOnClickListener makes the view clickable again, so after the setClickable(false) call
        // a tap still shows the not-connected snackbar instead of sending a command.
        if (!lockStatus.getIsConnected()) {
            synchronizingView.setVisibility(View.VISIBLE);
            synchronizingView.setText(getString(R.string.device_not_connected));
            handleView.setClickable(false);
            handleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showSnackbar(activity, getResources().getString(R.string.device_not_connected));
                }
            });
            textBelowView.setVisibility(View.GONE);
        }

        else {
            // Restores the real lock and unlock listener once the device reports itself connected.
            handleView.setOnClickListener(handleClickListener);
            textBelowView.setVisibility(View.VISIBLE);
            synchronizingView.setVisibility(View.GONE);
            synchronizingView.setText(getString(R.string.synchronizing));
        }

        if (lockStatus.getAlarm_activated() != null) {
            alarmView.setVisibility(View.VISIBLE);
            if (lockStatus.getAlarm_activated())
                alarmView.setText(R.string.alarm_actived);
            else
                alarmView.setText(R.string.alarm_not_actived);
        }

        showSettingsButton(lockStatus);

        // Only the exact state "unlocked" shows the open handle; "locked", "jammed" or any other
        // text shows it closed.
        if (lockStatus.getState().equals("unlocked"))
            animateHandle("down");
        else
            animateHandle("up");
    }

    /**
     * Show settings button
     * @param lockStatus current lock status
     */
    private void showSettingsButton(LockStatus lockStatus) {
        // Guests never see the settings button, and neither does anyone when the status carries no
        // settings JSON; in both cases it stays as startSynchronizing left it, invisible.
        if(user.getRole().equalsIgnoreCase("guest"))
            return;

        if(lockStatus.getJson_settings()==null)
            return;

        settingsJson = lockStatus.getJson_settings();

        optionsView.setVisibility(View.VISIBLE);
        optionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
    }


    /**
     * Show offline message
     */
    public void showOffline() {
        // The synchronizing label is reset to its default text so the next sync shows the right
        // message.
        offlineLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizingView.setVisibility(View.GONE);
        synchronizingView.setText(getString(R.string.synchronizing));
    }


    /**
     * Get the refresh layout
     * @return refresh layout
     */
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }


    public void onStatusMessage(String message) {

    }

    /**
     * The response's output object is re-parsed from its string form: a parse error, a null status
     * or a status reporting not online all end in showOffline, and only an online status reaches
     * showLockStatus.
     */
    public void onLockStatusLoaded(ResponseWrapper message) {
        try {
            JSONObject jsonObj = new JSONObject(message.getOutputObject().toString());
            MyParser parser = new MyParser();
            // a null status means the response could not be parsed
            LockStatus lockStatus = parser.getLockStatusFromJsonObject(jsonObj);
            if (lockStatus == null)
                showOffline();
            else
                if(!lockStatus.getIsOnline())
                    showOffline();
                else
                    showLockStatus(lockStatus);
        } catch (JSONException e) {
            e.printStackTrace();
            showOffline();
        }

    }

    /**
     * Public with a View parameter, so it can be wired as a layout click handler; group mode
     * targets the whole home, room mode also passes roomId, and single-device mode sends nothing.
     * Both modes pass the command text "lock" through the Alt sender variants.
     */
    public void unlockGroups(View v) {
        if(groupMode){
            CommandSender.sendRoomCommandNoContextAlt(activity, home.getId(),
                    "Lock".toLowerCase(), user.getId());
        } else if(roomMode){
            CommandSender.sendRoomTextCommandNoContextAlt(activity, home.getId(),
                    "Lock".toLowerCase(), user.getId(), roomId);
        }


    }

    /**
     * Mirrors unlockGroups with the same "lock" text and the same home or room targeting, but uses
     * the non-Alt sender variants.
     */
    public void lockGroups(View v) {
        if(groupMode){
            CommandSender.sendRoomCommandNoContext(activity, home.getId(),
                    "Lock".toLowerCase(), user.getId());
        } else if(roomMode){
            CommandSender.sendRoomTextCommandNoContext(activity, home.getId(),
                    "Lock".toLowerCase(), user.getId(), roomId);
        }


    }
}
