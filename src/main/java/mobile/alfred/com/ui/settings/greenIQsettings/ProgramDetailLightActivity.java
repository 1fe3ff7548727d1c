/*
 * Edits one lighting program of a sprinkler controller. It reads a LightProgramSprinkler and a
 * sprinkler id from the launching intent, shows how the light is switched on and off, lets the
 * user pick weekdays and clock times, and sends the edited program to the device. The on choice
 * (clock, dusk, sunset) and the off choice (clock, dawn, sunrise) are each a group of three
 * checkboxes kept mutually exclusive by listeners, which are attached only after onCreate has set
 * the boxes from the program's on and off JSON. Any edit reveals the save label in the custom
 * action bar; tapping it runs saveProgram, which checks clock times, rebuilds the on and off JSON,
 * stores the days string and issues an update_lighting command while a progress dialog is shown.
 * onUpdateResult then either marks the program changed and leaves through onBackPressed, which
 * hands the program back with RESULT_OK, or shows the save label again so the user can retry.
 */
package mobile.alfred.com.ui.settings.greenIQsettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.DaysPerWeekGreenIQAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.entity.LightProgramSprinkler;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.SmartDevice;
import unnamed.User;

/**
 * Keeps the program being edited in memory; checkbox, time and day changes live only in views and
 * fields until saveProgram writes them into program.
 */
public class ProgramDetailLightActivity extends AppCompatActivity{

    /**
     * Save label in the action bar, whose visibility also marks unsaved edits: every listener
     * makes it visible, hideLoading hides it, and tapping it calls saveProgram.
     */
    private CustomTextViewItalic saveText;
    private String logTag = "ProgramDetailLightActivity";
    private LightProgramSprinkler program;
    /**
     * Set true only by onUpdateResult after a successful update; onBackPressed uses it to choose
     * between returning the program with RESULT_OK and RESULT_CANCELED.
     */
    private boolean changed = false;
    /**
     * Device id read from the intent; saveProgram puts it on a fresh SmartDevice so the update
     * command is addressed to this sprinkler.
     */
    private String sprinklerId;
    private ProgressDialog progressDialog;
    /**
     * Only the user's id is used, as an argument of the update command.
     */
    private User user;
    private RelativeLayout onTimeLayout, offTimeLayout;
    private AppCompatCheckBox timeOnCheckBox, duskCheckBox, sunsetCheckBox, timeOffCheckBox, dawnCheckBox, sunriseCheckBox;
    /**
     * Held as fields so that each listener can reattach the other listeners of its group after
     * detaching them.
     */
    private CompoundButton.OnCheckedChangeListener timeOnListener, timeOffListener, duskListener, sunsetListener, dawnListener, sunriseListener;
    private CustomTextViewRegular onTimeText, offTimeText;
    /**
     * Seven '0'/'1' flags with index 0 for Sunday through index 6 for Saturday, as the index
     * mapping in daysPopup shows; saveProgram writes it to the program whatever the schedule type.
     */
    private String days = "0000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews has to run right after the layout is set, because everything below reads the
        // view fields it fills.
        setContentView(R.layout.activity_create_new_program_light);
        bindViews();
        user = ((GideonApplication) this.getApplication()).getContainer().getUser();
        // Both extras are cast without checks, so the caller must put a LightProgramSprinkler
        // under "lightProgramSprinkler" and a String under "mySprinklerID".
        program = (LightProgramSprinkler) getIntent().getSerializableExtra("lightProgramSprinkler");
        sprinklerId = (String) getIntent().getSerializableExtra("mySprinklerID");
        Log.d(logTag, "lightProgramSprinkler = "+program);


        // Must follow reading the extras, since the title uses the program number, and precede the
        // listeners, since it creates saveText, which every listener touches.
        setupActionBar();
        // Stored weekdays are taken over only for a "weekdays" schedule; for any other schedule,
        // or null weekdays, days stays "0000000" and a save writes those zeros.
        if(program.getScheduleBy().equalsIgnoreCase("weekdays")) {
            if(program.getWeekdays()!=null)
                days = program.getWeekdays();
            else
                days = "0000000";
        }

        // The boxes are set here before any listener is attached, so restoring the saved state
        // fires no listener and leaves the save label hidden.
        try{
            JSONObject on = new JSONObject(program.getOn());
            JSONObject off = new JSONObject(program.getOff());
            // Methods compare case-insensitively; a method matching none of the three branches
            // leaves that group as the layout defined it.
            if(on.getString("method").equalsIgnoreCase("Dusk")){
                duskCheckBox.setChecked(true);
                timeOnCheckBox.setChecked(false);
                sunsetCheckBox.setChecked(false);
            }else if(on.getString("method").equalsIgnoreCase("Clock")){
                duskCheckBox.setChecked(false);
                timeOnCheckBox.setChecked(true);
                sunsetCheckBox.setChecked(false);
                // Only a Clock method shows the time row and fills it with the stored time, which
                // saveProgram later reads back.
                onTimeText.setText(""+on.getString("time"));
                onTimeLayout.setVisibility(View.VISIBLE);
            }else if(on.getString("method").equalsIgnoreCase("Sunset")){
                duskCheckBox.setChecked(false);
                timeOnCheckBox.setChecked(false);
                sunsetCheckBox.setChecked(true);
            }
            // The off group mirrors the on group, with Dawn and Sunrise in place of Dusk and
            // Sunset.
            if(off.getString("method").equalsIgnoreCase("Dawn")){
                dawnCheckBox.setChecked(true);
                timeOffCheckBox.setChecked(false);
                sunriseCheckBox.setChecked(false);
            }else if(off.getString("method").equalsIgnoreCase("Clock")){
                offTimeLayout.setVisibility(View.VISIBLE);
                dawnCheckBox.setChecked(false);
                timeOffCheckBox.setChecked(true);
                sunriseCheckBox.setChecked(false);
                offTimeText.setText(""+off.getString("time"));
            }else if(off.getString("method").equalsIgnoreCase("Sunrise")){
                dawnCheckBox.setChecked(false);
                timeOffCheckBox.setChecked(false);
                sunriseCheckBox.setChecked(true);
            }
        } catch (JSONException e) {
            // A missing key or malformed JSON ends restoring at that point: boxes already set keep
            // their state and the rest stay as the layout defined them, so a bad on value also
            // skips the off group.
            e.printStackTrace();
        }


        // The checkboxes of each group behave like radio buttons: the other boxes are unchecked
        // with their listeners detached, and the listeners are attached again afterwards.
        timeOnListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change, including a refused uncheck, counts as an edit and reveals the
                // save label.
                saveText.setVisibility(View.VISIBLE);

                if(isChecked){
                    // Checking Clock shows the on-time row so the user can tap the time label and
                    // pick a time.
                    onTimeLayout.setVisibility(View.VISIBLE);
                    duskCheckBox.setOnCheckedChangeListener(null);
                    sunsetCheckBox.setOnCheckedChangeListener(null);
                    duskCheckBox.setChecked(false);
                    sunsetCheckBox.setChecked(false);

                    // The detached listeners are reattached through post, so they come back only
                    // after this callback and the unchecks above have finished, and those unchecks
                    // do not run the dusk and sunset listeners.
                    duskCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            duskCheckBox.setOnCheckedChangeListener(duskListener);
                        }
                    });

                    sunsetCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            sunsetCheckBox.setOnCheckedChangeListener(sunsetListener);
                        }
                    });

                }else{
                    // A checked box cannot be cleared by tapping it: it is checked again with its
                    // own listener detached, so only choosing another option in the group moves
                    // the selection.
                    timeOnCheckBox.setOnCheckedChangeListener(null);
                    timeOnCheckBox.setChecked(true);
                    timeOnCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            timeOnCheckBox.setOnCheckedChangeListener(timeOnListener);
                        }
                    });

                }
            }
        };


        // Same scheme as timeOnListener for the off group: Clock shows the off-time row and clears
        // Dawn and Sunrise.
        timeOffListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveText.setVisibility(View.VISIBLE);

                if(isChecked){
                    offTimeLayout.setVisibility(View.VISIBLE);
                    dawnCheckBox.setOnCheckedChangeListener(null);
                    sunriseCheckBox.setOnCheckedChangeListener(null);
                    dawnCheckBox.setChecked(false);
                    sunriseCheckBox.setChecked(false);

                    dawnCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            dawnCheckBox.setOnCheckedChangeListener(dawnListener);
                        }
                    });

                    sunriseCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            sunriseCheckBox.setOnCheckedChangeListener(sunriseListener);
                        }
                    });

                }else{
                    timeOffCheckBox.setOnCheckedChangeListener(null);
                    timeOffCheckBox.setChecked(true);
                    timeOffCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            timeOffCheckBox.setOnCheckedChangeListener(timeOffListener);
                        }
                    });

                }
            }
        };

        // Choosing Dusk hides the on-time row; the time text stays in the label but saveProgram
        // ignores it unless Clock is checked.
        duskListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveText.setVisibility(View.VISIBLE);

                if(isChecked){
                    onTimeLayout.setVisibility(View.GONE);
                    timeOnCheckBox.setOnCheckedChangeListener(null);
                    sunsetCheckBox.setOnCheckedChangeListener(null);
                    timeOnCheckBox.setChecked(false);
                    sunsetCheckBox.setChecked(false);

                    timeOnCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            timeOnCheckBox.setOnCheckedChangeListener(timeOnListener);
                        }
                    });

                    sunsetCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            sunsetCheckBox.setOnCheckedChangeListener(sunsetListener);
                        }
                    });

                }else{
                    duskCheckBox.setOnCheckedChangeListener(null);
                    duskCheckBox.setChecked(true);
                    duskCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            duskCheckBox.setOnCheckedChangeListener(duskListener);
                        }
                    });

                }
            }
        };

        // Same as duskListener with the roles of Dusk and Sunset swapped.
        sunsetListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveText.setVisibility(View.VISIBLE);

                if(isChecked){
                    onTimeLayout.setVisibility(View.GONE);
                    timeOnCheckBox.setOnCheckedChangeListener(null);
                    duskCheckBox.setOnCheckedChangeListener(null);
                    timeOnCheckBox.setChecked(false);
                    duskCheckBox.setChecked(false);

                    timeOnCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            timeOnCheckBox.setOnCheckedChangeListener(timeOnListener);
                        }
                    });

                    duskCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            duskCheckBox.setOnCheckedChangeListener(duskListener);
                        }
                    });

                }else{
                    sunsetCheckBox.setOnCheckedChangeListener(null);
                    sunsetCheckBox.setChecked(true);
                    sunsetCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            sunsetCheckBox.setOnCheckedChangeListener(sunsetListener);
                        }
                    });

                }
            }
        };

        // Choosing Dawn hides the off-time row and clears Clock and Sunrise in the off group.
        dawnListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveText.setVisibility(View.VISIBLE);

                if(isChecked){
                    offTimeLayout.setVisibility(View.GONE);
                    timeOffCheckBox.setOnCheckedChangeListener(null);
                    sunriseCheckBox.setOnCheckedChangeListener(null);
                    timeOffCheckBox.setChecked(false);
                    sunriseCheckBox.setChecked(false);

                    timeOffCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            timeOffCheckBox.setOnCheckedChangeListener(timeOffListener);
                        }
                    });

                    sunriseCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            sunriseCheckBox.setOnCheckedChangeListener(sunriseListener);
                        }
                    });

                }else{
                    dawnCheckBox.setOnCheckedChangeListener(null);
                    dawnCheckBox.setChecked(true);
                    dawnCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            dawnCheckBox.setOnCheckedChangeListener(dawnListener);
                        }
                    });

                }
            }
        };

        // Same as dawnListener with the roles of Dawn and Sunrise swapped.
        sunriseListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveText.setVisibility(View.VISIBLE);

                if(isChecked){
                    offTimeLayout.setVisibility(View.GONE);
                    timeOffCheckBox.setOnCheckedChangeListener(null);
                    dawnCheckBox.setOnCheckedChangeListener(null);
                    timeOffCheckBox.setChecked(false);
                    dawnCheckBox.setChecked(false);

                    timeOffCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            timeOffCheckBox.setOnCheckedChangeListener(timeOffListener);
                        }
                    });

                    dawnCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            dawnCheckBox.setOnCheckedChangeListener(dawnListener);
                        }
                    });

                }else{
                    sunriseCheckBox.setOnCheckedChangeListener(null);
                    sunriseCheckBox.setChecked(true);
                    sunriseCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            sunriseCheckBox.setOnCheckedChangeListener(sunriseListener);
                        }
                    });

                }
            }
        };


        // Attached last, after the state restored from JSON, so only user taps reach the
        // listeners.
        timeOnCheckBox.setOnCheckedChangeListener(timeOnListener);
        timeOffCheckBox.setOnCheckedChangeListener(timeOffListener);
        duskCheckBox.setOnCheckedChangeListener(duskListener);
        sunsetCheckBox.setOnCheckedChangeListener(sunsetListener);
        dawnCheckBox.setOnCheckedChangeListener(dawnListener);
        sunriseCheckBox.setOnCheckedChangeListener(sunriseListener);

    }

    /**
     * Looks up the time rows, time labels and the six checkboxes, and makes each time label open
     * the picker for its own group.
     */
    private void bindViews(){
        onTimeLayout = (RelativeLayout) findViewById(R.id.irrigationTimeLayout);
        offTimeLayout = (RelativeLayout) findViewById(R.id.irrigationTimeOffLayout);
        onTimeText = (CustomTextViewRegular) findViewById(R.id.onTime);
        offTimeText = (CustomTextViewRegular) findViewById(R.id.offTime);
        onTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "on" and "off" arguments decide in showTimePicker which label receives the
                // picked time.
                showTimePicker("on");
            }
        });
        offTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker("off");
            }
        });
        timeOnCheckBox = (AppCompatCheckBox) findViewById(R.id.timeOnCB);
        duskCheckBox = (AppCompatCheckBox) findViewById(R.id.duskCB);
        sunsetCheckBox = (AppCompatCheckBox) findViewById(R.id.sunsetCB);
        timeOffCheckBox = (AppCompatCheckBox) findViewById(R.id.timeOffCB);
        dawnCheckBox = (AppCompatCheckBox) findViewById(R.id.dawnCB);
        sunriseCheckBox = (AppCompatCheckBox) findViewById(R.id.sunriseCB);
    }

    /**
     * Reached by the hardware back key, by the action-bar back arrow and by onUpdateResult after a
     * successful save.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        if(changed) {
            // The program goes back as a Serializable extra under the same key it arrived with.
            i.putExtra("lightProgramSprinkler", program);
            setResult(Activity.RESULT_OK, i);
        }else{
            // An empty intent is still returned; edits that were not saved successfully are
            // dropped.
            setResult(Activity.RESULT_CANCELED, i);
        }
        finish();
    }

    private void setupActionBar(){
        // The default title is replaced by the custom layout, whose back arrow, title and
        // right-hand label are wired below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_homeoptimize);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        ImageView imageBackBttn = (ImageView) bar.getCustomView().findViewById(R.id.back);
        imageBackBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CustomTextViewSemiBold titleTV = (CustomTextViewSemiBold) bar.getCustomView().findViewById(android.support.v4.R.id.title);
        // Shows e.g. "Program 3" for program number 3.
        titleTV.setText("Program "+program.getProgramNumber());
        saveText = (CustomTextViewItalic) bar.getCustomView().findViewById(R.id.textRight);
        // Hidden at start; an edit in any listener, the day popup or the time picker reveals it.
        saveText.setVisibility(View.INVISIBLE);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProgram();
            }
        });
    }

    /**
     * Runs when the save label is tapped: validates, writes all on-screen choices into program and
     * sends it; the reply arrives later through onUpdateResult.
     */
    private void saveProgram(){
        boolean sendToServer = true;

        // The time label keeps the text "time" until a time has been picked, so a Clock choice
        // still showing it is refused with a dialog and nothing is sent.
        if(timeOnCheckBox.isChecked() && onTimeText.getText().equals("time")){
            showErrorDialog(getResources().getString(R.string.select_starting_time));
            sendToServer = false;
        }
        // The off time is checked only when the on time passed, so at most one error dialog
        // appears per tap.
        if(sendToServer)
            if(timeOffCheckBox.isChecked() && offTimeText.getText().equals("time")){
                showErrorDialog(getString(R.string.select_ending_time));
                sendToServer = false;
            }


        if(sendToServer){
            //ora faccio la creazione di json per on e off
            // scrivo a seconda delle selezioni

            if(timeOnCheckBox.isChecked()) {

                // Clock stores the label text, e.g. "07:05" from the picker, under "time" with
                // method "Clock".
                JSONObject on = new JSONObject();
                try {
                    on.put("time", onTimeText.getText().toString());
                    on.put("method", "Clock");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                program.setOn(on.toString());

            }else if(duskCheckBox.isChecked()){

                // Dusk and Sunset store fixed time and minutes_after values, not anything the user
                // chose; if no on box is checked, the program's existing on JSON is kept.
                JSONObject on = new JSONObject();
                try {
                    on.put("time", "06:00");
                    on.put("method", "Dusk");
                    on.put("minutes_after", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                program.setOn(on.toString());

            }else if(sunsetCheckBox.isChecked()){

                // Sunset gets time "18:00" and minutes_after "5", all as strings.
                JSONObject on = new JSONObject();
                try {
                    on.put("time", "18:00");
                    on.put("method", "Sunset");
                    on.put("minutes_after", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                program.setOn(on.toString());

            }

            // ora faccio la creazione di json per off
            if(timeOffCheckBox.isChecked()) {

                // The off group is built the same way, using the off-time label for Clock.
                JSONObject off = new JSONObject();
                try {
                    off.put("time", offTimeText.getText().toString());
                    off.put("method", "Clock");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                program.setOff(off.toString());

            }else if(dawnCheckBox.isChecked()){

                // Dawn and Sunrise store fixed time and minutes_before values; with no off box
                // checked, the existing off JSON is kept.
                JSONObject off = new JSONObject();
                try {
                    off.put("time", "18:00");
                    off.put("method", "Dawn");
                    off.put("minutes_before", "10");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                program.setOff(off.toString());

            }else if(sunriseCheckBox.isChecked()){

                JSONObject off = new JSONObject();
                try {
                    off.put("time", "06:00");
                    off.put("method", "Sunrise");
                    off.put("minutes_before", "10");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                program.setOff(off.toString());

            }



            // days is written even when the schedule is not by weekdays, which then stores the
            // default "0000000".
            program.setWeekdays(days);

            // Every save sets the program's enable and shown flags to "True" whatever they were
            // before.
            program.setEnable("True");
            program.setShown("True");
            Log.d("invio_lightProgramSprinkler", ""+program.toString());
            // The dialog stays up until hideLoading dismisses it.
            showProgress(getResources().getString(R.string.wait));

            // A bare SmartDevice carrying only the id is enough to address the command.
            SmartDevice device = new SmartDevice();
            device.setId(sprinklerId);

            // The program's toString text is placed under "body" and the wrapper is serialized
            // again, so the program arrives as a JSON string value inside the command argument.
            JSONObject commandObj = new JSONObject();
            try {
                commandObj.put("body", program.toString());
                // The activity is passed as context, along with the "update_lighting" command
                // name, the user id and the serialized body.
                CommandSender.sendDeviceThreeArgCommand(this, device,"update_lighting",user.getId(),commandObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the progress dialog only if it exists and is showing, swallowing any exception
     * from dismiss, then hides the save label; onUpdateResult(false) is what makes the label
     * visible again.
     */
    public void hideLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception exc) {
        }
        saveText.setVisibility(View.INVISIBLE);
    }

    private void showProgress(String message){
        // Each call builds a new dialog and overwrites the field, so hideLoading can dismiss only
        // the most recent one.
        progressDialog = new ProgressDialog(ProgramDetailLightActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        // An indeterminate red circular drawable with stroke width 10 replaces the default
        // spinner.
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }


    /**
     * On success sets changed before calling onBackPressed, so the updated program is returned
     * with RESULT_OK; on failure the screen stays and the save label reappears for a retry.
     */
    public void onUpdateResult(boolean result) {
        if(result) {
            changed = true;
            onBackPressed();
        }else{
            saveText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a titled error dialog with the given text and a single OK button that only closes it.
     */
    public void showErrorDialog(String errorString){
        new MaterialDialog.Builder(ProgramDetailLightActivity.this)
                .title(getResources().getString(R.string.oops))
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(errorString)
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Opens a dialog listing the days Monday to Sunday; each tap toggles that day in days at once,
     * so closing the dialog needs no extra step to keep the choice.
     */
    public void daysPopup(View anchorView) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The dim amount is set on the window's own attributes object; lp copies those attributes,
        // so setAttributes applies the 0.7 dim.
        wlp.dimAmount = 0.7f;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());

        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_days_of_week);

        CustomButtonSemiBold cancelButton = (CustomButtonSemiBold)dialog.findViewById(R.id.closeDialog);
        ListView listView = (ListView) dialog.findViewById(R.id.listViewDays);
        final String dayNames[] =  {
                getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday),
                getString(R.string.sunday)
        };
        // The adapter receives the current days string so the rows of days already selected appear
        // checked when the dialog opens.
        listView.setAdapter(new DaysPerWeekGreenIQAdapter(this,android.R.layout.simple_list_item_1, dayNames, days));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int position, long arg3) {
                // The check icon of the tapped row is switched to match the new flag below.
                ImageView imageViewCheck = (ImageView) arg1.findViewById(R.id.imageViewCheck);
                StringBuilder builder = new StringBuilder();
                String day = dayNames[position];
                // Maps the Monday-first list index to the Sunday-first flag index: Monday 0
                // becomes 1 and Sunday 6 becomes (6 + 1) % 7 = 0.
                position = (position + 1) % 7;

                // The localized name is turned back into an English name so the branches below
                // match in any language.
                if (day.equalsIgnoreCase(getResources().getString(R.string.monday)))
                    day = "Monday";
                else if (day.equalsIgnoreCase(getResources().getString(R.string.tuesday)))
                    day = "Tuesday";
                else if (day.equalsIgnoreCase(getResources().getString(R.string.wednesday)))
                    day = "Wednesday";
                else if (day.equalsIgnoreCase(getResources().getString(R.string.thursday)))
                    day = "Thursday";
                else if (day.equalsIgnoreCase(getResources().getString(R.string.friday)))
                    day = "Friday";
                else if (day.equalsIgnoreCase(getResources().getString(R.string.saturday)))
                    day = "Saturday";
                else if (day.equalsIgnoreCase(getResources().getString(R.string.sunday)))
                    day = "Sunday";


                // Each branch copies six flags and writes the toggled value at the tapped day's
                // index; e.g. days "0000000" and a tap on Monday give "0100000", and a second tap
                // gives "0000000" again.
                if (day.equalsIgnoreCase("sunday") && (days.charAt(position)=='1')) {
                    imageViewCheck.setVisibility(View.INVISIBLE);
                    builder.append('0');
                    builder.append(days.charAt(1));
                    builder.append(days.charAt(2));
                    builder.append(days.charAt(3));
                    builder.append(days.charAt(4));
                    builder.append(days.charAt(5));
                    builder.append(days.charAt(6));
                } else if ((day.equalsIgnoreCase("sunday")) && (days.charAt(position)=='0')) {
                    builder.append('1');
                    builder.append(days.charAt(1));
                    builder.append(days.charAt(2));
                    builder.append(days.charAt(3));
                    builder.append(days.charAt(4));
                    builder.append(days.charAt(5));
                    builder.append(days.charAt(6));
                    imageViewCheck.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("monday") && (days.charAt(position)=='1')) {
                    imageViewCheck.setVisibility(View.INVISIBLE);
                    builder.append(days.charAt(0));
                    builder.append('0');
                    builder.append(days.charAt(2));
                    builder.append(days.charAt(3));
                    builder.append(days.charAt(4));
                    builder.append(days.charAt(5));
                    builder.append(days.charAt(6));
                } else if ((day.equalsIgnoreCase("monday")) && (days.charAt(position)=='0')) {
                    builder.append(days.charAt(0));
                    builder.append('1');
                    builder.append(days.charAt(2));
                    builder.append(days.charAt(3));
                    builder.append(days.charAt(4));
                    builder.append(days.charAt(5));
                    builder.append(days.charAt(6));
                    imageViewCheck.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("tuesday") && (days.charAt(position)=='1')) {
                    imageViewCheck.setVisibility(View.INVISIBLE);
                    builder.append(days.charAt(0));
                    builder.append(days.charAt(1));
                    builder.append('0');
                    builder.append(days.charAt(3));
                    builder.append(days.charAt(4));
                    builder.append(days.charAt(5));
                    builder.append(days.charAt(6));
                } else if ((day.equalsIgnoreCase("tuesday")) && (days.charAt(position)=='0')) {
                    builder.append(days.charAt(0));
                    builder.append(days.charAt(1));
                    builder.append('1');
                    builder.append(days.charAt(3));
                    builder.append(days.charAt(4));
                    builder.append(days.charAt(5));
                    builder.append(days.charAt(6));
                    imageViewCheck.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("wednesday") && (days.charAt(position)=='1')) {
                    imageViewCheck.setVisibility(View.INVISIBLE);
                    builder.append(days.charAt(0));
                    builder.append(days.charAt(1));
                    builder.append(days.charAt(2));
                    builder.append('0');
                    builder.append(days.charAt(4));
                    builder.append(days.charAt(5));
                    builder.append(days.charAt(6));
                } else if ((day.equalsIgnoreCase("wednesday")) && (days.charAt(position)=='0')) {
                    builder.append(days.charAt(0));
                    builder.append(days.charAt(1));
                    builder.append(days.charAt(2));
                    builder.append('1');
                    builder.append(days.charAt(4));
                    builder.append(days.charAt(5));
                    builder.append(days.charAt(6));
                    imageViewCheck.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("thursday") && (days.charAt(position)=='1')) {
                    imageViewCheck.setVisibility(View.INVISIBLE);
                    builder.append(days.charAt(0));
                    builder.append(days.charAt(1));
                    builder.append(days.charAt(2));
                    builder.append(days.charAt(3));
                    builder.append('0');
                    builder.append(days.charAt(5));
                    builder.append(days.charAt(6));
                } else if ((day.equalsIgnoreCase("thursday")) && (days.charAt(position)=='0')) {
                    builder.append(days.charAt(0));
                    builder.append(days.charAt(1));
                    builder.append(days.charAt(2));
                    builder.append(days.charAt(3));
                    builder.append('1');
                    builder.append(days.charAt(5));
                    builder.append(days.charAt(6));
                    imageViewCheck.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("friday") && (days.charAt(position)=='1')) {
                    imageViewCheck.setVisibility(View.INVISIBLE);
                    builder.append(days.charAt(0));
                    builder.append(days.charAt(1));
                    builder.append(days.charAt(2));
                    builder.append(days.charAt(3));
                    builder.append(days.charAt(4));
                    builder.append('0');
                    builder.append(days.charAt(6));
                } else if ((day.equalsIgnoreCase("friday")) && (days.charAt(position)=='0')) {
                    builder.append(days.charAt(0));
                    builder.append(days.charAt(1));
                    builder.append(days.charAt(2));
                    builder.append(days.charAt(3));
                    builder.append(days.charAt(4));
                    builder.append('1');
                    builder.append(days.charAt(6));
                    imageViewCheck.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("saturday") && (days.charAt(position)=='1')) {
                    imageViewCheck.setVisibility(View.INVISIBLE);
                    builder.append(days.charAt(0));
                    builder.append(days.charAt(1));
                    builder.append(days.charAt(2));
                    builder.append(days.charAt(3));
                    builder.append(days.charAt(4));
                    builder.append(days.charAt(5));
                    builder.append('0');
                } else if ((day.equalsIgnoreCase("saturday")) && (days.charAt(position)=='0')) {
                    builder.append(days.charAt(0));
                    builder.append(days.charAt(1));
                    builder.append(days.charAt(2));
                    builder.append(days.charAt(3));
                    builder.append(days.charAt(4));
                    builder.append(days.charAt(5));
                    builder.append('1');
                    imageViewCheck.setVisibility(View.VISIBLE);
                }
                // Any tap counts as an edit; days is replaced only now, after the whole new string
                // has been built.
                saveText.setVisibility(View.VISIBLE);
                days = builder.toString();
            }
        });

        // The close button only dismisses: days already holds every toggle, and the save label is
        // shown even if nothing was tapped.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveText.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a 24-hour time picker and, on confirm, writes the chosen time as "HH:mm" into the on
     * label for "on" or the off label for anything else.
     */
    private void showTimePicker(final String time){
        final Dialog dialog1 = new Dialog(this);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window1 = dialog1.getWindow();
        WindowManager.LayoutParams wlp = window1.getAttributes();

        wlp.dimAmount = 0.7f;

        WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
        // The dim amount set on the window's attributes is carried into lp1, so setAttributes
        // applies the 0.7 dim.
        lp1.copyFrom(window1.getAttributes());

        window1.setAttributes(lp1);
        dialog1.setContentView(R.layout.popup_from_tracker);

        // The dialog is shown only while the activity is not finishing, but its views are looked
        // up and wired either way.
        if(!isFinishing())
            dialog1.show();

        CustomButtonSemiBold cancelButton = (CustomButtonSemiBold) dialog1.findViewById(R.id.closeBtn);
        final TimePicker timePicker = (TimePicker) dialog1.findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(true);
        DatePicker datePicker = (DatePicker) dialog1.findViewById(R.id.datePicker1);
        // The layout holds a date picker as well; only the time is needed here, so it is hidden.
        datePicker.setVisibility(View.GONE);
        // Despite its id, this button confirms: it reads the picked time, writes it to a label and
        // closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                int currentHour = 0;
                int currentMinute = 0;

                // getHour and getMinute need API 23 (M); older devices use getCurrentHour and
                // getCurrentMinute, which return Integer and are unboxed here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    currentHour = timePicker.getHour();
                    currentMinute = timePicker.getMinute();
                } else {
                    currentHour = timePicker.getCurrentHour();
                    currentMinute = timePicker.getCurrentMinute();
                }
                // Both parts are zero-padded to two digits, e.g. hour 7 and minute 5 give "07:05",
                // which replaces the "time" placeholder that saveProgram checks for.
                String h = "" + currentHour;
                String m = "" + currentMinute;
                if (m.length() < 2)
                    m = "0" + m;
                if (h.length() < 2)
                    h = "0" + h;

                if(time.equalsIgnoreCase("on"))
                    onTimeText.setText(h+":"+m);
                else
                    offTimeText.setText(h+":"+m);

                // A picked time counts as an edit even if it equals the old value.
                saveText.setVisibility(View.VISIBLE);
                dialog1.dismiss();
            }
        });
    }
}
