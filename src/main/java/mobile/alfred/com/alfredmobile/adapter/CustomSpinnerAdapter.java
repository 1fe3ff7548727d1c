/*
 * Spinner adapter for string modes. It keeps ArrayAdapter's closed view for the given layout and
 * builds drop-down rows from spinner_row, reusing recycled rows.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

public class CustomSpinnerAdapter extends ArrayAdapter<String>
{
	/**
	 * Same list instance handed to ArrayAdapter, so both read the same entries.
	 */
	ArrayList<String> listMode;
	private Activity context;

	public CustomSpinnerAdapter(Activity mainActivity, int layoutId, ArrayList<String> mode) {
		super(mainActivity, layoutId, mode);
		context = mainActivity;
		listMode = mode;
		setDropDownViewResource(R.layout.spinner_dropdownview_custom);
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		View view = cnvtView;
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.spinner_row, prnt, false);
		}

		// row -> for set text etc
		CustomTextViewRegular name = view.findViewById(R.id.spinnerText);
		// Rows are filled from listMode by position, so a drop-down row's text matches the spinner
		// entry at that position.
		name.setText(listMode.get(position));

		return view;
	}
}
