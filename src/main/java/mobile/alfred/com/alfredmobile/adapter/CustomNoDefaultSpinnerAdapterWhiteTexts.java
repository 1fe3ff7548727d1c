/*
 * Same string spinner as CustomNoDefaultSpinnerAdapter, except that the closed view's text gets
 * the blu_gideon color; drop-down rows use the custom row layout.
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

public class CustomNoDefaultSpinnerAdapterWhiteTexts extends ArrayAdapter<String>
{
	private Activity activity;
	/**
	 * Holds the text view of the most recently built drop-down row; each call overwrites it.
	 */
	private CustomTextViewRegular text;
	private ArrayList<String> listItems;

	public CustomNoDefaultSpinnerAdapterWhiteTexts(Activity context, int layoutId, ArrayList<String> data) {
		super(context, layoutId, data);

		activity = context;
		listItems = data;

		setDropDownViewResource(R.layout.spinner_dropdownview_custom);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row if given, otherwise inflates one, then writes the string at this
		// position into it; an index past the list throws.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Casts the closed view, so the constructor's layout must have a CustomTextViewRegular
		// root.
		View textView = super.getView(position, convertView, parent);
		((CustomTextViewRegular) textView).setTextColor(activity.getResources().getColor(R.color.blu_gideon));
		return textView;
	}
}
