/*
 * Shows every device of a single type in a grid, titled from the "group_type" intent extra.
 * onCreate builds the action bar, the grid, the title and an adapter over an empty list. onResume,
 * which Android calls after onCreate and again on each return to the screen, fills that list from
 * the shared Container. It copies all devices, keeps those whose type matches the group ignoring
 * case, sorts them, and tells the adapter to refresh. The back arrow simply finishes the activity.
 */
package mobile.alfred.com.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.DevicesInGroupAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.DevicesComparator;

import unnamed.SmartDevice;

public class GroupActivity extends AppCompatActivity {

	private RecyclerView recyclerView;
	/**
	 * Filtered and sorted devices handed to the adapter; filterDevices refills this same object
	 * rather than assigning a new one.
	 */
	private ArrayList<SmartDevice> devices;
	/**
	 * Fresh snapshot of the container's devices, rebuilt in each onResume before filtering.
	 */
	private ArrayList<SmartDevice> allDevices;
	private Container container;
	private CustomTextViewSemiBold titleView;
	/**
	 * Read from the "group_type" extra; a missing extra makes the title code in onCreate throw
	 * NullPointerException.
	 */
	private String groupType;
	private DevicesInGroupAdapter adapter;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		activity = this;
		setupActionBar();
		container = ((GideonApplication) activity.getApplication()).getContainer();
		recyclerView = (RecyclerView) findViewById(R.id.cardList);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager manager;
		// The isTablet boolean resource picks a four-column grid; any other device gets two
		// columns.
		if (getResources().getBoolean(R.bool.isTablet)) {
			manager = new GridLayoutManager(activity, 4);
		} else {
			manager = new GridLayoutManager(activity, 2);
		}
		manager.setOrientation(GridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		groupType = getIntent().getStringExtra("group_type");
		devices = new ArrayList<>();
		// Logged before any filtering, so the list printed here is always empty.
		Log.d("TAGPRINT", "LISTA DEVICES ROOM. Type " + groupType + " DEVICES: " + devices);
		// In Italian the title comes from a string resource. "Energy Meter" is checked in its own
		// if, so for it the else-if chain after it matches nothing. A type not listed at all
		// leaves whatever title text the layout already had.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())) {
			if (groupType.equalsIgnoreCase("Energy Meter")) {
				titleView.setText(activity.getString(R.string.Energy_meters));
			}
			if (groupType.equalsIgnoreCase("Speaker")) {
				titleView.setText(activity.getString(R.string.Speakers));
			} else if (groupType.equalsIgnoreCase("Light")) {
				titleView.setText(activity.getString(R.string.Lights));
			} else if (groupType.equalsIgnoreCase("Plug")) {
				titleView.setText(activity.getString(R.string.Plugs));
			} else if (groupType.equalsIgnoreCase("Thermostat")) {
				titleView.setText(activity.getString(R.string.Thermostats));
			} else if (groupType.equalsIgnoreCase("Sprinkler")) {
				titleView.setText(activity.getString(R.string.Sprinklers));
			} else if (groupType.equalsIgnoreCase("Tracker")) {
				titleView.setText(activity.getString(R.string.Trackers));
			} else if (groupType.equalsIgnoreCase("Air Monitor")) {
				titleView.setText(activity.getString(R.string.Air_monitor));
			} else if (groupType.equalsIgnoreCase("Home Alarm")) {
				titleView.setText(activity.getString(R.string.Home_alarms));
			} else if (groupType.equalsIgnoreCase("Smoke Alarm")) {
				titleView.setText(activity.getString(R.string.Smoke_alarms));
			} else if (groupType.equalsIgnoreCase("Camera")) {
				titleView.setText(activity.getString(R.string.Cameras));
			} else if (groupType.equalsIgnoreCase("Music Player")) {
				titleView.setText(activity.getString(R.string.Music_players));
			} else if (groupType.equalsIgnoreCase("Controller")) {
				titleView.setText(activity.getString(R.string.Controllers));
			} else if (groupType.equalsIgnoreCase("Switch")) {
				titleView.setText(activity.getString(R.string.Switches));
			} else if (groupType.equalsIgnoreCase("Lock")) {
				titleView.setText(activity.getString(R.string.Locks));
			} else if (groupType.equalsIgnoreCase("Motion Sensor")) {
				titleView.setText(activity.getString(R.string.Motion_sensors));
			} else if (groupType.equalsIgnoreCase("Kettle")) {
				titleView.setText(activity.getString(R.string.Kettleee));
			} else if (groupType.equalsIgnoreCase("Hub")) {
				titleView.setText(activity.getString(R.string.Hubbb));
			} else if (groupType.equalsIgnoreCase("Temperature Sensor")) {
				titleView.setText(activity.getString(R.string.Temperature_sensors));
			} else if (groupType.equalsIgnoreCase("Flood Sensor")) {
				titleView.setText(activity.getString(R.string.Flood_sensors));
			} else if (groupType.equalsIgnoreCase("Door Window Sensor")) {
				titleView.setText(activity.getString(R.string.Doorwindow_sensors));
			} else if (groupType.equalsIgnoreCase("Air Conditioner")) {
				titleView.setText(activity.getString(R.string.Air_conditioners));
			} else if (groupType.equalsIgnoreCase("Blind")) {
				titleView.setText(activity.getString(R.string.Blinds));
			} else if (groupType.equalsIgnoreCase("Water Heater")) {
				titleView.setText(activity.getString(R.string.Water_heaters));
			} else if (groupType.equalsIgnoreCase("Water Valve")) {
				titleView.setText(activity.getString(R.string.Water_Valves));
			} else if (groupType.equalsIgnoreCase("Presence Sensor")) {
				titleView.setText(activity.getString(R.string.Presence_sensors));
			} else if (groupType.equalsIgnoreCase("Garage Door")) {
				titleView.setText(activity.getString(R.string.Garage_door));
			} else if (groupType.equalsIgnoreCase("Radiator Valve")) {
				titleView.setText(activity.getString(R.string.Radiator_valve));
			} else if (groupType.equalsIgnoreCase("Doorbell")) {
				titleView.setText(activity.getString(R.string.Doorbell));
			}
		} else {
			// Other languages build an English plural by appending: "Switch" gives "Switches" and
			// "Light" gives "Lights". This check is case-sensitive, so "switch" would become
			// "switchs".
			if (groupType.equals("Switch")) {
				titleView.setText(groupType + "es");
			} else {
				titleView.setText(groupType + "s");
			}
		}
		Collections.sort(devices, new DevicesComparator());
		// The adapter starts over the still-empty list; onResume fills it and calls
		// notifyDataSetChanged.
		adapter = new DevicesInGroupAdapter(this, devices, container);
		recyclerView.setAdapter(adapter);
	}

	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
		ImageView backView = (ImageView) bar.getCustomView().findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the other screens, back here just finishes and returns to whatever
				// activity lies below it in the stack.
				finish();
			}
		});
		titleView = (CustomTextViewSemiBold) bar.getCustomView().findViewById(android.support.v4.R.id.title);
	}

	/**
	 * Requires allDevices to be set, which onResume does just before calling this. Matching
	 * ignores case, so a device of type "light" joins the group "Light".
	 */
	private void filterDevices() {
		if (devices == null) {
			devices = new ArrayList<>();
		} else {
			devices.clear();
		}

		// Order follows allDevices; the caller sorts the result afterwards.
		for (SmartDevice device : allDevices) {
			if (device.getType().equalsIgnoreCase(groupType)) {
				devices.add(device);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		allDevices = new ArrayList<>();
		// Copied on every resume so devices added, removed or changed elsewhere appear when the
		// user comes back.
		allDevices.addAll(container.getDevices());
		filterDevices();
		Collections.sort(devices, new DevicesComparator());
		adapter.notifyDataSetChanged();
	}
}
