/*
 * Spinner adapter for a list of strings. Its closed view uses the layout given to the constructor,
 * tinted grey, and its drop-down rows come from a custom row layout.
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

public class CustomNoDefaultSpinnerAdapter extends ArrayAdapter<String>
{
	private Activity activity;
	private ArrayList<String> listItems;

	public CustomNoDefaultSpinnerAdapter(Activity context, int layoutId, ArrayList<String> data) {
		super(context, layoutId, data);

		activity = context;
		listItems = data;

		setDropDownViewResource(R.layout.spinner_dropdownview_custom);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one and inflates a new row only otherwise, then
		// writes the string at this position into its text view.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.category_spinner_row_send_invitation, parent, false);
		}

		// row -> for set text etc
		String item = listItems.get(position);
		CustomTextViewRegular text = (CustomTextViewRegular) view.findViewById(R.id.text);
		text.setText(item);

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout passed in must have a CustomTextViewRegular as its root, since ArrayAdapter
		// returns that root and the cast fails otherwise.
		View textView = super.getView(position, convertView, parent);
		((CustomTextViewRegular) textView).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
		return textView;
	}
}
