/*
 * Spinner adapter for sprinkler zones in DashboardSprinklerActivity. In the drop-down list it
 * shows each zone's label next to a colored marker, while the closed view stays ArrayAdapter's
 * default for the given layout.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.dashboard.DashboardSprinklerActivity;

public class CustomSprinklerSpinnerAdapter extends ArrayAdapter<String>
{
	private DashboardSprinklerActivity activity;
	private ArrayList<String> listItems;
	/**
	 * Text view of the last drop-down row built; overwritten on each call.
	 */
	private CustomTextViewRegular text;

	public CustomSprinklerSpinnerAdapter(DashboardSprinklerActivity context, int layoutId, ArrayList<String> data) {
		super(context, layoutId, data);

		activity = context;
		listItems = data;

		setDropDownViewResource(R.layout.spinner_dropdownview_custom);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so both the label and the icon are set again for each
		// position.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.zone_spinner_item, parent, false);
		}

		// row -> for set text etc
		String item = listItems.get(position);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView48);

		text = (CustomTextViewRegular) view.findViewById(R.id.text);
		text.setText(item);

		// Labels "1" to "6" each pick a color: red, blue, brown, white, green and yellow in that
		// order. Any other label sets no image, so the icon keeps whatever the row showed before.
		switch (item) {
			case "1":
				imageView.setImageResource(R.drawable.zone_red);
				break;

			case "2":
				imageView.setImageResource(R.drawable.zone_blue);
				break;

			case "3":
				imageView.setImageResource(R.drawable.zone_brown);
				break;

			case "4":
				imageView.setImageResource(R.drawable.zone_white);
				break;

			case "5":
				imageView.setImageResource(R.drawable.zone_green);
				break;

			case "6":
				imageView.setImageResource(R.drawable.zone_yellow);
				break;
		}

		return view;
	}
}
