package unnamed;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.tricks.TricksActivity;

/**
 * Edits one device condition of a trick. Each setup method wires the controls of one layout; user
 * changes show activity.rightButton and call markChanged().
 */
public class DeviceConditionDetailFragment extends Fragment {
	private SmartDevice device;
	private TricksActivity activity;
	private Callback listener;
	private View rootView;
	private Spinner homeAlarmSpinner;
	private Spinner brightnessSpinner;
	private Spinner lockSwitchSpinner;
	private Spinner lockStateSpinner;
	private Spinner openCloseSpinner;
	private String logTag = "TricksDeviceConditionDetailFragment";
	private TrickConditionEditor conditionEditor;
	private ConditionHelper conditionHelper;
	private boolean offlineSelected = false;
	private RelativeLayout offlineLayout;
	private ImageView panicModeCheck;
	private ImageView outdoorLowCheck;
	private ImageView statusIcon;
	private ImageView ambientCheck;
	private ImageView ambientCheck2;
	private boolean ambientRadiatorVisible;
	private RelativeLayout brightnessLayout;
	private ImageView brightnessCheck;
	private ImageView offlineCheck;
	/**
	 * Defaults hold until a temperature setter overwrites them; the setters always store Celsius.
	 */
	private String outdoorLowDirection = "below";
	private String outdoorLowValue = "10";
	private String ambientOperatorAC = "below";
	private String ambientValue2 = "10";
	private CustomTextViewRegular outdoorLowText;
	private CustomTextViewRegular ambientTemperatureText;
	private CustomTextViewRegular ambientTemperatureText2;
	private CustomTextViewRegular brightnessText;
	private CustomTextViewRegular labelText;
	private String brightnessValue;
	private String brightnessDirection;
	private boolean acAmbientEnabled = false;
	private boolean acTargetEnabled = false;
	private boolean diagnosisEnabled;
	private boolean brightnessEnabled;
	private String ambientDirection = "below";
	private String ambientRadiatorValue = "10";
	private Container container;
	private String accessoryName;
	private String conditionValue;
	private String aboveBelow = "below";
	private CustomTextViewRegular valueText;
	private String rainValue;
	private String windValue;
	private AdapterView.OnItemSelectedListener brightnessListener;
	private AdapterView.OnItemSelectedListener securityListener;

	public interface Callback {

	}

	private void setAmbientTemperature(NumberPicker aboveBelow, NumberPicker cumidity) {

		// Index 0 means below; any other value means above.
		if (aboveBelow.getValue() == 0) {
			ambientDirection = "below";
		} else {
			ambientDirection = "above";
		}

		// The stored value is always Celsius: the picker value plus the unit's minimum, converted
		// from Fahrenheit when the unit is not "c".
		if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
			ambientRadiatorValue = String.valueOf(cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
		} else {
			ambientRadiatorValue = String.valueOf(DeviceType.convertFahrenheitToCelsius(cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE));
		}

		// The label shows the same sum without conversion, so it stays in the user's unit while
		// ambientRadiatorValue holds Celsius.
		if (container.getTemperatureUnit().equals("c")) {
			if (ambientDirection.equalsIgnoreCase("above")) {
				ambientTemperatureText2.setText(getResources().getString(R.string.ambient_temperature) + " " + activity.getString(R.string.above) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			} else {
				ambientTemperatureText2.setText(getResources().getString(R.string.ambient_temperature) + " " + activity.getString(R.string.below) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			}
		} else {
			if (ambientDirection.equalsIgnoreCase("above")) {
				ambientTemperatureText2.setText(getResources().getString(R.string.ambient_temperature) + " " + activity.getString(R.string.above) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			} else {
				ambientTemperatureText2.setText(getResources().getString(R.string.ambient_temperature) + " " + activity.getString(R.string.below) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			}
		}

		ambientCheck2.setVisibility(View.VISIBLE);
		ambientRadiatorVisible = true;
	}

	/**
	 * Fills ambientOperatorAC and ambientValue2, sets acAmbientEnabled and writes the
	 * outdoor-temperature label. Conversion is the same as in setAmbientTemperature.
	 */
	private void setOutdoorHighTemperature(NumberPicker aboveBelow, NumberPicker cumidity) {

		if (aboveBelow.getValue() == 0) {
			ambientOperatorAC = "below";
		} else {
			ambientOperatorAC = "above";
		}

		if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
			ambientValue2 = String.valueOf(cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
		} else {
			ambientValue2 = String.valueOf(DeviceType.convertFahrenheitToCelsius(cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE));
		}

		if (container.getTemperatureUnit().equals("c")) {
			if (ambientOperatorAC.equalsIgnoreCase("above")) {
				ambientTemperatureText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.above) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			} else {
				ambientTemperatureText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.below) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			}
		} else {
			if (ambientOperatorAC.equalsIgnoreCase("above")) {
				ambientTemperatureText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.above) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			} else {
				ambientTemperatureText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.below) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			}
		}
		acAmbientEnabled = true;
		ambientCheck.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills outdoorLowDirection and outdoorLowValue and sets acTargetEnabled. Conversion is the
	 * same as in setAmbientTemperature.
	 */
	private void setOutdoorLowTemperature(NumberPicker aboveBelow, NumberPicker cumidity) {

		if (aboveBelow.getValue() == 0) {
			outdoorLowDirection = "below";
		} else {
			outdoorLowDirection = "above";
		}

		if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
			outdoorLowValue = String.valueOf(cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
		} else {
			outdoorLowValue = String.valueOf(DeviceType.convertFahrenheitToCelsius(cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE));
		}

		if (container.getTemperatureUnit().equals("c")) {
			if (outdoorLowDirection.equalsIgnoreCase("above")) {
				outdoorLowText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.above) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			} else {
				outdoorLowText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.below) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			}
		} else {
			if (outdoorLowDirection.equalsIgnoreCase("above")) {
				outdoorLowText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.above) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			} else {
				outdoorLowText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.below) + " " + (cumidity.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			}
		}
		acTargetEnabled = true;
		outdoorLowCheck.setVisibility(View.VISIBLE);
	}

	private void setupSwitchLockSpinner() {
		offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
		offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.rightButton.setVisibility(View.VISIBLE);
				// Offline is set on the first tap and never cleared here; later taps only mark the
				// condition changed.
				if (!offlineSelected) {
					offlineSelected = true;
					offlineCheck.setVisibility(View.VISIBLE);
				} else {
					markChanged();
				}
			}
		});

		lockSwitchSpinner = (Spinner) rootView.findViewById(R.id.spinnerSwitchLock);
		// All the setup methods fill the same spinnerSwitchLock view. Running more than one
		// replaces the adapter and listener set by the previous one.
		lockSwitchSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
		//fill spinner
		setupOnOffAdapter(lockSwitchSpinner);
	}

	private void setupLockStateSpinner() {

		//off-line layout
		offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
		offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!offlineSelected) {
					offlineSelected = true;
					offlineCheck.setVisibility(View.VISIBLE);
				} else {
					markChanged();
				}
			}
		});

		//Spinner
		lockStateSpinner = (Spinner) rootView.findViewById(R.id.spinnerSwitchLock);
		//Set spinner color
		lockStateSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add(getResources().getString(R.string.locked_tricks));
		spinnerArray.add(getResources().getString(R.string.unlocked_tricks));

		// Index 0 is locked, index 1 is unlocked.
		CustomNoDefaultSpinnerAdapter spinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerArray);
		lockStateSpinner.setAdapter(spinnerAdapter);
		// spinner Listener
		AdapterView.OnItemSelectedListener secuList = new AdapterView.OnItemSelectedListener() {
			boolean user_interaction = true;

			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!user_interaction) {
					markChanged();
				}
				user_interaction = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		lockStateSpinner.setOnItemSelectedListener(secuList);

	}

	private void setupOpenCloseSpinner() {

		//off-line layout
		offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
		offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!offlineSelected) {
					offlineSelected = true;
					offlineCheck.setVisibility(View.VISIBLE);
				} else {
					markChanged();
				}
			}
		});

		//Spinner
		openCloseSpinner = (Spinner) rootView.findViewById(R.id.spinnerSwitchLock);
		//Set spinner color
		openCloseSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

		//fill spinner
		setupOnOffAdapter(openCloseSpinner);
	}

	private void setupBrightness() {

		brightnessLayout = (RelativeLayout) rootView.findViewById(R.id.selectBrightness);
		brightnessText = (CustomTextViewRegular) rootView.findViewById(R.id.brightnessText);
		brightnessCheck = (ImageView) rootView.findViewById(R.id.spuntaBrightness);

		//off-line layout
		offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
		offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!offlineSelected) {
					offlineSelected = true;
					offlineCheck.setVisibility(View.VISIBLE);
				} else {
					markChanged();
				}
			}
		});

		//Spinner
		brightnessSpinner = (Spinner) rootView.findViewById(R.id.spinnerSwitchLock);
		//Set spinner color
		brightnessSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add("On");
		spinnerArray.add("Off");

		CustomNoDefaultSpinnerAdapter spinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerArray);
		brightnessSpinner.setAdapter(spinnerAdapter);
		// spinner Listener
		brightnessListener = new AdapterView.OnItemSelectedListener() {
			boolean user_interaction = true;

			// Any spinner change, including the initial callback, drops a brightness condition
			// already chosen in the dialog.
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!user_interaction) {
					markChanged();
				}
				user_interaction = false;
				//Rimuovo l'eventuale condizione sulla luminosità, se l'utente ne sceglie una diversa
				brightnessEnabled = false;
				brightnessCheck.setVisibility(View.GONE);
				brightnessText.setText(getResources().getString(R.string.brightness));
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		brightnessSpinner.setOnItemSelectedListener(brightnessListener);

		brightnessLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the brightness row toggles: it opens the picker when no brightness
				// condition is set and clears the condition otherwise.
				if (!brightnessEnabled) {
					showBrightnessDialog();
				} else {

					activity.rightButton.setVisibility(View.VISIBLE);
					brightnessEnabled = false;
					brightnessCheck.setVisibility(View.INVISIBLE);
					brightnessText.setText(getResources().getString(R.string.brightness));
				}
			}

			private void showBrightnessDialog() {
				//show dialog
				final Dialog dialog = new Dialog(activity);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Window window = dialog.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				// dimAmount is set on the window's own attributes, which are then copied into
				// fresh params and applied, so the 0.7 dim reaches the window.
				wlp.dimAmount = 0.7f;
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				layoutParams.copyFrom(window.getAttributes());
				window.setAttributes(layoutParams);
				dialog.setContentView(R.layout.dialog_select_temperature_airmonitor_tricks);

				//close
				CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);

				//Above-Below picker
				final NumberPicker aboveBelow = (NumberPicker) dialog.findViewById(R.id.aboveBelow);
				final NumberPicker cumidity = (NumberPicker) dialog.findViewById(R.id.temperature);

				// Brightness runs from 1 to 99 percent and is stored with no offset. "Above" and
				// 40 give brightnessDirection "above", brightnessValue "40" and a label ending in
				// "above 40%".
				cumidity.setMinValue(1);
				cumidity.setMaxValue(99);
				aboveBelow.setMinValue(0);
				aboveBelow.setMaxValue(1);
				aboveBelow.setDisplayedValues(new String[] {
						getResources().getString(R.string.below_tricks),
						getResources().getString(R.string.above_tricks) });
				// Blocks focus on the pickers' inner text fields so tapping a number does not open
				// the soft keyboard.
				aboveBelow.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				cumidity.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				Utils.setDividerColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
				Utils.setDividerColor(cumidity, getResources().getColor(R.color.grey_gideon));

				Utils.setNumberPickerTextColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
				Utils.setNumberPickerTextColor(cumidity, getResources().getColor(R.color.grey_gideon));

				closeDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (aboveBelow.getValue() == 0) {
							brightnessDirection = "below";
						} else {
							brightnessDirection = "above";
						}
						brightnessValue = String.valueOf(cumidity.getValue());

						if (brightnessDirection.equalsIgnoreCase("above")) {
                            brightnessText.setText(getResources().getString(R.string.brightness_is) + " "+ activity.getString(R.string.above) + " " + cumidity.getValue() + "%");
						} else {
                            brightnessText.setText(getResources().getString(R.string.brightness_is) + " "+ activity.getString(R.string.below) + " " + cumidity.getValue() + "%");
						}

						//ready to be saved
						brightnessEnabled = true;
						brightnessCheck.setVisibility(View.VISIBLE);
						activity.rightButton.setVisibility(View.VISIBLE);
						// Only confirming the dialog enables the condition; dismissing it any
						// other way leaves brightnessEnabled false.
						markChanged();
						dialog.dismiss();
					}

				});

				dialog.show();
			}
		});
	}

	private void setupOpenCloseAdapter(final Spinner spinnerLock) {
		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add(getResources().getString(R.string.open_tricks));
		spinnerArray.add(getResources().getString(R.string.closed_tricks));

		CustomNoDefaultSpinnerAdapter spinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerArray);
		spinnerLock.setAdapter(spinnerAdapter);
		// spinner Listener
		AdapterView.OnItemSelectedListener secuList = new AdapterView.OnItemSelectedListener() {
			boolean user_interaction = true;

			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!user_interaction) {
					markChanged();
				}
				user_interaction = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		spinnerLock.setOnItemSelectedListener(secuList);
	}


	private void setupOnOffAdapter(final Spinner spinnerLock) {
		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add("On");
		spinnerArray.add("Off");

		CustomNoDefaultSpinnerAdapter spinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerArray);
		spinnerLock.setAdapter(spinnerAdapter);
		// spinner Listener
		AdapterView.OnItemSelectedListener secuList = new AdapterView.OnItemSelectedListener() {
			// user_interaction starts true so the first onItemSelected, which the spinner fires
			// itself after the adapter is set, does not mark the condition changed; every later
			// selection does.
			boolean user_interaction = true;

			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!user_interaction) {
					markChanged();
				}
				user_interaction = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		spinnerLock.setOnItemSelectedListener(secuList);

		//select 'ON' by default
		spinnerLock.post(new Runnable() {
			@Override
			public void run() {
				// Posted so the default "On" is applied after the spinner is laid out and its
				// listener is attached.
				spinnerLock.setSelection(0, true);
			}
		});
	}


	private void bindView(View view, SmartDevice device) {

		//off-line layout
		offlineLayout = (RelativeLayout) view.findViewById(R.id.offlineLayout);
		offlineCheck = (ImageView) view.findViewById(R.id.spuntaOffline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!offlineSelected) {
					offlineSelected = true;
					offlineCheck.setVisibility(View.VISIBLE);

					//nascondo le altre code disponibili
					diagnosisEnabled = false;
					panicModeCheck.setVisibility(View.INVISIBLE);
				} else {
					markChanged();
				}
			}
		});

		//Spinner
		homeAlarmSpinner = (Spinner) view.findViewById(R.id.spinnerSecurityLevel);
		//Set spinner color
		homeAlarmSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		// Index 0, "none", is the entry that the panic-mode tap resets the spinner to.
		spinnerArray.add(activity.getResources().getString(R.string.none));
		spinnerArray.add(getString(R.string.armed));
		spinnerArray.add(getString(R.string.disarmed));
		spinnerArray.add(getString(R.string.night_mode));

		CustomNoDefaultSpinnerAdapter spinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerArray);
		homeAlarmSpinner.setAdapter(spinnerAdapter);
		// spinner Listener
		securityListener = new AdapterView.OnItemSelectedListener() {
			boolean user_interaction = true;

			// The first callback is skipped as with the other spinners, but here the save button
			// is shown only for later selections.
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				if (!user_interaction) {
					markChanged();
					activity.rightButton.setVisibility(View.VISIBLE);
				}
				user_interaction = false;
				//Nascondo le altre code disponibili
				diagnosisEnabled = false;
				panicModeCheck.setVisibility(View.INVISIBLE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		homeAlarmSpinner.setOnItemSelectedListener(securityListener);

		panicModeCheck = (ImageView) view.findViewById(R.id.spuntaPanicMode);
		RelativeLayout panicModeSelection = (RelativeLayout) view.findViewById(R.id.panicMode);
		// Tapping panic mode toggles it. Enabling it resets the alarm level to "none" and marks
		// the condition changed; disabling only hides the check.
		panicModeSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!diagnosisEnabled) {
					//set the value of homealarm spinner to none
					homeAlarmSpinner.setOnItemSelectedListener(null);
					homeAlarmSpinner.setSelection(0);
					// Reattached on a posted runnable so the selection callback caused by the
					// reset is not handled by securityListener.
					homeAlarmSpinner.post(new Runnable() {
						@Override
						public void run() {
							homeAlarmSpinner.setOnItemSelectedListener(securityListener);
						}
					});

					diagnosisEnabled = true;
					panicModeCheck.setVisibility(View.VISIBLE);
					  markChanged();
					
				} else {
					diagnosisEnabled = false;
					panicModeCheck.setVisibility(View.INVISIBLE);
				}
			}
		});

	}
}
