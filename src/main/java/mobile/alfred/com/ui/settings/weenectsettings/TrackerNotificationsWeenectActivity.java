/*
 * Lets the user toggle six notification switches for one tracker and send them as a JSON update:
 * geofence and low-battery alerts, each by app, mail and SMS. The tracker status JSON from the
 * intent fills the switches, and any switch change reveals the save text in the action bar.
 * Tapping the save text builds a JSON object from the switches and runs an UpdateTrackerTask on
 * this screen's executor while a progress dialog shows. onSaveSuccess writes the new values back
 * into the held status string, which is returned to the caller on back. showError reverts the
 * switches to that status.
 */
package mobile.alfred.com.ui.settings.weenectsettings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.UpdateTrackerTask;

public class TrackerNotificationsWeenectActivity extends AppCompatActivity {

	/** Notification switches. */
	private SwitchCompat geoFencesAppSwitch, geoFencesMailSwitch, geoFencesSmsSwitch, lowBatteryAppSwitch,
			lowBatteryMailSwitch, lowBatterySmsSwitch;

	/**
	 * Holds the status parsed at load time; updateTrackerStatus works on its own local object
	 * instead.
	 */
	private JSONObject trackerStatusObject;

	/** The progress. */
	private ProgressDialog progressDialog;

	/** Save button, shown when a setting changes. */
	private CustomTextViewItalic saveText;

	/**
	 * Status JSON text. It starts as the intent's copy and is the value returned in onBackPressed,
	 * so only saved changes leave this screen.
	 */
	private String trackerStatus;
	private String proprietaryIdTracker, idTracker;

	/** Thread pool executor. */
	private ThreadPoolExecutor executor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trackernotificatins_weenect);
		setupActionBar();
        idTracker = getIntent().getStringExtra("idTracker");
        proprietaryIdTracker = getIntent().getStringExtra("proprietaryIdTracker");

		// The queue holds at most 80 waiting tasks. The pool keeps up to 60 core threads and grows
		// toward 80 only when the queue is full. Because core timeout is allowed, idle threads end
		// after 10 seconds.
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
		executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
		executor.allowCoreThreadTimeOut(true);

		geoFencesAppSwitch = (SwitchCompat) findViewById(R.id.geoFencesApp);
		geoFencesMailSwitch = (SwitchCompat) findViewById(R.id.geoFencesMail);
		geoFencesSmsSwitch = (SwitchCompat) findViewById(R.id.geoFencesSms);
		lowBatteryAppSwitch = (SwitchCompat) findViewById(R.id.lowBatteryApp);
		lowBatteryMailSwitch = (SwitchCompat) findViewById(R.id.lowBatteryMail);
		lowBatterySmsSwitch = (SwitchCompat) findViewById(R.id.lowBatterySms);
		trackerStatus = getIntent().getStringExtra("trackerStatus");
		// The switches are set before the listeners below are attached, so filling them from the
		// status does not reveal the save text. setupActionBar must already have run, because the
		// listeners use saveText.
		loadNotificationSettings(trackerStatus);
		// Each listener only reveals the save text; switching back to the loaded value leaves it
		// visible.
		geoFencesAppSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveText.setVisibility(View.VISIBLE);
			}
		});
		geoFencesMailSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveText.setVisibility(View.VISIBLE);
			}
		});
		geoFencesSmsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveText.setVisibility(View.VISIBLE);
			}
		});
		lowBatteryAppSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveText.setVisibility(View.VISIBLE);
			}
		});
		lowBatteryMailSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveText.setVisibility(View.VISIBLE);
			}
		});
		lowBatterySmsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveText.setVisibility(View.VISIBLE);
			}
		});
	}

	private void loadNotificationSettings(String trackerStatusString) {
		try {
			// The "notification" field holds nested JSON as a string, so it is read with getString
			// and parsed again, matching how updateTrackerStatus writes it.
			trackerStatusObject = new JSONObject(trackerStatusString);
			String notification = trackerStatusObject.getString("notification");
			JSONObject notificationsJson = new JSONObject(notification);
			boolean area_appli_notification = notificationsJson.getBoolean("area_appli_notification");
			boolean area_mail_notification = notificationsJson.getBoolean("area_mail_notification");
			boolean area_sms_notification = notificationsJson.getBoolean("area_sms_notification");
			boolean battery_appli_notification = notificationsJson.getBoolean("battery_appli_notification");
			boolean battery_mail_notification = notificationsJson.getBoolean("battery_mail_notification");
			boolean battery_sms_notification = notificationsJson.getBoolean("battery_sms_notification");

			// The switches are set only after all six flags are read. A missing or non-boolean
			// flag therefore throws before any switch changes, and every switch keeps its prior
			// state.
			geoFencesAppSwitch.setChecked(area_appli_notification);
			geoFencesMailSwitch.setChecked(area_mail_notification);
			geoFencesSmsSwitch.setChecked(area_sms_notification);

			lowBatteryAppSwitch.setChecked(battery_appli_notification);
			lowBatteryMailSwitch.setChecked(battery_mail_notification);
			lowBatterySmsSwitch.setChecked(battery_sms_notification);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Returns the status as updated by the last successful save, or the original if there was
		// none. The back arrow also goes through here, so both exits set a result.
		intent.putExtra("status", trackerStatus);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/** Setups action bar. */
	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_homeoptimize);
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
				onBackPressed();
			}
		});

		CustomTextViewSemiBold titleTextView = (CustomTextViewSemiBold) mActionBar.getCustomView()
				.findViewById(android.support.v4.R.id.title);
		titleTextView.setText(R.string.tracker_notifications);

		saveText = (CustomTextViewItalic) mActionBar.getCustomView().findViewById(R.id.textRight);
		// Hidden until a switch changes; onSaveSuccess hides it again.
		saveText.setVisibility(View.INVISIBLE);
		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitNotifications();
			}
		});
	}

	private void submitNotifications() {
		JSONObject notificationsJsonObject = new JSONObject();
		try {
			notificationsJsonObject = new JSONObject();
			notificationsJsonObject.put("area_appli_notification", geoFencesAppSwitch.isChecked());
			notificationsJsonObject.put("area_mail_notification", geoFencesMailSwitch.isChecked());
			notificationsJsonObject.put("area_sms_notification", geoFencesSmsSwitch.isChecked());
			notificationsJsonObject.put("battery_appli_notification", lowBatteryAppSwitch.isChecked());
			notificationsJsonObject.put("battery_mail_notification", lowBatteryMailSwitch.isChecked());
			notificationsJsonObject.put("battery_sms_notification", lowBatterySmsSwitch.isChecked());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Matches ids ignoring case and yields null when no device in the application container
		// matches; a null device is passed to the task as it is.
		SmartDevice smartDevice = findDevice(idTracker);
		showProgress(getResources().getString(R.string.wait_a_moment));
		// Each save starts a new task on the pool, and the switch values are sent as a JSON
		// string.
		new UpdateTrackerTask(this, smartDevice, notificationsJsonObject.toString()).executeOnExecutor(executor);
	}

	/**
	 * Shows progress indication with specified message.
	 *
	 * @param message requested by UI.
	 */
	private void showProgress(String message) {
		// Each call creates a new dialog and replaces the field, so hideProgress can dismiss only
		// the latest one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(Color.RED, 10f);
		progressDialog.setIndeterminateDrawable(circularProgressDrawable);
		progressDialog.show();
	}

	/**
	 * Looks up device by device id.
	 *
	 * @param idTracker to lookup device.
	 * @return device if found.
	 */
	private SmartDevice findDevice(String idTracker) {
		// Lookup by device id.
		GideonApplication application = (GideonApplication) getApplication();
		List<SmartDevice> devices = application.getContainer().getDevices();
		for (SmartDevice device : devices) {
			if (device.getId().equalsIgnoreCase(idTracker))
				return device;
		}
		// Also reached when idTracker is null, since equalsIgnoreCase(null) returns false.
		return null;

	}

	/**
	 * hideProgress, showError and onSaveSuccess are public and are not called anywhere in this
	 * class. Any exception from dismissing is swallowed.
	 */
	public void hideProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public void showError(String message) {
		new MaterialDialog.Builder(this).content(message).title(getResources().getString(R.string.oops))
				.titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon))
				.negativeColor(getResources().getColor(R.color.grey_gideon)).icon(getResources().getDrawable(R.drawable.errore))
				.positiveText(getResources().getString(R.string.ok)).show();
		// Puts the switches back to the last saved status. Because the listeners are attached by
		// now, each switch whose state changes reveals the save text again.
		loadNotificationSettings(trackerStatus);
	}

	public void onSaveSuccess() {
		saveText.setVisibility(View.INVISIBLE);
		// Hides the save text first, then records the switches in trackerStatus so that back
		// returns them.
		updateTrackerStatus();
	}

	private void updateTrackerStatus() {
		try {
			JSONObject notificationsJsonObject = new JSONObject();
			notificationsJsonObject.put("area_appli_notification", geoFencesAppSwitch.isChecked());
			notificationsJsonObject.put("area_mail_notification", geoFencesMailSwitch.isChecked());
			notificationsJsonObject.put("area_sms_notification", geoFencesSmsSwitch.isChecked());
			notificationsJsonObject.put("battery_appli_notification", lowBatteryAppSwitch.isChecked());
			notificationsJsonObject.put("battery_mail_notification", lowBatteryMailSwitch.isChecked());
			notificationsJsonObject.put("battery_sms_notification", lowBatterySmsSwitch.isChecked());
			JSONObject trackerStatusObject = null;
			trackerStatusObject = new JSONObject(trackerStatus);
			// Stored as a string, e.g. {"notification":"{\"area_appli_notification\":true,...}"},
			// so loadNotificationSettings can read it back with getString.
			trackerStatusObject.put("notification", notificationsJsonObject.toString());
			// If parsing fails, the exception is printed and trackerStatus keeps its old value.
			trackerStatus = trackerStatusObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
