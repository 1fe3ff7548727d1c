/*
 * Shows a form for creating or editing a guest access code on a lock, then sends it to the lock as
 * a device command. onCreate reads the optional "lockStateGuest" extra: when present, the fields
 * are filled from its attributes; when absent, the title switches to the create text. Pickers fill
 * the date and time text views. On save, validateInput checks the form, and buildDateTime turns
 * each date and time pair into an RFC 3339 string with its offset cut off. The parameters go as
 * "update_guest" or "create_guest" to the device that loadSelectedDevice picked. handleResponse
 * then either shows an error dialog or closes the screen.
 */
package mobile.alfred.com.ui.dashboard.locksettings;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.api.client.util.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.entity.gideon.LockStateUser;
import mobile.alfred.com.entity.gideon.devicestatus.LockStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.DeviceGroup;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class GuestCodeDetailActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

	private GuestCodeDetailActivity self;
	private CustomEditTextRegular nameInput,accessCodeInput,emailInput;
	private CustomButtonSemiBold saveButton;
	private CustomTextViewRegular dateStartView,dateEndView,timeStartView,timeEndView;
	private String selectedDateField="";
	private LockStateUser guestUser;
	private CustomTextViewSemiBold titleView;
	private ProgressDialog progressDialog;
	private Container container;
	private User user;

	private ThreadPoolExecutor executor;

	private SmartDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_guest_code);
		self = GuestCodeDetailActivity.this;
		GideonApplication app = (GideonApplication) self.getApplication();
		container = app.getContainer();
		user = container.getUser();
		BlockingQueue<Runnable> tasksQueue = new LinkedBlockingQueue<>(80);
		executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, tasksQueue);
		executor.allowCoreThreadTimeOut(true);
		nameInput = (CustomEditTextRegular)findViewById(R.id.userName);
		accessCodeInput = (CustomEditTextRegular)findViewById(R.id.accessCode);
		emailInput = (CustomEditTextRegular)findViewById(R.id.userEmail);
		saveButton = (CustomButtonSemiBold)findViewById(R.id.saveSettings);
		dateStartView = (CustomTextViewRegular)findViewById(R.id.dateStart);
		dateEndView = (CustomTextViewRegular)findViewById(R.id.dateEnd);
		timeStartView = (CustomTextViewRegular)findViewById(R.id.timeStart);
		timeEndView = (CustomTextViewRegular)findViewById(R.id.timeEnd);
		guestUser = (LockStateUser)getIntent().getSerializableExtra("lockStateGuest");
		// This call must come before populateFields and the else branch, because setupActionBar is
		// what assigns titleView.
		setupActionBar();

		if(guestUser!=null){
			populateFields(guestUser);
		}else{
			titleView.setText(R.string.create_new_guest);
		}

		// The device field stays null when the stored room or device id matches nothing; the save
		// handler passes whatever is there.
		loadSelectedDevice();

		// Both date pickers open on the date captured here, once per onCreate, not on the date
		// already shown in the field.
		Calendar cal = Calendar.getInstance();
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH);
		final int day = cal.get(Calendar.DAY_OF_MONTH);

		dateStartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The activity is the single OnDateSetListener for both pickers, so this flag is
				// how onDateSet knows which view to fill.
				selectedDateField = "start";
				DatePickerDialog dialog = new DatePickerDialog(GuestCodeDetailActivity.this, R.style.datePickerTheme,GuestCodeDetailActivity.this.self, year, month, day);
				dialog.show();
			}
		});

		dateEndView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDateField = "end";
				DatePickerDialog dialog = new DatePickerDialog(GuestCodeDetailActivity.this, R.style.datePickerTheme,GuestCodeDetailActivity.this.self, year, month, day);
				dialog.show();


			}
		});

		timeStartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The picker starts at 00:00 in 24-hour mode, whatever the field already shows.
				TimePickerDialog tpd = new TimePickerDialog(GuestCodeDetailActivity.this.self,R.style.datePickerTheme,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
												  int minute) {
								// Display Selected time in textbox


								String hour,minutes;
								hour = String.valueOf(hourOfDay);
								minutes = String.valueOf(minute);

								// Zero-pads both parts, so 9 and 5 become "09:05", which matches
								// the HH:mm part that buildDateTime parses.
								if(hour.length()==1)hour = "0"+hour;
								if(minutes.length()==1)minutes = "0"+minutes;

								timeStartView.setText(hour + ":" + minutes);

							}
						}, 0, 0, true);

				String timeString = getResources().getString(R.string.select_time);
				tpd.setTitle(timeString);
				tpd.show();
			}
		});

		timeEndView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				TimePickerDialog tpd = new TimePickerDialog(GuestCodeDetailActivity.this.self,R.style.datePickerTheme,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
												  int minute) {
								// Display Selected time in textbox

								String hour,minutes;
								hour = String.valueOf(hourOfDay);
								minutes = String.valueOf(minute);

								if(hour.length()==1)hour = "0"+hour;
								if(minutes.length()==1)minutes = "0"+minutes;

								timeEndView.setText(hour + ":" + minutes);

							}
						}, 0, 0, true);

				String timeString = getResources().getString(R.string.select_time);
				tpd.setTitle(timeString);
				tpd.show();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateInput()){

					// This runs only after validation, so each date text contains "/" and each
					// time text contains ":".
					String timeStart = timeStartView.getText().toString();
					String dateStart = dateStartView.getText().toString();
					String startDateTime = buildDateTime(timeStart, dateStart);

					String timeEnd = timeEndView.getText().toString();
					String dateEnd = dateEndView.getText().toString();
					String endDateTime = buildDateTime(timeEnd, dateEnd);

					//Access Code must be between 4 and 10 digit
					if(accessCodeInput.getText().toString().trim().length()<4||accessCodeInput.getText().toString().trim().length()>10) {
						return;
					}

					if(guestUser!=null){
						showProgress(getString(R.string.updating_guest));
						JSONObject parameters = new JSONObject();
						try {
							parameters.put("name",nameInput.getText().toString());
							parameters.put("email",emailInput.getText().toString());
							parameters.put("pin",accessCodeInput.getText().toString().trim());
							// buildDateTime yields a string like "yyyy-MM-ddTHH:mm:ss.SSS+01:00";
							// cutting the last six characters drops the offset and sends local
							// wall-clock time with no zone.
							parameters.put("starts_at", startDateTime.trim().substring(0, startDateTime.trim().length()-6));
							parameters.put("ends_at", endDateTime.trim().substring(0, endDateTime.trim().length()-6));
							// Only the update branch sends lock_user_id, which names the existing
							// guest to change.
							parameters.put("lock_user_id",guestUser.getId());
							// The progress dialog opened above stays up until handleResponse
							// either finishes the screen or shows an error.
							CommandSender.sendDeviceThreeArgCommand(GuestCodeDetailActivity.this.self,device,"update_guest",user.getId(),parameters.toString());
						} catch (JSONException e) {
							e.printStackTrace(); 
						}

					}else{
						showProgress(getString(R.string.creating_new_guest));
						JSONObject parameters = new JSONObject();
						try {
							parameters.put("name",nameInput.getText().toString());
							parameters.put("email",emailInput.getText().toString());
							parameters.put("pin",accessCodeInput.getText().toString().trim());
							parameters.put("starts_at", startDateTime.trim().substring(0, startDateTime.trim().length()-6));
							parameters.put("ends_at", endDateTime.trim().substring(0, endDateTime.trim().length()-6));
							CommandSender.sendDeviceThreeArgCommand(GuestCodeDetailActivity.this.self,device,"create_guest",user.getId(),parameters.toString());
						} catch (JSONException e) {
							e.printStackTrace(); 
						}

					}
				}
			}
		});
	}

	/**
	 * Installs a custom action bar layout whose back image finishes the activity; the layout's own
	 * back image replaces the built-in home arrow, which is switched off.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		final ActionBar actBar = getSupportActionBar();
		actBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

		ImageView backBtn = (ImageView) actBar.getCustomView().findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuestCodeDetailActivity.this.finish();
			}
		});
		// titleView is kept as a field so onCreate and populateFields can replace this initial
		// lock settings text.
		titleView = (CustomTextViewSemiBold) actBar.getCustomView().findViewById(android.support.v4.R.id.title);
		titleView.setText(R.string.lock_settings);
	}

	private void showProgress(String title) {
		// Each call creates a new dialog and overwrites the field, so hideProgress can only
		// dismiss the most recent one.
		progressDialog = new ProgressDialog(this.self);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(title);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
		progressDialog.show();
	}

	/**
	 * Checks run in a fixed order; the first failure shows its toast and stops, so only one
	 * message appears at a time.
	 */
	private boolean validateInput() {

		String userName = nameInput.getText().toString();
		if(userName.length()==0){
			Toast.makeText(self, R.string.insert_a_name, Toast.LENGTH_LONG).show();
			return false;
		}

		//Access Code must be between 4 and 10 digit
		if(accessCodeInput.getText().toString().trim().length()<4||accessCodeInput.getText().toString().trim().length()>10) {
			Toast.makeText(self, R.string.access_code_wrong, Toast.LENGTH_LONG).show();;
			return false;
		}

		String dateStart = dateStartView.getText().toString();
		// A date counts as chosen once its text contains "/", which both onDateSet and
		// populateDates always write.
		if(!dateStart.contains("/")){
			Toast.makeText(self, R.string.insert_a_start_date, Toast.LENGTH_LONG).show();;
			return false;
		}

		String dateEnd = dateEndView.getText().toString();
		if(!dateEnd.contains("/")){
			Toast.makeText(self, R.string.insert_an_end_date, Toast.LENGTH_LONG).show();;
			return false;
		}

		String timeStart = timeStartView.getText().toString();
		if(!timeStart.contains(":")){
			Toast.makeText(self, R.string.isnert_a_start_time, Toast.LENGTH_LONG).show();;
			return false;
		}

		String timeEnd = timeEndView.getText().toString();
		if(!timeEnd.contains(":")){
			Toast.makeText(self, R.string.insert_an_end_time, Toast.LENGTH_LONG).show();;
			return false;
		}

		return true;
	}

	/**
	 * Fills the name, email and PIN. The literal text "null" is treated the same as a null value,
	 * so neither is shown.
	 */
	private void populateFields(LockStateUser lockStateUser) {
		titleView.setText(R.string.edit_guest);
		Log.d("lockStateUser",""+lockStateUser);
		if (lockStateUser.getAttributes().getName() != null&&!lockStateUser.getAttributes().getName().equals("null")) {
			nameInput.setText(lockStateUser.getAttributes().getName());
		}


		if (lockStateUser.getAttributes().getEmail() != null&&!lockStateUser.getAttributes().getEmail().equals("null")) {
			emailInput.setText(lockStateUser.getAttributes().getEmail());
		}

		if (lockStateUser.getAttributes().getPin() != null&&!lockStateUser.getAttributes().getPin().equals("null")) {
			accessCodeInput.setText(lockStateUser.getAttributes().getPin());
		}

		populateDates(lockStateUser);

		
	}

	private void populateDates(LockStateUser lockStateUser) {

		// DateTime parses the stored RFC 3339 text, and getValue returns milliseconds since the
		// epoch, which is what setTimeInMillis expects.
		DateTime startsAt = new DateTime(lockStateUser.getAttributes().getStart());
		DateTime endsAt = new DateTime(lockStateUser.getAttributes().getEnd());

		long epochStartSeconds = startsAt.getValue();
		long epochEndSeconds = endsAt.getValue();

		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();

		startCalendar.setTimeInMillis(epochStartSeconds);
		endCalendar.setTimeInMillis(epochEndSeconds);

		int startYear = startCalendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added: a March value gives 2, which is shown as 3.
		int startMonth = startCalendar.get(Calendar.MONTH)+1;
		int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
		int startMinute = startCalendar.get(Calendar.MINUTE);

		int endYear = endCalendar.get(Calendar.YEAR);
		int endMonth = endCalendar.get(Calendar.MONTH)+1;
		int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
		int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
		int endMinute = endCalendar.get(Calendar.MINUTE);

		String startHourString=""+startHour;
		String startMinuteString=""+startMinute;
		String endHourString=""+endHour;
		String endMinuteString=""+endMinute;

		if(startHourString.length()==1)startHourString = "0"+startHourString;
		if(startMinuteString.length()==1)startMinuteString = "0"+startMinuteString;
		if(endMinuteString.length()==1)endMinuteString = "0"+endMinuteString;
		if(endHourString.length()==1)endHourString = "0"+endHourString;


		// Unlike onDateSet, day and month are not zero-padded here, giving "5/3/yyyy".
		// SimpleDateFormat still parses that against dd/MM, because "/" separates the fields.
		dateStartView.setText(startDay+"/"+startMonth+"/"+startYear);
		dateEndView.setText(endDay+"/"+endMonth+"/"+endYear);
		timeStartView.setText(startHourString+":"+startMinuteString);
		timeEndView.setText(endHourString+":"+endMinuteString);



	}

	/**
	 * Joins the texts as "dd/MM/yyyy-HH:mm" (for example "05/03/yyyy-09:05"). It parses them in
	 * the device time zone and returns the RFC 3339 form with that zone's offset, or null if
	 * parsing fails.
	 */
	private String buildDateTime(String timeString,String dateString) {
		DateTime dateTime = null;
		try {
			SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy-HH:mm", Locale.ENGLISH);
			Date inputDate = null;

			String combinedDateTime = dateString+"-"+timeString;

			inputDate = myFormat.parse(combinedDateTime);

			// The Calendar round trip keeps the same instant; the milliseconds from inputDate
			// reach DateTime unchanged.
			Calendar cal = Calendar.getInstance();
			cal.setTime(inputDate);
			long timeMillis = cal.getTimeInMillis();

			// A DateTime built from milliseconds alone uses the default time zone's offset, so the
			// string carries the local offset.
			dateTime = new DateTime(timeMillis);
			Log.d("dateTime",""+dateTime.toString());

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Null when the combined text could not be parsed.
		// In UTC the text ends in "Z", not "+00:00"; the callers drop a six-character offset.
		return dateTime!=null?dateTime.toString().replace("Z", "+00:00"):null;
	}

	/**
	 * Looks up the lock device by the room and device ids saved in preferences
	 */
	private void loadSelectedDevice() {
		SharedPreferences prefs = getSharedPreferences("preferencesLock", Context.MODE_PRIVATE);
		// These ids are read from the "preferencesLock" preferences file rather than from the
		// intent.
		String roomId = prefs.getString("device_room_id", "");
		String deviceId = prefs.getString("device_id", "");
		List<DeviceGroup> containerRooms = container.getRooms();
		if(containerRooms == null){
			return;
		}
		DeviceGroup passedInRoom = null;

		//Filters the room
		for(DeviceGroup dg : containerRooms){
			if(dg.getId().equals(roomId)){
				passedInRoom = dg;
				break;
			}
		}
		if(passedInRoom==null){
			return;
		}

		SmartDevice passedInDevice = null;

		//Filters the device
		for(SmartDevice sd : passedInRoom.getDevices()){
			if(sd.getId().equals(deviceId)){
				passedInDevice = sd;
				break;
			}
		}
		if(passedInDevice==null){
			return;
		}
		this.device = passedInDevice;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation is followed by finish with no transition animation.
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				overridePendingTransition(0,0);
				closeScreen();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Goes back to previous screen
	 */
	private void closeScreen() {
		finish();
	}

	/**
	 * Dismisses progress dialog and finishes UI activity
	 */
	public void dismissAndFinish() {
		hideProgress();
		closeScreen();
	}

	/**
	 * Hide progress dialog
	 */
	public void hideProgress() {
		try {
			// Dismisses only when a dialog exists and is showing, so calling this twice, or before
			// showProgress, does nothing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {}
	}

	/**
	 * Writes the picked date as zero-padded "dd/MM/yyyy": picker month 2 with day 7 becomes
	 * "07/03/yyyy". Any selectedDateField value other than "start" fills the end date.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
						  int dayOfMonth) {
		String day = ""+dayOfMonth;
		String month = ""+(monthOfYear+1);
		String year2 = ""+year;

		if(day.length()==1)day="0"+day;
		if(month.length()==1)month="0"+month;
		// The year is padded only when it has a single digit, so four-digit years are left
		// unchanged.
		if(year2.length()==1)year2="0"+year2;


		if(selectedDateField.equals("start")){
			dateStartView.setText(day+"/"+month+"/"+year2);
		}else{
			dateEndView.setText(day+"/"+month+"/"+year2);
		}
	}

	/**
	 * Turns the command reply into a LockStatus, then parses its json_response text again to look
	 * for an "errors" array.
	 */
	public void handleResponse(ResponseWrapper rawResponse) {
		try {
			JSONObject rResponse = new JSONObject(rawResponse.getOutputObject().toString());
			LockStatus responseParsed = new MyParser().getLockStatusFromJsonObject(rResponse);
			boolean errorFound = false;

			//Lets get if we have an error coming back from cloud
			try {
				// Any exception in this block — missing text, invalid JSON, or no "errors" key —
				// leaves errorFound false, so that reply counts as success.
				JSONObject obj = new JSONObject( responseParsed.getJson_response() );

				Log.d( "errors", "" + obj.getJSONArray("errors"));
				// On error the screen stays open so the user can correct the form and save again.
				showError(getResources().getString(R.string.there_was_an_error ) );
				errorFound = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
			if( !errorFound ) {

			   dismissAndFinish();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a blocking error dialog in the app's blue colours with a single OK button.
	 */
	public void showError(final String errorMessage ) {
		new MaterialDialog.Builder(self).title(self.getResources().getString(R.string.error))
				.titleColor(self.getResources().getColor(R.color.blu_gideon))
				.contentColor(self.getResources().getColor(R.color.blu_gideon))
				.negativeColor(self.getResources().getColor(R.color.grey_gideon))
				.content(errorMessage)
				.icon(self.getResources().getDrawable(R.drawable.errore))
				.positiveText(android.R.string.ok)
				.show();
	}
}
