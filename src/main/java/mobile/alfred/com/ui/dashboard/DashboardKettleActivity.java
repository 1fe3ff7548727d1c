/*
 * Shows and controls one kettle from a dashboard screen by sending text commands straight to its
 * address and port on the local network. onCreate reads the device id from the launching intent,
 * finds that device in the app container, wires each temperature and warm-time button to submit
 * command tasks to a shared thread pool, and starts a timer that asks for status every five
 * seconds. Status replies reach handleStatus, which highlights the button matching the reported
 * state. When the kettle cannot be reached, onKettleOffline offers a sweep of the local subnet,
 * first on port 2000 and then on port 7, and onDeviceFound stores the new address and saves the
 * device. The flags active and requestPending together gate polling, and several paths replace the
 * executor field with a new pool after a sweep has shut the old one down.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.localapi.LocalNetworkSettings;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.DeviceEvent;
import unnamed.SmartDevice;
import unnamed.InsertLogEventTask;
import unnamed.KettleDiscoveryTask;
import unnamed.KettleStatusTask;
import unnamed.SendCommandTask;
import unnamed.TricksCommandTask;
import unnamed.UpdateDeviceTask;
import unnamed.User;

/**
 * All screen state lives in fields shared by UI click handlers, the polling timer thread and the
 * background sweep threads; the selection flags and button colours are kept in step by
 * resetButtons and the per-button handlers.
 */
public class DashboardKettleActivity extends AppCompatActivity {

    /**
     * Self reference used inside the anonymous listeners and passed to the background tasks as
     * their context and callback target.
     */
    private DashboardKettleActivity activity;
    private Container container;
    /**
     * Address and port the command tasks use; set from the device in loadDevice and replaced in
     * onDeviceFound after a successful sweep, so later commands follow the kettle to its new
     * address.
     */
    private String deviceIp;
    private String deviceId;
    private String deviceCustomName;
    private String roomId;
    private String roomName;
    private int devicePort;
    private SmartDevice device;
    /**
     * Timer driving the five-second status poll; each startPolling run cancels the previous one
     * first, so this field never leaves two of its timers scheduled.
     */
    private Timer pollingTimer;
    private Runnable pollingRunnable;
    /**
     * While false the timer keeps firing but sends no status requests; cleared in onDestroy and
     * when the offline dialog appears, set again in onCreate and after a successful device update.
     */
    private boolean active;
    private int scanCounter = 0;
    private boolean scanning = false;
    private ProgressDialog progressDialog;
    /**
     * Work queue shared by every executor this activity creates, bounded at maxPoolSize entries;
     * it is cleared before polls and sweeps so tasks still waiting in it are dropped instead of
     * run.
     */
    private BlockingQueue<Runnable> taskQueue;
    private ThreadPoolExecutor executor;
    /**
     * The core size is above the 254 hosts one sweep probes, and ThreadPoolExecutor starts a new
     * thread for each submission until the core size is reached, so every probe starts at once
     * instead of waiting in the queue.
     */
    private int corePoolSize = 550;
    private int maxPoolSize = 580;
    private int keepAliveSeconds = 10;
    /**
     * Set by the timer before each status request and, within this class, cleared only through
     * setRequestPending, onKettleOffline and onDeviceUpdated; while it stays true every later tick
     * skips its request.
     */
    private boolean requestPending;
    private ImageView backButton;

    private CustomTextViewRegular deviceNameView;
    private CustomTextViewBold customNameView;

    /**
     * True after the power button sent output 0x0 or a status reply matched the 0x0 branch, which
     * is when the power button shows the turnoff drawable; any temperature or warm-time press sets
     * it back to false.
     */
    private boolean kettleOn = false;
    private ImageView kettleOffButton;
    private CustomTextViewBold button65;
    private CustomTextViewBold button80;
    private CustomTextViewBold button95;
    private CustomTextViewBold button100;
    private CustomTextViewSemiBold button5min;
    private CustomTextViewSemiBold button10min;
    private CustomTextViewSemiBold button20min;
    /**
     * One flag per button; true marks that button as highlighted green. resetButtons clears all
     * seven at once.
     */
    private boolean selected65 = false;
    private boolean selected80 = false;
    private boolean selected20min = false;
    private boolean selected10min = false;
    private boolean selected5min = false;
    private boolean selected100 = false;
    private boolean selected95 = false;
    /**
     * Set in onDeviceFound from the port the kettle answered on; the sweep loops read these flags
     * before probing, and a true value skips the port-7 pass and the failure dialog.
     */
    private boolean foundOnPort2000 = false;
    private boolean foundOnPort7 = false;
    /**
     * Nothing in the class clears this, so the offline dialog appears at most once for each
     * instance of the screen.
     */
    private boolean offlineDialogShown = false;
    private WifiManager wifiManager;
    private boolean pending = false;
    private ImageView localDeviceIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_kettle);
        // The pool and queue are built first because the listeners, startPolling and
        // logDeviceAction below all submit tasks to them.
        taskQueue = new LinkedBlockingQueue<Runnable>(maxPoolSize);
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue);

        backButton = (ImageView) findViewById(R.id.imageView27);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        deviceNameView = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        CustomTextViewRegular roomNameView = (CustomTextViewRegular) findViewById(R.id.roomView);
        customNameView = (CustomTextViewBold) findViewById(R.id.customNameView);

        activity = this;
        Intent intent = getIntent();
        // The intent must carry extras, since getExtras() returns null when it has none and this
        // line would then throw.
        String name = intent.getExtras().getString("device_name");
        deviceCustomName = intent.getExtras().getString("device_custom_name");
        roomId = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");
        deviceNameView.setText(name);
        roomNameView.setText(roomName);
        customNameView.setText(deviceCustomName);
        container = ((GideonApplication) activity.getApplication()).getContainer();
        // roomId must name a room known to the container; the name found here replaces the text
        // set a few lines above.
        roomName = container.getRoomById(roomId).getName();
        roomNameView.setText(roomName);

        // findViews must run before any listener is attached, and loadDevice before the handlers
        // and the tracker call, which use device without a null check; if no device matches
        // deviceId, device stays null.
        findViews();
        loadDevice();

        localDeviceIcon = (ImageView) findViewById(R.id.localDevice);
        localDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalDeviceDialog();
            }
        });
        // Runs once at creation; without Wi-Fi it shows the icon and opens the local-only dialog
        // straight away.
        updateLocalDeviceIcon();

        // Toggles between two output commands. Trace: with kettleOn false, a tap sends 0x0, shows
        // the turnoff drawable, sets kettleOn to true and logs turnOff; the next tap sends 0x4,
        // shows turnon, sets it false and logs turnOn. resetButtons runs first either way,
        // clearing any temperature or warm-time highlight.
        kettleOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButtons();
                if (!kettleOn) {
                    kettleOffButton.setBackgroundResource(R.drawable.turnoff);
                    kettleOn = true;
                    String command = "set sys output 0x0";
                    Log.d("invio on", command);
                    TricksCommandTask commandTask = new TricksCommandTask(activity, deviceIp, devicePort, command);
                    commandTask.executeOnExecutor(executor, new String[0]);
                    button100.setTextColor(getResources().getColor(R.color.grey_gideon_darker));
                    selected100 = false;
                    button100.setEnabled(true);
                    logDeviceAction("turnOff",device.getName() + " turned off", "off" );
                } else {
                    kettleOffButton.setBackgroundResource(R.drawable.turnon);
                    kettleOn = false;
                    String command = "set sys output 0x4";
                    Log.d("invio on", command);
                    TricksCommandTask commandTask = new TricksCommandTask(activity, deviceIp, devicePort, command);
                    commandTask.executeOnExecutor(executor, new String[0]);
                    logDeviceAction("turnOn", device.getName() + " turned on", "on");
                }
            }
        });

        // Each temperature button follows the same pattern: clear all highlights, show the turnon
        // drawable, disable itself, highlight green, and hand SendCommandTask both output 0x4 and
        // its own command. resetButtons has just cleared selected65, so the inner branch always
        // runs.
        button65.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButtons();
                kettleOffButton.setBackgroundResource(R.drawable.turnon);
                kettleOn = false;
                // Stays disabled until the next resetButtons, so tapping the active temperature
                // again does nothing.
                button65.setEnabled(false);
                if (!selected65) {
                    selected65 = true;
                    button65.setTextColor(getResources().getColor(R.color.green_gideon));
                    // applyCommandState matches this same string to highlight the 65 button when
                    // the command comes from elsewhere.
                    String commandToSend1 = "set sys output 0x200";
                    Log.d("invio 65", commandToSend1);
                    SendCommandTask sendCommandTask = new SendCommandTask(activity, deviceIp, devicePort, "set sys output 0x4", commandToSend1);
                    sendCommandTask.executeOnExecutor(executor, new String[0]);
                    logDeviceAction("turnOn",device.getName() + " set to 65","65" );
                }
            }
        });

        // Same flow as the 65 button with output 0x4000; applyCommandState maps 0x4000 back to
        // this button.
        button80.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButtons();
                kettleOffButton.setBackgroundResource(R.drawable.turnon);
                kettleOn = false;
                button80.setEnabled(false);
                if (!selected80) {
                    selected80 = true;
                    button80.setTextColor(getResources().getColor(R.color.green_gideon));
                    String commandToSend1 = "set sys output 0x4000";
                    Log.d("invio 80", commandToSend1);
                    SendCommandTask sendCommandTask = new SendCommandTask(activity, deviceIp, devicePort, "set sys output 0x4", commandToSend1);
                    sendCommandTask.executeOnExecutor(executor, new String[0]);
                    logDeviceAction("turnOn",device.getName() + " set to 80","80");
                }
            }
        });

        // Same flow with output 0x2. applyCommandState tests 0x200 before 0x2, because "0x200"
        // also contains "0x2".
        button95.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButtons();
                kettleOffButton.setBackgroundResource(R.drawable.turnon);
                kettleOn = false;
                button95.setEnabled(false);
                if (!selected95) {
                    selected95 = true;
                    button95.setTextColor(getResources().getColor(R.color.green_gideon));
                    String commandToSend1 = "set sys output 0x2";
                    Log.d("invio 95", commandToSend1);
                    SendCommandTask sendCommandTask = new SendCommandTask(activity, deviceIp, devicePort, "set sys output 0x4", commandToSend1);
                    sendCommandTask.executeOnExecutor(executor, new String[0]);
                    logDeviceAction("turnOn",device.getName() + " set to 95","95");
                }
            }
        });

        // Same flow with output 0x80, which applyCommandState checks last.
        button100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButtons();
                kettleOffButton.setBackgroundResource(R.drawable.turnon);
                kettleOn = false;
                button100.setEnabled(false);
                if (!selected100) {
                    selected100 = true;
                    button100.setTextColor(getResources().getColor(R.color.green_gideon));
                    String commandToSend1 = "set sys output 0x80";
                    Log.d("invio 100", commandToSend1);
                    SendCommandTask sendCommandTask = new SendCommandTask(activity, deviceIp, devicePort, "set sys output 0x4", commandToSend1);
                    sendCommandTask.executeOnExecutor(executor, new String[0]);
                    logDeviceAction("turnOn",device.getName() + " set to 100","100");
                }
            }
        });

        // The warm-time buttons do not call resetButtons, so a temperature highlight survives;
        // they only grey the other two timers and toggle their own. A first tap highlights green
        // and gives TricksCommandTask output 0x8005 plus output 0x8; a second tap only greys the
        // button again and sends nothing.
        button5min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kettleOffButton.setBackgroundResource(R.drawable.turnon);
                kettleOn = false;
                button5min.setEnabled(true);
                button10min.setEnabled(true);
                button20min.setEnabled(true);
                button10min.setTextColor(getResources().getColor(R.color.grey_gideon));
                button20min.setTextColor(getResources().getColor(R.color.grey_gideon));
                if (!selected5min) {
                    selected5min = true;
                    button5min.setTextColor(getResources().getColor(R.color.green_gideon));
                    String commandToSend1 = "set sys output 0x8005";
                    Log.d("invio 5min", commandToSend1);
                    TricksCommandTask task = new TricksCommandTask(activity, deviceIp, devicePort, commandToSend1, "set sys output 0x8");
                    task.executeOnExecutor(executor, new String[0]);
                    logDeviceAction("warm",device.getName() + " warmed for 5 minutes","5");
                } else {
                    selected5min = false;
                    button5min.setTextColor(getResources().getColor(R.color.grey_gideon));
                }
            }
        });

        // Same toggle with output 0x8010; the 5- and 20-minute labels are greyed first.
        button10min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kettleOffButton.setBackgroundResource(R.drawable.turnon);
                kettleOn = false;
                button5min.setEnabled(true);
                button10min.setEnabled(true);
                button20min.setEnabled(true);
                button5min.setTextColor(getResources().getColor(R.color.grey_gideon));
                button20min.setTextColor(getResources().getColor(R.color.grey_gideon));
                if (!selected10min) {
                    selected10min = true;
                    button10min.setTextColor(getResources().getColor(R.color.green_gideon));
                    String commandToSend1 = "set sys output 0x8010";
                    Log.d("invio 10min", commandToSend1);
                    TricksCommandTask task = new TricksCommandTask(activity, deviceIp, devicePort, commandToSend1, "set sys output 0x8");
                    task.executeOnExecutor(executor, new String[0]);
                    logDeviceAction("warm",device.getName() + " warmed for 10 minutes","10");
                } else {
                    selected10min = false;
                    button10min.setTextColor(getResources().getColor(R.color.grey_gideon));
                }
            }
        });

        // Same toggle with output 0x8020; the 5- and 10-minute labels are greyed first.
        button20min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kettleOffButton.setBackgroundResource(R.drawable.turnon);
                kettleOn = false;
                button5min.setEnabled(true);
                button10min.setEnabled(true);
                button20min.setEnabled(true);
                button5min.setTextColor(getResources().getColor(R.color.grey_gideon));
                button10min.setTextColor(getResources().getColor(R.color.grey_gideon));

                if (!selected20min) {
                    selected20min = true;
                    button20min.setTextColor(getResources().getColor(R.color.green_gideon));
                    String commandToSend1 = "set sys output 0x8020";
                    Log.d("invio 20min", commandToSend1);
                    TricksCommandTask task = new TricksCommandTask(activity, deviceIp, devicePort, commandToSend1, "set sys output 0x8");
                    task.executeOnExecutor(executor, new String[0]);
                    logDeviceAction("warm",device.getName() + " warmed for 20 minutes","20");
                } else {
                    selected20min = false;
                    button20min.setTextColor(getResources().getColor(R.color.grey_gideon));
                }
            }
        });

        // onResume calls startPolling again right after this, and each run cancels the earlier
        // timer, so a single timer stays active.
        setActive(true);
        startPolling();

        GideonApplication application = ((GideonApplication) getApplication());
        // Sends an analytics event labelled with the device product; device must be non-null here.
        application.getTracker().send(
                new HitBuilders.EventBuilder()
                        .setCategory("dashboard")
                        .setAction("open_dashboard")
                        .setLabel(device.getProduct()).build());

    }

    /**
     * Binds the eight control views; it must run before onCreate attaches listeners and before
     * resetButtons, which touches all of them.
     */
    public void findViews() {
        kettleOffButton = (ImageView) findViewById(R.id.kettleOffBtn);
        button65 = (CustomTextViewBold) findViewById(R.id.kettle_65);
        button80 = (CustomTextViewBold) findViewById(R.id.kettle_80);
        button95 = (CustomTextViewBold) findViewById(R.id.kettle_95);
        button100 = (CustomTextViewBold) findViewById(R.id.kettle_100);
        button5min = (CustomTextViewSemiBold) findViewById(R.id.kettle_5min);
        button10min = (CustomTextViewSemiBold) findViewById(R.id.kettle_10min);
        button20min = (CustomTextViewSemiBold) findViewById(R.id.kettle_20min);
    }

    /**
     * Returns every control to its idle look: all enabled, temperature labels in the darker grey,
     * timer labels in plain grey, all seven selection flags false. Callers usually highlight a
     * single button right after.
     */
    private void resetButtons() {
        kettleOffButton.setEnabled(true);
        button65.setEnabled(true);
        button80.setEnabled(true);
        button95.setEnabled(true);
        button100.setEnabled(true);
        button5min.setEnabled(true);
        button10min.setEnabled(true);
        button20min.setEnabled(true);
        button65.setTextColor(getResources().getColor(R.color.grey_gideon_darker));
        button80.setTextColor(getResources().getColor(R.color.grey_gideon_darker));
        button95.setTextColor(getResources().getColor(R.color.grey_gideon_darker));
        button100.setTextColor(getResources().getColor(R.color.grey_gideon_darker));
        button5min.setTextColor(getResources().getColor(R.color.grey_gideon));
        button10min.setTextColor(getResources().getColor(R.color.grey_gideon));
        button20min.setTextColor(getResources().getColor(R.color.grey_gideon));
        selected65 = false;
        selected80 = false;
        selected95 = false;
        selected100 = false;
        selected5min = false;
        selected10min = false;
        selected20min = false;
    }

    /**
     * Reads the address and port from the device object rather than from deviceIp and devicePort;
     * loadDevice and onDeviceFound update both together. A port string that is not a number makes
     * parseInt throw. When startPolling calls it, it runs on the timer's thread.
     */
    public void requestStatus() {
        KettleStatusTask statusTask = new KettleStatusTask( activity,
                                                            String.valueOf(device.getIp()),
                                                            Integer.parseInt(device.getPort()));
        statusTask.executeOnExecutor(executor, new String[0]);
    }

    /**
     * Linear search of the container's devices by id, ignoring case, stopping at the first match.
     * If none matches, device, deviceIp and devicePort keep their previous values.
     */
    public void loadDevice() {
        List<SmartDevice> devices = container.getDevices();
        for (SmartDevice current : devices) {
            if (current.getId().equalsIgnoreCase(deviceId)) {
                device = current;
                deviceIp = device.getIp();
                devicePort = Integer.parseInt(device.getPort());
                break;
            }
        }
    }

    /**
     * cancel then purge stops the timer so no new ticks fire; active false makes any later tick
     * skip its request; executor.shutdown lets tasks already submitted finish but accepts no new
     * ones.
     */
    @Override
    protected void onDestroy() {
        if (pollingTimer != null) {
            pollingTimer.cancel();
            pollingTimer.purge();
        }
        pollingRunnable = null;
        setActive(false);
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Stops polling while the screen is hidden but leaves active unchanged, so onResume's
     * startPolling sends a request at once, because the first tick has zero delay.
     */
    @Override
    protected void onPause() {
        if (pollingTimer != null) {
            pollingTimer.cancel();
            pollingTimer.purge();
        }
        pollingRunnable = null;
        super.onPause();
    }

    /**
     * startPolling posts its runnable with runOnUiThread, which on the UI thread runs it
     * immediately.
     */
    @Override
    protected void onResume() {
        startPolling();
        super.onResume();
    }

    /**
     * Same teardown as onPause; Timer.cancel may be called more than once, so running both is
     * harmless.
     */
    @Override
    protected void onStop() {
        if (pollingTimer != null) {
            pollingTimer.cancel();
            pollingTimer.purge();
        }
        pollingRunnable = null;
        super.onStop();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Maps a status reply to button highlights through substring tests in a fixed order where the
     * first match wins, so the order resolves overlaps: the 100 test comes before the later "0x10"
     * tests because "0x100" contains "0x10". Exact replies "21", "11", "9" and "5" map to 100, 95,
     * 80 and 65. It changes views, so it must run on the UI thread.
     */
    public void handleStatus (String result) {
        Log.d("STATUS KETTLE", result);


        // The exact reply "sys status key=!" is also treated as the 100 state.
        if (result.contains("0x100") || result.equals("sys status key=!") || result.equals("21")) {
            //100 gradi
            resetButtons();
            button100.setEnabled(false);
            if (!selected100) {
                selected100 = true;
                button100.setTextColor(getResources().getColor(R.color.green_gideon));
            }
        } else {
            if (result.contains("0x95") || result.equals("11")) {
                //95 gradi
                resetButtons();
                button95.setEnabled(false);
                if (!selected95) {
                    selected95 = true;
                    button95.setTextColor(getResources().getColor(R.color.green_gideon));
                }
            } else {
                // The three timer values are excluded because "0x8005", "0x8010" and "0x8020" all
                // contain "0x80". Example: reply "0x8010" fails this test and falls through to the
                // 10-minute branch below.
                if ((result.contains("0x80") && !result.contains("0x8005") && !result.contains("0x8010") && !result.contains("0x8020")) || result.equals("9")) {
                    //80 gradi
                    resetButtons();
                    button80.setEnabled(false);
                    if (!selected80) {
                        selected80 = true;
                        button80.setTextColor(getResources().getColor(R.color.green_gideon));
                    }
                } else {
                    if (result.contains("0x65") || result.equals("5")) {
                        //65 gradi
                        resetButtons();
                        button65.setEnabled(false);
                        if (!selected65) {
                            selected65 = true;
                            button65.setTextColor(getResources().getColor(R.color.green_gideon));
                        }
                    } else {
                        if (result.contains("0x8005")) {
                            //5 min
                            resetButtons();
                            button5min.setEnabled(false);
                            if (!selected5min) {
                                selected5min = true;
                                button5min.setTextColor(getResources().getColor(R.color.green_gideon));
                            }
                        } else {
                            if (result.contains("0x8010")) {
                                //10 min
                                resetButtons();
                                button10min.setEnabled(false);
                                if (!selected10min) {
                                    selected10min = true;
                                    button10min.setTextColor(getResources().getColor(R.color.green_gideon));
                                }
                            } else {
                                if (result.contains("0x8020")) {
                                    //20 min
                                    resetButtons();
                                    button20min.setEnabled(false);
                                    if (!selected20min) {
                                        selected20min = true;
                                        button20min.setTextColor(getResources().getColor(R.color.green_gideon));
                                    }
                                } else {
                                    // Reached only when no temperature or timer matched: a "0x2"
                                    // substring opens the no-water dialog, and "0x1" without
                                    // "0x10" opens the error dialog.
                                    if (result.contains("0x2")) {
                                        showNoWaterDialog();
                                    } else if (result.contains("0x1") && !result.contains("0x10")) {
                                        showErrorDialog();
                                    }else if(result.contains("0x10")) {
                                        button5min.setTextColor(getResources().getColor(R.color.grey_gideon));
                                        button10min.setTextColor(getResources().getColor(R.color.grey_gideon));
                                        button20min.setTextColor(getResources().getColor(R.color.grey_gideon));
                                        button5min.setEnabled(true);
                                        button10min.setEnabled(true);
                                        button20min.setEnabled(true);
                                        selected5min = false;
                                        selected10min = false;
                                        selected20min = false;
                                    }else {
                                        // "0x0" shows the turnoff drawable and sets kettleOn true,
                                        // the same state the power button sets after sending 0x0;
                                        // "0x5" shows turnon and sets it false. A reply that
                                        // matches none of the tests changes nothing.
                                        if (result.contains("0x0")) {
                                            resetButtons();
                                            kettleOffButton.setBackgroundResource(R.drawable.turnoff);
                                            kettleOn = true;
                                            kettleOffButton.setEnabled(true);
                                        } else if (result.contains("0x5")) {
                                            resetButtons();
                                            kettleOffButton.setBackgroundResource(R.drawable.turnon);
                                            kettleOn = false;
                                            kettleOffButton.setEnabled(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Dialog with only an OK button; pressing it triggers no further action.
     */
    private void showErrorDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(getResources().getString(R.string.there_was_an_error))
                .icon(getResources().getDrawable(R.drawable.errore))
                .title(getResources().getString(R.string.error))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getResources().getString(R.string.ok)).show();
    }

    /**
     * Same layout as the error dialog, with warning text; it also triggers no further action.
     */
    private void showNoWaterDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(getResources().getString(R.string.there_is_no_water_into_kettle))
                .icon(getResources().getDrawable(R.drawable.errore))
                .title(getResources().getString(R.string.warning))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getResources().getString(R.string.ok)).show();
    }

    /**
     * The outer runnable runs on the UI thread, replaces any existing Timer, and schedules a task
     * on the timer's own thread with zero delay and a 5000 ms period. Each tick sends a status
     * request only when none is pending and the screen is active.
     */
    public void startPolling() {
        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                if (pollingTimer != null) {
                    pollingTimer.cancel();
                    pollingTimer.purge();
                }
                pollingTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (!requestPending && isActive()) {
                            requestPending = true;
                            // Drops tasks still waiting in the shared queue, including commands
                            // submitted but not yet started, before the poll is submitted.
                            taskQueue.clear();
                            requestStatus();
                        }
                    }
                };
                pollingTimer.schedule(task, 0, 5000);
            }
        };
        runOnUiThread(pollingRunnable);
    }

    /**
     * Public setter for requestPending; until it is called with false after a request, the timer
     * sends no further status requests.
     */
    public void setRequestPending(boolean pending) {
        requestPending = pending;
    }

    /**
     * Sends the command, then updates the buttons by substring tests in the order 0x200, 0x4000,
     * 0x2, 0x80; "0x200" is tested before "0x2" because it contains it. A command matching none of
     * them is still sent but leaves the buttons unchanged. It changes views, so call it on the UI
     * thread.
     */
    public void applyCommandState(String command) {
        TricksCommandTask task = new TricksCommandTask(activity, deviceIp, devicePort, command);
        task.executeOnExecutor(executor, new String[0]);
        if (command.contains("0x200")) {
            resetButtons();
            kettleOffButton.setBackgroundResource(R.drawable.turnon);
            kettleOn = false;
            button65.setEnabled(false);
            if (!selected65) {
                selected65 = true;
                button65.setTextColor(getResources().getColor(R.color.green_gideon));
            }
        } else {
            if (command.contains("0x4000")) {
                resetButtons();
                kettleOffButton.setBackgroundResource(R.drawable.turnon);
                kettleOn = false;
                button80.setEnabled(false);
                if (!selected80) {
                    selected80 = true;
                    button80.setTextColor(getResources().getColor(R.color.green_gideon));
                }
            } else {
                if (command.contains("0x2")) {
                    resetButtons();
                    kettleOffButton.setBackgroundResource(R.drawable.turnon);
                    kettleOn = false;
                    button95.setEnabled(false);
                    if (!selected95) {
                        selected95 = true;
                        button95.setTextColor(getResources().getColor(R.color.green_gideon));
                    }
                } else {
                    if (command.contains("0x80")) {
                        resetButtons();
                        kettleOffButton.setBackgroundResource(R.drawable.turnon);
                        kettleOn = false;
                        button100.setEnabled(false);
                        if (!selected100) {
                            selected100 = true;
                            button100.setTextColor(getResources().getColor(R.color.green_gideon));
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears requestPending, then shows a dialog offering a subnet search, at most once per
     * screen. The dialog work is posted to the UI thread, so this method may be called from
     * another thread. Showing the dialog also sets active false, which stops the timer sending
     * requests until a successful device update turns it back on.
     */
    public void onKettleOffline() {
        requestPending = false;
        Log.d("errorKettleOffline", "");
        if (!offlineDialogShown) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    offlineDialogShown = true;
                    setActive(false);
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    builder.content(getResources().getString(R.string.message_kettle))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.error))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(getResources().getString(R.string.find))
                            .negativeText(getResources().getString(R.string.cancel))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Shows the progress dialog that the sweep's outcome later
                                    // dismisses, then starts the sweep.
                                    super.onPositive(dialog);
                                    showProgress(getResources().getString(R.string.looking_for_ikettle));
                                    scanNetwork();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    // Opens the home tabs activity; this activity is not finished
                                    // here.
                                    Intent intent = new Intent(activity, PagerHomeTabActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * When Wi-Fi is off, this only shows the no-Wi-Fi dialog and hides any progress dialog.
     * Otherwise the sweep starts after 1000 ms on the calling thread's looper.
     */
    private void scanNetwork() {
        if (isWifiConnected()) {
            // Empties the queue so the sweep's probes do not wait behind older queued work.
            taskQueue.clear();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Builds the subnet from the phone's own Wi-Fi address: formatIpAddress gives
                    // dotted text, the first three parts are joined and passed to
                    // LocalNetworkSettings.kettleSubnet, and hosts 1 to 254 of its result are
                    // probed on port 2000, 254 probes in all.
                    wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    int ipAddress = connectionInfo.getIpAddress();
                    String ipString = Formatter.formatIpAddress(ipAddress);
                    final String[] arrAddr = ipString.split("\\.");
                    final String subnet = LocalNetworkSettings.kettleSubnet(arrAddr[0] + "." + arrAddr[1] + "." + arrAddr[2]);
                    int firstPort = 2000;
                    for (int i = 1; i < 255; i++) {
                        // When an earlier search already found the kettle on port 2000, this skips
                        // every probe, and the port-7 pass below is skipped too.
                        if (!foundOnPort2000) {
                            probeIp(subnet, i, firstPort);
                        }
                    }

                    // shutdown stops new submissions while the probes already submitted keep
                    // running, so awaitTermination can tell when they are done. The wait runs on a
                    // new thread so the UI thread is not blocked for up to 40 seconds.
                    executor.shutdown();
                    Runnable r = new Runnable() {
                        public void run() {
                            try {
                                executor.awaitTermination(40, TimeUnit.SECONDS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.d("discover", "end 2000");
                            // Port 7 is tried only if no probe reported a hit on port 2000;
                            // discoverOnSubnet then runs on this background thread.
                            if (!foundOnPort2000) {
                                discoverOnSubnet(subnet);
                            }
                        }
                    };

                    new Thread(r).start();
                }
            }, 1000);
        } else {
            dismissProgress();
        }
    }

    /**
     * Creates a new indeterminate spinner that a touch outside cannot close and stores it in
     * progressDialog, which is where dismissProgress looks for it.
     */
    public void showProgress(String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0F));
        progressDialog.show();
    }

    /**
     * Repeats the sweep on port 7. myAddr must have at least three dot-separated parts, or
     * indexing throws; any parts after the third are dropped, and hosts 1 to 254 of the resulting
     * prefix are probed.
     */
    private void discoverOnSubnet(String myAddr) {
        taskQueue.clear();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String[] ipArray = myAddr.split("\\.");
        final String subnet = ipArray[0] + "." + ipArray[1] + "." + ipArray[2];

        // Kept locally, because onDeviceFound may replace the field with a new executor meanwhile.
        final ThreadPoolExecutor sweep = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue);
        // Installed as the executor so probeIp submits to this pool.
        executor = sweep;
        int firstPort = 7;
        for (int i = 1; i < 255; i++) {
            if (!foundOnPort7 && !foundOnPort2000) {
                probeIp(subnet, i, firstPort);
            }
        }
        // After shutdown, a new thread waits up to 30 seconds for the probes, then decides the
        // outcome on the UI thread.
        sweep.shutdown();
        Runnable r = new Runnable() {
            public void run() {
                try {
                    sweep.awaitTermination(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("Discover", "end 7");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        // With no hit on either port the sweep pool is shut down, so a new
                        // executor is built for later commands and polls before the failure dialog
                        // is shown; any exception while building the dialog is logged.
                        if (!foundOnPort7 && !foundOnPort2000) {
                            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue);
                            try {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                                builder.content(getResources().getString(R.string.ikettle_message))
                                        .icon(getResources().getDrawable(R.drawable.errore))
                                        .title(getResources().getString(R.string.error))
                                        .positiveText(getResources().getString(R.string.ok))
                                        .titleColor(getResources().getColor(R.color.blu_gideon))
                                        .contentColor(getResources().getColor(R.color.blu_gideon))
                                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                super.onPositive(dialog);
                                            }
                                        })
                                        .show();
                            } catch (Exception e) {
                                Log.e("IkettleDiscovery", "" + e.getMessage());
                            }
                        }
                    }
                });
            }
        };
        new Thread(r).start();
    }

    /**
     * Records which port answered, so the sweep loops and the port-7 pass stop, points device and
     * the command fields at the new address, and saves the device through UpdateDeviceTask on a
     * new executor, because a pool that has been shut down rejects new tasks. A port other than
     * 2000 or 7 sets neither flag but still updates the device.
     */
    public void onDeviceFound(String ip, int port) {
        Log.d("FOUND", " ip: " + ip + " port: " + port);
        if (port == 2000) {
            foundOnPort2000 = true;
        }
        if (port == 7) {
            foundOnPort7 = true;
        }
        // Drops probes still waiting in the queue; the second clear below runs just before the
        // update task is submitted.
        taskQueue.clear();
        dismissProgress();
        device.setIp(ip);
        device.setPort(String.valueOf(port));
        deviceIp = device.getIp();
        devicePort = Integer.parseInt(device.getPort());
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue);
        UpdateDeviceTask updateDeviceTask = new UpdateDeviceTask(this, device);
        taskQueue.clear();
        updateDeviceTask.executeOnExecutor(executor, new Void[0]);
    }

    /**
     * Builds the host as subnet + '.' + i, e.g. i = 37 on prefix a.b.c gives a.b.c.37, and submits
     * one discovery task to whatever executor the field holds at that moment. Any exception while
     * creating or submitting the task, such as a rejection by a pool that has been shut down, is
     * logged and the queue emptied; the caller's loop then moves on to the next host.
     */
    private void probeIp(String subnet, int i, int firstPort) {
        String host = subnet + '.' + i;
        Log.d("INVIO", "IP: " + host + " PORT: " + firstPort);
        try {
            KettleDiscoveryTask discoveryTask = new KettleDiscoveryTask(this, host, firstPort);
            discoveryTask.executeOnExecutor(executor, new String[0]);
        } catch (Exception e) {
            Log.e("OUT OF MEMORY", e.getMessage());
            taskQueue.clear();
        }
    }

    /**
     * On success it re-enables polling: it clears requestPending, sets active and restarts the
     * timer, undoing what onKettleOffline turned off. On failure it only shows a dialog, so
     * polling stays inactive. A null result throws when the Boolean is unboxed.
     */
    public void onDeviceUpdated(Boolean result) {
        Log.d("AGGIORNATO?", result + "");
        if (result) {
            Toast.makeText(this, getResources().getString(R.string.kettle_updated), Toast.LENGTH_SHORT).show();
            setRequestPending(false);
            setActive(true);
            startPolling();
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.content(getResources().getString(R.string.error_updating_device))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .title(getResources().getString(R.string.error))
                    .negativeText(getResources().getString(R.string.back))
                    .positiveText(getResources().getString(R.string.choose_wifi))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon)).show();
        }
    }

    /**
     * Also shows the no-Wi-Fi dialog as a side effect whenever it returns false, so callers do not
     * show it themselves.
     */
    private boolean isWifiConnected() {
        if (Utils.userIsConnectedToWifi(activity)) {

            return true;
        } else {
            showNoWifiDialog();
            return false;
        }
    }

    private void showNoWifiDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(getResources().getString(R.string.no_wifi))
                .icon(getResources().getDrawable(R.drawable.errore))
                .title(getResources().getString(R.string.error))
                .negativeText(getResources().getString(R.string.back))
                .positiveText(getResources().getString(R.string.choose_wifi))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon)).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Opens the system screen for choosing a Wi-Fi network.
                Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        }).show();
    }

    /**
     * Builds a DeviceEvent from the current device, the container's user and its current home, and
     * submits InsertLogEventTask to the shared executor next to the commands. The container must
     * hold a user and a current home. Example message for a device named Kitchen set to 80:
     * "iKettle Kitchen set to 80 by " followed by the user's first name.
     */
    private void logDeviceAction(String action, String message, String attribute) {
        User user = container.getUser();
        DeviceEvent deviceEvent = new DeviceEvent();

        deviceEvent.setType("action");
        deviceEvent.setDeviceId(device.getId());
        deviceEvent.setBrand(device.getBrand());
        deviceEvent.setAction(action);
        deviceEvent.setDeviceType(device.getType());
        deviceEvent.setMessage("iKettle " + message + " by " + user.getFirstName());
        deviceEvent.setHomeId(container.getCurrentHomeId());
        deviceEvent.setTimestamp(System.currentTimeMillis());
        deviceEvent.setUserId(user.getId());
        deviceEvent.setTimezone(container.getCurrentHome().getTimezone());
        deviceEvent.setRoomId(device.getRoomId());
        deviceEvent.setAttribute(attribute);
        deviceEvent.setUserName(user.getFirstName());
        deviceEvent.setDeviceName(device.getName());
        deviceEvent.setDeviceProduct(device.getProduct());

        InsertLogEventTask insertLogEventTask = new InsertLogEventTask(activity, deviceEvent);
        insertLogEventTask.executeOnExecutor(executor, new Void[0]);
    }

    /**
     * Sends one command to the current deviceIp and devicePort through the shared executor; unlike
     * applyCommandState it leaves the buttons as they are.
     */
    public void sendCommand(final String command) {
        TricksCommandTask commandTask = new TricksCommandTask(activity, deviceIp, devicePort, command);
        commandTask.executeOnExecutor(executor, new String[0]);
    }

    /**
     * Can be called whether or not a progress dialog was ever created, which lets every sweep
     * outcome call it.
     */
    public void dismissProgress() {
        try {
            if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                this.progressDialog.dismiss();
            }
        } catch (final Exception e) {
            //se arriva una eccezione ignorarla
        }
    }

    /**
     * Shows a dialog that neither the back key nor an outside touch can close; the close button is
     * the only way out, and it dismisses the dialog and then leaves the screen through
     * onBackPressed.
     */
    private void showLocalDeviceDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        // dimAmount is set on the window's current attributes object; those attributes are then
        // copied into a new LayoutParams and applied, so the dim value reaches the window.
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.70f;
        WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
        winParams.copyFrom(window.getAttributes());
        window.setAttributes(winParams);
        dialog.setContentView(R.layout.popup_local_device);

        CustomTextViewRegular localOnlyText = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        localOnlyText.setText(getResources().getString(R.string.kettle_works_only_locally));

        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onBackPressed();
            }
        });

        dialog.show();
    }

    /**
     * Checks Wi-Fi only when called, which here is once during onCreate; a later change in Wi-Fi
     * state does not update the icon, which stays tappable to reopen the dialog.
     */
    private void updateLocalDeviceIcon() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        if (mWifi.isConnected()) {
            localDeviceIcon.setVisibility(View.GONE);
        } else {
            localDeviceIcon.setVisibility(View.VISIBLE);
            showLocalDeviceDialog();
        }
    }
}
