/*
 * Lets the user choose a delay in hours and minutes for the trick action selected in
 * TricksActivity, shows it as HH:MM, and stores it on that action's TimeAction as a millisecond
 * count in text. The hours and minutes string fields are the shared state: onCreateView loads them
 * from an existing TimeAction, the picker dialog's listeners rewrite them as the wheels turn, the
 * dialog's close button pads and displays them, and saveDelay converts them to milliseconds.
 * saveDelay reads the activity field set in onCreateView, so the view must be created before it is
 * called.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Utils;

import unnamed.TimeAction;

public class TricksExceptionTimePageFragment extends Fragment {
    @BindView(R.id.delayLayout)
    RelativeLayout delayLayout;
    @BindView(R.id.delayText)
    CustomTextViewRegular delayText;

    private OnFragmentInteractionListener listener;
    private String firstArg, secondArg;
    private View rootView;
    private TricksActivity activity;
    /**
     * Together with minutes, the defaults give a delay of zero hours and one minute. While the
     * dialog is open these may hold unpadded text such as "5"; closing pads them to two digits,
     * and saveDelay parses either form.
     */
    private String hours = "00";
    private String minutes = "01";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_time_exception, container, false);
        ButterKnife.bind(this, rootView);
        activity = (TricksActivity) getActivity();

        // Only an existing TimeAction is read back; without one the defaults stay and the delay
        // text keeps whatever the layout gives it.
        if (activity.selectedAction.getTimeAction() != null) {
            // The restore runs on the main looper about 20 ms after this method returns, so it
            // runs after the view has been handed back.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // deltaTime is milliseconds held as text; a non-numeric value makes parseLong
                    // throw NumberFormatException inside the posted task.
                    long delay = Long.parseLong(activity.selectedAction.getTimeAction().getDeltaTime());
                    // Example: 5,400,000 ms is 90 whole minutes, 90 % 60 gives 30 minutes, and
                    // dividing by 3,600,000 gives 1 hour, so the text becomes "01:30". Hours are
                    // not reduced modulo 24, so 100 hours shows as "100".
                    int minutes = (int) (delay / (1000 * 60) % 60);
                    int hours = (int) (delay / (1000 * 60 * 60));
                    String minString = minutes + "";
                    String horString = hours + "";
                    if (horString.length() == 1)
                        horString = "0" + horString;
                    if (minString.length() == 1)
                        minString = "0" + minString;
                    delayText.setText(horString + ":" + minString);
                    // The local minutes and hours shadow the fields, so the fields are reached
                    // through the outer instance.
                    TricksExceptionTimePageFragment.this.hours = horString;
                    TricksExceptionTimePageFragment.this.minutes = minString;
                    // A stored delay is complete, so the activity's save button is shown at once.
                    activity.rightButton.setVisibility(View.VISIBLE);
                }
            }, 20);
        }

        delayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelayPicker();
            }

            // A new dialog and new pickers are built on every tap; only the hours and minutes
            // fields carry values from one opening to the next.
            private void showDelayPicker() {
                final Dialog dialog = new Dialog(activity);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // dimAmount is set on the window's own attributes, which are then copied into lp
                // and applied back, so the 0.7 dim is kept.
                wlp.dimAmount = 0.7f;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());
                window.setAttributes(lp);

                dialog.setContentView(R.layout.popup_choose_delay);

                final NumberPicker hourPicker = (NumberPicker) dialog.findViewById(R.id.numberPickerHour);
                final NumberPicker minutePicker = (NumberPicker) dialog.findViewById(R.id.numberPickerMinutes);
                final CustomTextViewRegular minutesText = (CustomTextViewRegular) dialog.findViewById(R.id.minutesText);
                final CustomTextViewRegular hoursText = (CustomTextViewRegular) dialog.findViewById(R.id.hoursText);
                // These ranges suit hour 0, where a zero-minute delay is not allowed; the lines
                // just before the dialog opens lower the minimum when the stored hour is not zero.
                minutePicker.setMinValue(1);
                minutePicker.setMaxValue(59);

                hourPicker.setMinValue(0);
                hourPicker.setMaxValue(23);

                hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker,
                                              int oldVal, final int newVal) {

                        // The hour is stored 100 ms later, and only if the wheel still shows
                        // newVal, so values the wheel has already moved past are not kept.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (newVal == hourPicker.getValue())
                                    hours = newVal + "";
                            }
                        }, 100);
                        // A zero delay is not allowed: with no hours at least one minute is required
                        if (hourPicker.getValue() == 0) {
                            minutePicker.setMinValue(1);
                            minutePicker.setMaxValue(59);
                        } else {
                            minutePicker.setMinValue(0);
                            minutePicker.setMaxValue(59);
                        }
                        // The minute is read after the range change because raising the minimum to
                        // 1 moves a wheel showing 0 up to 1, and that new value must be stored.
                        minutes = minutePicker.getValue() + "";

                        // The unit label follows the hour count: exactly 1 takes the singular
                        // string, and every other value takes the plural.
                        if (hourPicker.getValue() == 1)
                            hoursText.setText(getResources().getString(R.string.hour).toLowerCase());
                        else
                            hoursText.setText(getResources().getString(R.string.hours).toLowerCase());
                    }
                });
                // Blocking descendant focus keeps the picker's inner text field from taking focus,
                // so values change only by scrolling.
                hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker,
                                              int oldVal, final int newVal) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (newVal == minutePicker.getValue())
                                    minutes = newVal + "";
                            }
                        }, 100);
                        // A zero delay is not allowed: with no minutes at least one hour is required
                        if (minutePicker.getValue() == 0) {
                            hourPicker.setMinValue(1);
                            hourPicker.setMaxValue(23);
                        } else {
                            hourPicker.setMinValue(0);
                            hourPicker.setMaxValue(23);
                        }
                        hours = hourPicker.getValue() + "";

                        if (minutePicker.getValue() == 1)
                            minutesText.setText(getResources().getString(R.string.minute).toLowerCase());
                        else
                            minutesText.setText(getResources().getString(R.string.minutes).toLowerCase());
                    }
                });

                minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                Utils.setDividerColor(hourPicker, getResources().getColor(R.color.grey_gideon));
                Utils.setDividerColor(minutePicker, getResources().getColor(R.color.grey_gideon));
                Utils.setNumberPickerTextColor(hourPicker, getResources().getColor(R.color.grey_gideon));
                Utils.setNumberPickerTextColor(minutePicker, getResources().getColor(R.color.grey_gideon));


                // setValue does not call the change listeners, so the minute range is adjusted
                // here by hand. The hour must be set first: for a stored "01:00", the minimum
                // drops to 0 before the minute is set to 0, whereas with the minimum still at 1
                // the 0 would be clamped to 1.
                hourPicker.setValue(Integer.parseInt(hours));
                if (hourPicker.getValue() != 0)
                    minutePicker.setMinValue(0);
                minutePicker.setValue(Integer.parseInt(minutes));

                // Closing is the only step that updates the on-screen delay text and shows the
                // save button.
                CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
                closeDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Padding makes the fields match the two-digit form that onCreateView also
                        // produces, for example "5" becomes "05".
                        if (hours.length() == 1)
                            hours = "0" + hours;
                        if (minutes.length() == 1)
                            minutes = "0" + minutes;
                        delayText.setText(hours + ":" + minutes);
                        activity.rightButton.setVisibility(View.VISIBLE);
                    }
                });

                // The fields are re-read because setValue clamps out-of-range values; for example,
                // stored "00" hours with "00" minutes comes back as one minute.
                minutes = minutePicker.getValue() + "";
                hours = hourPicker.getValue() + "";

                dialog.show();
            }
        });
        return rootView;
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise a
     * ClassCastException is thrown that names the activity.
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
        // The reference is dropped so the fragment does not keep the detached activity.
        listener = null;
    }

    /**
     * Reuses the action's TimeAction or creates one whose id equals the action id. The stored
     * delta is minutes plus hours in milliseconds; for example, "01" and "30" give 3,600,000 +
     * 1,800,000 = "5400000". The action is queued in actionsToUpdate only if it already has an id;
     * otherwise the new TimeAction is only attached to it.
     */
    public void saveDelay() {
        TimeAction delay = activity.selectedAction.getTimeAction();
        if (delay == null) {
            delay = new TimeAction();
            delay.setTrickId(activity.trick.getId());
            delay.setTrickActionId(activity.selectedAction.getId());
            delay.setId(delay.getTrickActionId());
        }
        delay.setHomeId(activity.appContainer.getCurrentHomeId());
        delay.setDeltaTime((TimeUnit.MINUTES.toMillis(Long.parseLong(minutes)) +
                TimeUnit.HOURS.toMillis(Long.parseLong(hours))) + "");
        activity.selectedAction.setTimeAction(delay);
        if (activity.selectedAction.getId() != null)
            activity.actionsToUpdate.add(activity.selectedAction);
    }

    /**
     * Declares no methods; it exists so that onAttach can require the host activity to implement
     * it.
     */
    public interface OnFragmentInteractionListener {
    }
}
