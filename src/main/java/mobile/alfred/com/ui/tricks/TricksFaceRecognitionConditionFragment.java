/*
 * Builds or edits a face recognition condition for a trick. onCreate looks for a device whose
 * product is NetatmoWelcome and makes sure activity.tempTask exists. onViewCreated then restores
 * the screen from tempTask's JSON and wires the taps. The unknown-face row, the any-time switch
 * and setTime each rewrite that JSON text, then call updateSaveButton to decide whether the
 * activity's save button shows. pickingFrom and pickingTo, set by the time row taps, tell setTime
 * which end of the slot to write. saveCondition wraps tempTask in a trick condition.
 */
package mobile.alfred.com.ui.tricks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.TimePickerFragment;
import mobile.alfred.com.alfredmobile.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.TrickConditionRecord;
import unnamed.TrickCondition2;

/**
 * Edits a face recognition condition: either a named person or any unknown face, optionally
 * limited to a from/to time slot. The criteria live as JSON text on activity.tempTask.
 */
public class TricksFaceRecognitionConditionFragment extends Fragment {
    @BindView(R.id.rrFaceDetected)
    RelativeLayout rrFaceDetected;
    @BindView(R.id.noFaces)
    RelativeLayout noCompatibleDevices;
    @BindView(R.id.restOfLayout)
    LinearLayout restOfLayout;

    @BindView(R.id.person)
    CustomTextViewRegular person;

    @BindView(R.id.rrUnknownFaceDetected)
    RelativeLayout rrUnknownFaceDetected;
    @BindView(R.id.spunta)
    ImageView spunta;

    @BindView(R.id.switchTimeSlot)
    SwitchCompat switchAnyTime;
    @BindView(R.id.timeSlot)
    LinearLayout timeSlot;
    @BindView(R.id.chooseFrom)
    CustomTextViewRegular chooseFrom;
    @BindView(R.id.chooseTo)
    CustomTextViewRegular chooseTo;
    /**
     * Mirrors whether the criteria type is "unknown"; restoreUi sets it, and the unknown-face row
     * toggles it.
     */
    private boolean unknownChecked;
    private OnFragmentInteractionListener listener;
    private View rootView;
    private String firstArg, secondArg;
    private TricksActivity activity;
    private Container container;
    /**
     * Select which end of the slot the next setTime call writes. At most one is true, and setTime
     * clears both afterwards.
     */
    private boolean pickingFrom, pickingTo;
    /**
     * Set in onCreate; when false, onViewCreated shows only the no-devices layout and wires no
     * listeners.
     */
    private boolean hasCompatibleDevices;

    /**
     * Rebuilds the screen from the stored criteria. A missing "from" or "to" is read as null, so a
     * slot with only one end stored still turns the switch off and shows that end.
     */
    private void restoreUi() {
        if (activity.tempTask != null && activity.tempTask.getJsonParams() != null) {
            try {
                JSONObject criteria = new JSONObject(activity.tempTask.getJsonParams());
                // Only "person" and "unknown" change the face part of the screen; any other type
                // value leaves it as it is.
                if (criteria.has("type") && !criteria.isNull("type")) {
                    String type = criteria.getString("type");
                    switch (type) {
                        case "person":
                            person.setVisibility(View.VISIBLE);
                            if (criteria.has("pseudo") && !criteria.isNull("pseudo")) {
                                String pseudo = criteria.getString("pseudo");
                                person.setText(pseudo);
                            }
                            spunta.setVisibility(View.GONE);
                            break;
                        case "unknown":
                            Log.e("setUI", "5 " + type);
                            spunta.setVisibility(View.VISIBLE);
                            unknownChecked = true;
                            person.setVisibility(View.GONE);
                            break;
                    }
                }
                String from = criteria.has("from") && !criteria.isNull("from") ? criteria.getString("from") : null;
                String to = criteria.has("to") && !criteria.isNull("to") ? criteria.getString("to") : null;
                // Either end alone counts as a time slot, so the switch goes off and the save
                // button shows even if the other end is missing.
                if (from != null || to != null) {
                    switchAnyTime.setChecked(false);
                    // Times are stored as HHmmss
                    if (to != null) {
                        // Example: a stored "073000" is shown as "07:30"; the seconds digits are
                        // ignored.
                        String hour = to.substring(0, 2);
                        String min = to.substring(2, 4);
                        chooseTo.setText(hour + ":" + min);
                        activity.rightButton.setVisibility(View.VISIBLE);
                    }
                    if (from != null) {
                        String hour = from.substring(0, 2);
                        String min = from.substring(2, 4);
                        chooseFrom.setText(hour + ":" + min);
                        activity.rightButton.setVisibility(View.VISIBLE);
                    }
                } else
                    switchAnyTime.setChecked(true);
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a compatible device the form is hidden and the save button is made invisible, so
        // no condition can be saved from this screen.
        if (!hasCompatibleDevices) {
            restOfLayout.setVisibility(View.GONE);
            noCompatibleDevices.setVisibility(View.VISIBLE);
            activity.rightButton.setVisibility(View.INVISIBLE);
        } else {
            // In the posted task the switch is already checked, so setting it again fires nothing.
            // If restoreUi then unchecks it, the switch listener registered below fades the slot
            // in and hides the save button, and updateSaveButton makes the final decision.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchAnyTime.setChecked(true);
                    timeSlot.setVisibility(View.GONE);
                    restoreUi();
                    updateSaveButton();
                }
            }, 20);
            // Checked before the listener is attached, so no animation or JSON change runs for
            // this first state.
            switchAnyTime.setChecked(true);

            rrUnknownFaceDetected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Missing criteria start from an empty JSON object, so the toggle can still
                    // write a type.
                    String criteria = activity.tempTask.getJsonParams();
                    if (criteria == null)
                        criteria = "{}";
                    // Choosing unknown sets type to "unknown" and removes pseudo and id, so no
                    // named person stays in the criteria or in activity.selectedPerson.
                    if (!unknownChecked) {
                        spunta.setVisibility(View.VISIBLE);
                        unknownChecked = true;
                        try {
                            JSONObject c = new JSONObject(criteria);
                            c.put("type", "unknown");
                            if (c.has("pseudo") && !c.isNull("pseudo"))
                                c.remove("pseudo");
                            if (c.has("id") && !c.isNull("id"))
                                c.remove("id");
                            person.setText("");
                            person.setVisibility(View.GONE);
                            activity.tempTask.setJsonParams(c.toString());
                            activity.selectedPerson = null;
                            Log.e("CANCELLO", activity.tempTask.getJsonParams() + "");
                        } catch (JSONException e) {
                        }
                    } else {
                        // Clearing the choice removes only "type"; the time slot keys stay.
                        spunta.setVisibility(View.GONE);
                        unknownChecked = false;
                        try {
                            JSONObject c = new JSONObject(criteria);
                            c.remove("type");
                            activity.tempTask.setJsonParams(c.toString());
                        } catch (JSONException e) {
                        }
                    }
                    updateSaveButton();
                }
            });

            switchAnyTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Checked means any time: after the 200 ms fade the slot is hidden, both
                    // labels reset, and from, to and timezone are removed from the criteria, so
                    // only later updateSaveButton calls see the slot gone.
                    if (checked) {

                        timeSlot.animate()
                                .alpha(0)
                                .setDuration(200)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        super.onAnimationEnd(animator);
                                        timeSlot.setVisibility(View.GONE);
                                        chooseFrom.setText(R.string.choose_time);
                                        chooseTo.setText(R.string.choose_time);
                                        String criteria = activity.tempTask.getJsonParams();
                                        Log.e("cancello from e to", "1 " + criteria);
                                        if (criteria == null)
                                            criteria = "{}";
                                        try {
                                            Log.e("cancello from e to", "2");
                                            JSONObject c = new JSONObject(criteria);
                                            c.remove("from");
                                            c.remove("to");
                                            c.remove("timezone");
                                            activity.tempTask.setJsonParams(c.toString());
                                            Log.e("cancello from e to", "3 " + activity.tempTask.getJsonParams());
                                        } catch (JSONException e) {
                                            Log.e("exception", e.getMessage());
                                        }
                                    }
                                });
                    } else {
                        // Unchecked means a time slot is needed; the slot fades in over 100 ms.
                        // Nothing is written to the criteria until both times are picked.
                        timeSlot.animate()
                                .alpha(1)
                                .setDuration(100)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        super.onAnimationEnd(animator);
                                        timeSlot.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                    // The button is hidden first; updateSaveButton then shows it again if the
                    // criteria allow it.
                    activity.rightButton.setVisibility(View.INVISIBLE);
                    updateSaveButton();
                }
            });

            chooseFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one flag is set, so setTime writes "from" and not "to".
                    pickingFrom = true;
                    pickingTo = false;
                    new TimePickerFragment().show(getFragmentManager(), "timePicker");
                }
            });

            chooseTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickingTo = true;
                    pickingFrom = false;
                    new TimePickerFragment().show(getFragmentManager(), "timePicker");
                }
            });

            rrFaceDetected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goToPage(50);
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity and its app container are read here because the device scan below and every
        // later method use them.
        activity = (TricksActivity) getActivity();
        container = activity.appContainer;

        hasCompatibleDevices = false;

        // The first device with a matching product becomes selectedDevice. An empty
        // tempTask is created only then, and only if none exists.
        for (SmartDevice sd : activity.devices)
            if (sd.getProduct().equalsIgnoreCase("NetatmoWelcome")) {
                hasCompatibleDevices = true;
                activity.selectedDevice = sd;
                if (activity.tempTask == null)
                    activity.tempTask = new TrickConditionRecord();
                break;
            }

        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tricks_face_recognition, container, false);
        rootView = view;
        ButterKnife.bind(this, rootView);
        return view;
    }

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

    /**
     * Reuses selectedCondition, or else builds a new one with a random id and category "other". A
     * new condition is added to the trick's list and passed to addConditionToRule. An edited one is
     * queued for update only if it has an id.
     */
    public void saveCondition() {
        TrickCondition2 tc;
        if (activity.selectedCondition != null) {
            tc = activity.selectedCondition;
        } else {
            tc = new TrickCondition2();
            tc.setLocalUuid(Utils.randomUuid());
            tc.setTrickId(activity.trick.getId());
            tc.setConditionType("other");
        }
        tc.setHomeId(activity.appContainer.getCurrentHomeId());

        // An edited condition's id is copied onto tempTask so the record stays linked to that
        // condition.
        if (activity.selectedCondition != null)
            activity.tempTask.setTrickConditionId(activity.selectedCondition.getId());
        activity.tempTask.setType("face_recognition");
        activity.tempTask.setHomeId(activity.appContainer.getCurrentHomeId());
        activity.tempTask.setTrickId(activity.trick.getId());
        tc.setOtherCondition(activity.tempTask);

        // A new condition is added to the trick's list and to the rule. An edited one with no id
        // is changed in place and not queued.
        if (activity.selectedCondition == null) {
            activity.trick.getConditions()
                    .add(tc);
            activity.addConditionToRule(tc);
        } else if (activity.selectedCondition.getId() != null)
            activity.conditionsToUpdate.add(tc);
    }

    // The save button needs a chosen face and, unless any time is allowed, both ends of the time slot
    private void updateSaveButton() {
        // These are substring checks on the raw JSON text, so "unknown" or "person" anywhere in it
        // counts as a chosen face. Null criteria count as no face chosen.
        if (activity.tempTask == null || activity.tempTask.getJsonParams() == null
                || (!activity.tempTask.getJsonParams().contains("unknown")
                && !activity.tempTask.getJsonParams().contains("person"))) {
            activity.rightButton.setVisibility(View.INVISIBLE);
            return;
        }
        // A time slot needs both "from" and "to" in the criteria. When "any time" is on, neither is
        // needed.
        if (!switchAnyTime.isChecked() && activity.tempTask.getJsonParams() != null
                && !hasTimeSlot(activity.tempTask.getJsonParams())) {
            activity.rightButton.setVisibility(View.INVISIBLE);
            return;
        }
        activity.rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the presence of both keys is checked, so a null value counts. Text that is not valid
     * JSON gives false.
     */
    private boolean hasTimeSlot(String criteria) {
        try {
            JSONObject c = new JSONObject(criteria);
            return c.has("from") && c.has("to");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Example: hour 7 and minute 5 give "07" and "05", stored as "070500" and shown as "07:05".
     * The current home's timezone is written next to the time on every pick. With neither flag set
     * the criteria are left untouched, but the save button is still re-evaluated.
     */
    public void setTime(int hour, int minute) {
        String hr = hour + "";
        String min = minute + "";
        if (hr.length() == 1)
            hr = "0" + hr;
        if (min.length() == 1)
            min = "0" + min;

        String criteria = activity.tempTask.getJsonParams();
        if (criteria == null)
            criteria = "{}";
        if (pickingTo) {
            try {
                JSONObject c = new JSONObject(criteria);
                c.put("timezone", activity.appContainer.getCurrentHome().getTimezone());
                c.put("to", hr + min + "" + "00");
                activity.tempTask.setJsonParams(c.toString());
            } catch (JSONException e) {
            }

            chooseTo.setText(hr + ":" + min);
        } else if (pickingFrom) {
            try {
                JSONObject c = new JSONObject(criteria);
                c.put("timezone", activity.appContainer.getCurrentHome().getTimezone());
                c.put("from", hr + min + "" + "00");
                activity.tempTask.setJsonParams(c.toString());
            } catch (JSONException e) {
            }
            chooseFrom.setText(hr + ":" + min);
        }
        // Clearing both flags means a later call that follows no new tap writes nothing.
        pickingFrom = false;
        pickingTo = false;
        updateSaveButton();
    }

    /**
     * Declares no methods; onAttach only requires the host activity to implement it.
     */
    public interface OnFragmentInteractionListener {
    }
}
