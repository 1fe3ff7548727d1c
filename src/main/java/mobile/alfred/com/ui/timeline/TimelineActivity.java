/*
 * Shows the current home's event log as a timeline list, with a header row for today and for each
 * earlier day. onCreate builds a thread pool and reads the home id, then starts the first load
 * behind a progress dialog. Each pull-to-refresh starts another load. loadEvents hands a
 * GetLogEventsTask, built with this activity and the home id, to the pool. displayEntries takes a
 * list of events, inserts the day headers, drops unwanted rows, rewrites messages into Italian
 * when the device language is Italian, and rebinds the list.
 */
package mobile.alfred.com.ui.timeline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterTimeline;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.ui.DrawerOnTopActivity;

import unnamed.GetLogEventsTask;
import unnamed.DeviceEvent;

public class TimelineActivity extends DrawerOnTopActivity {

	/**
	 * Self reference, set first in onCreate, so anonymous listeners and the log task get the
	 * activity rather than an inner-class instance.
	 */
	private TimelineActivity activity;
	/**
	 * Read once in onCreate, so every refresh loads the same home even if the application's
	 * current home changes later.
	 */
	private String homeId;
	private ListView listView;

	/**
	 * Public, so it can be reached from outside the class; this class only attaches the refresh
	 * listener to it.
	 */
	public SwipeRefreshLayout refreshLayout;

	private ThreadPoolExecutor executor;
	/**
	 * Created only by the first load, so later displayEntries calls find it already dismissed.
	 */
	private ProgressDialog progressDialog;
	private AdapterTimeline adapter;
	/**
	 * Backing list for the adapter; displayEntries clears and refills it on every call.
	 */
	private ArrayList<DeviceEvent> entries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_timeline_log);
		// Must be set before homeId is read and before any listener or task uses it.
		activity = this;
		setupActionBar();
		setCurrentScreen("timeline");
		// Each refresh submits one task. Up to 60 core threads run before tasks queue, up to 80
		// tasks wait, and only then do extra threads start, to a maximum of 80. Past that, the
		// default policy rejects the task with an exception. Threads idle for 10 s are
		// released, core ones included.
		LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(
				80);
		executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS,
				blockingQueue);
		executor.allowCoreThreadTimeOut(true);
		listView = (ListView) findViewById(R.id.log_listview);
		entries = new ArrayList<>();
		// Read after the pool exists and before loadEvents, because every load task is built with
		// this id.
		homeId = ((GideonApplication) activity.getApplication()).getContainer()
				.getCurrentHomeId();
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		// Each swipe submits a new task without waiting for the previous one, so several loads can
		// be in flight at once.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				loadEvents();

			}
		});

		// Shown before the first load so that displayEntries has a dialog to dismiss; cancelling
		// it closes the screen.
		showProgressDialog(getResources().getString(R.string.wait_a_moment));
		loadEvents();

	}

	@Override
	protected void onDestroy() {
		// Stops the pool from taking new tasks; tasks already queued or running still finish.
		executor.shutdown();
		super.onDestroy();
	}

	private void loadEvents() {

		// A new task object is built for every load, so repeated refreshes never reuse one.
		GetLogEventsTask getLog = new GetLogEventsTask(activity, homeId);
		getLog.executeOnExecutor(executor);

	}

	private void setupActionBar() {

		// The custom view set here must contain a CustomTextViewSemiBold with the support
		// library's title id, or the cast and lookup below fail.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_settings);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blu_gideon_drawable));
		CustomTextViewSemiBold actionbarTitle = (CustomTextViewSemiBold) actionbar
				.getCustomView().findViewById(
						android.support.v4.R.id.title);
		actionbarTitle.setText(R.string.timeline);

	}

	private void showProgressDialog(String text) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(text);
		// Backing out of the loading dialog finishes the activity instead of leaving an empty
		// timeline on screen.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();

			}
		});

		// Replaces the default spinner with a red circular drawable with a stroke of 10.
		progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(
				Color.RED, (float) 10.0));
		progressDialog.show();
	}

	/**
	 * Returns the whole units between the two instants, counted as epoch millis shifted by the
	 * default time zone offset and divided by the unit length. Units therefore change at local
	 * multiples of that length, so a day changes at local midnight.
	 * Example in UTC for a day of 86,400,000 ms: endTime 172,800,000 is bucket 2 and now 260,000,000 is
	 * bucket 3, giving 2 - 3 = -1. Past timestamps come out negative, so callers take the absolute
	 * value.
	 */
	public static long getElapsedUnits(long endTime, int unit) {
		long unitLength = getUnitLength(unit);
		long now = Calendar.getInstance().getTimeInMillis();
		TimeZone tz = TimeZone.getDefault();
		// Each instant uses its own zone offset, so a clock change between the event and now does
		// not shift the bucket.
		long endUnits = (endTime + tz.getOffset(endTime)) / unitLength;
		long startUnits = (now + tz.getOffset(now)) / unitLength;
		return endUnits - startUnits;
	}

	// Length in milliseconds of one step of the given calendar field
	private static long getUnitLength(int unit) {
		// The length is measured from the current moment, so for DAY_OF_YEAR it is 86,400,000 ms
		// on a day without a clock change and 23 or 25 hours on a day with one.
		Calendar start = Calendar.getInstance();
		long startTime = start.getTimeInMillis();
		start.add(unit, 1);
		return start.getTimeInMillis() - startTime;
	}

	public void displayEntries(List<DeviceEvent> result) {

		// Public entry point for a loaded list; it rebuilds the whole timeline each time and does
		// not merge with earlier results.
		listView.setVisibility(View.VISIBLE);
		// The Today header is always placed first, even when no event falls today.
		DeviceEvent todayEvent = new DeviceEvent();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		todayEvent.setAction(getString(R.string.today) + ": "
				+ calendar.get(Calendar.DATE) + "/"
				+ (calendar.get(Calendar.MONTH) + 1));
		todayEvent.setType("day");
		ArrayList<DeviceEvent> newResult = new ArrayList(result);
		newResult.add(0, todayEvent);

		// Day count of the previous event, starting at 0 so events from today add no extra header
		// after Today.
		long helpDay = 0;
		for (DeviceEvent evt : result) {

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(evt.getTimestamp());
			// Absolute whole local days between the event and now; 0 is today, 1 yesterday.
			long dayResult = Math.abs(getElapsedUnits((long) evt.getTimestamp(),
					Calendar.DAY_OF_YEAR));
			if (dayResult != 0) {
				// A header is added only when the day count differs from the previous event, so
				// events with the same count share one header. For counts 0, 0, 1, 1, 3 the list
				// becomes Today, two events, Yesterday, two events, "3 days ago", one event. Equal
				// days must be adjacent in the input, or a day gets a second header.
				if (dayResult == 1 && dayResult != helpDay) {
					DeviceEvent yesterdayEvent = new DeviceEvent();

					yesterdayEvent.setAction(getString(R.string.yesterday)
							+ ": " + cal.get(Calendar.DATE) + "/"
							+ (cal.get(Calendar.MONTH) + 1));
					yesterdayEvent.setType("day");
					// indexOf finds the event in the growing list, so the header lands directly
					// before it, after any headers already inserted.
					newResult.add(newResult.indexOf(evt), yesterdayEvent);
				} else if (dayResult > 1 && dayResult != helpDay) {

					DeviceEvent daysAgoEvent = new DeviceEvent();
					daysAgoEvent.setAction(dayResult + " "
							+ getString(R.string.days_ago) + ": "
							+ (cal.get(Calendar.DATE)) + "/"
							+ (cal.get(Calendar.MONTH) + 1));
					daysAgoEvent.setType("day");
					newResult.add(newResult.indexOf(evt), daysAgoEvent);
				}
			}

			helpDay = dayResult;

		}
		// Every entry needs a non-null type from here on, since getType() is dereferenced without
		// a check.
		entries.clear();
		entries.addAll(newResult);
		// Rows to drop are collected first and removed afterwards, because removing during the
		// for-each loop would throw a ConcurrentModificationException.
		ArrayList<DeviceEvent> toRemove = new ArrayList<DeviceEvent>();
		for (DeviceEvent le : entries) {
			// Headers carry their text in the action and have no message, so day and today types
			// are exempt from the null-message drop.
			if (!le.getType().equalsIgnoreCase("day")
					&& !le.getType().equalsIgnoreCase("today")
					&& le.getMessage() == null) {
				toRemove.add(le);
			}
			// Scenario and rule action rows are dropped regardless of their message; an entry
			// caught by both tests is listed twice, which removeAll handles.
			if(le.getType().equalsIgnoreCase("scenarioaction") || le.getType().equalsIgnoreCase("ruleaction")){
				toRemove.add(le);
			}
		}
		entries.removeAll(toRemove);
		// Translation runs after filtering, so it sees no null-message event rows; header rows
		// keep a null message and are skipped inside.
		entries = translateEntries(entries);
		// A new adapter is built on each call over the refilled entries list.
		adapter = new AdapterTimeline(activity,
				android.R.layout.simple_list_item_1, entries);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Only the first load has a visible dialog to close; any exception from dismissing is
		// swallowed so the list stays shown.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {

				progressDialog.dismiss();
			}
		}catch(Exception exe){}

	}

	/**
	 * Rewrites messages in place and returns the same list. Every test lowercases the message, but
	 * each replacement is case-sensitive, so a phrase in different letter case is detected yet
	 * left unchanged. The message runs through four groups in turn: home, room and bulk-light
	 * phrases; device names; action phrases; and finally " by ". In each of the first three groups
	 * only the first matching test applies.
	 */
	private ArrayList<DeviceEvent> translateEntries(ArrayList<DeviceEvent> entries){
		Locale loc = Locale.getDefault();
		// Locale.ITALIAN renders as "it", which is compared with the default locale's language
		// code; any other language returns the list untouched.
		if(loc.getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())){
			for(DeviceEvent entry : entries){
				if(entry.getMessage()!=null){
					// First group: the earliest matching phrase wins and the rest are skipped. Its
					// Italian output feeds the plural test in the action group.
					if(entry.getMessage().toLowerCase().contains("is the new home")){
						entry.setMessage(entry.getMessage().replace("is the new Home Admin", "è il nuovo amministratore"));
					}else if(entry.getMessage().toLowerCase().contains("new home created")){
						entry.setMessage(entry.getMessage().replace("New home created", "È stata creata una nuova casa"));
					}else if(entry.getMessage().toLowerCase().contains("added to the home")){
						entry.setMessage(entry.getMessage().replace("added to the Home", "è stato aggiunto alla casa"));
					}else if(entry.getMessage().toLowerCase().contains("new room created")){
						entry.setMessage(entry.getMessage().replace("New room created", "Nuova stanza creata"));
					}else if(entry.getMessage().toLowerCase().contains("all philips lights")){
						entry.setMessage(entry.getMessage().replace("All Philips Lights ", "Tutte le luci Philips "));
					}else if(entry.getMessage().toLowerCase().contains("all lifx lights")){
						entry.setMessage(entry.getMessage().replace("All Lifx Lights ", "Tutte le luci Lifx "));
					}if(entry.getMessage().toLowerCase().contains("Blind".toLowerCase())){
						if(entry.getMessage().toLowerCase().contains(" level stopped")){
							entry.setMessage(entry.getMessage().replace(" level stopped ", " livello stoppato "));
						}else if(entry.getMessage().toLowerCase().contains(" started closing ")){
							entry.setMessage(entry.getMessage().replace(" started closing ", " in chiurura "));
						}else if(entry.getMessage().toLowerCase().contains(" started opening ")){
							entry.setMessage(entry.getMessage().replace(" started opening ", " in apertura "));	
						}entry.setMessage(entry.getMessage().replaceFirst("Blind ", activity.getResources().getString(R.string.Blind) + " "));
					}else if(entry.getMessage().toLowerCase().contains("Plug".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Plug ", activity.getResources().getString(R.string.Pluggg) + " "));
					}else if(entry.getMessage().toLowerCase().contains("Thermostat".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Thermostat ", activity.getResources().getString(R.string.Thermostattt)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Light".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Light ", activity.getResources().getString(R.string.Lighttt)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Energy Meter".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Energy Meter ", activity.getResources().getString(R.string.Energy_meter)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Speaker".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Speaker ", activity.getResources().getString(R.string.Speakerrrr)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Sprinkler".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Sprinkler ", activity.getResources().getString(R.string.Sprinklerrr)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Tracker".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Tracker ", activity.getResources().getString(R.string.Tracker)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Air Monitor".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Air Monitor ", activity.getResources().getString(R.string.Air_monitor)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Home Alarm".toLowerCase())){
						if(entry.getMessage().toLowerCase().contains(" security level set to disarmed ")){
							entry.setMessage(entry.getMessage().replace(" security level set to disarmed ", " disabilitato "));
						}else if(entry.getMessage().toLowerCase().contains(" security level set to armed ")){
							entry.setMessage(entry.getMessage().replace(" security level set to armed ", " abilitato "));
						}else if(entry.getMessage().toLowerCase().contains(" security level set to partial ")){
							entry.setMessage(entry.getMessage().replace(" security level set to partial ", " abilitata modalità notturna "));
						}else if(entry.getMessage().toLowerCase().contains(" security level set to partial ")){
							entry.setMessage(entry.getMessage().replace(" security level set to partial ", " abilitata modalità notturna "));
						}else if(entry.getMessage().toLowerCase().contains("triggered")){
							entry.setMessage(entry.getMessage().replace("triggered", "scattato"));
						}else if(entry.getMessage().toLowerCase().contains("stopped")){
							entry.setMessage(entry.getMessage().replace("stopped", "fermato"));
						}entry.setMessage(entry.getMessage().replaceFirst("Home Alarm ", activity.getResources().getString(R.string.Home_alarm)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Smoke Alarm".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Smoke Alarm ", activity.getResources().getString(R.string.Smoke_alarm)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Music Player".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Music Player ", activity.getResources().getString(R.string.Music_player)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Controller".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Controller ", activity.getResources().getString(R.string.Controllerrr)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Switch".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Switch ", activity.getResources().getString(R.string.Switchh)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Lock".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Lock ", activity.getResources().getString(R.string.Lockkk)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Motion Sensor".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Motion Sensor ", activity.getResources().getString(R.string.Motion_sensor)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Kettle".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Kettle ", activity.getResources().getString(R.string.Kettleee)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Temperature Sensor".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Temperature Sensor ", activity.getResources().getString(R.string.Temperature_sensor)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Flood Sensor".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Flood Sensor ", activity.getResources().getString(R.string.Flood_sensorr)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Air Conditioner".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Air Conditioner ", activity.getResources().getString(R.string.Air_conditioner)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Blind".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Blind ", activity.getResources().getString(R.string.Blind)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Water Heater".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Water Heater ", activity.getResources().getString(R.string.Water_heater)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Water Valve".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Water Valve ", activity.getResources().getString(R.string.Water_Valve)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Presence Sensor".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Presence Sensor ", activity.getResources().getString(R.string.Presence_sensor)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Garage Door".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Garage Door ", activity.getResources().getString(R.string.Garage_door)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Radiator Valve".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Radiator Valve ", activity.getResources().getString(R.string.Radiator_valve)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Doorbell".toLowerCase())){
						entry.setMessage(entry.getMessage().replaceFirst("Doorbell ", activity.getResources().getString(R.string.Doorbell)+  " "));
					}else if(entry.getMessage().toLowerCase().contains("Camera".toLowerCase())){
						if(entry.getMessage().toLowerCase().contains("recording stopped")){
							entry.setMessage(entry.getMessage().replace("recording stopped", "registrazione stoppata"));
						}else if(entry.getMessage().toLowerCase().contains("recording started")){
							entry.setMessage(entry.getMessage().replace("recording started", "registrazione avviata"));
						}
					}if(entry.getMessage().toLowerCase().contains(" turned off ")){
						// A message containing " in " or "tutt" takes the plural form. "All
						// Philips Lights turned off by X" for a Light becomes "Tutte le luci
						// Philips turned off by X" in the first group. It contains "tutt", so it
						// becomes "... spente by X" and finally "... spente da X".
						if(entry.getDeviceType().equalsIgnoreCase("Thermostat")){
							if(entry.getMessage().toLowerCase().contains(" in ") || entry.getMessage().toLowerCase().contains("tutt")){
								entry.setMessage(entry.getMessage().replace(" turned off ", " spenti "));
							}else{
								entry.setMessage(entry.getMessage().replace(" turned off ", " spento "));
							}
						}else if(entry.getDeviceType().equalsIgnoreCase("Switch")){
							if(entry.getMessage().toLowerCase().contains(" in ") || entry.getMessage().toLowerCase().contains("tutt")){
								entry.setMessage(entry.getMessage().replace(" turned off ", " spenti "));
							}else{
								entry.setMessage(entry.getMessage().replace(" turned off ", " spento "));
							}
						}else if(entry.getDeviceType().equalsIgnoreCase("Plug")){
							if(entry.getMessage().toLowerCase().contains(" in ") || entry.getMessage().toLowerCase().contains("tutt")){
								entry.setMessage(entry.getMessage().replace(" turned off ", " spente "));
							}else{
								entry.setMessage(entry.getMessage().replace(" turned off ", " spenta "));
							}
						}else if(entry.getDeviceType().equalsIgnoreCase("Light")){
							if(entry.getMessage().toLowerCase().contains(" in ") || entry.getMessage().toLowerCase().contains("tutt")){
								entry.setMessage(entry.getMessage().replace(" turned off ", " spente "));
							}else{
								entry.setMessage(entry.getMessage().replace(" turned off ", " spenta "));
							}
						}
					}else if(entry.getMessage().toLowerCase().contains(" turned on ")){
						if(entry.getDeviceType().equalsIgnoreCase("Thermostat")){
							if(entry.getMessage().toLowerCase().contains(" in ") || entry.getMessage().toLowerCase().contains("tutt")){
								entry.setMessage(entry.getMessage().replace(" turned on ", " accesi "));
							}else{
								entry.setMessage(entry.getMessage().replace(" turned on ", " acceso "));
							}
						}else if(entry.getDeviceType().equalsIgnoreCase("Switch")){
							if(entry.getMessage().toLowerCase().contains(" in ") || entry.getMessage().toLowerCase().contains("tutt")){
								entry.setMessage(entry.getMessage().replace(" turned on ", " accesi "));
							}else{
								entry.setMessage(entry.getMessage().replace(" turned on ", " acceso "));
							}
						}else if(entry.getDeviceType().equalsIgnoreCase("Plug")){
							if(entry.getMessage().toLowerCase().contains(" in ") || entry.getMessage().toLowerCase().contains("tutt")){
								entry.setMessage(entry.getMessage().replace(" turned on ", " accese "));
							}else{
								entry.setMessage(entry.getMessage().replace(" turned on ", " accesa "));
							}
						}else if(entry.getDeviceType().equalsIgnoreCase("Light")){
							if(entry.getMessage().toLowerCase().contains(" in ") || entry.getMessage().toLowerCase().contains("tutt")){
								entry.setMessage(entry.getMessage().replace(" turned on ", " accese "));
							}else{
								entry.setMessage(entry.getMessage().replace(" turned on ", " accesa "));
							}
						}
					}else if(entry.getMessage().toLowerCase().contains(" updated ") && entry.getMessage().toLowerCase().contains("rule ")){
						entry.setMessage(entry.getMessage().replace(" updated ", " aggiornato ").replace("Rule ", "Trick "));
					}else if(entry.getMessage().toLowerCase().contains(" updated ")){
						entry.setMessage(entry.getMessage().replace(" updated ", " aggiornato "));
					}else if(entry.getMessage().toLowerCase().contains("new device installed ")){
						entry.setMessage(entry.getMessage().replace("New device installed ", "Nuovo device installato "));
					}else if(entry.getMessage().toLowerCase().contains(" removed ")){
						entry.setMessage(entry.getMessage().replace(" removed ", " rimosso "));
					}else if(entry.getMessage().toLowerCase().contains(" color changed ")){
						entry.setMessage(entry.getMessage().replace(" color changed ", " cambiato colore "));
					}else if(entry.getMessage().toLowerCase().contains("new scenario created ")){
						entry.setMessage(entry.getMessage().replace("New Scenario created ", "Nuovo scenario creato "));
					}else if(entry.getMessage().toLowerCase().contains("new trick created ")){
						entry.setMessage(entry.getMessage().replace("New Trick created ", "Nuovo trick creato "));
					}else if(entry.getMessage().toLowerCase().contains(" created ")){
						entry.setMessage(entry.getMessage().replace(" created ", " creato "));
					}else if(entry.getMessage().toLowerCase().contains(" applied ")){
						entry.setMessage(entry.getMessage().replace(" applied ", " applicato "));
					}else if(entry.getMessage().toLowerCase().contains("new account added ")){
						entry.setMessage(entry.getMessage().replace("New account added ", "Aggiunto un nuovo account "));
					}else if(entry.getMessage().toLowerCase().contains(" cool temperature set to ")){
						entry.setMessage(entry.getMessage().replace(" cool temperature set to ", " temperatura cool impostata a "));
					}else if(entry.getMessage().toLowerCase().contains(" temperature set to ")){
						entry.setMessage(entry.getMessage().replace(" temperature set to ", " temperatura impostata a "));
					}else if(entry.getMessage().toLowerCase().contains(" brightness set to ")){
						entry.setMessage(entry.getMessage().replace(" brightness set to ", " luminosità impostata a "));
					}if(entry.getMessage().toLowerCase().contains(" by ")){
						entry.setMessage(entry.getMessage().replace(" by ", " da "));
					}
				}
			}
		}


		// The same list object that was passed in, now with rewritten messages.
		return entries;
	}
}
