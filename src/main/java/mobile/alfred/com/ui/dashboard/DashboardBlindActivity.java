/*
 * Shows and controls one blind, or all blinds of a room or group, picked by the intent's
 * "provenienza" extra. onCreate must run its steps in order: readIntentExtras sets the mode flags
 * and deviceId, findDevice resolves currentDevice from the container, and only then can the
 * brand-dependent steps run, which are the receiver, mode controls, status request, analytics and
 * listeners. Commands and status requests go through CommandSender, except for Fibaro devices that
 * can't be controlled remotely, which are reached through the local hub on the same Wi-Fi by tasks
 * on the activity's executor. handleStatusJson and handleOperationResponse turn replies into
 * updateStatus, showDeviceOffline or an error dialog. The seek bar is inverted, so a progress p
 * stands for level 100 - p, except on the three-stop bar used for SmartThings.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.localapi.fibaro.blind.SetLocalLevelTask;
import mobile.alfred.com.alfredmobile.localapi.fibaro.blind.SetLocalModeTask;
import mobile.alfred.com.alfredmobile.localapi.fibaro.getstatus.GetStatusLocalFibaroBlindTask;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.BlindStatus;
import mobile.alfred.com.ui.installation.LocalHubInstallationActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LinkedAccount;
import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.Home;
import unnamed.InsertLogEventTask;
import unnamed.DeviceEvent;
import unnamed.User;

public class DashboardBlindActivity extends AppCompatActivity {

	/**
	 * Holds this activity, used as the Context for tasks, dialogs and Wi-Fi lookups, including
	 * from anonymous listeners.
	 */
	private DashboardBlindActivity activity;

	@BindView(R.id.options) ImageView options;
	@BindView(R.id.modeFibaro) LinearLayout modeFibaro;
	@BindView(R.id.localDevice) ImageView localDevice;
	@BindView(R.id.localEnabled) LinearLayout localEnabled;
	/**
	 * Status-pending label; hidden again by updateStatus, showDeviceOffline, showErrorDialog and
	 * the local-device popup.
	 */
	@BindView(R.id.synchronizing) CustomTextViewLightItalic synchronizing;

	//Device offline
	@BindView(R.id.layoutDeviceOffline) RelativeLayout layoutDeviceOffline;

	@BindView(R.id.customNameView) CustomTextViewBold customNameView;
	@BindView(R.id.deviceNameView) CustomTextViewRegular nameView;
	@BindView(R.id.roomView) CustomTextViewRegular roomView;
	@BindView(R.id.relativeLayout22) RelativeLayout mainLayout;
	@BindView(R.id.imageView27) ImageView backArrow;

	@BindView(R.id.value) CustomTextViewSemiBold value;
	@BindView(R.id.seekBarValue) SeekBar seekBarValue;

	@BindView(R.id.refresh)
	SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * App-wide state from GideonApplication: user, devices, rooms, current home and its accounts.
	 */
	private Container container;
	/**
	 * First account of the current home whose brand matches the device's, ignoring case; set only
	 * by initFibaroReceiver and read for SSID, credentials and local address.
	 */
	private LinkedAccount fibaroHub;


	/**
	 * Listens for "updateFibaroNotification"; created and registered only for a single Fibaro
	 * device.
	 */
	private BroadcastReceiver fibaroReceiver;

	/**
	 * True from touch start until the next updateStatus or showDeviceOffline; while set,
	 * updateStatus leaves the bar where the user holds it instead of jumping to the reported
	 * level.
	 */
	private boolean seekBarTracking = false;

	/**
	 * Set from the "provenienza" extra; when either is true, currentDevice stays null and most
	 * methods return early.
	 */
	private boolean fromRoom, fromGroup;
	private String roomId;

	private User user;
	private String deviceId;
	/**
	 * Resolved by findDevice; null in room or group mode, or if no device has deviceId.
	 */
	private unnamed.SmartDevice currentDevice;
	/**
	 * Set only in room or group mode, where its id addresses the room and group commands.
	 */
	private Home currentHome;
	private ThreadPoolExecutor executor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_dashboard_blind);
		// Views must be bound before readIntentExtras writes the name and room labels.
		ButterKnife.bind(this);

		// Keeps 60 core threads and queues up to 80 tasks. It grows toward 80 threads only once
		// the queue is full, and any thread idles out after 10 s. With 80 running and 80
		// queued, the default policy rejects the next submit.
		int maxP = 80;
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maxP);
		executor = new ThreadPoolExecutor(60, maxP, 10, TimeUnit.SECONDS, queue);
		executor.allowCoreThreadTimeOut(true);

		activity = DashboardBlindActivity.this;
		container = ((GideonApplication)activity.getApplication()).getContainer();

		user = container.getUser();
		// Must precede findDevice and the rest, which read deviceId, roomId and the mode flags it
		// sets.
		readIntentExtras();
		if (fromGroup || fromRoom) {
			showAllBlindsTitle();
		}
		// initFibaroReceiver, updateModeVisibility and refreshStatus all read currentDevice's
		// brand, so the lookup comes first.
		findDevice();
		boolean shouldContinue = initFibaroReceiver();
		if (!shouldContinue) {
			return;
		}
		updateModeVisibility();
		refreshStatus();
		sendAnalytics();
		setupListeners();
	}

	private void showAllBlindsTitle() {
		// Replaces the custom name with the upper-cased "all blinds" string for room and group
		// mode.
		customNameView.setText(getString(R.string.all_blinds).toUpperCase());
		nameView.setVisibility(View.GONE);
	}

	private void setupListeners() {
		// Pull-to-refresh simply repeats the status request.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			refreshStatus();
		});

		// Stays disabled until handleOperationResponse enables it after a local hub reply.
		swipeRefreshLayout.setEnabled(false);
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		localDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLocalDevicePopup();
			}
		});

		// Room and group mode request no status, so the label is shown only for a single device.
		if (!fromRoom && !fromGroup) {
			synchronizing.setVisibility(View.VISIBLE);
		}

		value.setText(seekBarValue.getProgress() + " %");

		seekBarValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A max of 2 means updateModeVisibility chose the three-stop bar; stops 0, 1, 2
				// read 0, 50 and 100 %.
				if (seekBar.getMax() == 2) {
					switch (progress) {
						case 0:
							value.setText("0 %");
							break;
						case 1:
							value.setText("50 %");
							break;
						case 2:
							value.setText("100 %");
							break;
					}
				}
				else {
					// Inverted bar: progress 30 reads "70 %".
					value.setText(Math.abs(progress - 100) + " %");
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Marks the drag so a status arriving meanwhile does not move the bar.
				seekBarTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.d("onStopTrackingTouch", "" + seekBar.getProgress());

				int progress = seekBar.getProgress();
				// Turns the three stops into inverted progress so that 100 - progress later gives
				// 0, 50 or 100; stop 1 becomes progress 50, sent as level 50.
				if (seekBar.getMax() == 2) {
					switch (seekBar.getProgress()) {
						case 0:
							progress = 100;
							value.setText("0 %");
							break;
						case 1:
							progress = 50;
							value.setText("50 %");
							break;
						case 2:
							progress = 0;
							value.setText("100 %");
							break;
					}
				}
				// Levels are sent only on release, never while dragging.
				sendLevel(progress);
			}
		});
	}

	/**
	 * progress is in inverted seek-bar terms. Room, group and single-device levels are all sent as
	 * 100 - progress.
	 */
	private void sendLevel(int progress) {
		// Room and group levels always go through CommandSender, with no brand or Wi-Fi check.
		if (fromGroup || fromRoom) {
			sendLevelCommand(progress);
			return;
		}
		String brand = currentDevice.getBrand();
		// Only Fibaro continues to the remote-or-local choice; every other brand is sent remotely
		// at once.
		switch (brand) {
			case "Fibaro":
				break;
			default:
				sendLevelCommand(progress);
				return;
		}

		boolean canControlRemotely = canControlRemotely(true);

		if (canControlRemotely) {
			sendLevelCommand(progress);
		}
		else {
			// Local control needs the phone on Wi-Fi and on the same network as the hub; otherwise
			// the offline view and the local-device icon appear.
			boolean isConnectedToWifi = Utils.userIsConnectedToWifi(activity);
			if (isConnectedToWifi) {
				WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String ssid = wifiInfo.getSSID();

				// getSSID wraps UTF-8 names in double quotes, so they are stripped; the stored
				// SSID is trimmed, and the two are compared ignoring case. fibaroHub is null
				// here if initFibaroReceiver found no account of this brand.
				if (fibaroHub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {
					// Credentials are joined as "username:password" and the address as "ip:port",
					// the form the local tasks receive.
					String userPassword = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
					String ip = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

					// The local task gets the final level, 100 - progress, just as
					// sendLevelCommand would.
					new SetLocalLevelTask(activity, userPassword, ip, currentDevice, Math.abs(progress - 100))
							.executeOnExecutor(executor);

					// The local-device icon is a hint that opens showLocalDevicePopup; it is
					// hidden once the hub is reached.
					localDevice.setVisibility(View.GONE);
				}
				else {
					showDeviceOffline();
					localDevice.setVisibility(View.VISIBLE);
				}
			}
			else {
				showDeviceOffline();
				localDevice.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean initFibaroReceiver() {
		// Room and group mode, and every brand but Fibaro, get no receiver and no options button
		// handling here.
		if (fromRoom || fromGroup) {
			return true;
		}

		String brand = currentDevice.getBrand();
		switch (brand) {
			case "Fibaro":
				break;
			default:
				return true;
		}

		// The loop keeps the first matching account; with none, fibaroHub stays null.
		for (LinkedAccount account : container.getCurrentHome().getAccounts()) {
			if (account.getBrand().equalsIgnoreCase(currentDevice.getBrand())) {
				fibaroHub = account;
				break;
			}
		}

		// Guests can't open local hub setup, so the options button is hidden but keeps its space.
		if (user.getRole().equalsIgnoreCase("guest")) {
			options.setVisibility(View.INVISIBLE);
		}
		else {
			options.setVisibility(View.VISIBLE);
		}

		options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLocalHubSetup();
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("updateFibaroNotification");

		// On the broadcast, shows a dialog that can't be cancelled; its OK button closes the
		// activity.
		fibaroReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
						.content(getResources().getString(R.string.account_fibaro_updated))
						.title(R.string.oops)
						.titleColor(getResources().getColor(R.color.blu_gideon))
						.contentColor(getResources().getColor(R.color.blu_gideon))
						.negativeColor(getResources().getColor(R.color.grey_gideon))
						.canceledOnTouchOutside(false)
						.cancelable(false)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);
								finish();
							}
						})
						.icon(getResources().getDrawable(R.drawable.errore))
						.positiveText(R.string.ok);
				builder.show();
			}
		};

		// Unregistered again in onPause and onDestroy.
		registerReceiver(fibaroReceiver, filter);

		return true;
	}

	public void findDevice() {
		if (fromRoom || fromGroup) {
			return;
		}
		// Linear scan with a case-insensitive id match; the first match wins.
		List<unnamed.SmartDevice> d = container.getDevices();
		for (int i = 0; i < d.size(); i++) {
			unnamed.SmartDevice device = d.get(i);
			if (device.getId().equalsIgnoreCase(deviceId)) {
				currentDevice = device;
				break;
			}
		}
	}

	public void sendAnalytics() {
		if (fromRoom || fromGroup) {
			return;
		}
		// Skipped in room and group mode, which have no device to report.
		Utils.sendDeviceAnalytics(activity, currentDevice);
	}

	private void readIntentExtras() {
		Intent startingIntent = getIntent();

		// getExtras() is dereferenced directly, so the starting intent must carry an extras
		// bundle.
		String deviceName = startingIntent.getExtras().getString("device_name");
		String customDeviceName = startingIntent.getExtras().getString("device_custom_name");
		roomId = startingIntent.getExtras().getString("device_room_id");
		deviceId = startingIntent.getExtras().getString("device_id");

		customNameView.setText(customDeviceName);
		nameView.setText(deviceName);

		if (roomId != null) {
			// The room id must exist in the container, since its name is read without a null
			// check.
			String roomName = container.getRoomById(roomId).getName();
			roomView.setText(roomName);
		}
		else {
			roomView.setVisibility(View.GONE);
		}

		String provenienza = startingIntent.getExtras().getString("provenienza");
		// Only the exact values "group" and "room" change the mode; anything else, or no extra,
		// means single-device mode.
		if (provenienza != null) {
			if (provenienza.equals("group")) {
				this.currentHome = container.getCurrentHome();
				fromGroup = true;
			}
			else if (provenienza.equals("room")) {
				this.currentHome = container.getCurrentHome();
				fromRoom = true;
			}
		}
	}

	public void refreshStatus() {
		if (fromRoom || fromGroup) {
			return;
		}

		String brand = currentDevice.getBrand();
		// Brands other than Fibaro always ask for status remotely.
		switch (brand) {
			case "Fibaro":
				break;
			default:
				sendRemoteStatusRequest();
				return;
		}

		boolean canControlRemotely = canControlRemotely(true);

		if (canControlRemotely) {
			// localEnabled is the local-mode indicator: hidden on the remote path, shown once a
			// local request is sent.
			localEnabled.setVisibility(View.GONE);
			sendRemoteStatusRequest();
		}
		else {
			boolean isConnectedToWifi = Utils.userIsConnectedToWifi(activity);
			if (isConnectedToWifi) {
				WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String ssid = wifiInfo.getSSID();

				if (fibaroHub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {

					String userPassword = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
					String ip = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

					new GetStatusLocalFibaroBlindTask(activity, userPassword, ip, currentDevice).executeOnExecutor(executor);

					localDevice.setVisibility(View.GONE);
					localEnabled.setVisibility(View.VISIBLE);
				}
				else {
					showDeviceOffline();
					localDevice.setVisibility(View.VISIBLE);
				}
			}
			else {
				// Only this off-Wi-Fi path also shows a toast explaining the local requirement.
				Toast.makeText(activity, R.string.fibaro_local_message, Toast.LENGTH_LONG).show();

				showDeviceOffline();
				localDevice.setVisibility(View.VISIBLE);
			}
		}
	}

	private void sendRemoteStatusRequest() {
		CommandSender.requestStatus(activity, currentDevice, user.getId());
	}

	private void openLocalHubSetup() {
		Intent intent = new Intent(activity, LocalHubInstallationActivity.class);
		intent.putExtra("isFromSettings", true);
		// Any result is handled in onActivityResult, which ignores the request code.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After setup returns RESULT_OK, the label reappears and status is fetched again, possibly
		// via the new hub settings.
		if (resultCode == RESULT_OK) {
			synchronizing.setVisibility(View.VISIBLE);
			refreshStatus();
		}
	}

	public void updateModeVisibility() {
		if (fromRoom || fromGroup) {
			return;
		}
		String brand = currentDevice.getBrand();
		// Fibaro shows the mode controls; SmartThings sets max 2, which switches the bar, its
		// labels and its sent levels to three stops; other brands hide the mode controls and the
		// options button.
		switch (brand) {
			case "Fibaro":
				modeFibaro.setVisibility(View.VISIBLE);
				break;
			case "SmartThings":
				seekBarValue.setMax(2);
				break;
			default:
				modeFibaro.setVisibility(View.GONE);
				options.setVisibility(View.INVISIBLE);
				break;
		}
	}

	public boolean canControlRemotely(boolean shouldShowHint) {
		// Delegates to DeviceType with its own hint flag false; the parameter here only decides
		// whether the local-device icon is hidden on success, and a false result changes no views.
		boolean canControlFibaroRemotely = DeviceType.canControlFibaroRemotely(activity, container.getDevices(), container.getCurrentHome().getAccounts(), false);

		if (canControlFibaroRemotely) {
			if (shouldShowHint) {
				localDevice.setVisibility(View.GONE);
			}
			return true;
		}
		return false;
	}

	private void showLocalDevicePopup() {
		synchronizing.setVisibility(View.GONE);
		Dialog dialog = new Dialog(activity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Transparent window background with a 0.7 dim; the attributes are copied into fresh
		// params and applied again so the dim takes effect.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		Window window = dialog.getWindow();
		window.getAttributes().dimAmount = 0.7f;
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(window.getAttributes());
		window.setAttributes(wlp);
		dialog.setContentView(R.layout.popup_local_device);
		CustomTextViewRegular text = (CustomTextViewRegular)dialog.findViewById(R.id.textView33);
		text.setText(getResources().getString(R.string.fibaro_works_only_locally));
		// The popup can't be cancelled, so only this button closes it.
		CustomButtonSemiBold customBtn = (CustomButtonSemiBold)dialog.findViewById(R.id.closeDialog);
		customBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void sendLevelCommand(int value) {
		if (fromGroup) {
			// Every mode sends 100 - value, so 30 becomes 70; room and group commands carry type
			// "blind".
			CommandSender.sendGroupLevel(activity, null, currentHome.getId(), Math.abs(value - 100), user.getId(), "Blind".toLowerCase());
		}
		else if (fromRoom) {
			// Room commands also carry roomId to narrow the home-wide target.
			CommandSender.sendRoomLevel(activity, null, currentHome.getId(), Math.abs(value - 100), user.getId(), "Blind".toLowerCase(), roomId);
		}
		else {
			CommandSender.sendDeviceLevel(activity, null, currentDevice, Math.abs(value - 100), user.getId());
		}
	}

	public void showDeviceOffline() {
		// Swaps the control layout for the offline layout and resets tracking so the next status
		// can move the bar.
		layoutDeviceOffline.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.GONE);
		synchronizing.setVisibility(View.GONE);
		seekBarTracking = false;
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	public void updateStatus(BlindStatus deviceStatus) {
		layoutDeviceOffline.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
		synchronizing.setVisibility(View.GONE);

		int level = deviceStatus.getLevel();
		if (!seekBarTracking) {
			// A status level of 70 puts the inverted bar at progress 30; the three-stop bar (max 2)
			// is not inverted, so 0, 50 and 100 put it at stops 0, 1 and 2.
			seekBarValue.setProgress(seekBarValue.getMax() == 2 ? Math.round(level / 50f) : Math.abs(100 - level));
		}
		// Tracking is cleared after every status, so only the first status during a drag is
		// skipped.
		seekBarTracking = false;
	}

	public void showErrorDialog(String message, boolean showDialog) {
		synchronizing.setVisibility(View.GONE);
		String brand = currentDevice.getBrand();
		// Reads currentDevice's brand, so it expects single-device mode. Non-Fibaro devices always
		// get a plain dialog, whatever showDialog says.
		if (!brand.equalsIgnoreCase("Fibaro")) {
			new MaterialDialog.Builder(this)
					.content(message)
					.icon(getResources().getDrawable(R.drawable.errore))
					.title(getResources().getString(R.string.error))
					.titleColor(getResources().getColor(R.color.blu_gideon))
					.contentColor(getResources().getColor(R.color.blu_gideon))
					.negativeColor(getResources().getColor(R.color.grey_gideon))
					.positiveText(getResources().getString(R.string.close))
					.show();
			return;
		}
		// For Fibaro, showDialog false shows nothing beyond hiding the label.
		if (!showDialog) {
			return;
		}

		// Non-guests get an "open settings" button that leads to local hub setup; guests get only
		// a close button.
		if (!user.getRole().equalsIgnoreCase("guest")) {
			new MaterialDialog.Builder(this)
					.content(message)
					.icon(getResources().getDrawable(R.drawable.errore))
					.title(getResources().getString(R.string.error))
					.titleColor(getResources().getColor(R.color.blu_gideon))
					.contentColor(getResources().getColor(R.color.blu_gideon))
					.negativeColor(getResources().getColor(R.color.grey_gideon))
					.positiveText(getResources().getString(R.string.open_settings))
					.negativeText(getResources().getString(R.string.cancel))
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							openLocalHubSetup();
						}
					})
					.show();
		}

		else {
			new MaterialDialog.Builder(this)
					.content(message)
					.icon(getResources().getDrawable(R.drawable.errore))
					.title(getResources().getString(R.string.error))
					.titleColor(getResources().getColor(R.color.blu_gideon))
					.contentColor(getResources().getColor(R.color.blu_gideon))
					.negativeColor(getResources().getColor(R.color.grey_gideon))
					.positiveText(getResources().getString(R.string.close))
					.show();
		}
	}

	/**
	 * Builds an "action" entry with the description "<message> by <first name>" and inserts it on
	 * the executor. It reads currentDevice, so it works only in single-device mode.
	 */
	public void logAction(String actionMessage, String message) {
		DeviceEvent logEvent = new DeviceEvent();
		logEvent.setType("action");
		logEvent.setDeviceId(currentDevice.getId());
		logEvent.setBrand(currentDevice.getBrand());
		logEvent.setAction(actionMessage);
		logEvent.setDeviceType(currentDevice.getType());
		// The user's first name is appended, so "Opened" becomes "Opened by <first name>".
		logEvent.setMessage(message + " by " + user.getFirstName());
		logEvent.setHomeId(container.getCurrentHomeId());
		logEvent.setTimestamp(System.currentTimeMillis());
		logEvent.setUserId(user.getId());
		logEvent.setTimezone(container.getCurrentHome().getTimezone());
		logEvent.setRoomId(currentDevice.getRoomId());
		logEvent.setUserName(user.getFirstName());
		logEvent.setDeviceName(currentDevice.getName());
		logEvent.setDeviceProduct(currentDevice.getProduct());

		InsertLogEventTask insertLogEventCommand = new InsertLogEventTask(activity, logEvent);
		insertLogEventCommand.executeOnExecutor(executor);
	}

	public void decrease(View view) {
		// Same remote-or-local routing as sendLevel's Fibaro branch, but with no brand or
		// room/group check; the command string "level_decrease" is used for both paths.
		boolean canControlRemotely = canControlRemotely(true);
		if (canControlRemotely) {
			sendCommand("level_decrease");
		}
		else {
			boolean isConnectedToWifi = Utils.userIsConnectedToWifi(activity);
			if (isConnectedToWifi) {
				WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String ssid = wifiInfo.getSSID();

				if (fibaroHub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {

					String userPassword = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
					String ip = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

					new SetLocalModeTask(activity, userPassword, ip, currentDevice, "level_decrease")
							.executeOnExecutor(executor);

					localDevice.setVisibility(View.GONE);
				}
				else {
					showDeviceOffline();
					localDevice.setVisibility(View.VISIBLE);
				}
			}
			else {
				showDeviceOffline();
				localDevice.setVisibility(View.VISIBLE);
			}
		}

	}

	private void sendCommand(String value) {
		// Sends a named command for currentDevice through CommandSender; it needs single-device
		// mode.
		CommandSender.sendDeviceCommand(activity, null, currentDevice, value, user.getId());
	}

	public void increase(View view) {
		// Same routing as decrease, with "level_increase".
		boolean canControlRemotely = canControlRemotely(true);
		if (canControlRemotely) {
			sendCommand("level_increase");
		}
		else {
			boolean isConnectedToWifi = Utils.userIsConnectedToWifi(activity);
			if (isConnectedToWifi) {
				WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String ssid = wifiInfo.getSSID();

				if (fibaroHub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {

					String userPassword = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
					String ip = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

					new SetLocalModeTask(activity, userPassword, ip, currentDevice, "level_increase")
							.executeOnExecutor(executor);

					localDevice.setVisibility(View.GONE);
				}
				else {
					showDeviceOffline();
					localDevice.setVisibility(View.VISIBLE);
				}
			}
			else {
				showDeviceOffline();
				localDevice.setVisibility(View.VISIBLE);
			}
		}
	}

	public void stop(View view) {
		// Same routing as decrease, with "stop".
		boolean canControlRemotely = canControlRemotely(true);
		if (canControlRemotely) {
			sendCommand("stop");
		}
		else {
			boolean isConnectedToWifi = Utils.userIsConnectedToWifi(activity);
			if (isConnectedToWifi) {
				WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String ssid = wifiInfo.getSSID();

				if (fibaroHub.getSsid().trim().equalsIgnoreCase(ssid.replace("\"", ""))) {

					String userPassword = fibaroHub.getAccountUsername() + ":" + fibaroHub.getAccountPsw();
					String ip = fibaroHub.getLocalIp() + ":" + fibaroHub.getLocalPort();

					new SetLocalModeTask(activity, userPassword, ip, currentDevice, "stop")
							.executeOnExecutor(executor);

					localDevice.setVisibility(View.GONE);
				}
				else {
					showDeviceOffline();
					localDevice.setVisibility(View.VISIBLE);
				}
			}
			else {
				showDeviceOffline();
				localDevice.setVisibility(View.VISIBLE);
			}
		}
	}

	public void handleMessage(String msg) {
	}

	public void handleStatusJson(ResponseWrapper deviceResponse) {
		try {
			// The output object is turned into text and parsed again into a JSONObject; a parse
			// failure, a null status or an offline flag all lead to the offline view.
			JSONObject result = new JSONObject(deviceResponse.getOutputObject().toString());
			BlindStatus deviceStatus = new MyParser().getBlindStatusFromJsonObject(result);

			if (deviceStatus == null) {
				showDeviceOffline();
				return;
			}
			if (!deviceStatus.getIsOnline()) {
				showDeviceOffline();
			}
			else {
				updateStatus(deviceStatus);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			showDeviceOffline();
		}
	}

	public void handleOperationResponse(OperationResponse response) {
		// Any local reply stops the refresh spinner and enables pull-to-refresh, even a failed
		// one.
		getSwipeRefreshLayout().setRefreshing(false);
		getSwipeRefreshLayout().setEnabled(true);

		// Every code other than 200 counts as offline.
		if (response.getCode() != 200) {
			showDeviceOffline();
			return;
		}
		// The output object is cast straight to BlindStatus, so the local task must put one there.
		BlindStatus outputObject = (BlindStatus)response.getOutputObject();
		if (outputObject == null) {
			showDeviceOffline();
			return;
		}
		// A missing online flag goes to showErrorDialog with showDialog false: nothing is shown
		// for Fibaro, and a plain error dialog for other brands.
		if (outputObject.getIsOnline() == null) {
			showErrorDialog(this.getResources().getString(R.string.error), false);
			return;
		}

		if (!outputObject.getIsOnline()) {
			showDeviceOffline();
		}
		else {
			updateStatus(outputObject);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (currentDevice.getBrand().equalsIgnoreCase("Fibaro")) {
				unregisterReceiver(fibaroReceiver);
			}
		}
		catch (Exception e) {
			// the receiver may already be unregistered
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// In room or group mode currentDevice is null, and that exception is swallowed by the
			// same catch.
			if (currentDevice.getBrand().equalsIgnoreCase("Fibaro")) {
				unregisterReceiver(fibaroReceiver);
			}
		}
		catch (Exception e) {
		}
	}
}
