/*
 * Shows and edits the settings of one smart lock, then sends the changed values back to the
 * device. onCreate parses the "settings" JSON extra into fields and finds the device by room and
 * device id. It then builds the spinner choices for the product and lets populateSettings select
 * the matching entries. saveSettings turns the current selections into a JSON body and sends it as
 * an "update_lock" command while a progress dialog is shown. The "LockstateRemoteLock500i" product
 * takes its own path throughout: fewer rows, a wider auto-lock range, and auto-lock always sent as
 * enabled.
 */
package mobile.alfred.com.ui.settings.locksettings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.NoDefaultSpinner;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.locksettings.LockStateGuestsActivity;
import mobile.alfred.com.ui.dashboard.locksettings.LockStateUsersActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.DeviceGroup;
import unnamed.User;

public class LockLockstateSettingsActivity extends AppCompatActivity {

    /**
     * Holds this instance so anonymous listeners and dialog builders can use it as their Context.
     */
    private LockLockstateSettingsActivity activity;
    private NoDefaultSpinner autoLockSpinner;
    private NoDefaultSpinner wifiIntervalSpinner;
    private NoDefaultSpinner wakeWifiSpinner;
    private CheckBox muteCheckBox;
    private CheckBox autoLockCheckBox;
    private CustomButtonSemiBold saveButton;
    private ProgressDialog progressDialog;

    /**
     * Read from the settings extra but not included in the payload built by saveSettings.
     */
    private String programmingCode;
    private String deviceId, deviceRoomId;
    private boolean autoLockEnabled;
    private String wakeWifi;
    /**
     * A boxed Boolean so populateSettings can hide the mute row when no value was parsed, for
     * example after a JSONException left it null.
     */
    private Boolean muted;
    /**
     * Auto-lock delay in seconds; populateSettings turns it into a spinner index by subtracting 5.
     */
    private int autoLockTimeout;
    /**
     * Heartbeat period in seconds as sent by the device; 0 and 10 both map to the first ("always
     * on") spinner entry.
     */
    private int heartbeatInterval;

    /**
     * Thread pool with 60 core and 80 maximum threads and an 80-slot queue; core threads may time
     * out after 10 idle seconds.
     */
    private ThreadPoolExecutor executor;

    private RelativeLayout wifiUpdateIntervalLayout, wakeWifiLayout, muteLayout, autoLockLayout, autoLockTimerLayout,
            userAccessLayout, guestAccessLayout;

    private SmartDevice device;

    private User user;

    private Container container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_lockstate_settings);


        // Builds the custom action bar whose back arrow finishes the activity.
        setupActionBar();

        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();

        user = container.getUser();


        // Views must be bound before the spinner setup and populateSettings below touch them.
        bindViews();

        // Prende i settings del dispositivo
        String settings = getIntent().getStringExtra("settings");


        // Each key is read with a strict getter, so a missing or mistyped key throws and skips
        // every key after it.
        try {
            JSONObject jsonSettings = new JSONObject(settings);

            programmingCode  = jsonSettings.getString("programming_code");

            autoLockEnabled = jsonSettings.getBoolean("auto_lock");

            wakeWifi = jsonSettings.getString("wake_wifi");

            muted = jsonSettings.getBoolean("muted");

            autoLockTimeout = jsonSettings.getInt("auto_lock_timeout");

            heartbeatInterval = jsonSettings.getInt("heartbeat_interval");

        } catch (JSONException e) {

            // The dialog finishes the activity only once it is dismissed, so onCreate keeps
            // running with whatever fields were set before the failure.
            showErrorAndFinish(getResources().getString(R.string.error));
        }


        // Both ids must be read before loadDevice, which matches rooms and devices against them.
        deviceRoomId = getIntent().getStringExtra("device_room_id");
        deviceId = getIntent().getStringExtra("device_id");

        // Prende il dispositivo in base a l'id
        loadDevice();

        Log.d("MYLOCK",""+device);

        ArrayList<String> wakeWifiArray = new ArrayList<>();
        ArrayList<String> wifiIntervalArray = new ArrayList<>();
        ArrayList<String> autoLockArray = new ArrayList<>();

        // On the 500i the wake-WiFi, mute and auto-lock checkbox rows are hidden, and only the
        // auto-lock timer row is shown.
        if (device.getProduct().equalsIgnoreCase("LockstateRemoteLock500i")) {

            wakeWifiLayout.setVisibility(View.GONE);
            muteLayout.setVisibility(View.GONE);
            autoLockLayout.setVisibility(View.GONE);
            autoLockTimerLayout.setVisibility(View.VISIBLE);

            // Eight interval entries; their order must match the position-to-seconds table in
            // saveSettings and the reverse table in populateSettings.
            wifiIntervalArray.add(getString(R.string.always_on));
            wifiIntervalArray.add("5 " + getResources().getString(R.string.minutes));
            wifiIntervalArray.add("15 " + getResources().getString(R.string.minutes));
            wifiIntervalArray.add("20 " + getResources().getString(R.string.minutes));
            wifiIntervalArray.add("30 " + getResources().getString(R.string.minutes));
            wifiIntervalArray.add("1 " + getResources().getString(R.string.hour));
            wifiIntervalArray.add("2 " + getResources().getString(R.string.hours));
            wifiIntervalArray.add("4 " + getResources().getString(R.string.hours));

            int min = 5;


            // Entries run from 5 to 60 seconds, 56 in all, so index = seconds - 5; for example 30
            // seconds is index 25.
            for (int i = min; i <= 60; i++) {
                autoLockArray.add(i + " " + getResources().getString(R.string.seconds));
            }

        } else {

            // Ten interval entries, adding 8 and 12 hours to the 500i list; index 9 maps to 43200
            // seconds.
            wifiIntervalArray.add(getString(R.string.always_on));
            wifiIntervalArray.add("5 " + getResources().getString(R.string.minutes));
            wifiIntervalArray.add("15 " + getResources().getString(R.string.minutes));
            wifiIntervalArray.add("20 " + getResources().getString(R.string.minutes));
            wifiIntervalArray.add("30 " + getResources().getString(R.string.minutes));
            wifiIntervalArray.add("1 " + getResources().getString(R.string.hour));
            wifiIntervalArray.add("2 " + getResources().getString(R.string.hours));
            wifiIntervalArray.add("4 " + getResources().getString(R.string.hours));
            wifiIntervalArray.add("8 " + getResources().getString(R.string.hours));
            wifiIntervalArray.add("12 " + getResources().getString(R.string.hours));


            int min = 5;

            // Entries run from 5 to 20 seconds, 16 in all, again with index = seconds - 5.
            for (int i = min; i <= 20; i++) {
                autoLockArray.add(i + " " + getResources().getString(R.string.seconds));
            }
        }

        // These labels are fixed English text; saveSettings compares the selected label against
        // "user action" when building wake_wifi.
        wakeWifiArray.add("User action");
        wakeWifiArray.add("Heartbeat interval");

        setupWakeWifiSpinner(wakeWifiArray);
        setupWifiIntervalSpinner(wifiIntervalArray);
        setupAutoLockSpinner(autoLockArray);
        // Must run after the three setup calls, because setSelection only has meaning once each
        // spinner has its adapter and items.
        populateSettings();


        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);


        // Opens the list of lock users; no extras are passed with the intent.
        userAccessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LockStateUsersActivity.class);
                startActivity(intent);
            }
        });

        guestAccessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LockStateGuestsActivity.class);
                startActivity(intent);
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });


        // The row click listeners forward taps to their spinner or checkbox, so the whole row acts
        // as the control.
        wifiUpdateIntervalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiIntervalSpinner.performClick();
            }
        });

        muteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteCheckBox.performClick();
            }
        });

        autoLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLockCheckBox.performClick();
            }
        });

        autoLockTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLockSpinner.performClick();
            }
        });

        // Registered after populateSettings, so the initial state set there does not pass through
        // this listener.
        autoLockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                // Il timer dell'autolock resta sempre visibile sul 500i
                if (!device.getProduct().equalsIgnoreCase("LockstateRemoteLock500i")) {
                    if (checked) {
                        autoLockTimerLayout.setVisibility(View.VISIBLE);
                    } else {
                        autoLockTimerLayout.setVisibility(View.GONE);
                    }

                }
            }
        });


        // Runs after populateSettings, so it overrides any checked state it set for the 500i;
        // saveSettings then sends muted as false, and still sends auto_lock as true because of the
        // product check.
        if (device.getProduct().equalsIgnoreCase("LockstateRemoteLock500i")) {

            muteCheckBox.setChecked(false);
            autoLockCheckBox.setChecked(false);
        }

    }

    /**
     * Replaces the default action bar with a custom layout that has its own back arrow and title
     * view.
     */
    private void setupActionBar() {

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        // The back arrow finishes the activity directly instead of going through the up navigation
        // in onOptionsItemSelected.
        ImageView imageViewBack = (ImageView) bar.getCustomView().findViewById(R.id.back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        CustomTextViewSemiBold titleTextView = (CustomTextViewSemiBold) bar.getCustomView()
                .findViewById(android.support.v4.R.id.title);

        titleTextView.setText(getResources().getString(R.string.lock_settings));

    }

    /**
     * Finds the views used across the activity; wakeWifiSpinner is looked up later in
     * setupWakeWifiSpinner.
     */
    private void bindViews() {

        muteCheckBox = (CheckBox) findViewById(R.id.checkBoxMute);
        autoLockCheckBox = (CheckBox) findViewById(R.id.checkBoxAutoLock);
        autoLockSpinner = (NoDefaultSpinner) findViewById(R.id.spinnerAutoLock);
        wifiIntervalSpinner = (NoDefaultSpinner) findViewById(R.id.spinnerWiFiInterval);
        wifiUpdateIntervalLayout = (RelativeLayout) findViewById(R.id.wifiUpdateIntervalLayout);
        wakeWifiLayout = (RelativeLayout) findViewById(R.id.wakeWiFiOnKeypressLayout);
        muteLayout = (RelativeLayout) findViewById(R.id.muteLayout);
        autoLockLayout = (RelativeLayout) findViewById(R.id.autoLockLayout);
        autoLockTimerLayout = (RelativeLayout) findViewById(R.id.autoLockTimerLayout);


        userAccessLayout = (RelativeLayout) findViewById(R.id.userAccessesCode);
        guestAccessLayout = (RelativeLayout) findViewById(R.id.guestAccessCode);

        saveButton = (CustomButtonSemiBold) findViewById(R.id.saveSettings);
    }


    /**
     * Tints the spinner grey, sets a small "choose" prompt and fills it with the given labels.
     */
    private void setupWakeWifiSpinner(ArrayList<String> array) {

        wakeWifiSpinner = (NoDefaultSpinner) findViewById(R.id.spinnerWakeWifi);
        wakeWifiSpinner.getBackground().setColorFilter(getResources()
                .getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        wakeWifiSpinner.setPrompt(Html.fromHtml("<small>" + getString(R.string.choose) + "</small>"));

        // Selection is cleared before the adapter is set; populateSettings picks the real entry
        // later.
        wakeWifiSpinner.setSelection(-1);

        CustomNoDefaultSpinnerAdapter adapter =
                new CustomNoDefaultSpinnerAdapter(activity,
                        R.layout.spinner_layout,
                        array);
        wakeWifiSpinner.setAdapter(adapter);

        // Both callbacks restyle the first child, the view showing the current choice, in grey at
        // size 12.
        wakeWifiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                ((CustomTextViewRegular) parent.getChildAt(0))
                        .setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(12);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0))
                        .setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(12);
            }
        });
    }

    /**
     * Same setup as the wake-WiFi spinner, for the heartbeat interval list built in onCreate.
     */
    private void setupWifiIntervalSpinner(ArrayList<String> wifiIntervalArray) {

        wifiIntervalSpinner = (NoDefaultSpinner) findViewById(R.id.spinnerWiFiInterval);
        wifiIntervalSpinner.getBackground().setColorFilter(getResources()
                .getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        wifiIntervalSpinner.setPrompt(Html.fromHtml("<small>" + getString(R.string.choose) + "</small>"));

        wifiIntervalSpinner.setSelection(-1);

        CustomNoDefaultSpinnerAdapter wifiIntervalsAdapter =
                new CustomNoDefaultSpinnerAdapter(activity,
                        R.layout.spinner_layout,
                        wifiIntervalArray);
        wifiIntervalSpinner.setAdapter(wifiIntervalsAdapter);

        wifiIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                ((CustomTextViewRegular) parent.getChildAt(0))
                        .setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(12);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0))
                        .setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(12);
            }
        });
    }

    /**
     * Unlike the other two spinners, this one starts on index 0 (5 seconds) after its adapter is
     * set, so a timeout is selected even when the device has none.
     */
    private void setupAutoLockSpinner(ArrayList<String> array) {

        autoLockSpinner = (NoDefaultSpinner) findViewById(R.id.spinnerAutoLock);

        autoLockSpinner.getBackground().setColorFilter(getResources()
                .getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        autoLockSpinner.setPrompt(Html.fromHtml("<small>" + getResources().getString(R.string.choose) + "</small>"));

        CustomNoDefaultSpinnerAdapter AutoLockAdapter =
                new CustomNoDefaultSpinnerAdapter(activity,
                        R.layout.spinner_layout,
                        array);
        autoLockSpinner.setAdapter(AutoLockAdapter);

        autoLockSpinner.setSelection(0);

        autoLockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                ((CustomTextViewRegular) parent.getChildAt(0))
                        .setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(12);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0))
                        .setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(12);
            }
        });
    }

    /**
     * Builds the update payload from the current controls; nothing is sent if validation fails or
     * a JSONException occurs.
     */
    private void saveSettings() {

        boolean okParameters = true;

        JSONObject object = new JSONObject();

        try {

            // Stops the save with a dialog when the auto-lock checkbox reports selected and no
            // timeout is chosen.
            if (autoLockCheckBox.isSelected() && autoLockSpinner.getSelectedItem() == null) {
                showErrorDialog(getString(R.string.choose_value_autolock));
                okParameters = false;
            }

            else {


                // Spinner position maps back to seconds; for example position 4 ("30 minutes")
                // gives 1800.
                if (wifiIntervalSpinner.getSelectedItemPosition() == 1) {
                    object.put("heartbeat_interval", 300);

                } else if (wifiIntervalSpinner.getSelectedItemPosition() == 2) {
                    object.put("heartbeat_interval", 900);

                } else if (wifiIntervalSpinner.getSelectedItemPosition() == 3) {
                    object.put("heartbeat_interval", 1200);
                } else if (wifiIntervalSpinner.getSelectedItemPosition() == 4) {
                    object.put("heartbeat_interval", 1800);
                } else if (wifiIntervalSpinner.getSelectedItemPosition() == 5) {
                    object.put("heartbeat_interval", 3600);
                } else if (wifiIntervalSpinner.getSelectedItemPosition() == 6) {
                    object.put("heartbeat_interval", 7200);
                } else if (wifiIntervalSpinner.getSelectedItemPosition() == 7) {
                    object.put("heartbeat_interval", 14400);
                } else if (wifiIntervalSpinner.getSelectedItemPosition() == 8) {
                    object.put("heartbeat_interval", 28800);
                } else if (wifiIntervalSpinner.getSelectedItemPosition() == 9) {
                    object.put("heartbeat_interval", 43200);
                } else if (wifiIntervalSpinner.getSelectedItemPosition() == 10) {
                    object.put("heartbeat_interval", 86400);
                } else {
                    // Position 0 ("always on"), no selection (-1) and any other position all send
                    // 0.
                    object.put("heartbeat_interval", 0);
                }

                // Compares the displayed label, so any label other than "User action" sends
                // heartbeat_interval.
                if (((String) wakeWifiSpinner.getSelectedItem()).equalsIgnoreCase("user action")) {

                    object.put("wake_wifi", "user_action");
                } else {
                    object.put("wake_wifi", "heartbeat_interval");
                }

                //muted
                if (muteCheckBox.isChecked()) {
                    object.put("muted", true);
                } else {
                    object.put("muted", false);
                }

                // For the 500i auto_lock is sent as true whatever the hidden checkbox holds,
                // together with the spinner's timeout.
                if (autoLockCheckBox.isChecked() || device.getProduct().equalsIgnoreCase("LockstateRemoteLock500i")) {
                    object.put("auto_lock", true);
                    // immette il timeout dell'autolock

                    String autoLockTimeout = autoLockSpinner.getSelectedItem().toString();

                    // Strips the localized " seconds" suffix so the label parses as an int; for
                    // example "12 seconds" becomes 12.
                    autoLockTimeout = autoLockTimeout.replace(" " + getResources().getString(R.string.seconds), "");

                    object.put("auto_lock_timeout", Integer.parseInt(autoLockTimeout));

                } else {
                    object.put("auto_lock", false);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            okParameters = false;
        }

        if (okParameters) {

            showProgressDialog();

            // The built object is logged before it is wrapped for sending.
            Log.d("JSON inviato",""+object.toString());

            JSONObject settings = new JSONObject();
            try {
                // The payload travels as a JSON string under "body", so the command carries nested
                // JSON text rather than a nested object.
                settings.put("body",object.toString());

            // Sends the "update_lock" command for this device on behalf of the current user; the
            // progress dialog is shown just before this call.
            CommandSender.sendDeviceParamCommand(activity,device,"update_lock",user.getId(),settings.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/**
 * Shows a dialog with the given message and an OK button; the activity stays open.
 */
public void showErrorDialog(String description) {

    new MaterialDialog.Builder(activity)
            .title(activity.getResources().getString(R.string.oops))
            .icon(getResources().getDrawable(R.drawable.errore))
            .content(description)
            .positiveText(activity.getResources().getString(R.string.ok))
            .titleColor(getResources().getColor(R.color.blu_gideon))
            .contentColor(getResources().getColor(R.color.blu_gideon))
            .negativeColor(getResources().getColor(R.color.grey_gideon))
            .show();
}

/**
 * Same dialog as showErrorDialog, but finishes the activity on dismissal, whether through OK or a
 * touch outside.
 */
private void showErrorAndFinish(String description) {

    new MaterialDialog.Builder(activity)
            .title(activity.getResources().getString(R.string.oops))
            .icon(getResources().getDrawable(R.drawable.errore))
            .content(description)
            .dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    // Ends the activity, since the screen cannot work without parsed settings.
                    finish();
                }
            })
            .positiveText(activity.getResources().getString(R.string.ok))
            .titleColor(getResources().getColor(R.color.blu_gideon))
            .contentColor(getResources().getColor(R.color.blu_gideon))
            .negativeColor(getResources().getColor(R.color.grey_gideon))
            .show();

}

/**
 * Copies the parsed fields into the controls; the spinners must already hold their items.
 */
private void populateSettings() {

    Log.d("isWifiKeyPressed", "" + wakeWifi);
    Log.d("isMute", "" + muted);
    Log.d("heartBeatInterval", "" + heartbeatInterval);
    Log.d("isAutoLock", "" + autoLockEnabled);
    Log.d("autolockTimeout", "" + autoLockTimeout);


    // A null wakeWifi hides the row instead of guessing a value; any value other than
    // "user_action" selects the heartbeat entry.
    if (wakeWifi != null) {
        if (wakeWifi.equalsIgnoreCase("user_action")) {

            wakeWifiSpinner.setSelection(0);
        } else {
            wakeWifiSpinner.setSelection(1);
        }
    } else {
        wakeWifiLayout.setVisibility(View.GONE);
    }


    if (muted != null) {

        // The checkbox is only ever set to checked here, never cleared, so it keeps its layout
        // default when muted is false.
        if (muted) {

            muteCheckBox.setChecked(true);
        }
    } else {
        muteLayout.setVisibility(View.GONE);
    }



    if (device.getProduct().equalsIgnoreCase("LockstateRemoteLock500i")) {

        // The 500i always shows its timer; for example a timeout of 30 seconds selects index 25.
        autoLockSpinner.setSelection(autoLockTimeout - 5);

    } else {

        // On other products the timer row is shown only while auto-lock is on, matching the
        // checkbox listener set up in onCreate.
        if (autoLockEnabled != false) {

            autoLockCheckBox.setChecked(true);
            autoLockTimerLayout.setVisibility(View.VISIBLE);
            autoLockSpinner.setSelection(autoLockTimeout - 5);

        } else {

            autoLockTimerLayout.setVisibility(View.GONE);
        }


    }

    // Reverse of the table in saveSettings; a value not listed here leaves the spinner at its
    // cleared selection.
    if (heartbeatInterval == 0 || heartbeatInterval == 10) {
        wifiIntervalSpinner.setSelection(0);
    } else if (heartbeatInterval == 300) {

        wifiIntervalSpinner.setSelection(1);
    } else if (heartbeatInterval == 900) {

        wifiIntervalSpinner.setSelection(2);
    } else if (heartbeatInterval == 1200) {

        wifiIntervalSpinner.setSelection(3);
    } else if (heartbeatInterval == 1800) {

        wifiIntervalSpinner.setSelection(4);
    } else if (heartbeatInterval == 3600) {

        wifiIntervalSpinner.setSelection(5);
    } else if (heartbeatInterval == 7200) {

        wifiIntervalSpinner.setSelection(6);
    } else if (heartbeatInterval == 14400) {

        wifiIntervalSpinner.setSelection(7);
    } else if (heartbeatInterval == 28800) {

        wifiIntervalSpinner.setSelection(8);
    } else if (heartbeatInterval == 43200) {

        wifiIntervalSpinner.setSelection(9);
    } else if (heartbeatInterval == 86400) {

        wifiIntervalSpinner.setSelection(10);
    }
}


    /**
     * Finds the room by deviceRoomId, then the device in that room by deviceId; device stays null
     * if rooms is null or no id matches.
     */
    private void loadDevice() {

        List<DeviceGroup> rooms = container.getRooms();

        if (rooms != null) {
            DeviceGroup room = null;

            for (DeviceGroup r : rooms) {
                if (r.getId().equals(deviceRoomId)) {
                    room = r;
                    break;
                }
            }

            // room is still null here when no room id matched.
            for (SmartDevice dev : room.getDevices()) {

                if (dev.getId().equals(deviceId)) {
                    device = dev;
                    break;
                }

            }
        }
    }

    /**
     * Shows an indeterminate progress dialog that the user may cancel, so sending does not block
     * the screen for good.
     */
    private void showProgressDialog() {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.wait_a_moment));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(0xffff0000, 10));
        progressDialog.show();
    }

    /**
     * Hides the progress dialog first, then finishes the activity.
     */
    public void dismissProgressAndExit() {

        dismissProgressDialog();

        closeActivity();
    }

    /**
     * Home navigates up with no transition animation and then finishes this activity; other items
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(0, 0);
                closeActivity();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {

        finish();
    }

    /**
     * Back goes through closeActivity, the same path as the action bar arrow.
     */
    @Override
    public void onBackPressed() {

        closeActivity();
    }

    /**
     * Dismisses only a dialog that exists and is showing; any exception from dismiss is ignored.
     */
    public void dismissProgressDialog() {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch (Exception ex) {
        }
    }
}
