/*
 * Edits one weather condition of a trick held by the host TricksActivity. onCreate parses the JSON
 * string kept in activity.tempTask into conditionParams and derives the working state: day names,
 * time-frame labels, the check time and the location. The listeners wired in onViewCreated change
 * the weather, days, three-hour time frames, check time, location and repeat flag, and most of
 * them write into conditionParams and re-serialize it into tempTask at once; time frames reach
 * tempTask only when their dialog's close button is pressed. updateSaveVisibility shows the host's
 * right button only once every required setting exists, and saveTrick then wraps tempTask in a
 * TrickCondition2 and attaches it to the trick. onCreate must run before any listener fires, since
 * they all use the state it builds.
 */
package mobile.alfred.com.ui.tricks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.DaysPerWeekAdapter;
import mobile.alfred.com.alfredmobile.adapter.TimeFrameAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Day;
import mobile.alfred.com.alfredmobile.util.TimeFrame;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.DaysComparator;
import mobile.alfred.com.alfredmobile.util.comparators.TimeFramesComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArrivalGeofence;
import unnamed.TrickConditionRecord;
import unnamed.TrickCondition2;

/**
 * The host must be a TricksActivity, which onCreate casts to, and must implement
 * FragmentInteractionListener, which onAttach enforces; the fragment reads and writes the
 * activity's tempTask, tempCondition, timeZoneId, trick and related fields directly.
 */
public class TricksWeatherGenericDayFragment extends Fragment {

    /**
     * Holds the host cast to the listener interface between onAttach and onDetach.
     */
    private FragmentInteractionListener listener;

    private View rootView;

    /**
     * Taken from the "param1" and "param2" arguments at the end of onCreate when arguments exist;
     * otherwise they stay null.
     */
    private String argumentOne;
    private String argumentTwo;

    @BindView(R.id.weather)
    RelativeLayout weather;
    @BindView(R.id.timeFrame)
    RelativeLayout timeFrame;
    @BindView(R.id.checkAt)
    RelativeLayout checkAt;
    @BindView(R.id.location)
    RelativeLayout location;
    @BindView(R.id.daysOfWeek)
    RelativeLayout daysOfWeek;
    @BindView(R.id.chosenWeather)
    CustomTextViewRegular chosenWeather;
    @BindView(R.id.chosenCheckAt)
    CustomTextViewRegular chosenCheckAt;
    @BindView(R.id.chosenLocation)
    CustomTextViewRegular chosenLocation;
    @BindView(R.id.chosenDays)
    CustomTextViewRegular chosenDays;
    @BindView(R.id.chosenTF)
    CustomTextViewRegular chosenTF;
    @BindView(R.id.switchRepeat)
    Switch switchRepeat;
    /**
     * Host cast once in onCreate; the tempTask, tempCondition and right-button changes made
     * through it are shared with the activity.
     */
    private TricksActivity activity;
    /**
     * English day names such as "Monday" chosen for the condition; the localized labels are used
     * only for display and for matching taps.
     */
    private JSONArray selectedDays;
    /**
     * Holds display labels such as "06:00 - 09:00", while conditionParams stores start hours such
     * as "6"; onCreate converts stored hours to labels and the time-frame dialog's close button
     * converts them back.
     */
    private JSONArray selectedTimeFrames;
    /**
     * Created in onCreate and passed to every TimePickerDialog opened from checkAt; it stores the
     * picked time both in checkAtCalendar and as "check_at".
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    /**
     * Starts at the current time and is moved to the stored "check_at" hour and minute when one
     * exists, so the time picker opens on the saved time.
     */
    private Calendar checkAtCalendar;
    /**
     * Working copy of the condition's parameters; a setting is edited here and then the whole
     * object is serialized back into activity.tempTask.
     */
    private JSONObject conditionParams;

    /**
     * Raw JSON read from tempTask in onCreate; replaced by "{}" when absent so parsing starts from
     * an empty object.
     */
    private String paramsJsonString;

    public TricksWeatherGenericDayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the host is not a TricksActivity.
        activity = (TricksActivity) getActivity();

        // A fresh record is created when none is being edited, so the reads and writes of its JSON
        // params below have a task to work on.
        if (activity.tempTask == null) {
            activity.tempTask = new TrickConditionRecord();
        }

        paramsJsonString = activity.tempTask.getJsonParams();
        Log.e("jObjParamsString", "" + paramsJsonString);
        Log.e("tempOtherConditionToSet", "" + activity.tempTask);
        if (paramsJsonString == null) {
            paramsJsonString = "{}";
        }
        try {
            conditionParams = new JSONObject(paramsJsonString);
            // Every load stamps the type and writes is_repeated as "false" only when no value is
            // stored, so updateUi reads any saved value.
            conditionParams.put("type", "generic_day");
            if (!conditionParams.has("is_repeated")) {
                conditionParams.put("is_repeated", "false");
            }
        } catch (JSONException e) {

        }

        checkAtCalendar = Calendar.getInstance();

        try {
            selectedTimeFrames = new JSONArray("[]");

            // Stored time frames are start hours, each turned into its label by a substring test
            // on the array's JSON text. For ["0","9"] the text contains "0" and "9" but none of
            // the other tested hours, giving "00:00 - 03:00" and "09:00 - 12:00". Labels are added
            // in ascending hour order whatever the stored order.
            if (conditionParams.has("time_frame") && !conditionParams.isNull("time_frame")) {
                if (conditionParams.getJSONArray("time_frame").toString().contains("0")) {
                    selectedTimeFrames.put("00:00 - 03:00");
                }
                if (conditionParams.getJSONArray("time_frame").toString().contains("3")) {
                    selectedTimeFrames.put("03:00 - 06:00");
                }
                if (conditionParams.getJSONArray("time_frame").toString().contains("6")) {
                    selectedTimeFrames.put("06:00 - 09:00");
                }
                if (conditionParams.getJSONArray("time_frame").toString().contains("9")) {
                    selectedTimeFrames.put("09:00 - 12:00");
                }
                if (conditionParams.getJSONArray("time_frame").toString().contains("12")) {
                    selectedTimeFrames.put("12:00 - 15:00");
                }
                if (conditionParams.getJSONArray("time_frame").toString().contains("15")) {
                    selectedTimeFrames.put("15:00 - 18:00");
                }
                if (conditionParams.getJSONArray("time_frame").toString().contains("18")) {
                    selectedTimeFrames.put("18:00 - 21:00");
                }
                if (conditionParams.getJSONArray("time_frame").toString().contains("21")) {
                    selectedTimeFrames.put("21:00 - 24:00");
                }
            }

            // check_at is read as "HH:mm": the part before the colon sets the hour and the part
            // after it the minute, so "07:05" gives 7 and 5.
            if (conditionParams.has("check_at") && !conditionParams.isNull("check_at")) {
                String checkAt = conditionParams.getString("check_at");
                checkAtCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(checkAt.split(":")[0]));
                checkAtCalendar.set(Calendar.MINUTE, Integer.parseInt(checkAt.split(":")[1]));
            }

            // A location already on the host (tempCondition) wins over the stored one: its
            // latitude, longitude, address and the host's timeZoneId are copied into the
            // parameters and saved to tempTask at once.
            if (activity.tempCondition != null) {
                try {
                    conditionParams.put("lat", activity.tempCondition.getLatitude());
                    conditionParams.put("lon", activity.tempCondition.getLongitude());
                    conditionParams.put("address", activity.tempCondition.getAddress());
                    conditionParams.put("timezone", activity.timeZoneId);
                    activity.tempTask.setJsonParams(conditionParams.toString());
                } catch (JSONException e) {
                }
            } else {


                // With no location on the host, a stored timezone is taken as the sign that a
                // location was saved, and tempCondition and timeZoneId are rebuilt from "address",
                // "lat", "lon" and "timezone" so updateUi and the location page see it. The first
                // missing key among these stops the copying there.
                if (conditionParams.has("timezone") && !conditionParams.isNull("timezone")) {
                    activity.tempCondition = new ArrivalGeofence();
                    try {
                        activity.tempCondition.setAddress(conditionParams.getString("address"));
                        activity.tempCondition.setLatitude(conditionParams.getString("lat"));
                        activity.tempCondition.setLongitude(conditionParams.getString("lon"));
                        activity.timeZoneId = conditionParams.getString("timezone");
                    } catch (JSONException e) {
                    }
                }

            }

            // Days default to an empty list and are replaced by the stored days_of_week array when
            // present.
            selectedDays = new JSONArray("[]");
            if (conditionParams.has("days_of_week") && !conditionParams.isNull("days_of_week")) {
                selectedDays = conditionParams.getJSONArray("days_of_week");
            }

        } catch (JSONException e) {

        }

        timeSetListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                checkAtCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                checkAtCalendar.set(Calendar.MINUTE, minute);
                try {

                    // Hour and minute are zero-padded to two digits, so 7 and 5 become "07:05",
                    // the "HH:mm" form that onCreate and updateUi split on the colon.
                    String hour = hourOfDay + "";
                    if (hour.length() == 1) {
                        hour = "0" + hour;
                    }
                    String min = minute + "";
                    if (min.length() == 1) {
                        min = "0" + min;
                    }
                    conditionParams.put("check_at", hour + ":" + min);
                    // The time is saved to tempTask immediately; no close step is needed for it.
                    activity.tempTask.setJsonParams(conditionParams.toString());
                } catch (JSONException e) {

                }
                updateCheckAtText();
            }

            // Formats checkAtCalendar as "HH:mm" in the US locale, giving 24-hour digits whatever
            // the device's 12/24-hour setting, then rechecks the save button since check_at may
            // have been the last missing key.
            private void updateCheckAtText() {

                SimpleDateFormat sdf = new
                        SimpleDateFormat("HH:mm", Locale.US);
                chosenCheckAt.setVisibility(View.VISIBLE);
                chosenCheckAt.setText(sdf.format(checkAtCalendar.getTime()));

                updateSaveVisibility();

            }
        };
        if (getArguments() != null) {
            argumentOne = getArguments().getString("param1");
            argumentTwo = getArguments().getString("param2");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A Handler created here posts to the main thread's looper; updateUi and the save-button
        // check run 20 ms later, after this method has attached every listener below.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUi();
                updateSaveVisibility();
            }
        }, 20);

        chosenDays.setSelected(true);
        // Opens the day dialog; edits there are written through to tempTask on every tap.
        daysOfWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDayPicker();

            }

            // Builds a list dialog of the seven localized day names with the current days checked;
            // a tap toggles a day, the close button keeps the result, and cancelling restores the
            // days held when the dialog opened.
            private void showDayPicker() {

                JSONArray previous = null;

                try {
                    // Copied by a JSON round trip because the item taps change selectedDays in
                    // place; this snapshot is what a cancel restores.
                    previous = new JSONArray(selectedDays.toString());
                } catch (JSONException e) {

                }

                final Dialog dialog = new Dialog(activity);

                final JSONArray finalPrevious = previous;
                // On cancel the snapshot is written back into days_of_week and tempTask, undoing
                // the taps that were already saved, and the summary line is redrawn.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        selectedDays = finalPrevious;
                        try {
                            conditionParams.put("days_of_week", selectedDays);
                        } catch (JSONException e) {
                        }
                        activity.tempTask.setJsonParams(conditionParams.toString());
                        refreshDays();
                    }
                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Window window = dialog.getWindow();
                // The dim amount is set on the window's own attributes and then pushed through
                // setAttributes with a copied LayoutParams, so the window applies it.
                window.getAttributes().dimAmount = 0.7f;
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                window.setAttributes(wlp);

                dialog.setContentView(R.layout.popup_time_frame_picker);


                // The shared popup layout's title view is found by the support library's text id
                // and given the days heading; the time-frame dialog leaves that title unchanged.
                CustomTextViewRegular title = (CustomTextViewRegular) dialog.findViewById(android.support.v4.R.id.text);
                title.setText(getResources().getString(R.string.days_of_week));

                ListView lv = (ListView) dialog.findViewById(R.id.listViewDays);

                final String[] daysList = {getString(R.string.monday), getString(R.string.tuesday), getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday), getString(R.string.saturday), getString(R.string.sunday)};

                // The adapter receives the current days as JSON text to decide which rows start
                // checked.
                DaysPerWeekAdapter adapter = new DaysPerWeekAdapter(activity, android.R.layout.simple_list_item_1, daysList, selectedDays.toString());
                lv.setAdapter(adapter);

                CustomButtonSemiBold close = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
                // Nothing is written here because each tap already saved the days; closing only
                // redraws the summary.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshDays();
                        dialog.dismiss();
                    }
                });

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

                        ImageView iv = (ImageView) v.findViewById(R.id.imageViewCheck);
                        String string = daysList[position];

                        // The tapped localized label is matched back to its English name, which is
                        // what days_of_week stores; a label matching none leaves day empty.
                        String day = "";
                        if (string.equalsIgnoreCase(getResources().getString(R.string.monday))) {
                            day = "Monday";
                        } else if (string.equalsIgnoreCase(getResources().getString(R.string.tuesday))) {
                            day = "Tuesday";
                        } else if (string.equalsIgnoreCase(getResources().getString(R.string.wednesday))) {
                            day = "Wednesday";
                        } else if (string.equalsIgnoreCase(getResources().getString(R.string.thursday))) {
                            day = "Thursday";
                        } else if (string.equalsIgnoreCase(getResources().getString(R.string.friday))) {
                            day = "Friday";
                        } else if (string.equalsIgnoreCase(getResources().getString(R.string.saturday))) {
                            day = "Saturday";
                        } else if (string.equalsIgnoreCase(getResources().getString(R.string.sunday))) {
                            day = "Sunday";
                        }

                        // Toggle: a present day is removed and its check mark hidden, an absent
                        // one is appended and its mark shown.
                        if (arrayContains(selectedDays, day)) {
                            removeDay(day);
                            iv.setVisibility(View.INVISIBLE);
                        } else {
                            selectedDays.put(day);
                            iv.setVisibility(View.VISIBLE);
                        }

                        try {
                            // Each tap saves immediately, so tempTask reflects the checked days;
                            // cancelling the dialog writes the earlier days back.
                            conditionParams.put("days_of_week", selectedDays);
                        } catch (JSONException e) {
                        }

                        activity.tempTask.setJsonParams(conditionParams.toString());

                    }
                });

                dialog.show();

            }

        });

        timeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeFramePicker();
            }

            // Same dialog layout as the day picker, but taps only change selectedTimeFrames in
            // memory; the close button is the only path that writes time_frame to conditionParams
            // and tempTask.
            private void showTimeFramePicker() {

                final Dialog dialog = new Dialog(activity);
                JSONArray previous = null;

                try {
                    previous = new JSONArray(selectedTimeFrames.toString());
                } catch (JSONException e) {

                }
                final JSONArray finalPrevious = previous;
                // Cancel restores the labels held when the dialog opened; the taps never touched
                // conditionParams, so nothing needs writing back.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        selectedTimeFrames = finalPrevious;
                        refreshTimeFrames();

                    }
                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Window window = dialog.getWindow();
                window.getAttributes().dimAmount = 0.7f;
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                window.setAttributes(wlp);


                dialog.setContentView(R.layout.popup_time_frame_picker);


                ListView lv = (ListView) dialog.findViewById(R.id.listViewDays);


                // The eight three-hour windows of a day in order; a row's position indexes this
                // array.
                final String[] timeFrameStrings = {"00:00 - 03:00", "03:00 - 06:00", "06:00 - 09:00", "09:00 - 12:00", "12:00 - 15:00", "15:00 - 18:00", "18:00 - 21:00", "21:00 - 24:00"};

                TimeFrameAdapter adapter = new TimeFrameAdapter(activity, android.R.layout.simple_list_item_1, timeFrameStrings, selectedTimeFrames.toString());
                lv.setAdapter(adapter);

                CustomButtonSemiBold close = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // Labels become start hours in fixed ascending order, independent of
                            // tap order: with "21:00 - 24:00" tapped before "06:00 - 09:00",
                            // time_frame becomes ["6","21"]. An empty selection stores an empty
                            // array, which updateSaveVisibility still rejects through its length
                            // check.
                            JSONArray array = new JSONArray();
                            if (selectedTimeFrames.toString().contains("00:00 - 03:00")) {
                                array.put("0");
                            }
                            if (selectedTimeFrames.toString().contains("03:00 - 06:00")) {
                                array.put("3");
                            }
                            if (selectedTimeFrames.toString().contains("06:00 - 09:00")) {
                                array.put("6");
                            }
                            if (selectedTimeFrames.toString().contains("09:00 - 12:00")) {
                                array.put("9");
                            }
                            if (selectedTimeFrames.toString().contains("12:00 - 15:00")) {
                                array.put("12");
                            }
                            if (selectedTimeFrames.toString().contains("15:00 - 18:00")) {
                                array.put("15");
                            }
                            if (selectedTimeFrames.toString().contains("18:00 - 21:00")) {
                                array.put("18");
                            }
                            if (selectedTimeFrames.toString().contains("21:00 - 24:00")) {
                                array.put("21");
                            }

                            conditionParams.put("time_frame", array);

                            activity.tempTask.setJsonParams(conditionParams.toString());
                        } catch (JSONException e) {
                        }

                        refreshTimeFrames();
                        updateSaveVisibility();
                        dialog.dismiss();
                    }
                });

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                        ImageView iv = (ImageView) v.findViewById(R.id.imageViewCheck);
                        String string = timeFrameStrings[position];

                        if (arrayContains(selectedTimeFrames, string)) {
                            removeTimeFrame(string);
                            iv.setVisibility(View.INVISIBLE);
                        } else {
                            selectedTimeFrames.put(string);
                            iv.setVisibility(View.VISIBLE);
                        }

                    }
                });

                dialog.show();
            }

            // Presence is a substring test on the array's JSON text, not an element comparison;
            // this copy serves the time-frame dialog, and the fragment-level arrayContains does
            // the same for days.
            private boolean arrayContains(JSONArray day, String string) {
                if (day.toString().contains(string)) {
                    return true;
                }
                return false;
            }

            // Removes only the first element equal to the label and stops; a label that is not
            // present leaves the array unchanged.
            private void removeTimeFrame(String day) {
                for (int i = 0; i < selectedTimeFrames.length(); i++) {
                    try {
                        if (selectedTimeFrames.get(i).equals(day)) {
                            selectedTimeFrames.remove(i);
                            return;
                        }
                    } catch (JSONException e) {
                    }
                }
            }


        });

        // Each tap opens a new dark-themed time picker at the current check time, in 24-hour mode
        // when the device uses it; the picked time arrives in timeSetListener.
        checkAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimePickerDialog(activity,
                        TimePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                        timeSetListener,
                        checkAtCalendar.get(Calendar.HOUR_OF_DAY),
                        checkAtCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(activity)).show();
            }
        });
        // Sets the host's awaitingGenericDay flag and a new tempCondition pre-filled from the
        // stored lat, lon and address, then switches pages. Whenever tempCondition is set,
        // onCreate and updateUi take the location from it.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.awaitingGenericDay = true;
                activity.tempCondition = new ArrivalGeofence();

                if (conditionParams.has("lat") && !conditionParams.isNull("lat")) {
                    try {
                        activity.tempCondition.setLatitude(conditionParams.getString("lat"));
                        activity.tempCondition.setLongitude(conditionParams.getString("lon"));
                        activity.tempCondition.setAddress(conditionParams.getString("address"));
                    } catch (JSONException ignore) {

                    }
                }


                // Switches the host to page 14 and refreshes its mapFragment after tempCondition
                // is set, so the refresh sees the pre-filled location.
                activity.goToPage(14);
                activity.mapFragment.refresh();
            }
        });

        // Weather is chosen in a NumberPicker dialog; only the close button saves, so dismissing
        // it any other way leaves the stored weather unchanged.
        weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(activity);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Window window = dialog.getWindow();
                window.getAttributes().dimAmount = 0.7f;
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                window.setAttributes(wlp);

                dialog.setContentView(R.layout.dialog_weather);

                CustomButtonSemiBold close = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
                final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.picker);

                // Values 1 to 6 index the six displayed labels; the same numbering maps to the
                // stored English keys below and in the close handler, so the label order, the
                // switch cases and the close mapping must stay in step.
                picker.setMinValue(1);
                picker.setMaxValue(6);

                String[] weahterList = {getResources().getString(R.string.thunderstorm), getResources().getString(R.string.drizzle), getResources().getString(R.string.rain), getResources().getString(R.string.snow), getResources().getString(R.string.clear_), getResources().getString(R.string.clouds)};
                picker.setDisplayedValues(weahterList);

                // A stored key selects its row; any unrecognised value falls to 6, Clouds.
                if (conditionParams.has("weather") && !conditionParams.isNull("weather")) {
                    try {
                        String weather = conditionParams.getString("weather");
                        switch (weather) {
                            case "Thunderstorm":
                                picker.setValue(1);
                                break;
                            case "Drizzle":
                                picker.setValue(2);
                                break;
                            case "Rain":
                                picker.setValue(3);
                                break;
                            case "Snow":
                                picker.setValue(4);
                                break;
                            case "Clear":
                                picker.setValue(5);
                                break;
                            default: // Clouds and catch case
                                picker.setValue(6);
                                break;
                        }
                    } catch (JSONException ignore) {
                    }
                }


                // Blocking descendant focus keeps the picker's inner text field from taking focus;
                // the Utils calls recolour its dividers and text.
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                Utils.setDividerColor(picker, getResources().getColor(R.color.grey_gideon));
                Utils.setNumberPickerTextColor(picker, getResources().getColor(R.color.grey_gideon));

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onClick(View v) {

                        // Writes the English key into "weather" and the matching localized label
                        // into chosenWeather, then saves to tempTask and rechecks the save button.
                        chosenWeather.setVisibility(View.VISIBLE);

                        try {
                            switch (picker.getValue()) {
                                case 1:
                                    conditionParams.put("weather", "Thunderstorm");
                                    chosenWeather.setText(getResources().getString(R.string.thunderstorm));
                                    break;
                                case 2:
                                    conditionParams.put("weather", "Drizzle");
                                    chosenWeather.setText(getResources().getString(R.string.drizzle));
                                    break;
                                case 3:
                                    conditionParams.put("weather", "Rain");
                                    chosenWeather.setText(getResources().getString(R.string.rain));
                                    break;
                                case 4:
                                    conditionParams.put("weather", "Snow");
                                    chosenWeather.setText(getResources().getString(R.string.snow));
                                    break;
                                case 5:
                                    conditionParams.put("weather", "Clear");
                                    chosenWeather.setText(getResources().getString(R.string.clear_));
                                    break;
                                default: // Clouds and catch case
                                    conditionParams.put("weather", "Clouds");
                                    chosenWeather.setText(getResources().getString(R.string.clouds));
                                    break;
                            }
                        } catch (JSONException ignore) {
                        }
                        activity.tempTask.setJsonParams(conditionParams.toString());
                        updateSaveVisibility();
                        dialog.dismiss();
                    }
                });


                dialog.show();

            }


        });

        // Stores the flag as the strings "true" or "false", not booleans, matching the default
        // written in onCreate and the case-insensitive read in updateUi.
        switchRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {

                    if (isChecked) {
                        conditionParams.put("is_repeated", "true");
                    } else {
                        conditionParams.put("is_repeated", "false");
                    }
                } catch (JSONException ignore) {

                }

                activity.tempTask.setJsonParams(conditionParams.toString());
                updateSaveVisibility();
            }
        });

    }

    /**
     * Wraps each stored day name in a Day, sorts them with DaysComparator and shows them; entries
     * that cannot be read as strings are skipped.
     */
    private void refreshDays() {

        ArrayList<Day> daysList = new ArrayList<>();

        for (int i = 0; i < selectedDays.length(); i++) {
            try {
                daysList.add(new Day(selectedDays.getString(i)));
            } catch (JSONException e) {

            }
        }

        Collections.sort(daysList, new DaysComparator());
        showDays(daysList);

    }

    /**
     * An empty list hides the summary instead of showing an empty line; either way the save button
     * is rechecked, since the day count is one of its conditions.
     */
    private void showDays(ArrayList<Day> days) {
        if (days.size() > 0) {
            chosenDays.setVisibility(View.VISIBLE);
            chosenDays.setText(joinDayNames(days));
        } else {
            chosenDays.setVisibility(View.GONE);
        }
        updateSaveVisibility();

    }

    /**
     * Joins the localized names with ", " and no separator after the last, so three days give "A,
     * B, C".
     */
    private String joinDayNames(ArrayList<Day> selectedDays) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedDays.size(); i++) {
            sb.append(selectedDays.get(i).getDay(activity));
            if (i != selectedDays.size() - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }


    /**
     * Same pattern as refreshDays for the labels: each is wrapped in a TimeFrame, ordered with
     * TimeFramesComparator, then displayed.
     */
    private void refreshTimeFrames() {

        ArrayList<TimeFrame> timeFrameList = new ArrayList<>();

        for (int i = 0; i < selectedTimeFrames.length(); i++) {
            try {
                timeFrameList.add(new TimeFrame(selectedTimeFrames.getString(i)));
            } catch (JSONException e) {

            }
        }

        Collections.sort(timeFrameList, new TimeFramesComparator());
        showTimeFrames(timeFrameList);

    }

    private void showTimeFrames(ArrayList<TimeFrame> timeFrames) {
        if (timeFrames.size() > 0) {
            chosenTF.setVisibility(View.VISIBLE);
            chosenTF.setText(joinTimeFrameNames(timeFrames));
        } else {
            chosenTF.setVisibility(View.GONE);
        }

        updateSaveVisibility();
    }

    /**
     * Same joining as joinDayNames, using each TimeFrame's own text.
     */
    private String joinTimeFrameNames(ArrayList<TimeFrame> selectedTimeFrames) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedTimeFrames.size(); i++) {
            sb.append(selectedTimeFrames.get(i).getTimeFrame());
            if (i != selectedTimeFrames.size() - 1)
                sb.append(", ");
        }
        return sb.toString();
    }


    /**
     * Fills every summary line from tempCondition, the selections and conditionParams, hiding a
     * line whose value is missing; a missing key is detected by the JSONException that getString
     * throws.
     */
    private void updateUi() {
        Log.e("setUI", "" + activity.tempCondition);

        // The host's location is preferred; without it the stored address is shown, and a missing
        // address hides the line.
        if (activity.tempCondition != null) {

            chosenLocation.setText(activity.tempCondition.getAddress());
            chosenLocation.setVisibility(View.VISIBLE);
        } else {
            try {
                chosenLocation.setText(conditionParams.getString("address"));
                chosenLocation.setVisibility(View.VISIBLE);
            } catch (JSONException ignore) {
                chosenLocation.setVisibility(View.GONE);
            }

        }


        if (selectedDays.length() > 0) {
            refreshDays();
        } else {
            chosenDays.setVisibility(View.GONE);
        }

        if (selectedTimeFrames.length() > 0) {
            refreshTimeFrames();
        } else {
            chosenTF.setVisibility(View.GONE);
        }

        // setChecked runs the listener attached in onViewCreated only when the state changes; that
        // listener then writes is_repeated back in the same form and rechecks the save button.
        if (conditionParams.has("is_repeated") && !conditionParams.isNull("is_repeated")) {
            try {
                if (conditionParams.getString("is_repeated").equalsIgnoreCase("true")) {
                    switchRepeat.setChecked(true);
                } else {
                    switchRepeat.setChecked(false);
                }
            } catch (JSONException ignore) {
                switchRepeat.setChecked(false);
            }

        }

        try {
            // A stored check_at is re-padded before display, so a saved "7:5" shows as "07:05".
            String checkAt = conditionParams.getString("check_at");
            String hour = checkAt.split(":")[0];
            String min = checkAt.split(":")[1];

            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            if (min.length() == 1) {
                min = "0" + min;
            }
            checkAt = hour + ":" + min;

            chosenCheckAt.setText(checkAt);
            chosenCheckAt.setVisibility(View.VISIBLE);
        } catch (JSONException ignore) {
            chosenCheckAt.setVisibility(View.GONE);
        }
        try {
            // The line is shown before the lookup and hidden again if no weather is stored;
            // unrecognised values display as Clouds, as in the picker.
            chosenWeather.setVisibility(View.VISIBLE);
            String weather = conditionParams.getString("weather");
            switch (weather) {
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
                default: // Clouds and catch case
                    chosenWeather.setText(getResources().getString(R.string.clouds));
                    break;
            }
        } catch (JSONException ignore) {
            chosenWeather.setVisibility(View.GONE);
        }


    }

    /**
     * The host's right button is visible only when days and time frames are both present and
     * non-empty, and is_repeated, check_at, weather, address, timezone, lat and lon are all
     * present. Keys are tested as substrings of the serialized JSON rather than with has().
     */
    private void updateSaveVisibility() {
        Log.e("manageTextSaveVisibility", "" + conditionParams);
        if (
                conditionParams.toString().contains("days_of_week") && selectedDays.length() > 0
                        &&
                        conditionParams.toString().contains("is_repeated")
                        &&
                        (conditionParams.toString().contains("time_frame") && selectedTimeFrames.length() > 0) &&
                        (conditionParams.toString().contains("check_at")) &&
                        (conditionParams.toString().contains("weather")) && conditionParams.toString().contains("address") && conditionParams.toString().contains("timezone") && conditionParams.toString().contains("lat") && conditionParams.toString().contains("lon")
        ) {

            activity.rightButton.setVisibility(View.VISIBLE);
        } else {
            activity.rightButton.setVisibility(View.INVISIBLE);

        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_weather_days_of_the_week, container, false);
        ButterKnife.bind(this, rootView);


        return rootView;
    }


    /**
     * Uses the Activity overload of onAttach; a host without FragmentInteractionListener fails
     * here with a ClassCastException naming the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Presence is tested by substring on the array's JSON text, here for the English day names:
     * "Monday" is found in ["Monday","Friday"].
     */
    private boolean arrayContains(JSONArray day, String string) {
        if (day.toString().contains(string)) {
            return true;
        }
        return false;
    }

    /**
     * Deletes only the first entry equal to day; any later copies remain.
     */
    private void removeDay(String day) {

        for (int i = 0; i < selectedDays.length(); i++) {
            try {
                if (selectedDays.get(i).equals(day)) {
                    selectedDays.remove(i);
                    return;
                }
            } catch (JSONException e) {
            }
        }


    }


    /**
     * Turns tempTask into a saved condition: an existing selectedCondition is reused as the
     * container, otherwise a new TrickCondition2 is created with a fresh local uuid, the trick's
     * id and the "other" condition type.
     */
    public void saveTrick() {
        TrickCondition2 selectedCondition;
        if (activity.selectedCondition != null) {
            selectedCondition = activity.selectedCondition;
        } else {
            selectedCondition = new TrickCondition2();
            selectedCondition.setLocalUuid(Utils.randomUuid());
            selectedCondition.setTrickId(activity.trick.getId());
            selectedCondition.setConditionType("other");
        }
        // The current home id is set on both the container and tempTask.
        selectedCondition.setHomeId(activity.appContainer.getCurrentHomeId());

        // When an existing condition is being edited, tempTask is tied to that condition's id.
        if (activity.selectedCondition != null) {
            activity.tempTask.setTrickConditionId(activity.selectedCondition.getId());
        }
        // tempTask is marked as a weather record whatever parameter type it stores; onCreate set
        // that parameter type to "generic_day".
        activity.tempTask.setType("weather");
        activity.tempTask.setHomeId(activity.appContainer.getCurrentHomeId());
        activity.tempTask.setTrickId(activity.trick.getId());

        selectedCondition.setOtherCondition(activity.tempTask);

        // A new condition is appended to the trick and added to the rule. An edited one that
        // already has an id is added to conditionsToUpdate instead.
        if (activity.selectedCondition == null) {
            activity.trick.getConditions().add(selectedCondition);

            activity.addConditionToRule(selectedCondition);
        } else if (activity.selectedCondition.getId() != null) {
            activity.conditionsToUpdate.add(selectedCondition);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface FragmentInteractionListener {
    }

}
