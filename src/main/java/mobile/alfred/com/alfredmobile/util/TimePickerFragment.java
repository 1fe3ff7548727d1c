/*
 * Shows a time-picker dialog preset to the current local time and hands the chosen time straight
 * to the host activity, which must be a TimePickerDialog.OnTimeSetListener; onAttach captures
 * activity and listener before onCreateDialog uses them.
 */
package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

import mobile.alfred.com.alfredmobile.R;

public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener mListener;
    private int hour;
    private int minute;
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Verify that the host activity implements the callback interface
        try {
            // A failed cast is rethrown with the activity's name in the message, so a host that
            // cannot receive the time fails on attach rather than when the dialog is built.
            mListener = (TimePickerDialog.OnTimeSetListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnTimeSetListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // Passing mListener directly means the host's onTimeSet receives the picked hour and
        // minute; the clock mode follows the device's 24-hour setting.
        return new TimePickerDialog(activity, R.style.datePickerTheme, mListener, hour, minute, DateFormat.is24HourFormat(activity));

    }
}
