/*
 * Shows a Fibaro settings screen with a custom blue action bar whose back arrow reopens one of
 * three sensor dashboards. The dashboard is chosen by the "provenienza" extra, and all of this
 * screen's intent extras are passed back to it. openFrom copies a dashboard's extras in, so a
 * round trip returns the dashboard to the data it started with.
 */
package mobile.alfred.com.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardFloodSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardTemperatureSensorActivity;

public class FibaroSettingsActivity extends AppCompatActivity{

    private FibaroSettingsActivity thisActivity;
    /**
     * Read from the "provenienza" extra in onCreate; it selects which dashboard the back arrow
     * opens.
     */
    private String provenance = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fibaro_settings);

        thisActivity = this;

        setupActionBar();

        Intent intent = getIntent();
        provenance = intent.getStringExtra("provenienza");

    }

    /**
     * Opens this screen from a Fibaro dashboard with the dashboard's own extras, which the back
     * arrow hands back, and closes the dashboard.
     */
    public static void openFrom(Activity dashboard, String provenance) {
        Intent intent = new Intent(dashboard, FibaroSettingsActivity.class);
        intent.putExtras(dashboard.getIntent());
        intent.putExtra("provenienza", provenance);
        dashboard.startActivity(intent);
        dashboard.finish();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        ImageView back = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;

                // "doorWindowSensor" and "floodSensor" pick their dashboards; any other value
                // falls through to the temperature sensor dashboard.
                if(provenance.equals("doorWindowSensor")){
                    intent = new Intent(thisActivity, DashboardDoorWindowSensorActivity.class);
                }else if(provenance.equals("floodSensor")){
                    intent = new Intent(thisActivity, DashboardFloodSensorActivity.class);
                }else{
                    intent = new Intent(thisActivity, DashboardTemperatureSensorActivity.class);
                }

                // Forwards every extra this screen received, which openFrom copied from the
                // dashboard, so the reopened dashboard gets its original data.
                intent.putExtras(getIntent());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing here, just as openFrom finishes the dashboard, keeps only one of the
                // two screens alive at a time.
                finish();

            }
        });

        CustomTextViewSemiBold titleCustom = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        titleCustom.setText(getResources().getString(R.string.fibaro_settings));
    }

}
