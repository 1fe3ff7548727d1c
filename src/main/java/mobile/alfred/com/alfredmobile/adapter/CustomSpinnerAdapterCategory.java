/*
 * Spinner adapter for category names in SlidingTabDetailHomeSettingActivity. The closed view is
 * ArrayAdapter's default for the given layout, and drop-down rows use the send-invitation row
 * layout.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.settings.SlidingTabDetailHomeSettingActivity;

public class CustomSpinnerAdapterCategory extends ArrayAdapter<String>
{
	private SlidingTabDetailHomeSettingActivity activity;
	private ArrayList<String> listItems;
	/**
	 * Points at the text view of the last drop-down row built.
	 */
	private CustomTextViewRegular text;

	public CustomSpinnerAdapterCategory(SlidingTabDetailHomeSettingActivity context, int layoutId, ArrayList<String> data) {
		super(context, layoutId, data);

		activity = context;
		listItems = data;

		setDropDownViewResource(R.layout.spinner_dropdownview_custom);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only its text is replaced, so the layout is inflated
		// just once per visible row.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.category_spinner_row_send_invitation, parent, false);
		}

		// row -> for set text etc
		String item = listItems.get(position);

		text = (CustomTextViewRegular) view.findViewById(R.id.text);
		text.setText(item);

		return view;
	}
}
