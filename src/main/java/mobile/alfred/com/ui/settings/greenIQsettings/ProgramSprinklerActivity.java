/*
 * Shows one sprinkler zone, passed in through the launching Intent, and lets the user rename,
 * enable, disable or hide it and edit its watering programs. onCreate reads the extras, parses the
 * programs JSON into a sorted list for the adapter, and wires the enable switch and name field.
 * Each change builds a JSON body and sends it through CommandSender: zone changes use
 * "update_port" with every zone, and program saves use "update_program". Before each send,
 * pendingProgram records what was sent, and handleUpdateResponse uses it to update local state.
 * reloadData decides whether the parent gets RESULT_OK on exit.
 */
package mobile.alfred.com.ui.settings.greenIQsettings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.ProgramsSprinklerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.ExpandableHeightListView;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.ProgramSprinklerComparator;
import mobile.alfred.com.entity.ProgramSprinkler;
import mobile.alfred.com.entity.StartingFromSprinkler;
import mobile.alfred.com.entity.ZoneSprinkler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.SmartDevice;
import unnamed.User;

public class ProgramSprinklerActivity extends AppCompatActivity {
    /**
     * Programs parsed from the "programSprinkler" extra, kept sorted by ProgramSprinklerComparator
     * after each change; the adapter holds this same list, so changes here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<ProgramSprinkler> programs;
    /**
     * Every zone of the sprinkler. Zone updates send the whole list, not just the zone for port,
     * so this list must stay complete.
     */
    private ArrayList<ZoneSprinkler> zones;
    private String zoneName;
    private String port, responseJson, sprinklerId;
    private ProgramsSprinklerAdapter programsAdapter;
    private ProgramSprinklerActivity activity;
    private ProgressDialog progressDialog;
    private String TAG = "ProgramSprinklerActivity";
    private User user;
    private CustomEditTextRegular nameEditText;
    /**
     * Null until a change succeeds. finishWithResult returns RESULT_OK with "reload_data" only
     * when it is true.
     */
    private Boolean reloadData;
    /**
     * Tag for the request in flight, read by handleUpdateResponse: "Off" or "Auto" after a zone
     * toggle, a program number after saveProgram, the new name after a rename, and null after
     * removeZone.
     */
    private String pendingProgram;
    private ThreadPoolExecutor executor;
    private SwitchCompat enabledSwitch;
    /**
     * Kept in a field so the dialogs can detach it while they reset the switch and attach it again
     * afterwards.
     */
    private CompoundButton.OnCheckedChangeListener switchListener;
    private CustomButtonSemiBold saveButton;
    /**
     * Set by saveNameSprinkler. The title is updated only after a later successful response, not
     * when the user types.
     */
    private boolean nameChanged = false;
    private CustomTextViewSemiBold titleView;

    // ---------------------------------------------------------
    // Implementing activity's methods
    // ---------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. setupActionBar reads zoneName for the title, parsePrograms
        // stamps each program with port, and setupZoneSwitch needs both zones and port, so those
        // extras are read before the calls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_sprinkler);
        activity = this;
        user = ((GideonApplication) activity.getApplication()).getContainer().getUser();
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);
        saveButton = (CustomButtonSemiBold) findViewById(R.id.customButtonSemiBold2);

        // Getting parameters from intent sent by parent activity
        zoneName = getIntent().getStringExtra("name");
        port = getIntent().getStringExtra("port");
        String progress = getIntent().getStringExtra("progress");
        zones = (ArrayList<ZoneSprinkler>) getIntent().getSerializableExtra("allZones");
        setupActionBar();
        responseJson = getIntent().getStringExtra("programSprinkler");
        sprinklerId = getIntent().getStringExtra("mySprinklerID");

        programs = new ArrayList<>();
        // programs must exist before parsing, because parsePrograms appends to it.
        parsePrograms();

        RelativeLayout wateringLayout = (RelativeLayout) findViewById(R.id.watering);
        CustomTextViewRegular wateringNow = (CustomTextViewRegular) findViewById(R.id.wateringNow);
        enabledSwitch = (SwitchCompat) findViewById(R.id.switchEnabled);
        setupZoneSwitch();
        ImageView zoneImg = (ImageView) findViewById(R.id.zoneImg);
        CustomTextViewRegular numberZone = (CustomTextViewRegular) findViewById(R.id.numberZone);
        numberZone.setText(port + "");
        nameEditText = (CustomEditTextRegular) findViewById(R.id.nameZone);
        nameEditText.setText(zoneName);
        nameEditText.clearFocus();
        // Any edit to the name, even one back to the original text, enables the save button.
        // Nothing disables it again here.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveButton.setEnabled(true);
            }
        });

        // Ports "1" to "6" pick a colour for the zone image. Any other value, including
        // multi-digit ports, keeps the layout's default image.
        switch (port) {
            case "1":
                zoneImg.setImageResource(R.drawable.zone_red);
                break;
            case "2":
                zoneImg.setImageResource(R.drawable.zone_blue);
                break;
            case "3":
                zoneImg.setImageResource(R.drawable.zone_brown);
                break;
            case "4":
                zoneImg.setImageResource(R.drawable.zone_white);
                break;
            case "5":
                zoneImg.setImageResource(R.drawable.zone_green);
                break;
            case "6":
                zoneImg.setImageResource(R.drawable.zone_yellow);
                break;

        }
        ExpandableHeightListView listPrograms = (ExpandableHeightListView) findViewById(R.id.listPrograms);
        // Sorted before the adapter is built, so the first draw is already in comparator order.
        Collections.sort(programs, new ProgramSprinklerComparator());
        programsAdapter = new ProgramsSprinklerAdapter(this, android.R.layout.simple_list_item_1, programs);
        listPrograms.setAdapter(programsAdapter);

        // With no "progress" extra, the watering layout keeps its XML visibility. An empty value
        // or "222" hides it. Any other value is shown as a percentage, for example "40" gives the
        // watering_now text followed by " - 40%".
        if (progress != null) {
            if (!progress.equalsIgnoreCase("") && !progress.equalsIgnoreCase("222")) {
                wateringLayout.setVisibility(View.VISIBLE);
                wateringNow.setText(getResources().getString(R.string.watering_now) + " - " + progress + "%");
            } else {
                wateringLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Precondition: zones must contain a zone whose port number equals Integer.parseInt(port). If
     * none does, myZone stays null and getConfiguration() throws. A mode of "auto" or "on", in any case,
     * counts as enabled.
     */
    private void setupZoneSwitch() {
        ZoneSprinkler myZone = null;
        for (ZoneSprinkler zone : zones) {
            if (zone.getNumber() == Integer.parseInt(port)) {
                myZone = zone;
                break;
            }
        }
        Log.d(TAG, "myZone " + myZone);
        // Only the zone's configuration string decides the starting state. Anything other than
        // "auto" or "on", such as "Off", starts the switch unchecked.
        if (myZone.getConfiguration().equalsIgnoreCase("auto") || myZone.getConfiguration().equalsIgnoreCase("on")) {
            enabledSwitch.setChecked(true);
        } else {
            enabledSwitch.setChecked(false);
        }
        // The listener is attached after setChecked, so setting the starting state above does not
        // open a confirmation dialog.
        switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user flip opens a confirmation dialog. The switch already shows the new
                // state while the dialog is open.
                if (!isChecked) {
                    showToggleDialog(false);
                } else {
                    showToggleDialog(true);
                }
            }
        };
        enabledSwitch.setOnCheckedChangeListener(switchListener);
    }

    /**
     * The two branches differ only in text and in the direction of the change. Confirming calls
     * updateZoneState, and cancelling moves the switch back to its old position.
     */
    private void showToggleDialog(boolean enable) {
        if (!enable) {
            new MaterialDialog
                    .Builder(this)
                    .title(getResources().getString(R.string.confirm))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .content(R.string.confirm_disable_zone)
                    .positiveText(getResources().getString(R.string.disable))
                    .negativeText(getResources().getString(R.string.cancel))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Disabling sends "Off" for this zone. The switch stays unchecked
                            // whether or not the server accepts it.
                            updateZoneState(false, Integer.parseInt(port));
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // The listener is removed first; otherwise setChecked(true) would fire
                            // onCheckedChanged and open the enable dialog.
                            enabledSwitch.setOnCheckedChangeListener(null);
                            enabledSwitch.setChecked(true);
                            // Attaching the listener again through post runs it after the pending
                            // UI work, so the reset above cannot trigger a dialog.
                            enabledSwitch.post(new Runnable() {
                                @Override
                                public void run() {
                                    enabledSwitch.setOnCheckedChangeListener(switchListener);
                                }
                            });
                        }
                    })
                    .show();
        } else {
            new MaterialDialog
                    .Builder(this)
                    .title(getResources().getString(R.string.confirm))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .content(R.string.confirm_enable_zone)
                    .positiveText(getResources().getString(R.string.enable))
                    .negativeText(getResources().getString(R.string.cancel))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Enabling always sends "Auto", even when the zone was "on" before it
                            // was disabled.
                            updateZoneState(true, Integer.parseInt(port));
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // Same revert as in the disable branch, but back to unchecked.
                            enabledSwitch.setOnCheckedChangeListener(null);
                            enabledSwitch.setChecked(false);
                            enabledSwitch.post(new Runnable() {
                                @Override
                                public void run() {
                                    enabledSwitch.setOnCheckedChangeListener(switchListener);
                                }
                            });
                        }
                    })
                    .show();
        }
    }

    /**
     * Marks zone zoneNumber "Off" or "Auto", serialises every zone, shows the progress dialog and
     * sends "update_port". If no zone matches, the list is sent unchanged and pendingProgram is
     * "".
     */
    public void updateZoneState(boolean newValue, int zoneNumber) {
        // This copy is shallow. setConfiguration below changes the same ZoneSprinkler objects that zones
        // holds, before the server has replied.
        ArrayList<ZoneSprinkler> allZones = new ArrayList<>(zones);
        String programState = "";
        for (ZoneSprinkler zone : allZones) {
            if (zone.getNumber() == zoneNumber) {
                if (!newValue) {
                    programState = "Off";
                    // The capitalised strings here are also what handleUpdateResponse compares
                    // pendingProgram against, so they must match those checks.
                    zone.setConfiguration("Off");
                } else {
                    programState = "Auto";
                    zone.setConfiguration("Auto");
                }
                break;
            }
        }

        JSONArray allZonesJSONArray = new JSONArray();
        for (ZoneSprinkler zoneSprinkler : allZones) {
            JSONObject myZoneJSONObject = null;

            try {
                // Each zone's toString output is parsed as JSON. If parsing fails, the exception
                // is only logged and a null entry is put into the array.
                myZoneJSONObject = new JSONObject(zoneSprinkler.toString());
                // A zone with no duration has the "duration" key removed rather than sent.
                if (zoneSprinkler.getDuration() == null) {
                    myZoneJSONObject.remove("duration");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            allZonesJSONArray.put(myZoneJSONObject);

        }
        Log.d(TAG, "allZonesJSONArray " + allZonesJSONArray);
        showProgress(getResources().getString(R.string.wait_a_moment));
        // Set before the send, so the response handler always sees this request's tag.
        pendingProgram = programState;
        sendZonesUpdate(allZonesJSONArray);
    }

    /**
     * Hides the zone for port by sending shown "False" for it together with every other zone. The
     * dialog here can be cancelled, unlike the toggle dialogs.
     */
    public void removeZone(View view) {
        new MaterialDialog
                .Builder(this)
                .title(getResources().getString(R.string.confirm))
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(R.string.confirm_delete_zone)
                .positiveText(getResources().getString(R.string.delete))
                .negativeText(getResources().getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ArrayList<ZoneSprinkler> allZones = new ArrayList<>(zones);
                        for (ZoneSprinkler zone : allZones) {
                            if (zone.getNumber() == Integer.parseInt(port)) {
                                // The zone is hidden rather than deleted from the list sent.
                                zone.setShown("False");
                                break;
                            }
                        }

                        JSONArray allZonesJSONArray = new JSONArray();
                        for (ZoneSprinkler zoneSprinkler : allZones) {
                            JSONObject myZoneJSONObject = null;

                            try {
                                myZoneJSONObject = new JSONObject(zoneSprinkler.toString());
                                if (zoneSprinkler.getDuration() == null) {
                                    myZoneJSONObject.remove("duration");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            allZonesJSONArray.put(myZoneJSONObject);

                        }
                        Log.d(TAG, "allZonesJSONArray " + allZonesJSONArray);
                        showProgress(getResources().getString(R.string.wait_a_moment));
                        // A null tag makes a successful response set reloadData and close this
                        // screen.
                        pendingProgram = null;
                        sendZonesUpdate(allZonesJSONArray);
                    }

                })
                .show();

    }

    /**
     * Expects an outer object whose "json_response" string holds more JSON, with a "data" object
     * keyed by program number, for example {"json_response":"{\"data\":{\"2\":{...}}}"}. Each key
     * becomes one ProgramSprinkler.
     */
    private void parsePrograms() {
        // One try covers the whole loop, so a missing field stops parsing at that program.
        // Programs already added stay in the list, and the exception is only logged.
        try {
            JSONObject responseJSONObject = new JSONObject(responseJson);
            String json_response = responseJSONObject.getString("json_response");
            JSONObject programsSprinklerJSONObject = new JSONObject(json_response);
            Log.d("programsSprinklerJSONObject", programsSprinklerJSONObject + "");
            JSONObject json_dataJSONObject = programsSprinklerJSONObject.getJSONObject("data");
            Iterator<?> json_dataKeys = json_dataJSONObject.keys();

            while (json_dataKeys.hasNext()) {
                ProgramSprinkler programSprinkler = new ProgramSprinkler();
                // The key is the program number, and onActivityResult and handleUpdateResponse
                // match programs on it.
                String programName = (String) json_dataKeys.next();
                JSONObject program = (JSONObject) json_dataJSONObject.get(programName);
                programSprinkler.setProgramNumber(programName);
                programSprinkler.setEnable(program.getString("enable"));
                programSprinkler.setShown(program.getString("shown"));
                programSprinkler.setDuration(program.getString("duration"));
                programSprinkler.setWeatherDependancy(program.getString("weather_dependancy"));
                programSprinkler.setPortNumber(port);
                programSprinkler.setScheduleBy(program.getString("schedule_by"));

                // Each schedule type reads its own fields. "weekdays" and "odd_even_days" read on
                // and off times, "every_x_days" reads a start date, interval and on time, and the
                // minute and hour types read only a start date and interval. An unknown type keeps
                // only the common fields.
                switch (program.getString("schedule_by")) {
                    case "weekdays":
                        programSprinkler.setOnTime(program.getJSONObject("on").getString("time"));
                        programSprinkler.setOffTime(program.getJSONObject("off").getString("time"));
                        programSprinkler.setWeekdays(program.getString("weekdays"));
                        break;
                    case "every_x_days":
                        JSONObject starting_fromJSONObject = program.getJSONObject("starting_from");
                        StartingFromSprinkler startingFromSprinkler = new StartingFromSprinkler();
                        startingFromSprinkler.setYear(starting_fromJSONObject.getString("year"));
                        startingFromSprinkler.setMonth(starting_fromJSONObject.getString("month"));
                        startingFromSprinkler.setDay(starting_fromJSONObject.getString("day"));
                        startingFromSprinkler.setHour(starting_fromJSONObject.getString("hour"));
                        startingFromSprinkler.setMinute(starting_fromJSONObject.getString("minute"));
                        programSprinkler.setStartingFrom(startingFromSprinkler);
                        programSprinkler.setInterval(program.getString("interval"));
                        programSprinkler.setOnTime(program.getJSONObject("on").getString("time"));
                        break;
                    case "odd_even_days":
                        programSprinkler.setOnTime(program.getJSONObject("on").getString("time"));
                        programSprinkler.setOffTime(program.getJSONObject("off").getString("time"));
                        programSprinkler.setOddEvenValue(program.getString("odd_even_value"));
                        break;
                    case "every_x_minutes":
                    case "every_x_hours":
                        // Both interval types share one layout, which the fall-through above
                        // relies on.
                        JSONObject starting_fromJSONObject1 = program.getJSONObject("starting_from");
                        StartingFromSprinkler startingFromSprinklerTmp = new StartingFromSprinkler();
                        startingFromSprinklerTmp.setYear(starting_fromJSONObject1.getString("year"));
                        startingFromSprinklerTmp.setMonth(starting_fromJSONObject1.getString("month"));
                        startingFromSprinklerTmp.setDay(starting_fromJSONObject1.getString("day"));
                        startingFromSprinklerTmp.setHour(starting_fromJSONObject1.getString("hour"));
                        startingFromSprinklerTmp.setMinute(starting_fromJSONObject1.getString("minute"));
                        programSprinkler.setStartingFrom(startingFromSprinklerTmp);
                        programSprinkler.setInterval(program.getString("interval"));
                        break;
                }

                programs.add(programSprinkler);
            }

            Log.d("allPrograms", programs + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the title with a custom layout whose back arrow goes through finishWithResult, so
     * it behaves like the system back key.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow); // load your layout
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        ImageView backButton = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        titleView = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(zoneName);
    }

    /**
     * Only reloadData == true gives RESULT_OK with "reload_data". null or false just finishes, and
     * the parent gets whatever result was set before, which here is none.
     */
    private void finishWithResult() {
        if (reloadData != null) {
            if (reloadData) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("reload_data", reloadData);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    // ---------------------------------------------------------
    // Custom methods
    // ---------------------------------------------------------

    public void openProgramDetail(ProgramSprinkler programSprinkler) {
        Intent programDetailIntent = new Intent(this, ProgramDetailActivity.class);
        programDetailIntent.putExtra("name", zoneName);
        programDetailIntent.putExtra("programSprinkler", programSprinkler);
        programDetailIntent.putExtra("mySprinklerID", sprinklerId);
        startActivityForResult(programDetailIntent, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or different request leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            ProgramSprinkler updatedProgram = (ProgramSprinkler) data.getSerializableExtra("programSprinkler");
            // The old entry with the same program number is replaced, with numbers compared
            // ignoring case. The break right after remove is needed: going on with the for-each
            // after the list changed would throw ConcurrentModificationException.
            for (ProgramSprinkler program : programs) {
                if (program.getProgramNumber().equalsIgnoreCase(updatedProgram.getProgramNumber())) {
                    programs.remove(program);
                    break;
                }
            }
            // The updated program is added even when no old entry matched, and sorting puts it
            // back in comparator order.
            programs.add(updatedProgram);
            Collections.sort(programs, new ProgramSprinklerComparator());
            programsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the "update_program" body for one program. It always carries shown "False", and a
     * successful response also marks the local program shown "False".
     */
    public void saveProgram(ProgramSprinkler program) {
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("shown", "False");
            body.put("port_number", program.getPortNumber());
            body.put("program_number", program.getProgramNumber());
            body.put("schedule_by", program.getScheduleBy());
            body.put("duration", program.getDuration());
            body.put("weather_dependancy", program.getWeatherDependancy());

            // Only the on time goes into the body. Unlike parsePrograms, the weekdays and odd/even
            // cases write no "off" time, and the interval cases write no time at all.
            switch (program.getScheduleBy()) {
                case "weekdays":
                    JSONObject onObject = new JSONObject();
                    onObject.put("time", program.getOnTime());
                    body.put("on", onObject);
                    body.put("weekdays", program.getWeekdays());
                    break;
                case "every_x_days":
                    JSONObject starting_fromJSONObject = new JSONObject();
                    // Start date parts are turned into strings with + "", matching the string form
                    // parsePrograms reads.
                    starting_fromJSONObject.put("year", program.getStartingFrom().getYear() + "");
                    starting_fromJSONObject.put("month", program.getStartingFrom().getMonth() + "");
                    starting_fromJSONObject.put("day", program.getStartingFrom().getDay() + "");
                    starting_fromJSONObject.put("hour", program.getStartingFrom().getHour() + "");
                    starting_fromJSONObject.put("minute", program.getStartingFrom().getMinute() + "");
                    JSONObject onObject1 = new JSONObject();
                    onObject1.put("time", program.getOnTime());
                    body.put("on", onObject1);
                    body.put("starting_from", starting_fromJSONObject);
                    body.put("interval", program.getInterval());
                    break;
                case "odd_even_days":
                    body.put("odd_even_value", program.getOddEvenValue());
                    JSONObject onObject2 = new JSONObject();
                    onObject2.put("time", program.getOnTime());
                    body.put("on", onObject2);
                    break;
                case "every_x_minutes":
                case "every_x_hours":
                    JSONObject starting_fromJSONObject1 = new JSONObject();
                    starting_fromJSONObject1.put("year", program.getStartingFrom().getYear() + "");
                    starting_fromJSONObject1.put("month", program.getStartingFrom().getMonth() + "");
                    starting_fromJSONObject1.put("day", program.getStartingFrom().getDay() + "");
                    starting_fromJSONObject1.put("hour", program.getStartingFrom().getHour() + "");
                    starting_fromJSONObject1.put("minute", program.getStartingFrom().getMinute() + "");
                    body.put("starting_from", starting_fromJSONObject1);
                    body.put("interval", program.getInterval());
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress(getResources().getString(R.string.wait_a_moment));
        // The program number becomes the tag, so handleUpdateResponse updates the local entry with
        // that number.
        pendingProgram = program.getProgramNumber();
        JSONObject finalJSONObject = new JSONObject();
        try {
            // The body goes out as a JSON string inside "body", not as a nested object, the same
            // as in sendZonesUpdate.
            finalJSONObject.put("body", body.toString());
            SmartDevice mySmartDevice = new SmartDevice();
            mySmartDevice.setId(sprinklerId);
            CommandSender.send(activity, mySmartDevice, "update_program", user.getId(), finalJSONObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are swallowed so that dismissing is harmless when the dialog or its window is
     * already gone.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    private void showProgress(String progressMessage) {
        // Each call creates a new dialog and overwrites the field, so dismissProgress can reach
        // only the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    /**
     * Does nothing on failure. On success, pendingProgram chooses the branch: a zone-state tag
     * updates the zone, a null tag reloads and closes, and any other tag is matched against
     * program numbers.
     */
    public void handleUpdateResponse(boolean updateSuccess) {
        if (updateSuccess) {
            if (pendingProgram != null) {
                // A rename also takes this branch, because its tag is the new name. It then
                // usually matches no program and only refreshes the list.
                if (!pendingProgram.equalsIgnoreCase("Off") && !pendingProgram.equalsIgnoreCase("Auto")) {
                    for (ProgramSprinkler program : programs) {
                        if (program.getProgramNumber().equalsIgnoreCase(pendingProgram)) {
                            program.setShown("False");
                            break;
                        }
                    }
                    programsAdapter.notifyDataSetChanged();
                } else {
                    for (ZoneSprinkler zone : zones) {
                        if (zone.getNumber() == Integer.parseInt(port)) {
                            // Stores "Off" or "Auto" again; updateZoneState already set the same
                            // value on these shared objects.
                            zone.setConfiguration(pendingProgram);
                            reloadData = true;
                            break;
                        }
                    }

                }
            } else {
                // Only removeZone sends a null tag, so a hidden zone returns to the parent with
                // reload requested.
                reloadData = true;
                finishWithResult();
            }

            // Runs on every success, so the title changes only once a response for the rename
            // arrives.
            if (nameChanged) {
                titleView.setText(nameEditText.getText().toString());
                nameChanged = false;
            }
        }
    }

    public void showError(String errorMessage) {
        new MaterialDialog
                .Builder(this)
                .title(getResources().getString(R.string.oops))
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(errorMessage)
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    /**
     * A blank or whitespace-only name shows an error and sends nothing. Otherwise the new name is
     * stored on the zone for port and all zones are sent. The title changes only when
     * handleUpdateResponse later sees nameChanged.
     */
    public void saveNameSprinkler(View view) {
        nameChanged = true;
        if (!nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
            for (ZoneSprinkler zone : zones) {
                if (zone.getNumber() == Integer.parseInt(port)) {
                    // The untrimmed text is stored and sent; trim is used only to reject blank
                    // names.
                    zone.setName(nameEditText.getText().toString());
                    // reloadData is set here, before the server replies, so leaving the screen
                    // requests a reload even if this update fails.
                    reloadData = true;
                    break;
                }
            }

            JSONArray allZonesJSONArray = new JSONArray();
            // Unlike updateZoneState and removeZone, this loops over zones directly, because zone
            // was already renamed in place.
            for (ZoneSprinkler zoneSprinkler : zones) {
                JSONObject myZoneJSONObject = null;

                try {
                    myZoneJSONObject = new JSONObject(zoneSprinkler.toString());
                    if (zoneSprinkler.getDuration() == null) {
                        myZoneJSONObject.remove("duration");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                allZonesJSONArray.put(myZoneJSONObject);

            }
            showProgress(getResources().getString(R.string.wait_a_moment));
            pendingProgram = nameEditText.getText().toString();
            sendZonesUpdate(allZonesJSONArray);
        } else {
            showError(getString(R.string.insert_valid_name));
        }
    }

    /**
     * Wraps the zone array as a string under "body" and sends it as "update_port" for sprinklerId
     * on behalf of the current user.
     */
    private void sendZonesUpdate(JSONArray allZonesJSONArray) {
        JSONObject finalJSONObject = new JSONObject();
        try {
            finalJSONObject.put("body", allZonesJSONArray.toString());
            SmartDevice mySmartDevice = new SmartDevice();
            mySmartDevice.setId(sprinklerId);
            CommandSender.send(activity, mySmartDevice, "update_port", user.getId(), finalJSONObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
