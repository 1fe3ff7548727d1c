/*
 * Lists tricks by name in an ArrayAdapter and shows a check image on each row whose name matches
 * the value given to setCurrentTrick. getView reuses convertView when the list offers one. Under
 * an Italian locale it translates the same default names as the widget adapter plus "none". It
 * then sets the check's visibility from the stored current name.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Locale;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import unnamed.Trick;

public class TricksControllerAdapter extends ArrayAdapter<Trick> {

	/**
	 * Same list as the one given to super; getView reads names from this reference.
	 */
	private List<Trick> tricks;
	private View v;
	/**
	 * Name of the checked trick; while null, every row's check is hidden.
	 */
	private String currentScenario;

	public TricksControllerAdapter(Context context, int textViewResourceId, List<Trick> items) {
		super(context, textViewResourceId, items);
		this.tricks = items;
	}

	/**
	 * Inflates a row only when no recycled view is passed in, otherwise it refills the recycled
	 * one.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.flic_tricks_item, null);
		}
		CustomTextViewSemiBold tv = (CustomTextViewSemiBold) v.findViewById(R.id.itemTextView);

		//for the default scenarios there's the need to display them in a
		//translated way

		if(Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())){
			if (tricks.get(position).getName().equalsIgnoreCase("coming back")){
				tv.setText(getContext().getString(R.string.coming_back));
			}else if(tricks.get(position).getName().equalsIgnoreCase("going out")){
				tv.setText(getContext().getString(R.string.going_out));
			}else if(tricks.get(position).getName().equalsIgnoreCase("good morning")){
				tv.setText(getContext().getString(R.string.goodmorning));
			}else if(tricks.get(position).getName().equalsIgnoreCase("good night")){
				tv.setText(getContext().getString(R.string.goodnight));
			}else if(tricks.get(position).getName().equalsIgnoreCase("showering")){
				tv.setText(getContext().getString(R.string.showering));
			}else if(tricks.get(position).getName().equalsIgnoreCase("none")){
				tv.setText(getContext().getString(R.string.none));
			}else{
				tv.setText(tricks.get(position).getName());
			}
		}else{
			tv.setText(tricks.get(position).getName());
		}


		ImageView image = (ImageView) v.findViewById(R.id.imageViewCheck);
		// The match ignores case, so "good night" checks a row named "Good Night". Rows sharing
		// that name are all checked.
		if (currentScenario != null) {

			if (currentScenario.equalsIgnoreCase(tricks.get(position).getName())) {
				image.setVisibility(View.VISIBLE);
			} else {
				// Visibility is set on every path because a recycled row keeps whatever its last
				// use left. INVISIBLE keeps the image's space so row text stays aligned.
				image.setVisibility(View.INVISIBLE);
			}
		} else {
			image.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	/**
	 * Only stores the name and triggers no refresh, so rows already drawn keep their old check
	 * until getView runs for them again.
	 */
	public void setCurrentTrick(String string){
		this.currentScenario = string;

	}

}
