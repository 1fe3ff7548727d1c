/*
 * Edits a time-frame rule for the action selected in the hosting TricksActivity. Two time pickers
 * set a start and an end time in a JSON params object, and saveTimeFrame writes those params into
 * the action's record. onCreate loads any params the action already has and adds the current
 * home's timezone; onViewCreated then shows the stored times and wires the pickers. The host's
 * rightButton is shown only while both times are present. The host must be a TricksActivity that
 * implements OnFragmentInteractionListener.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.app.TimePickerDialog;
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
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TrickActionRecord;

public class TricksTimeFrameActionFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Params edited by the pickers and saved as text by saveTimeFrame; the times go under "from"
     * and "to" as HHmmss strings.
     */
    private JSONObject paramsObject;
    private String paramsJson;

    private String firstParam;
    private String secondParam;

    private OnFragmentInteractionListener listener;

    /**
     * Set in onCreateView and read by saveTimeFrame; hostActivity holds the same host, cast in
     * onCreate.
     */
    private TricksActivity tricksActivity;
    private TricksActivity hostActivity;
    /**
     * Both pickers share this calendar, so each dialog opens at the last time chosen in either
     * one.
     */
    private Calendar calendar;
    private TimePickerDialog.OnTimeSetListener fromTimeListener;
    private TimePickerDialog.OnTimeSetListener toTimeListener;

    private View rootView;
    @BindView(R.id.toLayout)
    RelativeLayout toLayout;
    @BindView(R.id.fromLayout)
    RelativeLayout fromLayout;
    @BindView(R.id.fromText)
    CustomTextViewRegular fromText;
    @BindView(R.id.toText)
    CustomTextViewRegular toText;


    public TricksTimeFrameActionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = (TricksActivity) getActivity();
        if (hostActivity.selectedAction != null) {
            if (hostActivity.selectedAction.getOtherAction() != null) {
                paramsJson = hostActivity.selectedAction.getOtherAction().getJsonParams();
            }
        }
        Log.e("jObjParamsString", "" + paramsJson);
        // An action without stored params starts from an empty object, which then receives only
        // the timezone.
        if (paramsJson == null) {
            paramsJson = "{}";
        }
        try {
            paramsObject = new JSONObject(paramsJson);
            // The current home's timezone is written into the params object, replacing any stored
            // value.
            paramsObject.put("timezone", hostActivity.appContainer.getCurrentHome().getTimezone());
        } catch (JSONException e) {
        }

        calendar = Calendar.getInstance();
        fromTimeListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                try {
                    // Zero-pads both fields and appends seconds: 9:05 becomes "09" + "05" + "00" =
                    // "090500".
                    String hourString = hourOfDay + "";
                    if (hourString.length() == 1) {
                        hourString = "0" + hourString;
                    }
                    String minuteString = minute + "";
                    if (minuteString.length() == 1) {
                        minuteString = "0" + minuteString;
                    }
                    paramsObject.put("from", hourString + minuteString + "00");
                } catch (JSONException e) {
                }
                updateFromText();
            }


            // Shows the calendar time as 24-hour HH:mm in a US locale, then checks again whether
            // the save button should appear.
            private void updateFromText() {
                String myFormat = "HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                fromText.setText(sdf.format(calendar.getTime()));
                updateSaveVisibility();
            }
        };

        toTimeListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                try {
                    String hourString = hourOfDay + "";
                    if (hourString.length() == 1) {
                        hourString = "0" + hourString;
                    }
                    String minuteString = minute + "";
                    if (minuteString.length() == 1) {
                        minuteString = "0" + minuteString;
                    }
                    // Uses the same encoding as the start time, stored under "to".
                    paramsObject.put("to", hourString + minuteString + "00");
                } catch (JSONException e) {
                }
                updateToText();
            }


            private void updateToText() {
                String myFormat = "HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                toText.setText(sdf.format(calendar.getTime()));
                updateSaveVisibility();
            }
        };
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_time_frame_exception, container, false);
        ButterKnife.bind(this, rootView);
        tricksActivity = (TricksActivity) getActivity();
        if (tricksActivity.selectedAction.getOtherAction() != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 20);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored times and the save button are updated 20 ms later on the main thread, after
        // the listeners below are set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTimeTexts();
                updateSaveVisibility();
            }
        }, 20);

        fromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker follows the device's 24-hour setting and starts at the time held in
                // the shared calendar.
                new TimePickerDialog(hostActivity, 4, fromTimeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(hostActivity)).show();
            }
        });
        toLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(hostActivity, 4, toTimeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(hostActivity)).show();
            }
        });


    }

    /**
     * Turns stored HHmmss strings back into HH:mm text, so "173000" gives "17" and "30" and is
     * shown as "17:30". A missing key throws JSONException, which leaves that label unchanged.
     */
    private void updateTimeTexts() {
        try {
            String from = paramsObject.getString("from");
            String fromHrs = from.substring(0, 2);
            String fromMins = from.substring(2, 4);
            if (fromHrs.length() == 1) {
                fromHrs = "0" + fromHrs;
            }
            if (fromMins.length() == 1) {
                fromMins = "0" + fromMins;
            }
            fromText.setText("" + fromHrs + ":" + fromMins);
        } catch (JSONException e) {
        }

        try {
            String to = paramsObject.getString("to");
            String toHrs = to.substring(0, 2);
            String toMins = to.substring(2, 4);
            if (toHrs.length() == 1) {
                toHrs = "0" + toHrs;
            }
            if (toMins.length() == 1) {
                toMins = "0" + toMins;
            }
            toText.setText("" + toHrs + ":" + toMins);
        } catch (JSONException e) {
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a ClassCastException that names the host if the host doesn't
        // implement the listener interface.
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Save is offered only once both ends of the frame exist; INVISIBLE keeps the button's space
     * in the bar.
     */
    private void updateSaveVisibility() {
        Log.e("manageTextSaveVisibility",""+paramsObject);
        if (paramsObject.has("from") && paramsObject.has("to")) {
            hostActivity.rightButton.setVisibility(View.VISIBLE);
        } else {
            hostActivity.rightButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    public interface OnFragmentInteractionListener {
    }

    /**
     * Creates a "time_frame" record for the selected action if it has none. The home id and
     * serialized params are always overwritten. An action that already has an id is also added to
     * actionsToUpdate.
     */
    public void saveTimeFrame() {

        // Reuses the action's existing record so its identifiers are kept; only a new record gets
        // the trick id, the type and the action id.
        TrickActionRecord trickActionRecord = tricksActivity.selectedAction.getOtherAction();
        if (trickActionRecord == null) {
            trickActionRecord = new TrickActionRecord();
            trickActionRecord.setTrickId(tricksActivity.trick.getId());
            trickActionRecord.setType("time_frame");
            trickActionRecord.setId(trickActionRecord.getId());
            trickActionRecord.setTrickActionId(tricksActivity.selectedAction.getId());
        }

        trickActionRecord.setHomeId(tricksActivity.appContainer.getCurrentHomeId());
        // Stores the whole params object as JSON text, timezone included.
        trickActionRecord.setJsonParams("" + paramsObject);
        tricksActivity.selectedAction.setOtherAction(trickActionRecord);
        if (tricksActivity.selectedAction.getId() != null) {
            tricksActivity.actionsToUpdate.add(tricksActivity.selectedAction);
        }
    }

}
