/*
 * Lets the user edit one sprinkler program passed in the launching Intent and sends the edited
 * program to a device as an "update_program" command. onCreate copies the program into one of
 * three panels (days of the week, every N minutes/hours/days, odd or even days). The schedule-type
 * checkbox listeners keep one panel visible and record the chosen type in programSprinkler's
 * scheduleBy. Any edit after setup reveals the save button in the action bar. saveProgram then
 * checks the panel that matches scheduleBy, writes its values back into programSprinkler, builds a
 * JSON body keyed by that type and hands it to CommandSender. onSaveResult and dismissProgress
 * take the outcome, and onBackPressed returns the program with RESULT_OK only after a successful
 * save.
 */
package mobile.alfred.com.ui.settings.greenIQsettings;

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
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.DaysPerWeekGreenIQAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.entity.ProgramSprinkler;
import mobile.alfred.com.entity.StartingFromSprinkler;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.SmartDevice;
import unnamed.User;

/**
 * Activity for editing a sprinkler program
 */

public class ProgramDetailActivity extends AppCompatActivity {

    /**
     * Odd/even pair inside the odd-even panel. The listeners set in initViews keep the two boxes
     * opposite, and saveProgram reads only this box to choose "Odd" or "Even".
     */
    private AppCompatCheckBox oddCheckBox;
    /**
     * One of three schedule-type checkboxes, with daysOfWeekCheckBox and oddEvenDaysCheckBox. The
     * listeners built in setupDayListeners make the three act like a radio group.
     */
    private AppCompatCheckBox everyXTimeCheckBox;
    /**
     * Weather switch of the days-of-week panel. The second and third switches belong to the
     * interval and odd-even panels, and saveProgram reads only the switch of the panel that
     * matches scheduleBy.
     */
    private SwitchCompat considerWeatherSwitch;
    private AppCompatCheckBox daysOfWeekCheckBox;
    /**
     * Start time of the days-of-week panel, written as "HH:mm" by its popup. saveProgram treats
     * any text without ':' as no time chosen.
     */
    private CustomTextViewRegular startAtText;
    private CustomTextViewRegular startAtOddEvenText;
    private LinearLayout daysOfWeekLayout;
    private LinearLayout everyXHoursLayout;
    /**
     * Duration for the days-of-week panel, 1 to 60. cycleNumberPicker and oddEvenCycleNumberPicker
     * hold the same kind of value for the other two panels.
     */
    private NumberPicker numberPicker;
    private SwitchCompat considerWeatherSwitchSecond;
    private SwitchCompat considerWeatherSwitchThird;
    private AppCompatCheckBox oddEvenDaysCheckBox;
    private LinearLayout oddEvenDaysLayout;
    private NumberPicker oddEvenCycleNumberPicker;
    private AppCompatCheckBox evenCheckBox;
    private NumberPicker cycleNumberPicker;
    /**
     * Positions 0, 1 and 2 show minutes, hours and days. applyIntervalUnit turns them into
     * scheduleBy every_x_minutes, every_x_hours and every_x_days.
     */
    private NumberPicker intervalUnitPicker;
    /**
     * Interval count, 1 to 60, in the unit chosen by intervalUnitPicker. It is sent as "interval".
     */
    private NumberPicker everyNumberPicker;
    private ThreadPoolExecutor executor;
    private String programName;
    /**
     * Start date as day/month/year for the interval panel. saveProgram splits it on '/' to fill
     * StartingFromSprinkler.
     */
    private CustomTextViewRegular dateText;
    /**
     * Start time as hour:minute for the interval panel. saveProgram splits it on ':'.
     */
    private CustomTextViewRegular timeText;
    /**
     * Daily watering time. It is shown and sent only for every_x_days.
     */
    private CustomTextViewRegular onTimeText;
    private RelativeLayout irrigationTimeLayout;
    // one character per day, '1' when the day is selected
    private String weekDays = "0000000";
    /**
     * Save action in the action bar. Its visibility works as the unsaved-changes marker: hidden at
     * start and after dismissProgress, shown by edits.
     */
    private CustomTextViewItalic saveButton;
    /**
     * Program being edited. onCreate reads it, the schedule listeners and applyIntervalUnit change
     * its scheduleBy, saveProgram writes the panel values into it, and onBackPressed returns it.
     */
    private ProgramSprinkler programSprinkler;
    /**
     * True while onCreate fills the views from the program. Listeners that check it then do not
     * reveal the save button for these programmatic changes. It is cleared at the end of onCreate.
     */
    private boolean initializing = true;
    private User user;
    private ProgressDialog progressDialog;
    /**
     * oddCheckedListener is attached to evenCheckBox and evenCheckedListener to oddCheckBox. Each
     * detaches and later re-attaches the other box's listener, so both are kept in fields.
     */
    private CompoundButton.OnCheckedChangeListener oddCheckedListener;
    private CompoundButton.OnCheckedChangeListener evenCheckedListener;
    /**
     * Schedule-type listeners, also kept in fields so that each can detach the others and post
     * their re-attachment.
     */
    private CompoundButton.OnCheckedChangeListener daysOfWeekListener;
    private CompoundButton.OnCheckedChangeListener everyXListener;
    private CompoundButton.OnCheckedChangeListener oddEvenDaysListener;
    /**
     * Device id from the Intent. The update command is addressed to a SmartDevice that carries
     * only this id.
     */
    private String sprinklerId;
    /**
     * Set only by onSaveResult(true). It decides whether onBackPressed returns RESULT_OK with the
     * program.
     */
    private boolean saved = false;

    /**
     * Reads the extras and builds the action bar and views. It then copies the program into the
     * panel for its scheduleBy, attaches the start-time popups and the schedule-type listeners,
     * and only then clears initializing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_program);

        // Read before setupActionBar, which uses it as the title.
        programName = getIntent().getStringExtra("name");

        // Must come before initViews and the switch below. It assigns saveButton, which their
        // listeners touch.
        setupActionBar();

        user = ((GideonApplication) getApplication()).getContainer().getUser();
        // Must be present: every later step dereferences programSprinkler.
        programSprinkler = (ProgramSprinkler) getIntent().getSerializableExtra("programSprinkler");
        sprinklerId = getIntent().getStringExtra("mySprinklerID");

        Log.d("programSprinkler", programSprinkler + "");

        // Bounded queue of 80 tasks. With 60 core and 80 maximum threads, threads beyond the 60th
        // start only once the queue is full. A task that arrives while 80 threads run and 80 tasks
        // wait is rejected by the default policy.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS,
                queue);
        // Lets even the 60 core threads end after 10 idle seconds, so an idle pool keeps no
        // threads alive.
        executor.allowCoreThreadTimeOut(true);

        initViews();

        // scheduleBy must be non-null, since a switch on a null String throws
        // NullPointerException. A value that matches no case leaves every checkbox and panel as
        // the layout defines them. The schedule-type listeners are attached only after this
        // switch, so its setChecked calls do not run them.
        switch (programSprinkler.getScheduleBy()) {
            case "weekdays":
                // A weekdays program shows only the days-of-week panel, seeded with the start
                // time, weather flag, duration and the weekday string.
                startAtText.setText(programSprinkler.getOnTime());
                daysOfWeekCheckBox.setChecked(true);
                everyXTimeCheckBox.setChecked(false);
                oddEvenDaysCheckBox.setChecked(false);
                daysOfWeekLayout.setVisibility(View.VISIBLE);
                everyXHoursLayout.setVisibility(View.GONE);
                oddEvenDaysLayout.setVisibility(View.GONE);

                // Only "True" in any letter case checks the switch. "False" or any other value
                // unchecks it.
                if (programSprinkler.getWeatherDependancy().equalsIgnoreCase("True"))
                    considerWeatherSwitch.setChecked(true);
                else
                    considerWeatherSwitch.setChecked(false);
                // An unset duration arrives here as the text "null". Any other value must parse as
                // an int, or parseInt throws NumberFormatException.
                if (!programSprinkler.getDuration().equalsIgnoreCase("null"))
                    numberPicker.setValue(Integer.parseInt(programSprinkler.getDuration()));
                // A null weekday string falls back to all seven days off.
                if (programSprinkler.getWeekdays() != null)
                    weekDays = programSprinkler.getWeekdays();
                else
                    weekDays = "0000000";

                break;

            case "every_x_hours":
                // The daily time row belongs only to the days unit, so it is hidden for hours and
                // minutes.
                irrigationTimeLayout.setVisibility(View.GONE);
                everyXTimeCheckBox.setChecked(true);
                daysOfWeekCheckBox.setChecked(false);
                oddEvenDaysCheckBox.setChecked(false);
                everyXHoursLayout.setVisibility(View.VISIBLE);
                daysOfWeekLayout.setVisibility(View.GONE);
                oddEvenDaysLayout.setVisibility(View.GONE);
                if (programSprinkler.getWeatherDependancy().equalsIgnoreCase("True"))
                    considerWeatherSwitchSecond.setChecked(true);
                else
                    considerWeatherSwitchSecond.setChecked(false);

                // The date shows as day/month/year and the time as hour:minute, with the parts
                // unpadded. For example, hour 9 and minute 5 show "9:5". saveProgram splits both
                // back on '/' and ':'.
                if (programSprinkler.getStartingFrom() != null) {
                    if (programSprinkler.getStartingFrom().getDay() != null)
                        dateText.setText(programSprinkler.getStartingFrom().getDay() + "/" + programSprinkler.getStartingFrom().getMonth() + "/" + programSprinkler.getStartingFrom().getYear());
                    if (programSprinkler.getStartingFrom().getHour() != null)
                        timeText.setText(programSprinkler.getStartingFrom().getHour() + ":" + programSprinkler.getStartingFrom().getMinute());
                }
                // Duration and interval fill the cycle and every pickers shared by the three
                // interval units. Each must parse as an int when non-null.
                if (programSprinkler.getDuration() != null)
                    cycleNumberPicker.setValue(Integer.parseInt(programSprinkler.getDuration()));

                if (programSprinkler.getInterval() != null)
                    everyNumberPicker.setValue(Integer.parseInt(programSprinkler.getInterval()));

                // Index 1 shows hours, which applyIntervalUnit maps back to every_x_hours.
                intervalUnitPicker.setValue(1);
                break;

            case "every_x_minutes":
                irrigationTimeLayout.setVisibility(View.GONE);
                everyXTimeCheckBox.setChecked(true);
                daysOfWeekCheckBox.setChecked(false);
                oddEvenDaysCheckBox.setChecked(false);
                everyXHoursLayout.setVisibility(View.VISIBLE);
                daysOfWeekLayout.setVisibility(View.GONE);
                oddEvenDaysLayout.setVisibility(View.GONE);
                if (programSprinkler.getWeatherDependancy().equalsIgnoreCase("True"))
                    considerWeatherSwitchSecond.setChecked(true);
                else
                    considerWeatherSwitchSecond.setChecked(false);

                if (programSprinkler.getStartingFrom() != null) {
                    if (programSprinkler.getStartingFrom().getDay() != null)
                        dateText.setText(programSprinkler.getStartingFrom().getDay() + "/" + programSprinkler.getStartingFrom().getMonth() + "/" + programSprinkler.getStartingFrom().getYear());
                    if (programSprinkler.getStartingFrom().getHour() != null)
                        timeText.setText(programSprinkler.getStartingFrom().getHour() + ":" + programSprinkler.getStartingFrom().getMinute());
                }
                if (programSprinkler.getDuration() != null)
                    cycleNumberPicker.setValue(Integer.parseInt(programSprinkler.getDuration()));

                if (programSprinkler.getInterval() != null)
                    everyNumberPicker.setValue(Integer.parseInt(programSprinkler.getInterval()));

                // Index 0 shows minutes, which applyIntervalUnit maps back to every_x_minutes.
                intervalUnitPicker.setValue(0);
                break;

            case "every_x_days":
                // every_x_days is the one interval unit whose daily time row is shown and filled
                // from onTime.
                irrigationTimeLayout.setVisibility(View.VISIBLE);
                // Concatenation turns a null onTime into the text "null".
                onTimeText.setText(programSprinkler.getOnTime() + "");
                everyXTimeCheckBox.setChecked(true);
                daysOfWeekCheckBox.setChecked(false);
                oddEvenDaysCheckBox.setChecked(false);
                everyXHoursLayout.setVisibility(View.VISIBLE);
                daysOfWeekLayout.setVisibility(View.GONE);
                oddEvenDaysLayout.setVisibility(View.GONE);
                if (programSprinkler.getWeatherDependancy().equalsIgnoreCase("True"))
                    considerWeatherSwitchSecond.setChecked(true);
                else
                    considerWeatherSwitchSecond.setChecked(false);

                if (programSprinkler.getStartingFrom() != null) {
                    if (programSprinkler.getStartingFrom().getDay() != null)
                        dateText.setText(programSprinkler.getStartingFrom().getDay() + "/" + programSprinkler.getStartingFrom().getMonth() + "/" + programSprinkler.getStartingFrom().getYear());
                    if (programSprinkler.getStartingFrom().getHour() != null)
                        timeText.setText(programSprinkler.getStartingFrom().getHour() + ":" + programSprinkler.getStartingFrom().getMinute());
                }
                if (programSprinkler.getDuration() != null)
                    cycleNumberPicker.setValue(Integer.parseInt(programSprinkler.getDuration()));
                if (programSprinkler.getInterval() != null)
                    everyNumberPicker.setValue(Integer.parseInt(programSprinkler.getInterval()));

                // Index 2 shows days. applyIntervalUnit keeps irrigationTimeLayout visible only
                // for this unit.
                intervalUnitPicker.setValue(2);
                break;

            // Odd-even programs fill their own panel: weather flag on the third switch, start
            // time, duration and the odd/even choice.
            case "odd_even_days":
                daysOfWeekCheckBox.setChecked(false);
                everyXTimeCheckBox.setChecked(false);
                oddEvenDaysCheckBox.setChecked(true);
                oddEvenDaysLayout.setVisibility(View.VISIBLE);
                daysOfWeekLayout.setVisibility(View.GONE);
                everyXHoursLayout.setVisibility(View.GONE);
                if (programSprinkler.getWeatherDependancy().equalsIgnoreCase("True"))
                    considerWeatherSwitchThird.setChecked(true);
                else
                    considerWeatherSwitchThird.setChecked(false);
                startAtOddEvenText.setText(programSprinkler.getOnTime());
                if (programSprinkler.getDuration() != null)
                    oddEvenCycleNumberPicker.setValue(Integer.parseInt(programSprinkler.getDuration()));
                // initViews has already attached the odd/even listeners, so performClick runs
                // them. If the even box starts unchecked, the click checks it and its listener
                // clears the odd box, while initializing keeps the save button hidden. For "Odd"
                // or any other value the boxes keep their layout state.
                if (programSprinkler.getOddEvenValue().equalsIgnoreCase("Even"))
                    evenCheckBox.performClick();
                break;
        }

        // Tapping the days-of-week start time opens a 24-hour TimePicker popup. Closing it writes
        // the zero-padded time and marks the program changed.
        startAtText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartTimePopup();
            }
            private void showStartTimePopup() {
                final Dialog dialog = new Dialog(ProgramDetailActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                // Dim level for the content behind the popup, from 0 (none) to 1 (full). lp then
                // copies the window's attributes and is set back on the window.
                wlp.dimAmount = 0.7f;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());

                window.setAttributes(lp);
                dialog.setContentView(R.layout.popup_time_picker);

                CustomButtonSemiBold closeBtn = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);

                final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
                timePicker.setIs24HourView(true);

                closeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closing the picker counts as an edit even if the time was not changed.
                        saveButton.setVisibility(View.VISIBLE);
                        int hour = 0;
                        int min = 0;
                        // getHour and getMinute exist from API 23 (M). Older devices use the
                        // deprecated getCurrentHour and getCurrentMinute, which return the same
                        // values.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                        } else {
                            hour = timePicker.getCurrentHour();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            min = timePicker.getMinute();
                        } else {
                            min = timePicker.getCurrentMinute();
                        }
                        String selectedHour = "" + hour;
                        String selectedMinute = "" + min;
                        // Zero-pads each part to two digits. For example, hour 7 and minute 5
                        // become "07:05", while 13 and 30 stay "13:30". The ':' is what
                        // saveProgram checks for.
                        if (selectedMinute.length() < 2)
                            selectedMinute = "0" + selectedMinute;
                        if (selectedHour.length() < 2)
                            selectedHour = "0" + selectedHour;
                        startAtText.setText(selectedHour + ":" + selectedMinute);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Same popup and formatting as the days-of-week start time, but the result goes to the
        // odd-even panel's start time.
        startAtOddEvenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOddEvenStartTimePopup();
            }
            private void showOddEvenStartTimePopup() {
                final Dialog dialog = new Dialog(ProgramDetailActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.dimAmount = 0.7f;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());

                window.setAttributes(lp);
                dialog.setContentView(R.layout.popup_time_picker);

                CustomButtonSemiBold closeBtn = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);

                final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
                timePicker.setIs24HourView(true);

                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveButton.setVisibility(View.VISIBLE);
                        int hour = 0;
                        int min = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                        } else {
                            hour = timePicker.getCurrentHour();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            min = timePicker.getMinute();
                        } else {
                            min = timePicker.getCurrentMinute();
                        }
                        String selectedHour = "" + hour;
                        String selectedMinute = "" + min;
                        if (selectedMinute.length() < 2)
                            selectedMinute = "0" + selectedMinute;
                        if (selectedHour.length() < 2)
                            selectedHour = "0" + selectedHour;
                        startAtOddEvenText.setText(selectedHour + ":" + selectedMinute);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Attached last so that the checkbox states set by the switch above do not run them.
        // Clearing initializing afterwards lets later user changes reveal the save button.
        setupDayListeners();
        initializing = false;
    }

    /**
     * Binds the views, attaches the picker popups and change listeners, and sets the picker
     * ranges. It runs after setupActionBar because the listeners reach saveButton, and before
     * onCreate's switch, which writes into these views.
     */
    private void initViews() {

        irrigationTimeLayout = (RelativeLayout) findViewById(R.id.irrigationTimeLayout);
        onTimeText = (CustomTextViewRegular) findViewById(R.id.onTime);
        // The daily time row and the interval start time share showTimePicker. The argument
        // chooses which text view receives the result.
        onTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker("onTime");
            }
        });

        dateText = (CustomTextViewRegular) findViewById(R.id.customTextViewRegular9);
        timeText = (CustomTextViewRegular) findViewById(R.id.customTextViewRegular10);

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker("normal");
            }
        });
        // The date row opens a date popup, which then opens the time popup for the start time.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        oddCheckBox = (AppCompatCheckBox) findViewById(R.id.oddCheckBox);
        evenCheckBox = (AppCompatCheckBox) findViewById(R.id.evenCheckBox);

        // Attached to evenCheckBox. When the even box becomes checked, it detaches the odd box's
        // listener, clears the odd box without a callback and posts the re-attach, so the
        // programmatic change cannot bounce back. When the even box is unchecked, it clicks the
        // odd box. That runs evenCheckedListener, which checks the odd box, so one of the pair
        // stays checked.
        oddCheckedListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!initializing)
                    saveButton.setVisibility(View.VISIBLE);
                if (isChecked) {
                    oddCheckBox.setOnCheckedChangeListener(null);
                    // The even box is already checked here, so this call changes nothing; only the
                    // odd box actually flips.
                    evenCheckBox.setChecked(true);
                    oddCheckBox.setChecked(false);
                    // post runs the re-attach on the UI thread after this callback returns, so the
                    // listener is back in place for the user's next tap.
                    oddCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            oddCheckBox.setOnCheckedChangeListener(evenCheckedListener);

                        }
                    });
                } else {
                    // performClick toggles the odd box and runs the odd box's listener,
                    // evenCheckedListener, with the new state.
                    oddCheckBox.performClick();
                }
            }
        };
        // Attached to oddCheckBox. It mirrors oddCheckedListener: it clears the even box when the
        // odd box becomes checked, and clicks the even box when the odd box is unchecked.
        evenCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!initializing)
                    saveButton.setVisibility(View.VISIBLE);
                if (isChecked) {
                    evenCheckBox.setOnCheckedChangeListener(null);
                    oddCheckBox.setChecked(true);
                    evenCheckBox.setChecked(false);

                    evenCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            evenCheckBox.setOnCheckedChangeListener(oddCheckedListener);

                        }
                    });
                } else {
                    evenCheckBox.performClick();
                }
            }
        };
        // Each listener clears the box it is named after, so it is attached to the opposite box:
        // checking even clears odd, and checking odd clears even.
        evenCheckBox.setOnCheckedChangeListener(oddCheckedListener);
        oddCheckBox.setOnCheckedChangeListener(evenCheckedListener);
        // The schedule-type checkboxes get their listeners in setupDayListeners, after onCreate
        // has set their states.
        daysOfWeekCheckBox = (AppCompatCheckBox) findViewById(R.id.daysOfTheWeekCheckBox);
        everyXTimeCheckBox = (AppCompatCheckBox) findViewById(R.id.everyXTimeCheckBox);
        oddEvenDaysCheckBox = (AppCompatCheckBox) findViewById(R.id.oddEvenDaysCheckBox);
        considerWeatherSwitch = (SwitchCompat) findViewById(R.id.considerWeatherSwitch);
        // The weather switches only mark the program changed. saveProgram reads their state
        // directly when it builds the program.
        considerWeatherSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!initializing)
                    saveButton.setVisibility(View.VISIBLE);
            }
        });
        considerWeatherSwitchSecond = (SwitchCompat) findViewById(R.id.considerWeatherSwitchSecond);
        considerWeatherSwitchSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!initializing)
                    saveButton.setVisibility(View.VISIBLE);

            }
        });
        considerWeatherSwitchThird = (SwitchCompat) findViewById(R.id.considerWeatherSwitchThird);
        considerWeatherSwitchThird.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!initializing)
                    saveButton.setVisibility(View.VISIBLE);
            }
        });
        startAtText = (CustomTextViewRegular) findViewById(R.id.startAt);
        startAtOddEvenText = (CustomTextViewRegular) findViewById(R.id.startAtOddEven);
        daysOfWeekLayout = (LinearLayout) findViewById(R.id.layoutDaysOfTheWeek);
        everyXHoursLayout = (LinearLayout) findViewById(R.id.layoutEveryXHours);
        oddEvenDaysLayout = (LinearLayout) findViewById(R.id.layoutOddEvenDays);
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
        // Unlike the checkbox listeners, the picker listeners do not check initializing.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                saveButton.setVisibility(View.VISIBLE);
                Log.d("onValueChange", numberPicker.getValue() + "");
            }
        });
        // Durations and intervals are limited to 1–60.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(60);
        // Blocks focus on the picker's inner text field, so values change by scrolling rather than
        // through the keyboard.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Utils restyles the divider and the digits in the app's grey. The same styling is
        // repeated for every picker below.
        Utils.setDividerColor(numberPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(numberPicker, getResources().getColor(R.color.grey_gideon));

        cycleNumberPicker = (NumberPicker) findViewById(R.id.numberPickerCycle);
        cycleNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                saveButton.setVisibility(View.VISIBLE);
            }
        });
        cycleNumberPicker.setMinValue(1);
        cycleNumberPicker.setMaxValue(60);
        cycleNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Utils.setDividerColor(cycleNumberPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(cycleNumberPicker, getResources().getColor(R.color.grey_gideon));

        oddEvenCycleNumberPicker = (NumberPicker) findViewById(R.id.numberPickerCycleOddEven);
        oddEvenCycleNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                saveButton.setVisibility(View.VISIBLE);
            }
        });
        oddEvenCycleNumberPicker.setMinValue(1);
        oddEvenCycleNumberPicker.setMaxValue(60);
        oddEvenCycleNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Utils.setDividerColor(oddEvenCycleNumberPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(oddEvenCycleNumberPicker, getResources().getColor(R.color.grey_gideon));

        intervalUnitPicker = (NumberPicker) findViewById(R.id.numberPickerEvery2);
        // Changing the unit marks the program changed. Through applyIntervalUnit it also
        // re-derives scheduleBy and the visibility of the daily time row.
        intervalUnitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                saveButton.setVisibility(View.VISIBLE);
                applyIntervalUnit();
            }
        });
        // Three positions, 0 to 2. The three labels from setDisplayedValues cover max − min + 1 =
        // 3 values.
        intervalUnitPicker.setMinValue(0);
        intervalUnitPicker.setMaxValue(2);

        intervalUnitPicker.setDisplayedValues(new String[]{getResources().getString(R.string.minutes), getString(R.string.hours), getString(R.string.days)});
        intervalUnitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Utils.setDividerColor(intervalUnitPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(intervalUnitPicker, getResources().getColor(R.color.grey_gideon));

        everyNumberPicker = (NumberPicker) findViewById(R.id.numberPickerEvery);
        everyNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                saveButton.setVisibility(View.VISIBLE);
            }
        });
        everyNumberPicker.setMinValue(1);
        everyNumberPicker.setMaxValue(60);
        everyNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Utils.setDividerColor(everyNumberPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(everyNumberPicker, getResources().getColor(R.color.grey_gideon));

    }

    /**
     * Shows the combined popup with only its DatePicker visible. Closing it writes day/month/year
     * to dateText and then chains into the time popup, so a start date is followed by a start time
     * choice.
     */
    private void showDatePicker() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());

        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_from_tracker);

        // The popup is not shown while the activity is finishing. The close button below is wired
        // either way.
        if (!this.isFinishing())
            dialog.show();

        //Set items of dialog
        CustomButtonSemiBold closeBtn = (CustomButtonSemiBold) dialog.findViewById(R.id.closeBtn);

        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
        timePicker.setVisibility(View.GONE);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String selectedDay = "" + datePicker.getDayOfMonth();
                // DatePicker months are zero-based, so +1 gives the calendar month; for example, 0
                // becomes "1". Day and month stay unpadded.
                String selectedMonth = "" + (datePicker.getMonth() + 1);
                String selectedYear = "" + datePicker.getYear();

                dateText.setText(selectedDay + "/" + selectedMonth + "/" + selectedYear);

                dialog.dismiss();
                // Choosing the date alone does not reveal the save button. The time popup opened
                // here does so when it is closed.
                showTimePicker("normal");
            }
        });
    }

    /**
     * Reuses the combined date/time layout with the DatePicker hidden. from selects the target:
     * "normal" in any case writes timeText, and any other value (the callers pass "onTime") writes
     * onTimeText. Closing the popup marks the program changed.
     */
    private void showTimePicker(final String from) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());

        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_from_tracker);

        if (!this.isFinishing())
            dialog.show();

        //Set items of dialog
        CustomButtonSemiBold closeBtn = (CustomButtonSemiBold) dialog.findViewById(R.id.closeBtn);

        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(true);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
        datePicker.setVisibility(View.GONE);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int hour = 0;
                int min = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    hour = timePicker.getHour();
                } else {

                    hour = timePicker.getCurrentHour();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    min = timePicker.getMinute();
                } else {
                    min = timePicker.getCurrentMinute();
                }
                // Same two-digit padding as the start-time popups, e.g. hour 6 and minute 0 become
                // "06:00".
                String selectedHour = "" + hour;
                String selectedMinute = "" + min;
                if (selectedMinute.length() < 2)
                    selectedMinute = "0" + selectedMinute;
                if (selectedHour.length() < 2)
                    selectedHour = "0" + selectedHour;
                if (from.equalsIgnoreCase("normal"))
                    timeText.setText(selectedHour + ":" + selectedMinute);
                else
                    onTimeText.setText(selectedHour + ":" + selectedMinute);
                saveButton.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds and attaches the three schedule-type listeners. Together they make the checkboxes act
     * as a radio group that decides the visible panel and, through scheduleBy, what saveProgram
     * checks and sends.
     */
    private void setupDayListeners() {
        // When checked, it silences the other two boxes, clears them, shows the weekdays panel,
        // sets scheduleBy to "weekdays" and posts the re-attachment of the other listeners. When
        // unchecked, the user has tapped the selected box, so it is re-checked with its own
        // listener detached: a schedule type cannot be deselected, only replaced.
        daysOfWeekListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!initializing)
                    saveButton.setVisibility(View.VISIBLE);
                if (isChecked) {
                    everyXTimeCheckBox.setOnCheckedChangeListener(null);
                    oddEvenDaysCheckBox.setOnCheckedChangeListener(null);
                    // Re-checking the box that fired changes nothing; only the other two boxes
                    // actually change.
                    daysOfWeekCheckBox.setChecked(true);
                    everyXTimeCheckBox.setChecked(false);
                    oddEvenDaysCheckBox.setChecked(false);
                    daysOfWeekLayout.setVisibility(View.VISIBLE);
                    everyXHoursLayout.setVisibility(View.GONE);
                    oddEvenDaysLayout.setVisibility(View.GONE);
                    programSprinkler.setScheduleBy("weekdays");
                    // post delays the re-attach until this callback and its setChecked calls have
                    // finished, so those calls cannot re-enter the other listeners.
                    everyXTimeCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            everyXTimeCheckBox.setOnCheckedChangeListener(everyXListener);

                        }
                    });
                    oddEvenDaysCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            oddEvenDaysCheckBox.setOnCheckedChangeListener(oddEvenDaysListener);

                        }
                    });
                } else {
                    // Detaching first keeps setChecked(true) from calling this listener again,
                    // which would loop.
                    daysOfWeekCheckBox.setOnCheckedChangeListener(null);
                    daysOfWeekCheckBox.setChecked(true);
                    daysOfWeekCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            daysOfWeekCheckBox.setOnCheckedChangeListener(daysOfWeekListener);

                        }
                    });
                }
            }
        };
        // Same pattern for the interval panel, but scheduleBy is not fixed here. applyIntervalUnit
        // derives every_x_minutes, every_x_hours or every_x_days from the unit picker and shows or
        // hides the daily time row.
        everyXListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!initializing)
                    saveButton.setVisibility(View.VISIBLE);
                if (isChecked) {
                    daysOfWeekCheckBox.setOnCheckedChangeListener(null);
                    oddEvenDaysCheckBox.setOnCheckedChangeListener(null);
                    everyXTimeCheckBox.setChecked(true);
                    daysOfWeekCheckBox.setChecked(false);
                    oddEvenDaysCheckBox.setChecked(false);
                    everyXHoursLayout.setVisibility(View.VISIBLE);
                    daysOfWeekLayout.setVisibility(View.GONE);
                    oddEvenDaysLayout.setVisibility(View.GONE);
                    applyIntervalUnit();
                    daysOfWeekCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            daysOfWeekCheckBox.setOnCheckedChangeListener(daysOfWeekListener);

                        }
                    });
                    oddEvenDaysCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            oddEvenDaysCheckBox.setOnCheckedChangeListener(oddEvenDaysListener);

                        }
                    });
                } else {
                    everyXTimeCheckBox.setOnCheckedChangeListener(null);
                    everyXTimeCheckBox.setChecked(true);
                    everyXTimeCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            everyXTimeCheckBox.setOnCheckedChangeListener(everyXListener);

                        }
                    });
                }
            }
        };
        // Same pattern for the odd-even panel. It sets scheduleBy to "odd_even_days" before
        // changing the boxes.
        oddEvenDaysListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!initializing)
                    saveButton.setVisibility(View.VISIBLE);
                if (isChecked) {
                    daysOfWeekCheckBox.setOnCheckedChangeListener(null);
                    everyXTimeCheckBox.setOnCheckedChangeListener(null);
                    programSprinkler.setScheduleBy("odd_even_days");
                    oddEvenDaysCheckBox.setChecked(true);
                    daysOfWeekCheckBox.setChecked(false);
                    everyXTimeCheckBox.setChecked(false);
                    oddEvenDaysLayout.setVisibility(View.VISIBLE);
                    daysOfWeekLayout.setVisibility(View.GONE);
                    everyXHoursLayout.setVisibility(View.GONE);

                    daysOfWeekCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            daysOfWeekCheckBox.setOnCheckedChangeListener(daysOfWeekListener);

                        }
                    });
                    everyXTimeCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            everyXTimeCheckBox.setOnCheckedChangeListener(everyXListener);

                        }
                    });
                } else {
                    oddEvenDaysCheckBox.setOnCheckedChangeListener(null);
                    oddEvenDaysCheckBox.setChecked(true);

                    oddEvenDaysCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            oddEvenDaysCheckBox.setOnCheckedChangeListener(oddEvenDaysListener);

                        }
                    });
                }
            }
        };
        // Attached only once all three listener fields exist, since each posted re-attach reads
        // those fields.
        oddEvenDaysCheckBox.setOnCheckedChangeListener(oddEvenDaysListener);
        everyXTimeCheckBox.setOnCheckedChangeListener(everyXListener);
        daysOfWeekCheckBox.setOnCheckedChangeListener(daysOfWeekListener);
    }

    /**
     * Also reached from the action-bar back arrow and from onSaveResult. The program travels back
     * only when saved is true. Otherwise the caller receives RESULT_CANCELED with an empty Intent,
     * and local edits to programSprinkler are not returned.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        if (saved) {
            i.putExtra("programSprinkler", programSprinkler);
            setResult(RESULT_OK, i);
        } else
            setResult(RESULT_CANCELED, i);
        finish();
    }

    /**
     * Replaces the action bar with a custom view holding a back arrow, the title and the save
     * text. It assigns saveButton, so it must run before initViews and before any listener can
     * fire.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_homeoptimize);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        ImageView backButton = (ImageView) bar.getCustomView().findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routes the arrow through onBackPressed, so it returns the same result as the
                // system back key.
                onBackPressed();
            }
        });
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) bar.getCustomView().findViewById(R.id.title);
        title.setText(programName);

        saveButton = (CustomTextViewItalic) bar.getCustomView().findViewById(R.id.textRight);
        // INVISIBLE keeps the save text's layout space while it is hidden. It stays hidden until
        // an edit reveals it.
        saveButton.setVisibility(View.INVISIBLE);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveProgram();

            }
        });

    }

    /**
     * Checks the panel that matches scheduleBy and copies its values into programSprinkler. If a
     * required value is missing, it shows an error dialog and sends nothing. Otherwise it builds a
     * JSON body of common fields plus the fields for that schedule, shows the progress dialog and
     * sends the body to the device as update_program.
     */
    private void saveProgram() {
        boolean send = true;
        Log.d("programSprinkler_SAVE", programSprinkler + "");
        // scheduleBy is whatever onCreate or the last schedule-type or unit change set. A value
        // that matches no case skips the checks and sends only the common fields.
        switch (programSprinkler.getScheduleBy()) {
            case "weekdays":
                // Text without ':' means no start time was picked.
                if (!(startAtText.getText().toString().contains(":"))) {
                    send = false;
                    showErrorDialog(getString(R.string.select_starting_time));
                } else {
                    // shown is set to "True" in every branch that passes its check, so a saved
                    // program goes out with shown "True".
                    programSprinkler.setShown("True");
                    programSprinkler.setOnTime(startAtText.getText().toString());
                    programSprinkler.setDuration(numberPicker.getValue() + "");
                    if (considerWeatherSwitch.isChecked())
                        programSprinkler.setWeatherDependancy("True");
                    else
                        programSprinkler.setWeatherDependancy("False");
                    // weekDays carries the toggles made in daysPopup.
                    programSprinkler.setWeekdays(weekDays);
                }
                break;
            case "every_x_days":
                // dateText equal to "date" in any case, or a time text containing "time", counts
                // as not yet chosen. every_x_days also needs the daily time.
                if (dateText.getText().toString().equalsIgnoreCase("date") || timeText.getText().toString().contains("time") || onTimeText.getText().toString().contains("time")) {
                    send = false;
                    showErrorDialog(getString(R.string.choose_valid_date));
                } else {
                    programSprinkler.setShown("True");
                    if (considerWeatherSwitchSecond.isChecked())
                        programSprinkler.setWeatherDependancy("True");
                    else
                        programSprinkler.setWeatherDependancy("False");
                    programSprinkler.setDuration(cycleNumberPicker.getValue() + "");
                    programSprinkler.setInterval(everyNumberPicker.getValue() + "");

                    StartingFromSprinkler startingFrom = new StartingFromSprinkler();
                    // Split positions: "HH:mm" gives [0] hour and [1] minute, e.g. "09:05" gives
                    // "09" and "05". "d/M/yyyy" gives [0] day, [1] month and [2] year. These
                    // indexes need the texts in exactly those shapes.
                    startingFrom.setMinute(timeText.getText().toString().split(":")[1]);
                    startingFrom.setHour(timeText.getText().toString().split(":")[0]);
                    startingFrom.setDay(dateText.getText().toString().split("/")[0]);
                    startingFrom.setMonth(dateText.getText().toString().split("/")[1]);
                    startingFrom.setYear(dateText.getText().toString().split("/")[2]);
                    programSprinkler.setStartingFrom(startingFrom);
                    // Only every_x_days stores the daily watering time; the minutes and hours
                    // units below leave onTime as it was.
                    programSprinkler.setOnTime(onTimeText.getText().toString());

                }
                break;
            // Minutes and hours share their checks and fields and differ only in scheduleBy.
            case "every_x_hours":
            case "every_x_minutes":
                if (dateText.getText().toString().equalsIgnoreCase("date") || timeText.getText().toString().contains("time")) {
                    send = false;
                    showErrorDialog(getResources().getString(R.string.choose_valid_date));
                } else {
                    programSprinkler.setShown("True");
                    if (considerWeatherSwitchSecond.isChecked())
                        programSprinkler.setWeatherDependancy("True");
                    else
                        programSprinkler.setWeatherDependancy("False");
                    programSprinkler.setDuration(cycleNumberPicker.getValue() + "");
                    programSprinkler.setInterval(everyNumberPicker.getValue() + "");

                    StartingFromSprinkler startingFrom = new StartingFromSprinkler();
                    startingFrom.setMinute(timeText.getText().toString().split(":")[1]);
                    startingFrom.setHour(timeText.getText().toString().split(":")[0]);
                    startingFrom.setDay(dateText.getText().toString().split("/")[0]);
                    startingFrom.setMonth(dateText.getText().toString().split("/")[1]);
                    startingFrom.setYear(dateText.getText().toString().split("/")[2]);
                    programSprinkler.setStartingFrom(startingFrom);
                }
                break;
            case "odd_even_days":
                if (!(startAtOddEvenText.getText().toString().contains(":"))) {
                    send = false;
                    showErrorDialog(getResources().getString(R.string.select_starting_time));
                } else {
                    programSprinkler.setShown("True");
                    programSprinkler.setOnTime(startAtOddEvenText.getText().toString());
                    if (considerWeatherSwitchThird.isChecked())
                        programSprinkler.setWeatherDependancy("True");
                    else
                        programSprinkler.setWeatherDependancy("False");
                    // Only the odd box is read. Because the listeners keep the pair opposite, an
                    // unchecked odd box means "Even".
                    if (oddCheckBox.isChecked())
                        programSprinkler.setOddEvenValue("Odd");
                    else
                        programSprinkler.setOddEvenValue("Even");
                    programSprinkler.setDuration(oddEvenCycleNumberPicker.getValue() + "");
                }
                break;
        }
        if (send) {
            JSONObject body = null;
            try {
                // Fields common to every schedule type. The port and program numbers come
                // unchanged from the program received in onCreate.
                body = new JSONObject();
                body.put("shown", programSprinkler.getShown());
                body.put("port_number", programSprinkler.getPortNumber());
                body.put("program_number", programSprinkler.getProgramNumber());
                body.put("schedule_by", programSprinkler.getScheduleBy());
                body.put("duration", programSprinkler.getDuration());
                body.put("weather_dependancy", programSprinkler.getWeatherDependancy());
                JSONObject on = null;

                // Schedule-specific fields. Weekdays adds on.time and weekdays; minutes and hours
                // add starting_from and interval; every_x_days adds on.time, starting_from and
                // interval; odd_even_days adds odd_even_value and on.time.
                switch (programSprinkler.getScheduleBy()) {
                    case "weekdays":
                        on = new JSONObject();
                        on.put("time", programSprinkler.getOnTime());
                        body.put("on", on);
                        body.put("weekdays", programSprinkler.getWeekdays());
                        break;
                    case "every_x_hours":
                    case "every_x_minutes":
                        JSONObject startingFromObject = new JSONObject();
                        // Every date and time part is sent as a string, and + "" turns a null part
                        // into "null".
                        startingFromObject.put("year", programSprinkler.getStartingFrom().getYear() + "");
                        startingFromObject.put("month", programSprinkler.getStartingFrom().getMonth() + "");
                        startingFromObject.put("day", programSprinkler.getStartingFrom().getDay() + "");
                        startingFromObject.put("hour", programSprinkler.getStartingFrom().getHour() + "");
                        startingFromObject.put("minute", programSprinkler.getStartingFrom().getMinute() + "");
                        body.put("starting_from", startingFromObject);
                        body.put("interval", programSprinkler.getInterval() + "");
                        break;
                    case "every_x_days":
                        startingFromObject = new JSONObject();
                        startingFromObject.put("year", programSprinkler.getStartingFrom().getYear() + "");
                        startingFromObject.put("month", programSprinkler.getStartingFrom().getMonth() + "");
                        startingFromObject.put("day", programSprinkler.getStartingFrom().getDay() + "");
                        startingFromObject.put("hour", programSprinkler.getStartingFrom().getHour() + "");
                        startingFromObject.put("minute", programSprinkler.getStartingFrom().getMinute() + "");
                        on = new JSONObject();
                        on.put("time", programSprinkler.getOnTime());
                        body.put("on", on);
                        body.put("starting_from", startingFromObject);
                        body.put("interval", programSprinkler.getInterval() + "");
                        break;
                    case "odd_even_days":
                        body.put("odd_even_value", programSprinkler.getOddEvenValue());
                        on = new JSONObject();
                        on.put("time", programSprinkler.getOnTime());
                        body.put("on", on);
                        break;
                }
            } catch (JSONException ex) {
                // A failed put is only logged. The body sent below then holds the fields added
                // before the failure.
                ex.printStackTrace();
            }

            // The spinner is shown before sending, and dismissProgress takes it down again.
            showProgress(getResources().getString(R.string.wait_a_moment));
            JSONObject executeBody = new JSONObject();
            try {
                // The program body is nested as a JSON string, not an object, under "body", e.g.
                // {"body":"{\"shown\":\"True\",...}"}.
                executeBody.put("body", body.toString());

                // The SmartDevice is built fresh and carries only sprinklerId.
                SmartDevice smartDevice = new SmartDevice();
                smartDevice.setId(sprinklerId);

                // Passes the activity, the "update_program" command name, the user's id and the
                // wrapped body to CommandSender.
                CommandSender.sendDeviceThreeArgCommand(ProgramDetailActivity.this, smartDevice, "update_program", user.getId(), executeBody.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the progress dialog if it is showing and ignores any exception from dismiss. It then
     * hides the save button again, as if nothing were left unsaved.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ignored) {

        }
        saveButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Creates a new indeterminate dialog on each call and stores it in progressDialog, the
     * reference that dismissProgress uses.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED,
                10));
        progressDialog.show();
    }

    /**
     * On success it sets saved, so onBackPressed returns the program with RESULT_OK and closes the
     * screen. On failure it shows the save button again so the user can retry.
     */
    public void onSaveResult(boolean success) {
        if (success) {
            saved = true;
            onBackPressed();
        } else
            saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a message from saveProgram's checks in a MaterialDialog with the error icon and one OK
     * button. The title text comes from the wait_a_moment string resource.
     */
    public void showErrorDialog(String message) {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.wait_a_moment))
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(message)
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    /**
     * The interval unit also decides scheduleBy, which decides both the checks and the JSON fields
     * in saveProgram. Only the days unit shows the daily watering time.
     */
    private void applyIntervalUnit() {
        // Example: value 1 sets scheduleBy to every_x_hours and hides the daily time row, while 2
        // sets every_x_days and shows it. Any value other than 0 or 1 is treated as days.
        if (intervalUnitPicker.getValue() == 0) {
            programSprinkler.setScheduleBy("every_x_minutes");
            irrigationTimeLayout.setVisibility(View.GONE);

        } else if (intervalUnitPicker.getValue() == 1) {
            programSprinkler.setScheduleBy("every_x_hours");
            irrigationTimeLayout.setVisibility(View.GONE);
        } else {
            programSprinkler.setScheduleBy("every_x_days");
            irrigationTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a list of the seven localized day names, Monday first, whose check marks come from
     * weekDays. Each tap toggles that day in weekDays and marks the program changed. The View
     * parameter is not read.
     */
    public void daysPopup(View v) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());

        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_days_of_week);
        CustomButtonSemiBold closeBtn = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        ListView listView = (ListView) dialog.findViewById(R.id.listViewDays);
        // The display order is Monday to Sunday, while weekDays indexes the days Sunday=0,
        // Monday=1 … Saturday=6. The name lookup below bridges the two orders.
        final String[] days = {getString(R.string.monday), getString(R.string.tuesday), getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday), getString(R.string.saturday), getString(R.string.sunday)};
        // The adapter gets the weekDays string current at opening. Later taps replace the field
        // with new strings and toggle the row's check image directly instead of going through the
        // adapter.
        DaysPerWeekGreenIQAdapter adapter = new DaysPerWeekGreenIQAdapter(this, android.R.layout.simple_list_item_1, days, weekDays);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ImageView check = (ImageView) view.findViewById(R.id.imageViewCheck);
                StringBuilder actual = new StringBuilder();
                String actualDay = days[position];
                String day = "";

                // Maps the tapped localized label back to an English day name by comparing it,
                // ignoring case, with the same resources used to build days.
                if (actualDay.equalsIgnoreCase(getResources().getString(R.string.monday))) {
                    day = "Monday";
                } else if (actualDay.equalsIgnoreCase(getResources().getString(R.string.tuesday))) {
                    day = "Tuesday";
                } else if (actualDay.equalsIgnoreCase(getResources().getString(R.string.wednesday))) {
                    day = "Wednesday";
                } else if (actualDay.equalsIgnoreCase(getResources().getString(R.string.thursday))) {
                    day = "Thursday";
                } else if (actualDay.equalsIgnoreCase(getResources().getString(R.string.friday))) {
                    day = "Friday";
                } else if (actualDay.equalsIgnoreCase(getResources().getString(R.string.saturday))) {
                    day = "Saturday";
                } else if (actualDay.equalsIgnoreCase(getResources().getString(R.string.sunday))) {
                    day = "Sunday";
                }

                // Each branch copies weekDays, flips one character and hides or shows the row's
                // check mark to match. Example: "0100000" plus a tap on Monday (index 1, currently
                // '1') gives "0000000" with the check hidden. A tap on Sunday with "0000000" gives
                // "1000000" with the check shown. weekDays must be seven characters long, since
                // every branch reads indexes 0 to 6.
                if (day.equalsIgnoreCase("sunday") && weekDays.charAt(0) == '1') {
                    check.setVisibility(View.INVISIBLE);
                    actual.append('0');
                    actual.append(weekDays.charAt(1));
                    actual.append(weekDays.charAt(2));
                    actual.append(weekDays.charAt(3));
                    actual.append(weekDays.charAt(4));
                    actual.append(weekDays.charAt(5));
                    actual.append(weekDays.charAt(6));
                } else if (day.equalsIgnoreCase("sunday") && weekDays.charAt(0) == '0') {
                    actual.append('1');
                    actual.append(weekDays.charAt(1));
                    actual.append(weekDays.charAt(2));
                    actual.append(weekDays.charAt(3));
                    actual.append(weekDays.charAt(4));
                    actual.append(weekDays.charAt(5));
                    actual.append(weekDays.charAt(6));
                    check.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("monday") && weekDays.charAt(1) == '1') {
                    check.setVisibility(View.INVISIBLE);
                    actual.append(weekDays.charAt(0));
                    actual.append('0');
                    actual.append(weekDays.charAt(2));
                    actual.append(weekDays.charAt(3));
                    actual.append(weekDays.charAt(4));
                    actual.append(weekDays.charAt(5));
                    actual.append(weekDays.charAt(6));
                } else if (day.equalsIgnoreCase("monday") && weekDays.charAt(1) == '0') {
                    actual.append(weekDays.charAt(0));
                    actual.append('1');
                    actual.append(weekDays.charAt(2));
                    actual.append(weekDays.charAt(3));
                    actual.append(weekDays.charAt(4));
                    actual.append(weekDays.charAt(5));
                    actual.append(weekDays.charAt(6));
                    check.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("tuesday") && weekDays.charAt(2) == '1') {
                    check.setVisibility(View.INVISIBLE);
                    actual.append(weekDays.charAt(0));
                    actual.append(weekDays.charAt(1));
                    actual.append('0');
                    actual.append(weekDays.charAt(3));
                    actual.append(weekDays.charAt(4));
                    actual.append(weekDays.charAt(5));
                    actual.append(weekDays.charAt(6));
                } else if (day.equalsIgnoreCase("tuesday") && weekDays.charAt(2) == '0') {
                    actual.append(weekDays.charAt(0));
                    actual.append(weekDays.charAt(1));
                    actual.append('1');
                    actual.append(weekDays.charAt(3));
                    actual.append(weekDays.charAt(4));
                    actual.append(weekDays.charAt(5));
                    actual.append(weekDays.charAt(6));
                    check.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("wednesday") && weekDays.charAt(3) == '1') {
                    check.setVisibility(View.INVISIBLE);
                    actual.append(weekDays.charAt(0));
                    actual.append(weekDays.charAt(1));
                    actual.append(weekDays.charAt(2));
                    actual.append('0');
                    actual.append(weekDays.charAt(4));
                    actual.append(weekDays.charAt(5));
                    actual.append(weekDays.charAt(6));
                } else if (day.equalsIgnoreCase("wednesday") && weekDays.charAt(3) == '0') {
                    actual.append(weekDays.charAt(0));
                    actual.append(weekDays.charAt(1));
                    actual.append(weekDays.charAt(2));
                    actual.append('1');
                    actual.append(weekDays.charAt(4));
                    actual.append(weekDays.charAt(5));
                    actual.append(weekDays.charAt(6));
                    check.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("thursday") && weekDays.charAt(4) == '1') {
                    check.setVisibility(View.INVISIBLE);
                    actual.append(weekDays.charAt(0));
                    actual.append(weekDays.charAt(1));
                    actual.append(weekDays.charAt(2));
                    actual.append(weekDays.charAt(3));
                    actual.append('0');
                    actual.append(weekDays.charAt(5));
                    actual.append(weekDays.charAt(6));
                } else if (day.equalsIgnoreCase("thursday") && weekDays.charAt(4) == '0') {
                    actual.append(weekDays.charAt(0));
                    actual.append(weekDays.charAt(1));
                    actual.append(weekDays.charAt(2));
                    actual.append(weekDays.charAt(3));
                    actual.append('1');
                    actual.append(weekDays.charAt(5));
                    actual.append(weekDays.charAt(6));
                    check.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("friday") && weekDays.charAt(5) == '1') {
                    check.setVisibility(View.INVISIBLE);
                    actual.append(weekDays.charAt(0));
                    actual.append(weekDays.charAt(1));
                    actual.append(weekDays.charAt(2));
                    actual.append(weekDays.charAt(3));
                    actual.append(weekDays.charAt(4));
                    actual.append('0');
                    actual.append(weekDays.charAt(6));
                } else if (day.equalsIgnoreCase("friday") && weekDays.charAt(5) == '0') {
                    actual.append(weekDays.charAt(0));
                    actual.append(weekDays.charAt(1));
                    actual.append(weekDays.charAt(2));
                    actual.append(weekDays.charAt(3));
                    actual.append(weekDays.charAt(4));
                    actual.append('1');
                    actual.append(weekDays.charAt(6));
                    check.setVisibility(View.VISIBLE);
                } else if (day.equalsIgnoreCase("saturday") && weekDays.charAt(6) == '1') {
                    check.setVisibility(View.INVISIBLE);
                    actual.append(weekDays.charAt(0));
                    actual.append(weekDays.charAt(1));
                    actual.append(weekDays.charAt(2));
                    actual.append(weekDays.charAt(3));
                    actual.append(weekDays.charAt(4));
                    actual.append(weekDays.charAt(5));
                    actual.append('0');
                } else if (day.equalsIgnoreCase("saturday") && weekDays.charAt(6) == '0') {
                    actual.append(weekDays.charAt(0));
                    actual.append(weekDays.charAt(1));
                    actual.append(weekDays.charAt(2));
                    actual.append(weekDays.charAt(3));
                    actual.append(weekDays.charAt(4));
                    actual.append(weekDays.charAt(5));
                    actual.append('1');
                    check.setVisibility(View.VISIBLE);
                }
                // Every tap counts as an edit. The new string replaces weekDays, which saveProgram
                // copies into the program for the weekdays schedule.
                saveButton.setVisibility(View.VISIBLE);
                weekDays = actual.toString();
            }
        });
        // Closing only dismisses the popup: the toggles are already stored in weekDays as they
        // happen.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
