/*
 * Shows the energy cost and wattage of a switch passed in through intent extras, under a custom
 * action bar whose title carries the switch name and whose back arrow closes the screen.
 */
package mobile.alfred.com.ui.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

public class IottySwitchSettingsActivity extends AppCompatActivity {

    private String switchName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iotty_switch_settings);

        //Get parameters from intent
        String iottyEnergyCost = getIntent().getStringExtra("iottyEnergyCost");
        String iottyWatt = getIntent().getStringExtra("iottyWatt");
        // switchName is stored before setupActionBar runs, because the title is built from it.
        switchName = getIntent().getStringExtra("nameSwitch");

        setupActionBar();

        CustomTextViewRegular energyCost = (CustomTextViewRegular) findViewById(R.id.energy_cost);
        CustomTextViewRegular watt = (CustomTextViewRegular) findViewById(R.id.watt);

        // A missing extra leaves the layout's default text; a watt value such as "12" is shown as
        // "12 W".
        if (iottyEnergyCost != null) {
            energyCost.setText(iottyEnergyCost);
        }

        if (iottyWatt != null) {
            watt.setText(iottyWatt + " W");
        }

	}

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        // The back arrow, title and subtitle are looked up inside the custom view set just above,
        // so setCustomView has to come first.
        ImageView backArrow = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(getResources().getString(R.string.iotty_settings));
        // The title is the switch name followed by a suffix; for example, "Kitchen" becomes
        // "Kitchen - SETTINGS".
        title.setText(switchName + " - SETTINGS");
        CustomTextViewItalic subtitle = (CustomTextViewItalic) actionBar.getCustomView().findViewById(R.id.textRight);
        // INVISIBLE hides the subtitle but keeps its space in the bar layout.
        subtitle.setVisibility(View.INVISIBLE);
    }
}
