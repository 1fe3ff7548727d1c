/*
 * Shows and controls one water valve, or every water valve of the current home or of one room,
 * depending on the "provenienza" extra. onCreate binds the views, reads the intent extras and
 * looks the device up in the shared Container. For a single device it also asks for the status,
 * sends analytics and shows the synchronizing hint. Replies come in through handleResponse, which
 * shows the offline panel or moves the open/close buttons through updateStatus. Both button
 * listeners share the isOpen/isClosed flags, and canSendCommand decides whether a click also sends
 * a command.
 */
package mobile.alfred.com.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.entity.gideon.devicestatus.WaterValveStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.Home;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class DashboardWaterValveActivity extends AppCompatActivity {
	
	/**
	 * Reference to this activity, handed to CommandSender and analytics calls, including calls
	 * made from the anonymous listeners.
	 */
	private DashboardWaterValveActivity activity;
	
	private Container container;
	
	/**
	 * Read by both button listeners; updateStatus clears it while simulating clicks so that
	 * mirroring a received state does not send a command back to the valve.
	 */
	private boolean canSendCommand = true;

	private RelativeLayout batteryLayout;
	private CustomTextViewRegular batteryLevelText;
	private CustomTextViewSemiBold openButton;
	private CustomTextViewSemiBold closeButton;
	
	private CustomTextViewLightItalic synchronizingText;
	
	private RelativeLayout offlineLayout;
	
	private LinearLayout mainLayout;
	private SwipeRefreshLayout swipeRefresh;
	
	private String deviceId;
	
	private SmartDevice device;
	private CustomTextViewBold customName;
	private CustomTextViewRegular deviceName;
	private String roomId;

	private User user;
	private Home home;

	private boolean isGroup;
	private boolean isRoom;
	private CustomTextViewRegular roomName;

	/**
	 * Both flags start false, so the first tap on either button always changes state and sends its
	 * command; a tap on the button that is already selected does nothing.
	 */
	private boolean isOpen = false;
	private boolean isClosed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		setContentView(R.layout.activity_dashboard_weater_valve);

		activity = this;
		container = ((GideonApplication) activity.getApplication()).getContainer();
		user = container.getUser();

		// Views must be bound before readIntent writes the names into them, and readIntent must
		// run before findDevice, which needs deviceId and the group/room flags.
		bindViews();
		readIntent();

		if (isGroup || isRoom) {
			showGroupTitle();
		}

		findDevice();

		requestStatus();

		setupClickListeners();

		sendAnalytics();

		showSynchronizing();
	}

	private void showGroupTitle() {
		customName.setText(getString(R.string.all_water_valves).toUpperCase());
		deviceName.setVisibility(View.GONE);
	}

	private void showSynchronizing() {
		if (!isGroup && !isRoom) {
			synchronizingText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Linear search of the Container's devices by case-insensitive id; with no match, or in group
	 * or room mode, device stays null.
	 */
	public void findDevice() {
		if (!isGroup && !isRoom) {
			List<SmartDevice> devices = container.getDevices();
			for (SmartDevice d : devices) {
				if (d.getId().equalsIgnoreCase(deviceId)) {
					device = d;
					break;
				}
			}
		}
	}

	public void sendAnalytics() {
		if (!isGroup && !isRoom) {
			Utils.sendDeviceAnalytics(activity, device);
		}
	}

	private void readIntent() {
		Intent launchActitivtyIntent = getIntent();

		String nameToShow = launchActitivtyIntent.getExtras().getString("device_name");
		String customNameToShow = launchActitivtyIntent.getExtras().getString("device_custom_name");
		roomId = launchActitivtyIntent.getExtras().getString("device_room_id");
		deviceId = launchActitivtyIntent.getExtras().getString("device_id");

		customName.setText(customNameToShow);
		deviceName.setText(nameToShow);
		
		// With a room id the room name comes from the Container; without one the room label is
		// hidden.
		if (roomId != null) {
			String nome = container.getRoomById(roomId).getName();
			roomName.setText(nome);
		} else {
			roomName.setVisibility(View.GONE);
		}

		// Only "group" and "room" switch mode, and both also take the current home as the command
		// target; any other value or no value keeps single-device mode.
		String provenienza = launchActitivtyIntent.getExtras().getString("provenienza");
		if (provenienza != null) {
			if (provenienza.equals("group")) {
				home = container.getCurrentHome();
				isGroup = true;
			} else if (provenienza.equals("room")) {
				home = container.getCurrentHome();
				isRoom = true;
			}
		}
	}
	
	public void requestStatus() {
		if (!isGroup && !isRoom) {
			CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
		}
	}
	
	private void setupClickListeners() {
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flags and colours change even when the command is suppressed, so updateStatus
				// can reuse this listener to mirror the device state.
				if (!isOpen) {
					isOpen = true;
					isClosed = false;

					openButton.setTextColor(getResources().getColor(R.color.green_gideon));
					closeButton.setTextColor(getResources().getColor(R.color.grey_gideon));

					if (canSendCommand) {
						openValve();
					}
				}
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isClosed) {
					isOpen = false;
					isClosed = true;

					closeButton.setTextColor(getResources().getColor(R.color.green_gideon));
					openButton.setTextColor(getResources().getColor(R.color.grey_gideon));

					if (canSendCommand) {
						closeValve();
					}
				}
			}
		});
	}

	/**
	 * Picks the target from the mode: the whole home with type "water valve" for a group, the home
	 * narrowed by roomId for a room, otherwise the single device.
	 */
	private void closeValve() {
		if (isGroup) {
			CommandSender.sendRoomCommandNoContext(activity, home.getId(), "Water Valve".toLowerCase(), user.getId());
		} else if (isRoom) {
			CommandSender.sendRoomTextCommandNoContext(activity, home.getId(), "Water Valve".toLowerCase(), user.getId(), roomId);
		} else {
			CommandSender.sendDeviceCloseCommand(activity, null, device, user.getId());
		}
	}

	private void openValve() {
		if (isGroup) {
			CommandSender.sendRoomOpenCommandNoContext(activity, home.getId(), "Water Valve".toLowerCase(), user.getId());
		} else if (isRoom) {
			CommandSender.sendRoomTextOpenCommandNoContext(activity, home.getId(), "Water Valve".toLowerCase(), user.getId(), roomId);
		} else {
			CommandSender.sendDeviceOpenCommand(activity, null, device, user.getId());
		}
	}

	public void bindViews() {
		batteryLayout = (RelativeLayout) findViewById(R.id.batteryLayout);
		batteryLevelText = (CustomTextViewRegular) findViewById(R.id.batteryLevel);
		
		openButton = (CustomTextViewSemiBold) findViewById(R.id.openBtn);
		closeButton = (CustomTextViewSemiBold) findViewById(R.id.closeBtn);
		
		synchronizingText = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
		
		offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
		
		customName = (CustomTextViewBold) findViewById(R.id.customNameView);
		deviceName = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
		roomName = (CustomTextViewRegular) findViewById(R.id.roomView);
		
		mainLayout = (LinearLayout) findViewById(R.id.main);

		ImageView backArrow = (ImageView) findViewById(R.id.imageView27);
		backArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
		// Pull to refresh re-requests the status, but it is disabled right after, so it only fires
		// once it is enabled again through getSwipeRefresh.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestStatus();
			}
		});
		swipeRefresh.setEnabled(false);
	}

	/**
	 * Offline replaces the whole control area and also stops the synchronizing hint.
	 */
	public void showOffline() {
		offlineLayout.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.GONE);
		
		synchronizingText.setVisibility(View.GONE);
	}

	public SwipeRefreshLayout getSwipeRefresh() {
		return swipeRefresh;
	}

	public void updateStatus(WaterValveStatus status) {
		// Reflect the received state on the buttons without sending a command
		canSendCommand = false;

		synchronizingText.setVisibility(View.GONE);

		// A state other than "open" or "closed" leaves the buttons as they are, and a state that
		// matches the current selection does nothing because the listener checks the flags first.
		switch (status.getState()) {
			case "open":
				openButton.performClick();
				break;
			case "closed":
				closeButton.performClick();
				break;
		}

		// Restoring the gate right away works because performClick runs the listener synchronously
		// on this thread.
		canSendCommand = true;

		// The battery row appears only when a level is reported; for example, 80 shows as "80 %".
		if (status.getBattery_level() != null) {
			batteryLayout.setVisibility(View.VISIBLE);
			batteryLevelText.setText(status.getBattery_level() + " %");
		}
	}
	
	public void handleResponse(ResponseWrapper wrapper) {
		try {
			// The wrapper output is parsed again from its string form; a missing status, an
			// offline device or malformed JSON all end in the offline panel.
			JSONObject responseObject = new JSONObject(wrapper.getOutputObject().toString());
			MyParser parser = new MyParser();
			WaterValveStatus status = parser.getWaterValveStatusFromJsonObject(responseObject);
			if (status == null) {
				showOffline();
			} else if (!status.getIsOnline()) {
				showOffline();
			} else {
				updateStatus(status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showOffline();
		}
	}

	public void onStatusMessage(String status) {}
}
