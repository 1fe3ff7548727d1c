/*
 * Shows one garage door, or all garage doors of a room or a group, as a shutter image that slides
 * 1050 pixels up to open and down to close. onCreate reads the intent extras to pick the mode,
 * looks up the device, may stop early for a SmartThings account check, and otherwise requests the
 * current status and wires the buttons. onStatusReceived parses a status response and either shows
 * the offline layout or calls applyStatus. applyStatus clears deferAction and simulates a button
 * click, so the animation mirrors the reported state without sending a command. isOpen and
 * isAnimating gate the buttons so only one transition runs at a time.
 */
package mobile.alfred.com.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.CheckSmartThingsAccount;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.entity.gideon.devicestatus.GarageDoorStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.Home;
import unnamed.LinkedAccount;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class DashboardGarageDoorActivity extends AppCompatActivity{

    private User user;
    private Home home;
    /**
     * fromGroup and fromRoom are set only by readIntentExtras, and never both; while either is
     * true, device stays null and every device-only step is skipped.
     */
    private boolean fromGroup;
    private boolean fromRoom;
    @BindView(R.id.imageView27) ImageView backArrow;
    @BindView(R.id.synchronizing) CustomTextViewLightItalic synchronizing;
    @BindView(R.id.layoutDeviceOffline) RelativeLayout layoutDeviceOffline;
    @BindView(R.id.customNameView) CustomTextViewBold customNameView;
    @BindView(R.id.deviceNameView) CustomTextViewRegular nameView;
    @BindView(R.id.roomView) CustomTextViewRegular roomView;
    @BindView(R.id.mainLayout) RelativeLayout mainLayout;
    @BindView(R.id.refresh) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.openBtn) CustomTextViewSemiBold openGarageDoor;
    @BindView(R.id.closeBtn) CustomTextViewSemiBold closeGarageDoor;
    @BindView(R.id.serranda) ImageView shutter;
    private Container container;
    private String roomId;
    private SmartDevice device;
    /**
     * Same object as this, kept so the anonymous listeners can pass the activity as a context.
     */
    private DashboardGarageDoorActivity activity;
    // When false, the next animation only mirrors a reported state and sends no command
    private boolean deferAction = true;
    private String deviceId;
    private ThreadPoolExecutor executor;
    /**
     * Logical shutter position; it starts closed, so the first open click or "open" status
     * animates upward.
     */
    private boolean isOpen = false;
    /**
     * Set in onAnimationStart and cleared in onAnimationEnd, so clicks during a running slide are
     * ignored.
     */
    private boolean isAnimating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_garage_door);

        ButterKnife.bind(this);

        activity = this;
        container = ((GideonApplication)activity.getApplication()).getContainer();
        user = container.getUser();

        // The queue holds at most 80 tasks. With 60 core and 80 maximum threads, 60 threads start
        // first, then 80 tasks queue, then 20 more threads start; the 161st concurrent task is
        // rejected with RejectedExecutionException.
        LinkedBlockingQueue<Runnable> worksQueue = new LinkedBlockingQueue<Runnable>(80);

        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, worksQueue);

        // Must run before findDevice and the mode checks, because deviceId, roomId, home and both
        // flags come from the extras.
        readIntentExtras();

        if(fromRoom || fromGroup) {
            showAllDoorsTitle();
        }

        findDevice();

        // On this early return, status, buttons, analytics and listeners are never set up, so the
        // open and close buttons have no listeners.
        if(!isSmartThingsReady()) {
            return;
        }

        refreshStatus();
        setupButtons();

        sendDeviceAnalytics();

        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown lets queued tasks finish but rejects new ones; a later call that submits to
            // this executor would fail.
            executor.shutdown();
        }
    }

    private void showAllDoorsTitle() {
        customNameView.setText(getString(R.string.all_garage_doors).toUpperCase());
        nameView.setVisibility(View.GONE);
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatus();
            }
        });

        // The pull gesture is disabled right after the listener is set, so onRefresh runs only if
        // something calls setEnabled(true), for example through getSwipeRefreshLayout.
        swipeRefreshLayout.setEnabled(false);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The "synchronizing" label stays visible for a single device until applyStatus or
        // showOfflineLayout hides it.
        if(!fromRoom && !fromGroup)
            synchronizing.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false only in single-device mode when the device brand is exactly "SmartThings" and
     * the current home has a SmartThings account (brand compared ignoring case) whose additional
     * id is null; the first such account is handed to CheckSmartThingsAccount with the shared
     * executor.
     */
    private boolean isSmartThingsReady() {
        if(!fromRoom && !fromGroup)
            switch(device.getBrand()){
                case "SmartThings" :
                    for(LinkedAccount account : container.getCurrentHome().getAccounts())
                        if(account.getBrand().equalsIgnoreCase("SmartThings") && account.getAdditionalId() == null){
                            CheckSmartThingsAccount.check(activity, account, executor, user);
                            return false;
                        }
                    break;
                default : break;
            }

        return true;
    }

    /**
     * Matches ids ignoring case and keeps the first match; if no id matches, device stays null and
     * later device calls receive null.
     */
    public void findDevice() {
        if(!fromRoom && !fromGroup)
            for(SmartDevice d : container.getDevices()) {
                if(d.getId().equalsIgnoreCase(deviceId)){
                    device = d;
                    break;
                }
            }
    }

    public void sendDeviceAnalytics() {
        if(!fromRoom && !fromGroup)
            Utils.sendDeviceAnalytics(activity, device);
    }

    /**
     * Assumes getExtras() is non-null; a non-null room id must resolve in the container, or
     * getName() fails.
     */
    private void readIntentExtras() {
        Intent i = getIntent();
        String name = i.getExtras().getString("device_name");
        String customname = i.getExtras().getString("device_custom_name");
        roomId = i.getExtras().getString("device_room_id");
        deviceId = i.getExtras().getString("device_id");

        customNameView.setText(customname);
        nameView.setText(name);

        if(roomId!=null) {
            String roomName = container.getRoomById(roomId).getName();
            roomView.setText(roomName);
        }else{
            roomView.setVisibility(View.GONE);
        }

        // Only the exact values "group" and "room" switch modes and set home; a missing or other
        // value leaves single-device mode with home null.
        String provenienza = i.getExtras().getString("provenienza");

        if(provenienza != null) {
            if (provenienza.equals("group")) {
                home = container.getCurrentHome();
                fromGroup = true;
            }else if (provenienza.equals("room")) {
                home = container.getCurrentHome();
                fromRoom = true;
            }
        }
    }

    /**
     * Only a single device gets a status request; the response is expected back through
     * onStatusReceived.
     */
    public void refreshStatus() {
        if(!fromRoom && !fromGroup)
            CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
    }

    private void setupButtons() {

        openGarageDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpen && !isAnimating) {
                    applyTextColor(openGarageDoor, R.color.green_gideon);
                    applyTextColor(closeGarageDoor, R.color.grey_gideon);

                    // The target top is taken from the layout before the slide; for a top of 1200
                    // it becomes 150.
                    final int newTop = shutter.getTop() - 1050;

                    TranslateAnimation heightAnimation = new TranslateAnimation(0, 0, 0, -1050);
                    heightAnimation.setDuration(1500);
                    // fillAfter is not set, so the view would snap back when the animation ends;
                    // onAnimationEnd moves the real layout bounds to newTop to keep it in place.
                    heightAnimation.setFillEnabled(true);

                    heightAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimating = true;
                            // A user click arrives with deferAction true and sends through
                            // sendCloseCommand, which issues the device open command in
                            // single-device mode; a click from applyStatus sends nothing.
                            if(deferAction) {
                                sendCloseCommand();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Restores deferAction after a status-driven slide so the next user
                            // click sends a command again.
                            if(!deferAction) {
                                deferAction = true;
                            }
                            isOpen = true;
                            isAnimating = false;
                            // Moves the view's bounds by the same 1050 pixels the animation drew,
                            // keeping width and height from the measured size.
                            shutter.layout(shutter.getLeft(), newTop, shutter.getLeft() + shutter.getMeasuredWidth(), newTop + shutter.getMeasuredHeight());
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    shutter.startAnimation(heightAnimation);
                }
            }
        });

        closeGarageDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen && !isAnimating) {
                    applyTextColor(closeGarageDoor, R.color.green_gideon);
                    applyTextColor(openGarageDoor, R.color.grey_gideon);

                    // Mirror of the open slide; for a top of 150 the target becomes 1200.
                    final int newTop = shutter.getTop() + 1050;

                    TranslateAnimation heightAnimation = new TranslateAnimation(0, 0, 0, 1050);
                    heightAnimation.setDuration(1500);
                    heightAnimation.setFillEnabled(true);

                    heightAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimating = true;
                            if(deferAction) {
                                sendOpenCommand();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(!deferAction) {
                                deferAction = true;
                            }
                            isOpen = false;
                            isAnimating = false;
                            shutter.layout(shutter.getLeft(), newTop, shutter.getLeft() + shutter.getMeasuredWidth(), newTop + shutter.getMeasuredHeight());
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    shutter.startAnimation(heightAnimation);
                }
            }
        });
    }

    private void sendOpenCommand() {
        // The close button calls this one, so every branch closes; the open button calls sendCloseCommand.
        // fromGroup is checked first; readIntentExtras never sets both flags.
        if(fromGroup)
            CommandSender.sendRoomCommandNoContext(activity, home.getId(), "Garage Door".toLowerCase(), user.getId());
        else if(fromRoom){
            CommandSender.sendRoomTextCommandNoContext(activity, home.getId(), "Garage Door".toLowerCase(), user.getId(), roomId);
        }else CommandSender.sendDeviceCloseCommand(activity, null, device, user.getId());
    }

    /**
     * In group and room modes this sends the Alt variants with the home id and the lowercased
     * label "garage door"; in single-device mode it sends the device open command with a null
     * second argument.
     */
    private void sendCloseCommand() {
        if(fromGroup)
            CommandSender.sendRoomCommandNoContextAlt(activity, home.getId(), "Garage Door".toLowerCase(), user.getId());
        else if(fromRoom){
            CommandSender.sendRoomTextCommandNoContextAlt(activity, home.getId(), "Garage Door".toLowerCase(), user.getId(), roomId);
        }else CommandSender.sendDeviceOpenCommand(activity, null, device, user.getId());
    }

    /**
     * Hides the main layout and the "synchronizing" label; applyStatus hides the offline layout
     * again but does not touch mainLayout.
     */
    public void showOfflineLayout() {
        layoutDeviceOffline.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizing.setVisibility(View.GONE);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * "open" and "opening", compared ignoring case, count as open; every other state, including
     * "closing", counts as closed. If the shutter already matches, no click happens and
     * deferAction is set back to true at once.
     */
    public void applyStatus(GarageDoorStatus status) {
        layoutDeviceOffline.setVisibility(View.GONE);
        synchronizing.setVisibility(View.GONE);
        deferAction = false;

        if (status.getState().equalsIgnoreCase("open") || status.getState().equalsIgnoreCase("opening")) {
            if(!isOpen)
                openGarageDoor.performClick();
            else deferAction = true;
        } else {
            if(isOpen)
                closeGarageDoor.performClick();
            else deferAction = true;
        }
    }

    private void applyTextColor(TextView tv, int colorId) {
        tv.setTextColor(ContextCompat.getColor(activity, colorId));
    }

    /**
     * A null parse result, a device reported offline, and a JSONException all end in the offline
     * layout.
     */
    public void onStatusReceived(ResponseWrapper message) {
        try{
            JSONObject o=new JSONObject(message.getOutputObject().toString());
            MyParser myparser = new MyParser();
            GarageDoorStatus s = myparser.getGarageDoorStatusFromJsonObject(o);
            if(s == null){
                showOfflineLayout();
            } else if(!s.getIsOnline()){
                showOfflineLayout();
            } else applyStatus(s);
        }catch(JSONException e){
            e.printStackTrace();
            showOfflineLayout();
        }
    }

    public void onStatusMessage(String message) {
        // Status messages are not handled by this screen
    }
}
