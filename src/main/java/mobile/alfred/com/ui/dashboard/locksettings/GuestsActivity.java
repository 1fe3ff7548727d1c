/*
 * Shows the guest list layout under a custom action bar with a back arrow and the key-sharing
 * title; no other logic is defined here.
 */
package mobile.alfred.com.ui.dashboard.locksettings;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

public class GuestsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guests);
		setupActionBar();
	}

	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_settings);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		// The Theme-taking getDrawable overload exists only from API 21 on; older versions use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.arrow_back, null));
		} else {
			getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.arrow_back));
		}
		final android.support.v7.app.ActionBar actBar = getSupportActionBar();
		actBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
		// The title view is looked up inside the custom layout installed above, so setCustomView
		// must run first.
		CustomTextViewSemiBold title = (CustomTextViewSemiBold) actBar.getCustomView().findViewById(android.support.v4.R.id.title);
		title.setText(R.string.key_sharing);
	}

}
