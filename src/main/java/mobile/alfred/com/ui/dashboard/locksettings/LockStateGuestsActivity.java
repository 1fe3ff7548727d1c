/*
 * Shows the guest access codes of one lock device and refreshes the list each time the screen
 * returns to the front. onCreate reads the room and device ids from the "preferencesLock"
 * preferences, finds the matching SmartDevice in the application Container, and binds guestUsers
 * to a GuestCodesAdapter. onResume opens a progress dialog and starts a DeviceDataTask for that
 * device and user, with the "guest" kind, on the activity's own executor. handleLockStatusResponse
 * turns a ResponseWrapper into JSON and hands it to populateGuestCodes, which rebuilds the list,
 * drops guests whose access has ended, dismisses the dialog and switches between the list and the
 * empty-state text. removeUser drops entries by id and updates the same views.
 */
package mobile.alfred.com.ui.dashboard.locksettings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.api.client.util.DateTime;
import com.shamanland.fab.FloatingActionButton;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.GuestCodesAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.comparators.UserAccessCodesComparator;
import mobile.alfred.com.entity.gideon.AttributesLockStateUser;
import mobile.alfred.com.entity.gideon.LockStateUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceDataTask;
import unnamed.DeviceGroup;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class LockStateGuestsActivity extends AppCompatActivity{
	/**
	 * Held so the anonymous listeners and dialogs can use the activity as their Context.
	 */
	private LockStateGuestsActivity activity;
	private String roomId;
	private String deviceId;
	private ListView userCodesList;
	private CustomTextViewRegular noCodesText;
	private Container container;
	/**
	 * Stays null when loadDevice finds no matching room or device, and is then passed as null to
	 * both the adapter and DeviceDataTask.
	 */
	private SmartDevice device;
	/**
	 * Built in onCreate and shut down in onDestroy; each onResume submits one DeviceDataTask to
	 * it.
	 */
	private ThreadPoolExecutor executor;
	/**
	 * Only the dialog from the latest showProgress call is kept, so hideProgress can dismiss only
	 * that one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Cleared and refilled by populateGuestCodes and pruned by removeUser; the item click handler
	 * uses list positions directly as indexes into it.
	 */
	private LinkedList<LockStateUser> guestUsers;
	private GuestCodesAdapter adapter;
	private User user;
	private String customName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_settings_guestscodes);


		activity = this;
		container = ((GideonApplication)activity.getApplication()).getContainer();

		// onResume calls getId on this user, so it must be set by the time the activity resumes.
		user = container.getUser();

		setupActionBar();

		// Both ids are read before loadDevice runs, because loadDevice matches against them.
		SharedPreferences preferences = getSharedPreferences(
				"preferencesLock", MODE_PRIVATE);
		roomId = preferences.getString("device_room_id", "");
		customName = preferences.getString("device_custom_name", "");

		deviceId = preferences.getString("device_id", "");

		noCodesText = (CustomTextViewRegular) findViewById(R.id.noCodes);

		//Executor
		LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(
				80);
		// This pool has 60 core threads and at most 80 threads. Every thread stops
		// after 10 idle seconds, and at most 80 tasks can wait. Extra threads start only once the
		// queue is full, so with 80 running and 80 queued, the next submit throws
		// RejectedExecutionException.
		executor = new ThreadPoolExecutor(60,
				80,
				10L,
				TimeUnit.SECONDS, queue);
		executor.allowCoreThreadTimeOut(true);


		// Must run before the adapter is built, because the adapter receives the device found
		// here.
		loadDevice();

		guestUsers = new LinkedList<LockStateUser>();
		// guestUsers is handed to the adapter here, and the other methods change that list in
		// place and call notifyDataSetChanged instead of building a new adapter.
		adapter = new GuestCodesAdapter(activity, android.R.layout.simple_list_item_1,guestUsers,device);
		userCodesList = (ListView)findViewById(R.id.user_codes);
		userCodesList.setAdapter(adapter);
		// Opens AllUserAccessesActivity for the tapped guest; position indexes guestUsers, the
		// list given to the adapter, and the entry travels as a Serializable extra under
		// "lockstate_user".
		userCodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				Intent intent = new Intent(activity, AllUserAccessesActivity.class);
				intent.putExtra("lockstate_user", (Serializable) guestUsers.get(position));
				startActivity(intent);
			}

		});


		FloatingActionButton btnAdd = (FloatingActionButton) findViewById(R.id.addGuestAccessCode);
		btnAdd.setColor(getResources().getColor(R.color.green_gideon));
		// Starts GuestCodeDetailActivity in create mode through the "createNewCode" extra. When
		// that screen closes, onResume runs again and starts a fresh DeviceDataTask.
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, GuestCodeDetailActivity.class);
				intent.putExtra("createNewCode", "createNewCode");
				startActivity(intent);
			}
		});
	}





	/**
	 * Replaces the standard action bar with a custom layout. Its back arrow finishes the activity,
	 * and its title shows the guests string.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

		ImageView imageBack = (ImageView)bar.getCustomView().findViewById(R.id.back);

		CustomTextViewSemiBold titleABS = (CustomTextViewSemiBold)bar.getCustomView().findViewById(android.support.v4.R.id.title);
		titleABS.setText(R.string.guests);

		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Creates a new cancelable, indeterminate dialog on every call and stores it in
	 * progressDialog, replacing any earlier reference.
	 */
	public void showProgress(String message){
		progressDialog = new ProgressDialog(activity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED,10));

		progressDialog.show();
	}

	/**
	 * For the Up item, navigates to the parent activity with no transition animation and then
	 * finishes this one; any other item falls through to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// This is called when the Home (Up) button is pressed
				// in the action bar.
				NavUtils.navigateUpFromSameTask(this);
				overridePendingTransition(0, 0);
				closeActivity();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void closeActivity(){
		finish();
	}


	/**
	 * Runs on first start and on every return to the screen, so the guests are fetched again each
	 * time. The dialog shown here is dismissed through hideProgress by populateGuestCodes or
	 * removeUser.
	 */
	@Override
	public void onResume() {
		super.onResume();

		showProgress(getString(R.string.wait_a_moment));
		new DeviceDataTask(activity,
				device, user.getId(), "guest").executeOnExecutor(executor);
	}





	/**
	 * Locates the room whose id equals roomId, then the device in it whose id equals deviceId. The
	 * room loop has no break, so if several rooms share the id the last one wins; the device loop
	 * stops at its first match. If rooms is null or nothing matches, device keeps its previous
	 * value, which is null on the first run.
	 */
	private void loadDevice(){

		List<DeviceGroup> rooms = container.getRooms();

		if(rooms != null){
			DeviceGroup temp_room = null;
			for(DeviceGroup room : rooms){
				if(room.getId().equals(roomId)){
					temp_room = room;
				}
			}

			if(temp_room != null){
				List<SmartDevice> devices = temp_room.getDevices();
				for(SmartDevice deviceTmp : devices){
					if(deviceTmp.getId().equals(deviceId)){
						device = deviceTmp;
						break;
					}
				}
			}
		}

	}


	//--------------------------------------------------------------------------------------------------------------


	public void handleLockStatusResponse(ResponseWrapper output){
		// Converts the wrapped output to JSON, extracts the lock status with MyParser and passes
		// its json_response string to populateGuestCodes. Any JSONException from these steps,
		// including a missing field in any guest entry, lands in the catch. By then guestUsers may
		// already be cleared, or may hold only the entries parsed before the failure, and
		// notifyDataSetChanged shows that state before the error dialog appears.
		try {

			JSONObject jsonObject = new JSONObject(output.getOutputObject().toString());

			populateGuestCodes(new MyParser().getLockStatusFromJsonObject(jsonObject).getJson_response());


		} catch (JSONException e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
			showError(getResources().getString(R.string.error_retriveing_devices_information));
		}

	}

	/**
	 * Shows a titled error dialog with an OK button; it only informs the user and changes no
	 * state.
	 */
	public void showError(String message){
		new MaterialDialog.Builder(activity)
				.title(getResources().getString(R.string.error))
				.content(message)
				.titleColor(getResources().getColor(R.color.blu_gideon))
				.icon(getResources().getDrawable(R.drawable.errore))
				.contentColor(getResources().getColor(R.color.blu_gideon))
				.negativeColor(getResources().getColor(R.color.grey_gideon))
				.positiveText(android.R.string.ok)
				.show();
	}

	/**
	 * Rebuilds guestUsers from a body shaped as {"data":[{"id","type","attributes":{...}}]}. Every
	 * attribute read below is required, and a missing one throws JSONException out of this method.
	 */
	public void populateGuestCodes(String string) throws JSONException {
		// The response carries access PINs, so its body is not logged
		Log.d("Result setData", "response received");
		// Clearing first means entries from an earlier load never survive, even if parsing then
		// fails.
		guestUsers.clear();

		// Read once, so every guest is compared against the same instant.
		final long currentTimeMillis = System.currentTimeMillis();

		final JSONObject root = new JSONObject(string);
		final JSONArray dataObj = root.getJSONArray("data");

		for(int i=0; i< dataObj.length(); i++){
			final JSONObject attributes = dataObj.getJSONObject(i).getJSONObject("attributes");

			LockStateUser lockStateUser = new LockStateUser();
			AttributesLockStateUser attributesLockStateUser = new AttributesLockStateUser();

			lockStateUser.setId(dataObj.getJSONObject(i).getString("id"));
			lockStateUser.setType(dataObj.getJSONObject(i).getString("type"));
			attributesLockStateUser.setName(attributes.getString("name"));
			attributesLockStateUser.setEmail(attributes.getString("email"));
			attributesLockStateUser.setCreatedAt(attributes.getString("created_at"));
			attributesLockStateUser.setUpdatedAt(attributes.getString("updated_at"));
			attributesLockStateUser.setStart(attributes.getString("starts_at"));
			attributesLockStateUser.setEnd(attributes.getString("ends_at"));
			attributesLockStateUser.setPin(attributes.getString("pin"));

			lockStateUser.setAttributes(attributesLockStateUser);

			// Only guests whose access has not ended yet are listed
			DateTime userEnd = new DateTime(lockStateUser.getAttributes().getEnd());
			// ends_at is parsed as an RFC 3339 date-time and getValue gives epoch milliseconds.
			// The test is strict: a guest whose end equals the current time is dropped, and one
			// ending 1 ms later is kept.
			if (userEnd.getValue() > currentTimeMillis)
				guestUsers.add(lockStateUser);
		}

		// The displayed order comes from UserAccessCodesComparator, not from the order of the
		// response.
		Collections.sort(guestUsers, new UserAccessCodesComparator());

		adapter.notifyDataSetChanged();
		// Reached only when parsing succeeds; the error path in handleLockStatusResponse does not
		// call it.
		hideProgress();

		// An empty result, for example when every guest's access has already ended, swaps the list
		// for the noCodes text.
		if(guestUsers.size() == 0){
			noCodesText.setVisibility(View.VISIBLE);
			userCodesList.setVisibility(View.GONE);
		}else {
			noCodesText.setVisibility(View.GONE);
			userCodesList.setVisibility(View.VISIBLE);
		}

	}


	/**
	 * Does nothing when no dialog was created or it is already hidden; any exception from dismiss
	 * is ignored.
	 */
	public void hideProgress(){
		try {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the pool from accepting new tasks when the activity ends; a task that is already
		// running may still finish.
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Finishes directly instead of calling the superclass handler.
	 */
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/**
	 * Removes every guest whose id equals id. Matches are collected first because removing inside
	 * the for-each loop would throw ConcurrentModificationException. The method also dismisses the
	 * progress dialog and resets the empty-state views, so removing the only remaining guest shows
	 * the noCodes text.
	 */
	public void removeUser(String id) {
		hideProgress();
		LinkedList<LockStateUser> removeList = new LinkedList<>();
		// The loop variable user hides the user field inside this loop.
		for(LockStateUser user : guestUsers){
			if(user.getId().equals(id))
				removeList.add(user);
		}

		guestUsers.removeAll(removeList);
		Collections.sort(guestUsers, new UserAccessCodesComparator());

		adapter.notifyDataSetChanged();

		if(guestUsers.size() == 0){
			noCodesText.setVisibility(View.VISIBLE);
			userCodesList.setVisibility(View.GONE);
		}else {
			noCodesText.setVisibility(View.GONE);
			userCodesList.setVisibility(View.VISIBLE);
		}
	}

}
