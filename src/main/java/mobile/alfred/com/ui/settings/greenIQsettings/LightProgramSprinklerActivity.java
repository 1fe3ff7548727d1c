/*
 * Shows and edits a sprinkler controller's lighting settings: two switches for automatic and
 * manual lighting, plus a sorted list of lighting programs. onCreate sets the switches from the
 * "lightingJsonObject" intent extra and starts a background "program" request; onDeviceResponse
 * feeds the reply to onLightingProgramResponse, which rebuilds the list and only then attaches the
 * switch listeners. Each switch change opens a confirmation dialog, and confirming sends an
 * "update_lighting" action through CommandSender. lastAction, lastActionParam and selectedProgram
 * record the latest request so retryLastAction can apply its result to the screen. Programs edited
 * in ProgramDetailLightActivity come back through onActivityResult and replace their list entry.
 */
package mobile.alfred.com.ui.settings.greenIQsettings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterProgramLight;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.ExpandableHeightListView;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.SprinklerLightProgramComparator;
import mobile.alfred.com.entity.LightProgramSprinkler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.DeviceDataWithParamTask;
import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.User;

public class LightProgramSprinklerActivity extends AppCompatActivity {
	private LightProgramSprinklerActivity activity;
	/**
	 * Backs the adapter and is changed in place, so every change must be followed by
	 * notifyDataSetChanged for the list to redraw.
	 */
	private ArrayList<LightProgramSprinkler> programs;
	private AdapterProgramLight adapter;
	private String logTag = "LightProgramSprinklerActivity";
	private ProgressDialog progressDialog;
	private SwitchCompat enableSwitch;
	private SwitchCompat activateSwitch;
	private OnCheckedChangeListener enableListener;
	private OnCheckedChangeListener activateListener;

	private SmartDevice device;
	private User user;
	/**
	 * Name of the latest request, read by retryLastAction: "enableLighting", "activateLighting" or
	 * "removeProgramLight"; while it is empty, a retry does nothing.
	 */
	private String lastAction = "";
	private LightProgramSprinkler selectedProgram;
	/**
	 * Raw text of the latest program reply; onLightingUpdated parses it again when called with
	 * retry false, and it is null until the first reply arrives.
	 */
	private String lightingResponse;
	private ThreadPoolExecutor executor;
	/**
	 * Configuration sent by the latest switch request ("Auto", "Off" or "activate_all"), passed
	 * back to onLightingUpdated on retry.
	 */
	private String lastActionParam = "";
	private String sprinklerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_program_sprinkler);
		activity = this;
		user = ((GideonApplication) activity.getApplication()).getContainer()
				.getUser();
		// The pool keeps 60 core threads, can grow to 80 only once the 80-slot queue is full, and
		// lets idle threads end after 10 seconds.
		int threadCount = 60;
		BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(
				threadCount + 20);
		executor = new ThreadPoolExecutor(threadCount, threadCount + 20, 10,
				TimeUnit.SECONDS, blockingQueue);
		// Core threads may time out too, so the pool shrinks to zero threads when idle.
		executor.allowCoreThreadTimeOut(true);
		setupActionBar();
		programs = new ArrayList<LightProgramSprinkler>();
		enableSwitch = (SwitchCompat) findViewById(R.id.switchEnabled);
		activateSwitch = (SwitchCompat) findViewById(R.id.switchActivate);
		ExpandableHeightListView programsList = (ExpandableHeightListView) findViewById(R.id.programs);
		adapter = new AdapterProgramLight(activity,
				android.R.layout.simple_list_item_1, programs);
		programsList.setAdapter(adapter);
		sprinklerId = getIntent().getStringExtra("mySprinklerID");
		device = new SmartDevice();
		device.setId(sprinklerId);
		String lighting = getIntent().getStringExtra("lightingJsonObject");
		// If the extra is missing, unparsable or has no "configuration" key, the exception is
		// swallowed and both switches keep their layout state.
		try {
			JSONObject lightingJsonObject = new JSONObject(lighting);
			Log.d("lightingJsonObject", "" + lightingJsonObject);

			// Case-insensitive mapping: "Auto" gives enabled on and active off, "On" turns both
			// on, any other value, such as "Off", turns both off.
			if (lightingJsonObject.getString("configuration")
					.equalsIgnoreCase("Auto")) {
				enableSwitch.setChecked(true);
				activateSwitch.setChecked(false);

			} else if (lightingJsonObject.getString("configuration")
					.equalsIgnoreCase("On")) {
				enableSwitch.setChecked(true);
				activateSwitch.setChecked(true);
			} else {
				enableSwitch.setChecked(false);
				activateSwitch.setChecked(false);
			}
		} catch (JSONException e) {

		}
		// The progress dialog stays up until hideLoading is called; this activity never calls it
		// itself.
		showProgress(getResources().getString(R.string.wait_a_moment));
		JSONObject dataObject = new JSONObject();
		try {
			// The port value "8" matches the "number" field sent in every lighting update below.
			dataObject.put("port_number", "8");
			SmartDevice myDevice = new SmartDevice();
			myDevice.setId(sprinklerId);
			DeviceDataWithParamTask getDevicesTask = new DeviceDataWithParamTask(
					activity, myDevice, dataObject.toString(), user.getId(),
					"program");
			getDevicesTask.executeOnExecutor(executor);
		} catch (JSONException e) {

		}

		// Both listeners are only created here and attached later from onLightingProgramResponse,
		// so the setChecked calls above open no dialogs.
		enableListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking asks to disable automatic lighting; checking asks to enable it.
				if (!isChecked) {
					showEnableLightDialog(false);
				} else {
					showEnableLightDialog(true);
				}
			}
		};

		activateListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					showActivateLightingDialog(false);
				} else {
					showActivateLightingDialog(true);
				}
			}
		};
	}

	/**
	 * Mostra una finestra di dialog per l'accensione manuale del sistema di illuminazione
	 * @param value true se si sta cercando di attivare il sistema.
	 */
	private void showActivateLightingDialog(boolean value) {
		// false: confirm stopping manual lighting; true: pick a duration and start it.
		if (!value) {

			new MaterialDialog.Builder(this)
					.title(R.string.disable_light)
					.cancelable(false)
					.canceledOnTouchOutside(false)
					.icon(getResources().getDrawable(R.drawable.errore))
					.titleColor(getResources().getColor(R.color.blu_gideon))
					.contentColor(getResources().getColor(R.color.blu_gideon))
					.negativeColor(getResources().getColor(R.color.grey_gideon))
					.content(R.string.stop_manually_lighting)
					.positiveText(getResources().getString(R.string.stop))
					.negativeText(getResources().getString(R.string.cancel))
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog materialDialog) {
							super.onPositive(materialDialog);
							// Stopping sends configuration "Auto" back to the device; the duration
							// argument 0 is not sent.
							activateLighting(false, 0);
						}

						@Override
						public void onNegative(MaterialDialog materialDialog) {
							super.onNegative(materialDialog);
							// Cancelling reverts the switch with its listener removed, so the
							// revert reopens no dialog; the listener is re-attached from a posted
							// Runnable, after the current event finishes.
							activateSwitch.setOnCheckedChangeListener(null);
							activateSwitch.setChecked(true);
							activateSwitch.post(new Runnable() {

								@Override
								public void run() {
									activateSwitch.setOnCheckedChangeListener(activateListener);

								}
							});
						}
					}).show();
		} else {
			final Dialog popup = new Dialog(activity);
			popup.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			Window window = popup.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			// Sets the dim on the window's own attributes object, which the copy below carries
			// into the attributes set back on the window.
			wlp.dimAmount = 0.7f;
			// Closing the popup by back or outside touch counts as cancel and turns the switch
			// back off without firing the listener.
			popup.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					activateSwitch.setOnCheckedChangeListener(null);
					activateSwitch.setChecked(false);
					activateSwitch.post(new Runnable() {

						@Override
						public void run() {
							activateSwitch.setOnCheckedChangeListener(activateListener);

						}
					});
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(window.getAttributes());
			window.setAttributes(params);
			popup.setContentView(R.layout.popup_start_irrigation);
			CustomButtonSemiBold okButton = (CustomButtonSemiBold) popup
					.findViewById(R.id.closeDialog);
			CustomTextViewRegular closeMessage = (CustomTextViewRegular) popup
					.findViewById(R.id.localDeviceTop);
			closeMessage.setText(R.string.choose_lighting_duration);
			final NumberPicker picker = (NumberPicker) popup
					.findViewById(R.id.minutesIrrigation);
			// Blocking descendant focus keeps the picker's text from taking keyboard input, so
			// values come only from scrolling.
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			Utils.setDividerColor(picker, getResources().getColor(R.color.grey_gideon));
			Utils.setNumberPickerTextColor(picker, getResources().getColor(R.color.grey_gideon));
			// Duration in minutes, from 1 to 60 inclusive.
			picker.setMinValue(1);
			picker.setMaxValue(60);
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// dismiss() does not fire the cancel listener, so after OK the switch stays
					// on.
					activateLighting(true, picker.getValue());
					popup.dismiss();
				}
			});

			popup.show();
		}

	}

	/**
	 * Richiede al server di avviare manualmente il sistema di illuminazione
	 * @param value true se si deve attivare il sistema
	 * @param i la durata in minuti di attivazione
	 */
	private void activateLighting(boolean value, int i) {
		// Builds an array with one object, e.g. for 15 minutes
		// [{"number":"8","configuration":"On","duration":"15"}]; turning off sends only number and
		// configuration "Auto".
		JSONArray params = new JSONArray();
		JSONObject irrigation = new JSONObject();

		try {
			irrigation.put("number", "8");
			if (value) {
				irrigation.put("configuration", "On");
				irrigation.put("duration", "" + i);
			} else {
				irrigation.put("configuration", "Auto");
			}
			params.put(irrigation);
		} catch (JSONException e) {
		}

		showProgress(getResources().getString(R.string.wait_a_moment));
		Log.d("JSONObjectLIGHT", "" + params.toString());
		lastAction = "activateLighting";
		JSONObject object = new JSONObject();
		// "activate_all" tells onLightingUpdated to set only the enable switch and leave the
		// activate switch as the user set it.
		lastActionParam = "activate_all";
		try {
			// The body is the array text, wrapped in an outer object under "body".
			object.put("body", params.toString());
			CommandSender.callDeviceAction(activity, device, "update_lighting",
					user.getId(), object.toString());
		} catch (JSONException e) {
		}
	}

	/**
	 * Mostra una finestra di dialog per l'accensione automatica del sistema di illuminazione
	 * @param value true se si sta cercando di attivare l'illuminazione automatica
	 */
	private void showEnableLightDialog(boolean value) {
		// false: confirm disabling automatic lighting; true: confirm enabling it.
		if (!value) {

			new MaterialDialog.Builder(this)
					.title(getResources().getString(R.string.disable_light))
					.cancelable(false)
					.canceledOnTouchOutside(false)
					.icon(getResources().getDrawable(R.drawable.errore))
					.titleColor(getResources().getColor(R.color.blu_gideon))
					.contentColor(getResources().getColor(R.color.blu_gideon))
					.negativeColor(getResources().getColor(R.color.grey_gideon))
					.content(R.string.disable_lighting)
					.positiveText(getResources().getString(R.string.disable))
					.negativeText(getResources().getString(R.string.cancel))
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog materialDialog) {
							super.onPositive(materialDialog);
							enableLighting(false);
						}

						@Override
						public void onNegative(MaterialDialog materialDialog) {
							super.onNegative(materialDialog);
							// Cancelling puts the switch back on with its listener removed, so no
							// new dialog opens; the listener returns via a posted Runnable.
							enableSwitch.setOnCheckedChangeListener(null);
							enableSwitch.setChecked(true);
							enableSwitch.post(new Runnable() {

								@Override
								public void run() {
									enableSwitch.setOnCheckedChangeListener(enableListener);

								}
							});
						}
					}).show();
		} else {

			new MaterialDialog.Builder(this)
					.title(R.string.enable_light)
					.cancelable(false)
					.canceledOnTouchOutside(false)
					.icon(getResources().getDrawable(R.drawable.errore))
					.titleColor(getResources().getColor(R.color.blu_gideon))
					.contentColor(getResources().getColor(R.color.blu_gideon))
					.negativeColor(getResources().getColor(R.color.grey_gideon))
					.content(R.string.enable_lighting)
					.positiveText(getResources().getString(R.string.enable))
					.negativeText(getResources().getString(R.string.cancel))
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog materialDialog) {
							super.onPositive(materialDialog);
							enableLighting(true);
						}

						@Override
						public void onNegative(MaterialDialog materialDialog) {
							super.onNegative(materialDialog);
							// Cancelling the enable request turns the switch back off the same
							// way.
							enableSwitch.setOnCheckedChangeListener(null);
							enableSwitch.setChecked(false);
							enableSwitch.post(new Runnable() {

								@Override
								public void run() {
									enableSwitch.setOnCheckedChangeListener(enableListener);

								}
							});
						}
					}).show();
		}

	}

	/**
	 * Richiede al server di attivare/disattivare il sistema automatico di illuminazione 
	 * @param value true se si deve attivare il sistema.
	 */
	public void enableLighting(boolean value) {
		// Sends configuration "Off" or "Auto" for number "8"; type keeps the same value for
		// lastActionParam.
		JSONArray params = new JSONArray();
		JSONObject irrigation = new JSONObject();
		String type = "";
		try {
			irrigation.put("number", "8");
			if (!value) {
				type = "Off";
				irrigation.put("configuration", "Off");
			} else {
				type = "Auto";
				irrigation.put("configuration", "Auto");
			}
			params.put(irrigation);
		} catch (JSONException e) {
		}

		showProgress(getResources().getString(R.string.wait_a_moment));
		Log.d("JSONObjectLIGHT", "" + params.toString());
		lastAction = "enableLighting";
		lastActionParam = type;
		JSONObject object = new JSONObject();
		try {
			// Unlike activateLighting, the body here is the single object, not the one-element
			// array.
			object.put("body", irrigation.toString());
			CommandSender.callDeviceAction(activity, device, "update_lighting",
					user.getId(), object.toString());
		} catch (JSONException e) {
		}

	}

	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blu_gideon_drawable));
		ImageView backArrow = (ImageView) mActionBar.getCustomView()
				.findViewById(R.id.back);
		backArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		CustomTextViewSemiBold mTitle = (CustomTextViewSemiBold) mActionBar
				.getCustomView().findViewById(android.support.v4.R.id.title);
		mTitle.setText(R.string.lighting);
	}

	/**
	 * Dismisses only the dialog last made by showProgress; any exception, for example from a
	 * window already gone, is ignored.
	 */
	public void hideLoading() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	private void showProgress(String string) {
		// Each call makes a new dialog and overwrites the field, so an earlier dialog that is
		// still showing can no longer be dismissed through hideLoading.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(string);
		Drawable drawable = new CircularProgressDrawable(Color.RED, 10);
		progressDialog.setIndeterminateDrawable(drawable);
		progressDialog.show();
	}

	/**
	 * Expects an object whose "json_response" string holds JSON with a "data" object keyed by
	 * program number; a parse error or a missing field ends the method before the sort and the
	 * adapter refresh.
	 */
	public void onLightingProgramResponse(String output) {
		Log.d("getLightingProgramCompleted", "" + output);
		lightingResponse = output;

		try {
			String outputs = new JSONObject(output).getString("json_response");
			JSONObject result = new JSONObject(outputs);
			Log.d("getLightingProgramCompleted", "" + result);
			JSONObject data = result.getJSONObject("data");

			// Listeners are attached only after a reply is parsed, so switch changes before that
			// open no dialogs; posting makes them attach after any pending switch updates.
			enableSwitch.post(new Runnable() {

				@Override
				public void run() {
					enableSwitch.setOnCheckedChangeListener(enableListener);

				}
			});

			activateSwitch.post(new Runnable() {

				@Override
				public void run() {
					activateSwitch.setOnCheckedChangeListener(activateListener);

				}
			});
			// The list is rebuilt from scratch on each reply, so programs missing from the reply
			// drop out of the list.
			programs.clear();
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				LightProgramSprinkler lightProgram = new LightProgramSprinkler();
				String mainKey = keys.next();
				// Every listed field is read with getString, so each program must have all of
				// them: "duration" becomes the time slot and "weather_dependancy" the extra info.
				JSONObject settings = (JSONObject) data.get(mainKey);
				lightProgram.setProgramNumber(mainKey);
				lightProgram.setEnable(settings.getString("enable"));
				lightProgram.setShown(settings.getString("shown"));
				lightProgram.setTimeSlot(settings.getString("duration"));
				lightProgram.setExtraInfo(settings.getString("weather_dependancy"));
				lightProgram.setOn(settings.getString("on"));
				lightProgram.setOff(settings.getString("off"));
				lightProgram.setWeekdays(settings.getString("weekdays"));
				lightProgram.setScheduleBy(settings.getString("schedule_by"));
				programs.add(lightProgram);
			}
			Log.d("allLightProgramSprinkler", "" + programs);
			// Keys from JSONObject come in no fixed order, so the list is sorted before being
			// shown.
			Collections.sort(programs, new SprinklerLightProgramComparator());
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {

		}
	}

	/**
	 * Brings the switches in line with a lighting configuration. With retry false the cached reply
	 * is parsed again first; with retry true the enable listener is removed so the updates below
	 * open no dialog.
	 */
	public void onLightingUpdated(boolean retry, String value) {
		if (!retry) {
			onLightingProgramResponse(lightingResponse);
		} else {
			enableSwitch.setOnCheckedChangeListener(null);

		}

		activateSwitch.setOnCheckedChangeListener(null);
		// Same mapping as onCreate, e.g. value "Off" sets both switches off, while "activate_all"
		// only turns the enable switch on.
		if (!value.equalsIgnoreCase("activate_all")) {
			if (value.equalsIgnoreCase("Auto")) {
				enableSwitch.setChecked(true);
				activateSwitch.setChecked(false);
			} else if (value.equalsIgnoreCase("On")) {
				enableSwitch.setChecked(true);
				activateSwitch.setChecked(true);
			} else {
				enableSwitch.setChecked(false);
				activateSwitch.setChecked(false);
			}
		} else {
			enableSwitch.setChecked(true);
		}

		// Both listeners are re-attached from posted Runnables, after the setChecked calls above
		// have been handled without them.
		activateSwitch.post(new Runnable() {

			@Override
			public void run() {
				activateSwitch.setOnCheckedChangeListener(activateListener);

			}
		});

		enableSwitch.post(new Runnable() {

			@Override
			public void run() {
				enableSwitch.setOnCheckedChangeListener(enableListener);

			}
		});
	}

	/**
	 * Removal is sent as an update with shown and enable set to "False"; the program's toString
	 * output is the request body.
	 */
	public void removeProgram(LightProgramSprinkler lightProgram) {
		lightProgram.setShown("False");
		lightProgram.setEnable("False");
		Log.d("invio_lightProgramSprinkler", "" + lightProgram.toString());
		showProgress(getResources().getString(R.string.wait_a_moment));
		lastAction = "removeProgramLight";
		// Kept so retryLastAction can put this program back into the list.
		selectedProgram = lightProgram;
		JSONObject object = new JSONObject();
		try {
			object.put("body", lightProgram.toString());
			CommandSender.callDeviceAction(activity, device, "update_lighting",
					user.getId(), object.toString());
		} catch (JSONException e) {
		}

	}

	/**
	 * Request code 0 is the one onActivityResult checks; the program is passed as an extra and
	 * comes back under the same key.
	 */
	public void openProgramDetail(LightProgramSprinkler programSprinkler) {
		Intent programDetail = new Intent(LightProgramSprinklerActivity.this,
				ProgramDetailLightActivity.class);
		programDetail.putExtra("lightProgramSprinkler", programSprinkler);
		programDetail.putExtra("mySprinklerID", sprinklerId);
		startActivityForResult(programDetail, 0);
	}

	/**
	 * With retry true, the entry with the same program number (case-insensitive) is replaced and
	 * the list re-sorted; if none matches, nothing is added. With retry false nothing happens.
	 */
	public void onProgramUpdated(boolean retry,
			LightProgramSprinkler lightProgramSprinkler) {
		Log.d("sprinklerRemoved",
				"lightProgramSprinkler " + lightProgramSprinkler);
		if (retry) {
			for (LightProgramSprinkler lightProgram : programs) {
				Log.d("sprinklerRemoved", "lightProgram " + lightProgram);
				if (lightProgram.getProgramNumber().equalsIgnoreCase(
						lightProgramSprinkler.getProgramNumber())) {
					// The break right after remove ends the for-each loop before its iterator
					// advances, which would otherwise throw ConcurrentModificationException.
					programs.remove(lightProgram);
					programs.add(lightProgramSprinkler);
					Log.d("sprinklerRemoved",
							"allLightProgramSprinkler " + programs);
					break;
				}
			}
			Collections.sort(programs, new SprinklerLightProgramComparator());
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from openProgramDetail with RESULT_OK are applied; the returned extra must
		// be present or getProgramNumber fails.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				LightProgramSprinkler lightProgramSprinkler = (LightProgramSprinkler) data
						.getSerializableExtra("lightProgramSprinkler");
				for (LightProgramSprinkler lightProgram : programs) {
					if (lightProgram.getProgramNumber().equalsIgnoreCase(
							lightProgramSprinkler.getProgramNumber())) {
						programs.remove(lightProgram);
						break;
					}
				}
				// Added whether or not an entry was removed, so a program number not yet listed is
				// appended, e.g. a new one, then placed by the sort.
				programs.add(lightProgramSprinkler);
				Collections.sort(programs, new SprinklerLightProgramComparator());
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Applies the latest recorded request to the screen: switch requests go to onLightingUpdated
	 * with retry true, removal to onProgramUpdated with the stored program.
	 */
	public void retryLastAction() {
		if (lastAction.equalsIgnoreCase("enableLighting")
				|| lastAction.equalsIgnoreCase("activateLighting")) {
			onLightingUpdated(true, lastActionParam);
		} else if (lastAction.equalsIgnoreCase("removeProgramLight")) {
			onProgramUpdated(true, selectedProgram);
		}
	}

	/**
	 * The output object's string form must match the shape onLightingProgramResponse parses.
	 */
	public void onDeviceResponse(ResponseWrapper response) {
		onLightingProgramResponse(response.getOutputObject().toString());
	}

	/**
	 * Both the cancel and the dismiss listener finish the activity, so the screen closes once this
	 * dialog goes away.
	 */
	public void showErrorDialog(String string) {
		new MaterialDialog.Builder(this)
				.title(getResources().getString(R.string.oops))
				.icon(getResources().getDrawable(R.drawable.errore))
				.cancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						activity.finish();
					}
				}).titleColor(getResources().getColor(R.color.blu_gideon))
				.contentColor(getResources().getColor(R.color.blu_gideon))
				.negativeColor(getResources().getColor(R.color.grey_gideon)).content(string)
				.dismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.finish();
					}
				}).positiveText(getResources().getString(R.string.ok)).show();

	}
}
