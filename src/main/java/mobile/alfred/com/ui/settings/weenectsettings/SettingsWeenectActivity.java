/*
 * Serves as a menu screen for one tracker: it takes the tracker's status text and two ids from the
 * launching intent and forwards them to the settings and notification screens. Both of those
 * screens are started with request code 0. Whatever "status" extra comes back replaces the held
 * status, so the next screen opened gets the latest copy. The activities screen receives only the
 * tracker id and returns nothing.
 */
package mobile.alfred.com.ui.settings.weenectsettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;

public class SettingsWeenectActivity extends AppCompatActivity {

	/** Proprietary tracker id. */
	private String proprietaryIdTracker;
	
	/**
	 * Id forwarded to every child screen; it is the only value the activities screen receives.
	 */
	private String idTracker;

	/** Tracker status. */
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_weenect);
		setupActionBar();
		// The status arrives under the key "status" but is forwarded to children under the key
		// "trackerStatus".
		status = getIntent().getStringExtra("status");
		proprietaryIdTracker = getIntent().getStringExtra("proprietaryIdTracker");
        idTracker = getIntent().getStringExtra("idTracker");
		Log.d(SettingsWeenectActivity.class.getSimpleName(), "trackerStatus " + status );
	}

	/**
	 * Tracker settings handler.
	 *
	 * @param view found view.
	 */
	public void trackerSettings(View view) {
		Intent intentTinkerSettings = new Intent(this, TrackerSettingsWeenectActivity.class);
		intentTinkerSettings.putExtra("trackerStatus", status);
		intentTinkerSettings.putExtra("proprietaryIdTracker", proprietaryIdTracker);
        intentTinkerSettings.putExtra("idTracker", idTracker);
		// Request code 0 routes the child's reply to onActivityResult, which reads the "status"
		// extra from it.
		startActivityForResult(intentTinkerSettings, 0);
	}

	/**
	 * Notifications handler.
	 *
	 * @param view found view.
	 */
	public void notifications(View view) {
		Intent intentNotificationsSettings = new Intent(this, TrackerNotificationsWeenectActivity.class);
		intentNotificationsSettings.putExtra("trackerStatus", status);
		intentNotificationsSettings.putExtra("proprietaryIdTracker", proprietaryIdTracker);
        intentNotificationsSettings.putExtra("idTracker", idTracker);
		startActivityForResult(intentNotificationsSettings, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				// Replaces the held status with the child's copy; for example, the notifications
				// screen returns a status whose "notification" field holds the values from its
				// last successful save.
				status = data.getStringExtra("status");
				break;
		}
	}

	/** Setups action bar. */
	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
		ImageView back = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes without calling setResult, so the screen that launched this one gets no
				// returned data.
				finish();
			}
		});

		// The title view is looked up by the support library's title id inside the custom bar
		// layout.
		CustomTextViewSemiBold titleTextView = (CustomTextViewSemiBold) mActionBar.getCustomView()
				.findViewById(android.support.v4.R.id.title);
		titleTextView.setText(R.string.weenect_settings);
	}

    /**
     * Activities handler.
     *  @param view found view.
     *
     */
    public void activities(View view) {
        Intent intent = new Intent(this, TrackerSettingsActivitiesActivity.class);
        intent.putExtra("idTracker", idTracker);
        // Started without a request code, so nothing this screen returns reaches onActivityResult.
        startActivity(intent);
    }
}
