/*
 * Edits a weather condition that fires on one chosen calendar day, keeping every choice in a JSON
 * object that is mirrored into the hosting TricksActivity's tempTask. onCreate parses the saved
 * JSON into calendars and a list of time-frame labels, then fills in location data shared with the
 * activity. Each picker or dialog wired in onViewCreated writes its value into the JSON, calls
 * setJsonParams on tempTask, updates its summary text and calls updateSaveVisibility. That call
 * shows the activity's right button only when every required field is present. saveTrick then
 * wraps tempTask in a new or existing TrickCondition2 and registers it with the activity's trick.
 */
package mobile.alfred.com.ui.tricks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.TimeFrameAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.TimeFrame;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.TimeFramesComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArrivalGeofence;
import unnamed.TrickConditionRecord;
import unnamed.TrickCondition2;

/**
 * A form screen for one "specific day" weather rule. Its ButterKnife-bound summary views show the
 * current choices, and the RelativeLayout rows open the pickers.
 */
public class TricksWeatherSpecificDayFragment extends Fragment {

    /**
     * Filled from the "param1" and "param2" fragment arguments at the end of onCreate.
     */
    private String firstArgument;
    private String secondArgument;
    /**
     * Set in onAttach and cleared in onDetach. The interface has no methods, so holding it only
     * enforces that the host implements it.
     */
    private OnFragmentInteractionListener listener;

    @BindView(R.id.chosenDay)
    CustomTextViewRegular chosenDay;

    @BindView(R.id.checkEvery)
    RelativeLayout checkEvery;

    @BindView(R.id.chooseDay)
    RelativeLayout chooseDay;

    @BindView(R.id.location)
    RelativeLayout location;

    @BindView(R.id.weather)
    RelativeLayout weather;

    @BindView(R.id.timeFrame)
    RelativeLayout timeFrame;

    @BindView(R.id.chosenTF)
    CustomTextViewRegular chosenTF;

    @BindView(R.id.chosenWeather)
    CustomTextViewRegular chosenWeather;

    @BindView(R.id.chosenLocation)
    CustomTextViewRegular chosenLocation;

    @BindView(R.id.chosenCheckEvery)
    CustomTextViewRegular chosenCheckEvery;

    @BindView(R.id.startingFrom)
    RelativeLayout startingFrom;
    @BindView(R.id.chosenStartingFrom)
    CustomTextViewRegular chosenStartingFrom;

    /**
     * The host cast in onCreate. Its tempTask, tempCondition, timeZoneId, selectedCondition, trick
     * and rightButton are read and written throughout, so this fragment only works inside a
     * TricksActivity.
     */
    private TricksActivity activity;

    /**
     * The chosen day, seeded from the saved JSON or the current time, and used to open the date
     * picker at that day.
     */
    private Calendar date;
    /**
     * Only hour and minute matter. It seeds the time picker and feeds the "HH:mm" text after a
     * pick.
     */
    private Calendar startingTime;

    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    /**
     * The working copy of tempTask's JSON params. Every edit here is followed by
     * setJsonParams(data.toString()) so that tempTask stays in sync.
     */
    private JSONObject data;
    private String savedData;
    /**
     * Human-readable slot labels such as "03:00 - 06:00". The JSON "time_frame" key instead stores
     * the start hours as strings such as "3". onCreate converts from hours to labels, and the
     * dialog's close button converts back.
     */
    private JSONArray timeFrames;

    public TricksWeatherSpecificDayFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (TricksActivity) getActivity();

        // Creates an empty record on first use, so that every later getJsonParams and
        // setJsonParams call has an object to act on.
        if(activity.tempTask == null) {
            activity.tempTask = new TrickConditionRecord();
        }

        savedData = activity.tempTask.getJsonParams();
        // A condition with no params yet starts as an empty JSON object.
        if(savedData == null) {
            savedData = "{}";
        }

        // The type is overwritten with "specific_day" on every open, whatever the saved JSON held.
        // A parse error is swallowed.
        try {
            data = new JSONObject(savedData);
            data.put("type", "specific_day");
        } catch (JSONException e) {}

        // Both calendars default to the current moment and are overwritten below only when the
        // saved JSON has the matching keys.
        date = Calendar.getInstance();
        startingTime = Calendar.getInstance();

        try {
            timeFrames = new JSONArray("[]");
            // Each test is a substring match against the saved array's JSON text, and labels are
            // appended in slot order, not saved order. For example, ["12","0"] serialises to text
            // containing "0" and "12", which yields 00:00 - 03:00 then 12:00 - 15:00.
            if(data.has("time_frame") && !data.isNull("time_frame")) {
                if(data.getJSONArray("time_frame").toString().contains("0"))
                    timeFrames.put("00:00 - 03:00");
                if(data.getJSONArray("time_frame").toString().contains("3"))
                    timeFrames.put("03:00 - 06:00");
                if(data.getJSONArray("time_frame").toString().contains("6"))
                    timeFrames.put("06:00 - 09:00");
                if(data.getJSONArray("time_frame").toString().contains("9"))
                    timeFrames.put("09:00 - 12:00");
                if(data.getJSONArray("time_frame").toString().contains("12"))
                    timeFrames.put("12:00 - 15:00");
                if(data.getJSONArray("time_frame").toString().contains("15"))
                    timeFrames.put("15:00 - 18:00");
                if(data.getJSONArray("time_frame").toString().contains("18"))
                    timeFrames.put("18:00 - 21:00");
                if(data.getJSONArray("time_frame").toString().contains("21"))
                    timeFrames.put("21:00 - 24:00");
            }

            // Only "day" is checked, but "year" and "month" are read too. If either is missing,
            // the JSONException jumps past the starting_from parsing below. The JSON month is
            // 1-based and Calendar months are 0-based, so a saved "3" becomes 2 (March).
            if(data.has("day") && !data.isNull("day")) {
                date.set(Calendar.YEAR, Integer.parseInt(data.getString("year")));
                date.set(Calendar.MONTH, Integer.parseInt(data.getString("month")) - 1);
                date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(data.getString("day")));
            }

            // Expects "H:mm" or "HH:mm". "07:30" splits into "07" and "30", and parseInt gives
            // hour 7, minute 30.
            if(data.has("starting_from") && !data.isNull("starting_from")) {
                String startingTimeJson = data.getString("starting_from");
                startingTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startingTimeJson.split(":")[0]));
                startingTime.set(Calendar.MINUTE, Integer.parseInt(startingTimeJson.split(":")[1]));
            }
        } catch (JSONException e) {}

        // Receives the picker's 0-based month. It updates the calendar, then stores day, month+1
        // and year as unpadded strings; picking month index 2, day 5 stores "5" and "3".
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, month);
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                try {
                    data.put("day", String.valueOf(dayOfMonth));
                    data.put("month", String.valueOf(month + 1));
                    data.put("year", String.valueOf(year));
                    activity.tempTask.setJsonParams(data.toString());
                } catch (JSONException e) {}
                updateDayText();
            }
        };

        // Stores the time zero-padded to two digits per part, so hour 7 and minute 5 become
        // "07:05". updateViews can then show the saved value directly.
        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startingTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startingTime.set(Calendar.MINUTE, minute);

                try {
                    String newHour = String.valueOf(hourOfDay);
                    if(newHour.length() == 1)
                        newHour = "0" + newHour;

                    String newMinutes = String.valueOf(minute);
                    if(newMinutes.length() == 1)
                        newMinutes = "0" + newMinutes;

                    String time = newHour + ":" + newMinutes;

                    data.put("starting_from", time);
                    activity.tempTask.setJsonParams(data.toString());
                } catch (JSONException e) {}
                showStartingFrom();
            }

            // Formats from the calendar rather than the JSON. Locale.US keeps ASCII digits
            // whatever the device locale is.
            private void showStartingFrom() {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String startingText = sdf.format(startingTime.getTime());

                chosenStartingFrom.setVisibility(View.VISIBLE);
                chosenStartingFrom.setText(startingText);
                updateSaveVisibility();
            }
        };

        // If the activity already holds a location, it overrides whatever lat, lon, address and
        // timezone the saved JSON had, and the result is pushed to tempTask at once.
        if(activity.tempCondition != null) {
            try {
                data.put("lat", activity.tempCondition.getLatitude());
                data.put("lon", activity.tempCondition.getLongitude());
                data.put("address", activity.tempCondition.getAddress());
                data.put("timezone", activity.timeZoneId);

                activity.tempTask.setJsonParams(data.toString());
            } catch (JSONException e) {}
        }
        else {
            // With no location on the activity, a saved condition that has a timezone refills
            // tempCondition and activity.timeZoneId from the JSON. This lets later screens see the
            // stored place.
            if(data.has("timezone") && !data.isNull("timezone")) {
                activity.tempCondition = new ArrivalGeofence();
                try {
                    activity.tempCondition.setAddress(data.getString("address"));
                    activity.tempCondition.setLatitude(data.getString("lat"));
                    activity.tempCondition.setLongitude(data.getString("lon"));

                    activity.timeZoneId = data.getString("timezone");
                } catch (JSONException e) {
                }
            }
        }

        // Arguments are read last. The fields they fill are not used by the setup above.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted to the main-thread looper 20 ms later, so it runs after onViewCreated has
        // returned and every click listener below has been attached. It then fills the summary
        // texts and the save-button state from data.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateViews();
                updateSaveVisibility();
            }
        }, 20);

        chooseDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the currently chosen or saved day.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        activity,
                        DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                        dateSetListener,
                        date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH),
                        date.get(Calendar.DAY_OF_MONTH)
                );

                // Setting the minimum to one second before now blocks past days while keeping
                // today selectable.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                datePickerDialog.show();
            }
        });

        startingFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        activity,
                        TimePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                        timeSetListener,
                        startingTime.get(Calendar.HOUR_OF_DAY),
                        startingTime.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(activity)
                );
                timePickerDialog.show();
            }
        });

        checkEvery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCheckEveryDialog();
            }

            // Builds a fresh dialog on each click, so the picker always reflects the current data
            // value rather than an earlier dialog's state.
            private void showCheckEveryDialog() {
                final Dialog checkEveryDialog = new Dialog(activity);
                checkEveryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = checkEveryDialog.getWindow();
                // The dim amount is set on the current attributes and then reapplied through a
                // copied LayoutParams. Changing the returned object alone is not guaranteed to
                // reach the window.
                window.getAttributes().dimAmount = 0.7f;
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                window.setAttributes(wlp);

                checkEveryDialog.setContentView(R.layout.dialog_check_every);
                CustomButtonSemiBold done = (CustomButtonSemiBold) checkEveryDialog.findViewById(R.id.closeDialog);
                final NumberPicker numberPicker = (NumberPicker) checkEveryDialog.findViewById(R.id.picker);
                // The picker's values are indexes 1 to 4 and the displayed strings are the hour
                // counts. Value 1 shows "3", value 4 shows "24"; both switches below depend on
                // this pairing.
                numberPicker.setMinValue(1);
                numberPicker.setMaxValue(4);
                final String[] durations = new String[] {"3", "6", "12", "24"};
                numberPicker.setDisplayedValues(durations);
                numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                // Preselects the saved interval. An unrecognised string leaves the picker at its
                // minimum, value 1 ("3").
                if(data.has("check_interval") && !data.isNull("check_interval")) {
                    try {
                        switch (data.getString("check_interval")) {
                            case "3":
                                numberPicker.setValue(1);
                                break;
                            case "6":
                                numberPicker.setValue(2);
                                break;
                            case "12":
                                numberPicker.setValue(3);
                                break;
                            case "24":
                                numberPicker.setValue(4);
                                break;
                        }
                    } catch (JSONException e) {}
                }

                Utils.setDividerColor(numberPicker, getResources().getColor(R.color.grey_gideon));
                Utils.setNumberPickerTextColor(numberPicker, getResources().getColor(R.color.grey_gideon));

                done.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        // Maps the picked index back to an hour string, so value 3 stores "12" and
                        // shows "12 hours". The label is lower-cased here, while updateViews shows
                        // R.string.hours unchanged.
                        chosenCheckEvery.setVisibility(View.VISIBLE);
                        try {
                            switch (numberPicker.getValue()) {
                                case 1:
                                    data.put("check_interval", "3");
                                    chosenCheckEvery.setText("3 " + getResources().getString(R.string.hours).toLowerCase());
                                    break;
                                case 2:
                                    data.put("check_interval", "6");
                                    chosenCheckEvery.setText("6 " + getResources().getString(R.string.hours).toLowerCase());
                                    break;
                                case 3:
                                    data.put("check_interval", "12");
                                    chosenCheckEvery.setText("12 " + getResources().getString(R.string.hours).toLowerCase());
                                    break;
                                case 4:
                                    data.put("check_interval", "24");
                                    chosenCheckEvery.setText("24 " + getResources().getString(R.string.hours).toLowerCase());
                                    break;
                                default:
                                    data.put("check_interval", "24");
                                    chosenCheckEvery.setText("24 " + getResources().getString(R.string.hours).toLowerCase());
                                    break;
                            }
                        } catch (JSONException e) {}
                        activity.tempTask.setJsonParams(data.toString());
                        updateSaveVisibility();
                        checkEveryDialog.dismiss();
                    }
                });

                checkEveryDialog.show();
            }
        });

        chosenTF.setSelected(true);

        timeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeFrameDialog();
            }

            // Item clicks toggle timeFrames in place. The copy taken here lets a cancel (back key
            // or outside tap) restore the selection held when the dialog opened. Only the close
            // button commits the change to data.
            private void showTimeFrameDialog() {
                final Dialog timeFrameDialog = new Dialog(activity);
                JSONArray backupArray = null;
                try {
                    backupArray = new JSONArray(timeFrames.toString());
                } catch (JSONException e) {
                }
                final JSONArray backup = backupArray;

                timeFrameDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        timeFrames = backup;
                        refreshTimeFrames();
                        updateSaveVisibility();
                    }
                });

                timeFrameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = timeFrameDialog.getWindow();
                window.getAttributes().dimAmount = 0.7f;
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                window.setAttributes(wlp);

                timeFrameDialog.setContentView(R.layout.popup_time_frame_picker);

                ListView timeFrameList = (ListView) timeFrameDialog.findViewById(R.id.listViewDays);

                final String[] timeFrameStrings = new String[] {
                        "00:00 - 03:00",
                        "03:00 - 06:00",
                        "06:00 - 09:00",
                        "09:00 - 12:00",
                        "12:00 - 15:00",
                        "15:00 - 18:00",
                        "18:00 - 21:00",
                        "21:00 - 24:00"
                };

                // The adapter receives the current selection as JSON text alongside the eight
                // fixed labels.
                TimeFrameAdapter timeFrameAdapter = new TimeFrameAdapter(activity, android.R.layout.simple_list_item_1, timeFrameStrings, timeFrames.toString());
                timeFrameList.setAdapter(timeFrameAdapter);

                CustomButtonSemiBold close = (CustomButtonSemiBold) timeFrameDialog.findViewById(R.id.closeDialog);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Converts selected labels back to start-hour strings in slot order. For
                        // example, timeFrames ["12:00 - 15:00","00:00 - 03:00"] becomes time_frame
                        // ["0","12"]. An empty selection stores an empty array.
                        try {
                            final JSONArray statesArray = new JSONArray();
                            if(timeFrames.toString().contains(timeFrameStrings[0]))
                                statesArray.put("0");
                            if(timeFrames.toString().contains(timeFrameStrings[1]))
                                statesArray.put("3");
                            if(timeFrames.toString().contains(timeFrameStrings[2]))
                                statesArray.put("6");
                            if(timeFrames.toString().contains(timeFrameStrings[3]))
                                statesArray.put("9");
                            if(timeFrames.toString().contains(timeFrameStrings[4]))
                                statesArray.put("12");
                            if(timeFrames.toString().contains(timeFrameStrings[5]))
                                statesArray.put("15");
                            if(timeFrames.toString().contains(timeFrameStrings[6]))
                                statesArray.put("18");
                            if(timeFrames.toString().contains(timeFrameStrings[7]))
                                statesArray.put("21");

                            data.put("time_frame", statesArray);
                            activity.tempTask.setJsonParams(data.toString());
                        } catch (JSONException e) {}
                        refreshTimeFrames();
                        updateSaveVisibility();
                        timeFrameDialog.dismiss();
                    }
                });

                timeFrameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // A substring search on the JSON text acts as exact membership here. All eight
                    // labels have the same length and contain no quote, so a match must be one
                    // whole element.
                    private boolean containsTimeFrame(final JSONArray statesArray, final String state) {
                        return statesArray.toString().contains(state);
                    }

                    // Removes the first equal entry and stops at once, so the index never runs
                    // past an element that shifted after removal.
                    private void removeTimeFrame(String timeFrame) {
                        for(int i=0; i<timeFrames.length(); ++i) {
                            try {
                                if(timeFrames.get(i).equals(timeFrame)) {
                                    timeFrames.remove(i);
                                    break;
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Toggles the row's check image directly, because the adapter is not
                        // rebuilt while the dialog is open.
                        ImageView image = (ImageView) view.findViewById(R.id.imageViewCheck);
                        String selectedTimeFrame = timeFrameStrings[position];

                        if(containsTimeFrame(timeFrames, selectedTimeFrame)) {
                            removeTimeFrame(selectedTimeFrame);
                            image.setVisibility(View.INVISIBLE);
                        }
                        else {
                            timeFrames.put(selectedTimeFrame);
                            image.setVisibility(View.VISIBLE);
                        }
                    }
                });

                timeFrameDialog.show();
            }
        });

        // Hands control to the activity's page 14 and refreshes its mapFragment. It sets
        // awaitingSpecificDay and seeds a new tempCondition with any saved coordinates, so the map
        // can start from the stored place. It is reset to an empty one when nothing is saved.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.awaitingSpecificDay = true;
                activity.tempCondition = new ArrivalGeofence();
                if(data.has("lat") && !data.isNull("lat")) {
                    try {
                        activity.tempCondition.setLatitude(data.getString("lat"));
                        activity.tempCondition.setLongitude(data.getString("lon"));
                        activity.tempCondition.setAddress(data.getString("address"));
                    } catch (JSONException e) {}
                }
                activity.goToPage(14);
                activity.mapFragment.refresh();
            }
        });

        weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog weatherDialog = new Dialog(activity);
                weatherDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = weatherDialog.getWindow();
                window.getAttributes().dimAmount = 0.7f;
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                window.setAttributes(wlp);

                weatherDialog.setContentView(R.layout.dialog_weather);
                CustomButtonSemiBold done = (CustomButtonSemiBold) weatherDialog.findViewById(R.id.closeDialog);
                final NumberPicker numberPicker = (NumberPicker) weatherDialog.findViewById(R.id.picker);
                // Picker values 1 to 6 pair by position with the localized names below. The JSON
                // stores fixed English keys such as "Rain", so the saved value does not depend on
                // the device language.
                numberPicker.setMinValue(1);
                numberPicker.setMaxValue(6);
                final String[] durations = new String[] {
                        getResources().getString(R.string.thunderstorm),
                        getResources().getString(R.string.drizzle),
                        getResources().getString(R.string.rain),
                        getResources().getString(R.string.snow),
                        getResources().getString(R.string.clear_),
                        getResources().getString(R.string.clouds)
                };
                numberPicker.setDisplayedValues(durations);

                // Any saved string other than the five listed, including "Clouds", selects value
                // 6.
                if(data.has("weather") && !data.isNull("weather")) {
                    try {
                        switch (data.getString("weather")) {
                            case "Thunderstorm":
                                numberPicker.setValue(1);
                                break;
                            case "Drizzle":
                                numberPicker.setValue(2);
                                break;
                            case "Rain":
                                numberPicker.setValue(3);
                                break;
                            case "Snow":
                                numberPicker.setValue(4);
                                break;
                            case "Clear":
                                numberPicker.setValue(5);
                                break;
                            default:
                                numberPicker.setValue(6);
                                break;
                        }
                    } catch (JSONException e) {}
                }
                numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                Utils.setDividerColor(numberPicker, getResources().getColor(R.color.grey_gideon));
                Utils.setNumberPickerTextColor(numberPicker, getResources().getColor(R.color.grey_gideon));

                done.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        // Writes the English key for the picked index and shows its localized
                        // name. Value 6 and any other value store "Clouds".
                        chosenWeather.setVisibility(View.VISIBLE);
                        try {
                            switch (numberPicker.getValue()) {
                                case 1:
                                    data.put("weather", "Thunderstorm");
                                    chosenWeather.setText(getResources().getString(R.string.thunderstorm));
                                    break;
                                case 2:
                                    data.put("weather", "Drizzle");
                                    chosenWeather.setText(getResources().getString(R.string.drizzle));
                                    break;
                                case 3:
                                    data.put("weather", "Rain");
                                    chosenWeather.setText(getResources().getString(R.string.rain));
                                    break;
                                case 4:
                                    data.put("weather", "Snow");
                                    chosenWeather.setText(getResources().getString(R.string.snow));
                                    break;
                                case 5:
                                    data.put("weather", "Clear");
                                    chosenWeather.setText(getResources().getString(R.string.clear_));
                                    break;
                                default:
                                    data.put("weather", "Clouds");
                                    chosenWeather.setText(getResources().getString(R.string.clouds));
                                    break;
                            }
                        } catch (JSONException e) {}
                        activity.tempTask.setJsonParams(data.toString());
                        updateSaveVisibility();
                        weatherDialog.dismiss();
                    }
                });

                weatherDialog.show();
            }
        });
    }

    /**
     * Turns each stored label into a TimeFrame and sorts the list with TimeFramesComparator. The
     * summary order then follows that comparator, not the order in which the user toggled slots. A
     * non-string entry is skipped.
     */
    private void refreshTimeFrames() {
        ArrayList<TimeFrame> timeFrameArray = new ArrayList<>();
        for(int i=0; i<timeFrames.length(); ++i) {
            try {
                TimeFrame tf = new TimeFrame(timeFrames.getString(i));
                timeFrameArray.add(tf);
            } catch (JSONException e) {}
        }
        Collections.sort(timeFrameArray, new TimeFramesComparator());
        showTimeFrames(timeFrameArray);
    }

    /**
     * Hides the summary entirely when no slot is selected instead of showing an empty line.
     */
    private void showTimeFrames(ArrayList<TimeFrame> timeFrames) {
        if(timeFrames.size() > 0){
            chosenTF.setVisibility(View.VISIBLE);
            chosenTF.setText(joinTimeFrames(timeFrames));
        }
        else {
            chosenTF.setVisibility(View.GONE);
        }
    }

    /**
     * Joins with ", " and no trailing separator. Two frames give "A, B".
     */
    private String joinTimeFrames(ArrayList<TimeFrame> timeFrames) {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<timeFrames.size(); ++i) {
            sb.append(timeFrames.get(i).getTimeFrame());
            if(i!=timeFrames.size()-1)
                sb.append(", ");
        }
        return sb.toString();
    }

    @SuppressLint("SetTextI18n")
    private void updateViews() {
        Log.e("setUI", "" + activity.tempCondition);
        if(activity.tempCondition != null)
        {
            chosenLocation.setText(activity.tempCondition.getAddress());
            chosenLocation.setVisibility(View.VISIBLE);
        }
        else {
            try {
                chosenLocation.setText(data.getString("address"));
                chosenLocation.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                chosenLocation.setVisibility(View.GONE);
            }
        }

        try {
            // Shows the stored unpadded parts, so day "5", month "3" reads "5/3/" plus the year.
            // After a new pick, updateDayText shows the padded dd/MM/yyyy form instead.
            chosenDay.setText(data.getString("day") + "/" + data.getString("month") + "/" + data.getString("year"));
            chosenDay.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            chosenDay.setVisibility(View.GONE);
        }

        if(timeFrames.length() > 0)
            refreshTimeFrames();
        else
            chosenTF.setVisibility(View.GONE);

        try {
            chosenCheckEvery.setText(data.getString("check_interval") + " " + getResources().getString(R.string.hours));
            chosenCheckEvery.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            chosenCheckEvery.setVisibility(View.GONE);
        }

        // Pads each part again so that values saved without zeros, such as "7:5", display as
        // "07:05". A string without ":" throws ArrayIndexOutOfBoundsException, which this catch
        // does not handle.
        try {
            String startingTimeJson = data.getString("starting_from");
            String hour = startingTimeJson.split(":")[0];
            String minutes = startingTimeJson.split(":")[1];

            if(hour.length() == 1) hour = "0" + hour;
            if(minutes.length() == 1) minutes = "0" + minutes;

            String startingText = hour + ":" + minutes;

            chosenStartingFrom.setText(startingText);
            chosenStartingFrom.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            chosenStartingFrom.setVisibility(View.GONE);
        }

        try {
            // Made visible before the lookup, so a missing "weather" key flips it back to GONE in
            // the catch.
            chosenWeather.setVisibility(View.VISIBLE);
            switch (data.getString("weather")) {
                case "Thunderstorm":
                    chosenWeather.setText(getResources().getString(R.string.thunderstorm));
                    break;
                case "Drizzle":
                    chosenWeather.setText(getResources().getString(R.string.drizzle));
                    break;
                case "Rain":
                    chosenWeather.setText(getResources().getString(R.string.rain));
                    break;
                case "Snow":
                    chosenWeather.setText(getResources().getString(R.string.snow));
                    break;
                case "Clear":
                    chosenWeather.setText(getResources().getString(R.string.clear_));
                    break;
                default:
                    chosenWeather.setText(getResources().getString(R.string.clouds));
                    break;
            }
        } catch (JSONException e) {
            chosenWeather.setVisibility(View.GONE);
        }
    }

    /**
     * Formats from the calendar with dd/MM/yyyy and Locale.US, then rechecks whether the form is
     * complete.
     */
    private void updateDayText() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        chosenDay.setVisibility(View.VISIBLE);
        chosenDay.setText(sdf.format(date.getTime()));
        updateSaveVisibility();
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The @BindView fields are null until this bind runs. Every use of them is in
        // onViewCreated or later callbacks, after this method has returned.
        rootView = inflater.inflate(R.layout.fragment_weather_specific_day, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Fails fast with a clearer message when the host activity does not implement the listener
     * interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {}

    /**
     * Enables the activity's right button only when data's JSON text contains every required word
     * and at least one slot is selected. Each test searches the whole serialised text, so a word
     * found in any key or value counts. timeFrames is the live dialog selection, which can differ
     * from the committed "time_frame" array.
     */
    private void updateSaveVisibility() {
        Log.e("manageTextSaveVisibility", "" + data);
        if(data.toString().contains("day") && data.toString().contains("month")
                && data.toString().contains("year") && data.toString().contains("time_frame")
                && timeFrames.length() > 0 && data.toString().contains("check_interval")
                && data.toString().contains("starting_from") && data.toString().contains("weather")
                && data.toString().contains("address") && data.toString().contains("timezone")
                && data.toString().contains("lat") && data.toString().contains("lon"))
        {
            activity.rightButton.setVisibility(View.VISIBLE);
        }
        else {
            activity.rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds or reuses the TrickCondition2 that carries tempTask. A new one gets a random local
     * UUID, the trick's id and condition type "other". Both paths take the current home id and a
     * tempTask typed "weather".
     */
    public void saveTrick() {
        TrickCondition2 condition;
        if(activity.selectedCondition != null) // rule exists and we're editing
            condition = activity.selectedCondition;
        else {
            condition = new TrickCondition2();
            condition.setLocalUuid(Utils.randomUuid());
            condition.setTrickId(activity.trick.getId());
            condition.setConditionType("other");
        }

        condition.setHomeId(activity.appContainer.getCurrentHomeId());

        // Only an edited condition links tempTask to its existing condition id. A new one has no
        // id yet.
        if(activity.selectedCondition != null)
            activity.tempTask.setTrickConditionId(activity.selectedCondition.getId());
        activity.tempTask.setType("weather");
        activity.tempTask.setHomeId(activity.appContainer.getCurrentHomeId());
        activity.tempTask.setTrickId(activity.trick.getId());
        condition.setOtherCondition(activity.tempTask);

        // A new condition is added both to the trick's list and through addConditionToRule. An
        // edited one is added to conditionsToUpdate only if it already has an id.
        if(activity.selectedCondition == null) {
            activity.trick.getConditions().add(condition);
            activity.addConditionToRule(condition);
        }
        else {
            if(activity.selectedCondition.getId() != null)
            activity.conditionsToUpdate.add(condition);
        }
    }
}
