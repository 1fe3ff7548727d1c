package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.TimePickerFragment;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 8 of the trick editor: a time condition. It edits the activity's timeSettings (created here
 * when a new condition starts): the moment, which is a clock time stored as type "time" with
 * params {"time":"HH:mm"}, or sunrise or sunset stored as the type; the days of the week, chosen
 * on page 16; and whether the condition repeats. Next is offered once a moment is chosen, and
 * saveCondition puts the condition into the trick.
 */
public class TimeFragment extends Fragment {

    private static final String TYPE_TIME = "time";
    private static final String TYPE_SUNRISE = "sunrise";
    private static final String TYPE_SUNSET = "sunset";

    private TricksActivity activity;
    private CustomTextViewRegular chosenTime;
    private CustomTextViewRegular chosenDays;
    private Switch repeatSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (TricksActivity) getActivity();
        // The day, time and repeat rows of the weather day page; the weather-only rows are hidden.
        View view = inflater.inflate(R.layout.fragment_weather_days_of_the_week, container, false);
        view.findViewById(R.id.weather).setVisibility(View.GONE);
        view.findViewById(R.id.timeFrame).setVisibility(View.GONE);
        view.findViewById(R.id.location).setVisibility(View.GONE);
        view.findViewById(R.id.chosenWeather).setVisibility(View.GONE);
        view.findViewById(R.id.chosenTF).setVisibility(View.GONE);
        view.findViewById(R.id.chosenLocation).setVisibility(View.GONE);

        chosenTime = (CustomTextViewRegular) view.findViewById(R.id.chosenCheckAt);
        chosenDays = (CustomTextViewRegular) view.findViewById(R.id.chosenDays);
        repeatSwitch = (Switch) view.findViewById(R.id.switchRepeat);

        RelativeLayout timeRow = (RelativeLayout) view.findViewById(R.id.checkAt);
        timeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMoment();
            }
        });

        RelativeLayout daysRow = (RelativeLayout) view.findViewById(R.id.daysOfWeek);
        daysRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page 16 reads and the activity's Next writes timeSettings' days
                activity.goToPage(16);
            }
        });

        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (activity.timeSettings != null) {
                    activity.timeSettings.setRepeated(isChecked);
                }
            }
        });

        showSettings();
        return view;
    }

    /**
     * The pager calls this when the page becomes current, possibly before the view exists, and
     * again when the days page returns here.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        activity = (TricksActivity) getActivity();
        if (visible && activity != null) {
            showSettings();
        }
    }

    /**
     * Called by the activity with the time picked in the time picker.
     */
    public void setTime(int hourOfDay, int minute) {
        ensureSettings();
        String hours = (hourOfDay < 10 ? "0" : "") + hourOfDay;
        String minutes = (minute < 10 ? "0" : "") + minute;
        JSONObject params = readParams();
        try {
            params.put("time", hours + ":" + minutes);
        } catch (JSONException e) {
        }
        activity.timeSettings.setType(TYPE_TIME);
        activity.timeSettings.setParams(params.toString());
        showSettings();
    }

    /**
     * Editing reuses the selected condition; a new one gets a fresh local uuid, the trick id and
     * the type "time", is added to the trick and joined to its rule.
     */
    public void saveCondition() {
        ensureSettings();
        TrickCondition2 conditionToSave;
        if (activity.selectedCondition != null) {
            conditionToSave = activity.selectedCondition;
            activity.timeSettings.setTrickConditionId(activity.selectedCondition.getId());
        } else {
            conditionToSave = new TrickCondition2();
            conditionToSave.setLocalUuid(Utils.randomUuid());
            conditionToSave.setTrickId(activity.trick.getId());
            conditionToSave.setConditionType("time");
        }
        conditionToSave.setHomeId(activity.appContainer.getCurrentHomeId());
        activity.timeSettings.setHomeId(activity.appContainer.getCurrentHomeId());
        activity.timeSettings.setTrickId(activity.trick.getId());
        if (activity.timeSettings.getRepeated() == null) {
            activity.timeSettings.setRepeated(false);
        }
        conditionToSave.setTimeCondition(activity.timeSettings);
        if (activity.selectedCondition == null) {
            activity.trick.getConditions().add(conditionToSave);
            activity.addConditionToRule(conditionToSave);
        } else if (activity.selectedCondition.getId() != null) {
            // an edited condition already on the server is sent again with the trick
            activity.conditionsToUpdate.add(conditionToSave);
        }
    }

    private void chooseMoment() {
        final String[] labels = {getString(R.string.time), getString(R.string.sunrise), getString(R.string.sunset)};
        new MaterialDialog.Builder(activity)
                .title(R.string.choose_time)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .items(labels)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        ensureSettings();
                        switch (position) {
                            case 0:
                                // the activity passes the picked time back through setTime
                                new TimePickerFragment().show(activity.getSupportFragmentManager(), "timePicker");
                                break;
                            case 1:
                                activity.timeSettings.setType(TYPE_SUNRISE);
                                showSettings();
                                break;
                            default:
                                activity.timeSettings.setType(TYPE_SUNSET);
                                showSettings();
                                break;
                        }
                    }
                })
                .show();
    }

    private void ensureSettings() {
        if (activity.timeSettings == null) {
            activity.timeSettings = new TimeCondition();
            activity.timeSettings.setRepeated(false);
        }
    }

    private JSONObject readParams() {
        String params = activity.timeSettings.getParams();
        if (params != null) {
            try {
                return new JSONObject(params);
            } catch (JSONException e) {
            }
        }
        return new JSONObject();
    }

    private void showSettings() {
        if (activity == null || chosenTime == null) {
            return;
        }
        ensureSettings();
        TimeCondition settings = activity.timeSettings;
        String moment = null;
        if (TYPE_SUNRISE.equalsIgnoreCase(settings.getType())) {
            moment = getString(R.string.sunrise);
        } else if (TYPE_SUNSET.equalsIgnoreCase(settings.getType())) {
            moment = getString(R.string.sunset);
        } else if (settings.getType() != null) {
            moment = readParams().optString("time", null);
        }
        chosenTime.setText(moment != null ? moment : "");
        chosenDays.setText(daysText(settings.getDays()));
        repeatSwitch.setChecked(settings.getRepeated() != null && settings.getRepeated());
        if (isMenuVisible()) {
            activity.rightButton.setVisibility(moment != null ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The localised names of the stored English day names, joined with ", ".
     */
    private String daysText(String days) {
        if (days == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        try {
            JSONArray array = new JSONArray(days);
            for (int i = 0; i < array.length(); i++) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(dayLabel(array.getString(i)));
            }
        } catch (JSONException e) {
            return "";
        }
        return text.toString();
    }

    private String dayLabel(String day) {
        switch (day) {
            case "Monday":
                return getString(R.string.monday);
            case "Tuesday":
                return getString(R.string.tuesday);
            case "Wednesday":
                return getString(R.string.wednesday);
            case "Thursday":
                return getString(R.string.thursday);
            case "Friday":
                return getString(R.string.friday);
            case "Saturday":
                return getString(R.string.saturday);
            case "Sunday":
                return getString(R.string.sunday);
            default:
                return day;
        }
    }

    /**
     * Implemented by the activity hosting this page.
     */
    public interface OnFragmentInteractionListener {
    }
}
