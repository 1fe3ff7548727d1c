/*
 * Lists the devices of one type, taken from the "type" intent extra, for smart management. Belkin
 * devices are always excluded, and Fibaro devices are excluded unless the caller passes
 * canControlFibaroRemotely as true. The adapter also receives whether the current user is a guest,
 * and the user's id. Code outside this activity can call showProgress and then onDeviceSaved.
 * onDeviceSaved closes the progress dialog, then either refreshes the list and shows a toast, or
 * shows an error dialog whose Retry leads back. The back arrow, the back key and Retry all go
 * through openSmartManagement.
 */
package mobile.alfred.com.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.DevicesAdapterSmartManagement;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.DevicesComparator;

import unnamed.SmartDevice;
import unnamed.User;

public class InsideSmartManagementActivity extends AppCompatActivity {

	private Container container;
	private ProgressDialog progressDialog;
	private CustomTextViewSemiBold titleView;
	private DevicesAdapterSmartManagement adapter;
	private String type;
	private InsideSmartManagementActivity activity;
	private ArrayList<SmartDevice> devices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inside_automated_management);
		activity = this;
		// Gives progressDialog a non-null value, so onDeviceSaved's dismiss check works even if
		// showProgress never ran.
		progressDialog = new ProgressDialog(activity);
		setupActionBar();
		container = ((GideonApplication) activity.getApplication()).getContainer();
		ArrayList<SmartDevice> allDevices = container.getDevices();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// Defaults to false, so Fibaro devices are hidden unless the caller sets the extra to
		// true.
		boolean canControlFibaroRemotely = intent.getBooleanExtra("canControlFibaroRemotely", false);

		// In Italian, any type other than Switch, Light or Plug gets the Thermostats title. Other
		// languages append "es" for Switch, ignoring case, and "s" for every other type.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())) {
			if (type.equalsIgnoreCase("Switch")) {
				titleView.setText(getResources().getString(R.string.Switches));
			} else if (type.equalsIgnoreCase("Light")) {
				titleView.setText(getResources().getString(R.string.Lights));
			} else if (type.equalsIgnoreCase("Plug")) {
				titleView.setText(getResources().getString(R.string.Plugs));
			} else {
				titleView.setText(getResources().getString(R.string.Thermostats));
			}
		} else {
			if (!type.equalsIgnoreCase("Switch")) {
				titleView.setText(type + "s");
			} else {
				titleView.setText(type + "es");
			}
		}

		devices = new ArrayList<>();
		for (SmartDevice device: allDevices) {
			// A device is kept only if its brand is not Belkin, and it is not Fibaro while the
			// flag is false. For example, a Fibaro light passes only when canControlFibaroRemotely
			// is true. Brand and type both compare ignoring case.
			if (!device.getBrand().equalsIgnoreCase("Belkin") && !(device.getBrand().equalsIgnoreCase("Fibaro") && !canControlFibaroRemotely)) {
				if (device.getType().equalsIgnoreCase(type)) {
					devices.add(device);
				}
			}
		}

		ListView listView = (ListView) findViewById(R.id.devices_listView);
		User user = container.getUser();
		// The role comparison ignores case, so "Guest" also counts as a guest.
		boolean isGuest = user.getRole().equalsIgnoreCase("guest");
		Collections.sort(devices, new DevicesComparator());
		adapter = new DevicesAdapterSmartManagement(activity, android.R.layout.simple_list_item_1, devices, isGuest, user.getId());
		listView.setAdapter(adapter);
	}

	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_smart_management);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		ActionBar bar = getSupportActionBar();
		titleView = (CustomTextViewSemiBold) bar.getCustomView().findViewById(android.support.v4.R.id.title);
		ImageView backView = (ImageView) bar.getCustomView().findViewById(R.id.back);
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSmartManagement();
			}
		});
	}

	private void retry() {
	    openSmartManagement();
	}

	/**
	 * Completion callback after a save. It closes any showing progress dialog first. On success it
	 * rebuilds the list in place and toasts the message; on failure it shows the message in an
	 * error dialog.
	 */
	public void onDeviceSaved(boolean deviceCreated, String message) {
		Log.d("deviceSaved", deviceCreated + "");
		// Any exception thrown while dismissing is caught and ignored, so the result handling
		// below still runs.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		if (deviceCreated) {
			// This refill applies only the Belkin exclusion and the type match, not the Fibaro
			// rule used in onCreate.
			devices.clear();
			for (SmartDevice device: container.getDevices()) {
				if (!device.getBrand().equalsIgnoreCase("Belkin")) {
					if (device.getType().equalsIgnoreCase(type)) {
						devices.add(device);
					}
				}
			}
			Collections.sort(devices, new DevicesComparator());
			adapter.notifyDataSetChanged();
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		} else {
			// Concatenating with "" turns a null message into the text "null" rather than passing
			// null to the dialog.
			showErrorDialog("" + message);
		}
	}

	private void showErrorDialog(String string) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
		builder.content(string)
				.title(getResources().getString(R.string.error))
				.icon(getResources().getDrawable(R.drawable.errore))
				.titleColor(getResources().getColor(R.color.blu_gideon))
				.contentColor(getResources().getColor(R.color.blu_gideon))
				.negativeColor(getResources().getColor(R.color.grey_gideon))
				.positiveText(getResources().getString(R.string.retry).toUpperCase())
				.negativeText(getResources().getString(R.string.cancel));
		// The onPositive callback calls retry, which returns to SmartManagementActivity.
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog materialDialog) {
				super.onPositive(materialDialog);
				retry();
			}

			@Override
			public void onNegative(MaterialDialog materialDialog) {
				super.onNegative(materialDialog);
			}
		});
		// The Open Sans regular font file is used for both the title and the content typeface.
		Typeface robotoRegular = TypeFaces.getTypeFace(activity, "opensans-regular.ttf");
		builder.typeface(robotoRegular, robotoRegular);
		builder.show();
	}

	/**
	 * Each call creates a new dialog and stores it in the field, so onDeviceSaved dismisses
	 * whichever dialog was shown last.
	 */
	public void showProgress(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0F));
		progressDialog.show();
	}

	/**
	 * super is not called; openSmartManagement finishes this activity itself after starting the
	 * next one.
	 */
	@Override
	public void onBackPressed() {
	    openSmartManagement();
	}

	/**
	 * Starts SmartManagementActivity with NO_HISTORY and then finishes this activity, so this
	 * screen is removed from the back stack.
	 */
	private void openSmartManagement() {
		Intent intent = new Intent(activity, SmartManagementActivity.class);
		intent.setFlags(intent.getFlags()| Intent.FLAG_ACTIVITY_NO_HISTORY);
		activity.startActivity(intent);
		finish();
	}
}
