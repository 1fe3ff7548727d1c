/*
 * Shows and edits a lock's settings. onCreate reads a JSON string passed in the launching intent,
 * sets three checkboxes and two spinners from it, and looks up the target device by room id and
 * device id in the application's shared container. On save, the click handler turns the widgets
 * back into JSON with the same keys, wraps that text under "body" and sends it as an "update_lock"
 * command for the current user, showing a progress dialog first. closeScreen dismisses that dialog
 * and finishes. The label lists built in initSpinners must stay in step with the index mapping in
 * onCreate and the label checks in the save handler.
 */
package mobile.alfred.com.ui.settings.locksettings;

import android.app.ProgressDialog;
import android.graphics.Color;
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

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.DeviceGroup;
import unnamed.User;

public class LockWinkSettingsActivity extends AppCompatActivity {
    private CustomButtonSemiBold saveButton;
    private CheckBox beeperCheckBox;
    private CheckBox autoLockCheckBox;
    private CheckBox vacationModeCheckBox;
    private NoDefaultSpinner alarmModeSpinner;
    private RelativeLayout alarmModeLayout;
    private NoDefaultSpinner alarmSensitivitySpinner;
    /**
     * These five values hold the settings as parsed in onCreate and are read only there, to set
     * the widgets; saving reads the widgets instead.
     */
    private boolean beeperEnabled;
    private boolean autoLockEnabled;
    private boolean vacationMode;
    private String alarmMode;
    private double alarmSensitivity;
    private Container container;
    private User user;
    private String roomId;
    private String deviceId;
    /**
     * Set by findDevice from the container and used as the target of the update command. It stays
     * null if the room list is null or no device in the room has deviceId.
     */
    private SmartDevice device;
    /**
     * Holds the dialog from the latest showProgress call so dismissProgress can close it; null
     * until a save passes validation.
     */
    private ProgressDialog progressDialog;
    private ThreadPoolExecutor executor;
    /**
     * Alias of this for use inside the anonymous listeners. It must be set before initSpinners
     * runs, because the adapters get it as their context.
     */
    private LockWinkSettingsActivity self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_lock_wink_settings);
        setupActionBar();
        // With 60 core threads, extra threads up to the maximum of 80 are created only once 80
        // tasks are already queued. Any thread that sits idle ends after 10 seconds.
        LinkedBlockingQueue<Runnable> poolWorkQueue =
                new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60,
                80, 10L, TimeUnit.SECONDS, poolWorkQueue);
        executor.allowCoreThreadTimeOut(true);
        self = this;
        // Views are bound before the spinners are set up and before the settings are parsed,
        // because both steps use these fields, including saveButton in the parse error path.
        bindViews();
        initSpinners();
        // The container is the application-wide state holder; it supplies both the user for the
        // command and the room list that findDevice searches.
        container = ((GideonApplication) self.getApplication()).getContainer();
        user = container.getUser();
        // The room and device ids come from the intent and are matched against the container's
        // data in findDevice.
        roomId = getIntent().getExtras().getString("device_room_id");
        deviceId = getIntent().getExtras().getString("device_id");
        String settings = getIntent().getStringExtra("settings");
        // Each key is read on its own, so a missing or mistyped key keeps only its own default
        // (alarm mode null, sensitivity 0.0, flags false) and the other keys are still read.
        // Settings that are missing or not JSON at all disable saving.
        try {
            JSONObject mainObjectSettings = new JSONObject(settings == null ? "" : settings);
            alarmMode = mainObjectSettings.optString("alarm_mode", null);
            autoLockEnabled = mainObjectSettings.optBoolean("auto_lock_enabled");
            alarmSensitivity = mainObjectSettings
                    .optDouble("alarm_sensitivity", 0.0);
            beeperEnabled = mainObjectSettings.optBoolean("beeper_enabled");
            vacationMode = mainObjectSettings.optBoolean("vacation_mode");
        } catch (JSONException e) {
            e.printStackTrace();
            // With saving disabled, every field keeps its default, so no checkbox is checked below
            // and the alarm mode row is hidden.
            saveButton.setEnabled(false);
        }
        // A checkbox is only ever checked here, never cleared, so a false value leaves it as the
        // layout made it.
        if (beeperEnabled) {
            beeperCheckBox.setChecked(true);
        }
        if (autoLockEnabled) {
            autoLockCheckBox.setChecked(true);
        }
        if (vacationMode) {
            vacationModeCheckBox.setChecked(true);
        }
        // Indices follow the order of the alarm mode list in initSpinners. A value outside the
        // three cases leaves the selection as initSpinners left it, but the row stays visible.
        if (alarmMode != null) {
            switch (alarmMode) {
                case "activity":
                    alarmModeSpinner.setSelection(0);
                    break;
                case "tamper":
                    alarmModeSpinner.setSelection(1);
                    break;
                case "forced_entry":
                    alarmModeSpinner.setSelection(2);
                    break;
            }
        } else {
            // Hiding the row also tells the save handler to leave alarm_mode out of the sent
            // settings.
            alarmModeLayout.setVisibility(View.GONE);
        }

        // Exact comparison works because a JSON number such as 0.6 parses to the same double as
        // the literal, so 0.6 selects index 2, the "0.6" entry. Any other value, including the 0.0
        // default and 0.2 itself, falls to index 0, which is the "0.2" entry.
        if (alarmSensitivity == 0.4) {
            alarmSensitivitySpinner.setSelection(1);
        } else if (alarmSensitivity == 0.6) {
            alarmSensitivitySpinner.setSelection(2);
        } else if (alarmSensitivity == 0.8) {
            alarmSensitivitySpinner.setSelection(3);
        } else if (alarmSensitivity == 1) {
            alarmSensitivitySpinner.setSelection(4);
        } else {
            alarmSensitivitySpinner.setSelection(0);
        }
        // Runs last because it needs container, roomId and deviceId, all set above.
        findDevice();

    }

    /**
     * Builds the two label lists. Their order fixes the indices used in onCreate and their text is
     * what the save handler compares against, so renaming or reordering an entry must be done in
     * all three places.
     */
    private void initSpinners() {
        ArrayList<String> spinnerArrayAlarmMode = new ArrayList<>();
        spinnerArrayAlarmMode.add("Activity");
        spinnerArrayAlarmMode.add("Tamper");
        spinnerArrayAlarmMode.add("Forced Entry");
        ArrayList<String> spinnerArrayAlarmSensitivity = new ArrayList<>();
        spinnerArrayAlarmSensitivity.add("0.2");
        spinnerArrayAlarmSensitivity.add("0.4");
        spinnerArrayAlarmSensitivity.add("0.6");
        spinnerArrayAlarmSensitivity.add("0.8");
        spinnerArrayAlarmSensitivity.add("1.0");
        // Tints the spinner's background grey.
        alarmModeSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        alarmModeSpinner.setPrompt(Html.fromHtml("<small>" + getResources().getString(R.string.choose) + "</small>"));
        CustomNoDefaultSpinnerAdapter dataAdapter = new CustomNoDefaultSpinnerAdapter(self, R.layout.spinner_layout, spinnerArrayAlarmMode);
        alarmModeSpinner.setAdapter(dataAdapter);
        // Both listeners restyle the first child, the view shown in the closed spinner, so the
        // chosen label appears grey at size 12. The cast expects spinner_layout to inflate a
        // CustomTextViewRegular.
        alarmModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextColor(self.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextSize(12);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextColor(self.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextSize(12);
            }
        });


        alarmSensitivitySpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

        alarmSensitivitySpinner.setPrompt(Html.fromHtml("<small>" + getResources().getString(R.string.choose) + "</small>"));
        alarmSensitivitySpinner.setSelection(-1);
        CustomNoDefaultSpinnerAdapter dataAdapterAlarmSensitivity = new CustomNoDefaultSpinnerAdapter(self, R.layout.spinner_layout, spinnerArrayAlarmSensitivity);
        alarmSensitivitySpinner.setAdapter(dataAdapterAlarmSensitivity);
        // Same restyling as the alarm mode spinner.
        alarmSensitivitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextColor(self.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextSize(12);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextColor(self.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) adapterView.getChildAt(0)).setTextSize(12);
            }
        });

    }

    /**
     * Replaces the default action bar with a custom layout. Its back arrow finishes the screen and
     * its title view shows the lock settings label; home-as-up is turned off, so leaving goes
     * through that arrow or the system back key.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar abs = getSupportActionBar();
        abs.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        ImageView back = (ImageView) abs.getCustomView().findViewById(
                R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }

        });

        CustomTextViewSemiBold title = (CustomTextViewSemiBold) abs.getCustomView().findViewById(
                android.support.v4.R.id.title);

        title.setText(getResources().getString(R.string.lock_settings));
    }

    private void bindViews() {
        saveButton = (CustomButtonSemiBold) findViewById(R.id.saveSettings);
        beeperCheckBox = (CheckBox) findViewById(R.id.beeperEnabledCheckBox);
        autoLockCheckBox = (CheckBox) findViewById(R.id.checkBoxAutoLock);
        vacationModeCheckBox = (CheckBox) findViewById(R.id.vacationModeCheckBox);
        alarmModeSpinner = (NoDefaultSpinner) findViewById(R.id.spinnerAlarmMode);
        alarmModeLayout = (RelativeLayout) findViewById(R.id.layoutAlarmMode);
        alarmSensitivitySpinner = (NoDefaultSpinner) findViewById(R.id.spinnerAlarmSensibility);

        // Collects the widget values into JSON. Only the sensitivity is mandatory: without it an
        // error dialog is shown and nothing is sent.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject settings = new JSONObject();
                boolean alarmSensitivitySet = true;

                try {
                    // alarm_mode is sent only while the row is visible, that is, when the loaded
                    // settings had one. An empty or unknown selection is sent as the string
                    // "null", not as JSON null.
                    if (alarmModeLayout.getVisibility() == View.VISIBLE) {
                        if (alarmModeSpinner.getSelectedItem() != null) {
                            if (alarmModeSpinner.getSelectedItem().equals("Activity")) {
                                settings.put("alarm_mode", "activity");
                            } else if (alarmModeSpinner.getSelectedItem()
                                    .equals("Tamper")) {
                                settings.put("alarm_mode", "tamper");
                            } else if (alarmModeSpinner.getSelectedItem()
                                    .equals("Forced Entry")) {
                                settings.put("alarm_mode", "forced_entry");
                            } else {
                                settings.put("alarm_mode", "null");
                            }
                        } else {
                            settings.put("alarm_mode", "null");
                        }
                    }
                    // Labels map back to the numbers they show, for example "0.8" becomes 0.8.
                    if (alarmSensitivitySpinner.getSelectedItem() != null) {
                        if (alarmSensitivitySpinner.getSelectedItem().equals(
                                "0.2")) {
                            settings.put("alarm_sensitivity", 0.2);
                        } else if (alarmSensitivitySpinner.getSelectedItem()
                                .equals("0.4")) {
                            settings.put("alarm_sensitivity", 0.4);

                        } else if (alarmSensitivitySpinner.getSelectedItem()
                                .equals("0.6")) {
                            settings.put("alarm_sensitivity", 0.6);

                        } else if (alarmSensitivitySpinner.getSelectedItem()
                                .equals("0.8")) {
                            settings.put("alarm_sensitivity", 0.8);

                        } else if (alarmSensitivitySpinner.getSelectedItem()
                                .equals("1.0")) {
                            settings.put("alarm_sensitivity", 1.0);

                        } else {
                            alarmSensitivitySet = false;
                            showErrorDialog(getString(R.string.choose_value_alarm_sensitivity));
                        }
                    } else {
                        alarmSensitivitySet = false;
                        showErrorDialog(getString(R.string.choose_value_alarm_sensitivity));
                    }

                    // The flags are always written, even when validation fails, but the object is
                    // sent only when the sensitivity was set.
                    settings.put("auto_lock_enabled", autoLockCheckBox.isChecked());
                    settings.put("beeper_enabled", beeperCheckBox.isChecked());
                    settings.put("vacation_mode", vacationModeCheckBox.isChecked());
                    if (alarmSensitivitySet) {
                        // The dialog is shown before the command is handed off; dismissProgress or
                        // closeScreen closes it.
                        showProgress();
                        JSONObject mainSettings = new JSONObject();
                        try {
                            // The settings are put in as a string, so the payload is encoded
                            // twice, for example {"body":"{\"alarm_sensitivity\":0.6,...}"}.
                            mainSettings.put("body", settings.toString());
                            // Sends update_lock for the device found by findDevice, tagged with
                            // the current user's id.
                            CommandSender.sendDeviceThreeArgCommand(self, device, "update_lock", user.getId(), mainSettings.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a modal error with the given message and one OK button. show() does not block, so the
     * caller keeps running after the dialog appears.
     */
    public void showErrorDialog(String message) {
        new MaterialDialog.Builder(self)
                .title(self.getResources().getString(R.string.oops))
                .icon(getResources().getDrawable(R.drawable.errore))
                .content(message)
                .positiveText(
                        self.getResources().getString(
                                R.string.ok)
                )
                .titleColor(getResources().getColor(
                        R.color.blu_gideon))
                .contentColor(getResources().getColor(
                        R.color.blu_gideon))
                .negativeColor(getResources().getColor(
                        R.color.grey_gideon))
                .show();
    }

    /**
     * Creates a new dialog on every call and overwrites the field, so dismissProgress can close
     * only the latest one. Because it is cancelable, the user can close it with back without
     * leaving the screen.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(self);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.wait_a_moment));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    /**
     * Dismisses any progress dialog first, since a dialog still showing when its activity finishes
     * would leak its window.
     */
    public void closeScreen() {
        dismissProgress();
        finishActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation returns to the parent with no transition animation, then finishes this
        // screen.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            overridePendingTransition(0, 0);
            finishActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared exit used by the back arrow, the back key, up navigation and closeScreen.
     */
    private void finishActivity() {
        this.finish();
    }

    @Override
    public void onBackPressed() {

        // Back only finishes the activity; the superclass handler is not called.
        finishActivity();
    }

    public void dismissProgress() {
        // The null and isShowing checks make repeat calls harmless. Any exception from dismiss,
        // such as when the window is already gone, is swallowed.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Searches the container's rooms for roomId, then that room's devices for deviceId, and keeps
     * the first match. If the room list is null, device stays null.
     */
    private void findDevice() {
        List<DeviceGroup> rooms = container.getRooms();
        if (rooms != null) {
            DeviceGroup currentRoom = null;
            for (DeviceGroup room : rooms) {
                if (room.getId().equals(roomId)) {
                    currentRoom = room;
                    break;
                }
            }

            // roomId is expected to name one of the rooms, since currentRoom is read here
            // directly.
            List<SmartDevice> devices = currentRoom.getDevices();
            for (SmartDevice device : devices) {
                if (device.getId().equals(deviceId)) {
                    this.device = device;
                    return;
                }
            }
        }
    }

}
