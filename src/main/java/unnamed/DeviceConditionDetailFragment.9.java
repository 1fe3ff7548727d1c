package unnamed;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CircularSeekBar;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.tricks.TricksActivity;

/**
 * Edits one device condition of a trick. Choices are held in fields until saveCondition builds and
 * stores them, and most handlers show rightButton after a change.
 */
public class DeviceConditionDetailFragment extends Fragment {

    public interface Callback {
    }

    private String logTag = "TricksDeviceConditionDetailFragment";

    private Callback callback;

    private TricksActivity activity;

    private RelativeLayout conditionContainer;

    private View rootView;

    private DeviceHandler conditionHelper;
    private Device device;

    private Container container;

    private boolean stateChanged;
    private boolean viewsInitialized;
    private CustomTextViewRegular conditionLabel;

    private Spinner smokeSpinner;
    private Spinner co2Spinner;
    private Spinner batterySpinner;

    //condizioni per il geeny
    private ImageView indoorTempCheck; // check della temperatura interna per Geeny
    private boolean indoorTempSelected; // indica se la condizione sulla temperatura interna è selezionata (Geeny)
    private CustomTextViewRegular indoorTempLabel;

    private CustomTextViewRegular ambientDefaultText;
    private boolean levelSelected;
    private double temperatureStep;
    private double minTemperature;
    /**
     * Kept in the unit the user sees; it is converted only when copied into ambientValue.
     */
    private double selectedTemperature;
    private ImageView offCheck;
    /**
     * True for a below threshold, false for above.
     */
    private boolean ambientBelow;
    private RelativeLayout offlineLayout;
    private ImageView offlineCheck;
    private ImageView coolIcon;
    private ImageView awayCheck;

    private boolean awayMode;
    private boolean autoMode;
    private boolean offlineSelected = false;


    private String conditionValue;
    /**
     * Threshold text, in Celsius after conversion. A confirmed pick writes a double string such as
     * "20.0".
     */
    private String ambientValue = "10";
    private String windValue;

    private String accessoryName;


    /**
     * Sets up the indoor temperature, smoke, co2, battery and offline options for the given device.
     */
    private void setupConditionViews(View view, final Device device) {
        // The indoor temperature row is made visible only for Geeny. For other brands its
        // visibility is left as the layout sets it.
        final RelativeLayout indoorTemp = view.findViewById(mobile.alfred.com.alfredmobile.R.id.temperature);
        indoorTempLabel = view.findViewById(mobile.alfred.com.alfredmobile.R.id.textTemperature);
        indoorTempCheck = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaTemperature);


        // se il device è geeny allora devo mostrare il layout con la temperatura interna
        if (device.getBrand().equalsIgnoreCase("Geeny")) {
            indoorTemp.setVisibility(View.VISIBLE);
            indoorTemp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When unselected, the dialog sets the condition. When selected, a tap clears
                    // it and restores the default label.
                    if (!indoorTempSelected) {
                        showConditionDialog("temperature", device);
                    } else {
                        activity.rightButton.setVisibility(View.VISIBLE);
                        indoorTempSelected = false;
                        indoorTempCheck.setVisibility(View.INVISIBLE);
                        indoorTempLabel.setText(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature));

                    }
                }
            });
        }

        // false mentre resetto gli spinner, così il reset non segna una modifica
        final boolean[] changeSpinnerValue = new boolean[1];
        // A one-element array lets the anonymous listeners below read and clear this flag, since a
        // captured local must be effectively final. It starts true so that picks made by the user
        // count as changes.
        changeSpinnerValue[0] = true;



        offlineLayout = view.findViewById(mobile.alfred.com.alfredmobile.R.id.offlineLayout); // layout per l'opzione offline
        offlineCheck = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaOffline); // check dell'opzione offline


        final RelativeLayout co2layout = view.findViewById(mobile.alfred.com.alfredmobile.R.id.co2layout);
        RelativeLayout batteryLayout = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spinnerBatteryLayout);


        smokeSpinner = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spinnerSmokeState);
        co2Spinner = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spinnerCo2);
        batterySpinner = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spinnerBattery);

        //SETTA IL COLORE ALO SPINNER
        Drawable smokeSpinnerDr = smokeSpinner.getBackground();
        // SRC_ATOP repaints only the drawable's opaque pixels grey and keeps its transparent
        // areas.
        smokeSpinnerDr.setColorFilter(getResources().getColor(mobile.alfred.com.alfredmobile.R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        Drawable co2SpinnerDr = co2Spinner.getBackground();
        co2SpinnerDr.setColorFilter(getResources().getColor(mobile.alfred.com.alfredmobile.R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        Drawable batterySpinnerDr = batterySpinner.getBackground();
        batterySpinnerDr.setColorFilter(getResources().getColor(mobile.alfred.com.alfredmobile.R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

        // The switch matches brand names case-sensitively. Both it and the equalsIgnoreCase checks
        // throw if getBrand() returns null.
        switch (device.getBrand()) {
            case "SmartThings":
                co2layout.setVisibility(View.GONE);
                break;
            case "Fibaro":
                co2layout.setVisibility(View.GONE);
                break;
            case "Geeny":
                co2layout.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);

                break;
        }


        // Index 0 must stay "none" in all three lists, because every reset selects position 0 to
        // mean no condition.
        ArrayList<String> smokeSpinnerArray = new ArrayList<>();
        smokeSpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.none));
        smokeSpinnerArray.add("Ok");
        // Geeny's smoke list has three entries, so positions differ by brand. The listeners
        // compare the item text, never its position.
        if (!device.getBrand().equalsIgnoreCase("Geeny")){// per il geeny niente warning
            smokeSpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.warning_tricks));
        }

        smokeSpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.emergency));


        CustomNoDefaultSpinnerAdapter spinnerArrayAdapter = new CustomNoDefaultSpinnerAdapter(activity, mobile.alfred.com.alfredmobile.R.layout.spinner_layout_tricks, smokeSpinnerArray);
        smokeSpinner.setAdapter(spinnerArrayAdapter);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            // Spinner reports an initial selection when it is first laid out after setAdapter.
            // This flag swallows that one call, so opening the screen does not count as an edit.
            // Each listener keeps its own flag.
            boolean firstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firstTime) {

                    if (changeSpinnerValue[0]) {// solo se non sto resettando gli spinner
                        markChanged();
                    }
                    activity.rightButton.setVisibility(View.VISIBLE);
                    // Any real smoke value makes this the only spinner condition, so battery and
                    // co2 go back to index 0, the "none" entry. Picking "none" resets nothing, so
                    // the callbacks fired by those resets stop without resetting further.
                    String spinnerValue = (String) smokeSpinner.getSelectedItem();
                    //resetto gli spinner
                    if ((spinnerValue.equalsIgnoreCase("ok")) || spinnerValue.equalsIgnoreCase(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.warning_tricks)) || spinnerValue.equalsIgnoreCase(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.emergency))) {
                        batterySpinner.setSelection(0);
                        co2Spinner.setSelection(0);
                    }

                }
                firstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        smokeSpinner.setOnItemSelectedListener(listener);


        final ArrayList<String> co2SpinnerArray = new ArrayList<>();
        co2SpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.none));
        co2SpinnerArray.add("Ok");
        co2SpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.warning_tricks));
        co2SpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.emergency));


        CustomNoDefaultSpinnerAdapter spinnerArrayAdapter2 = new CustomNoDefaultSpinnerAdapter(activity, mobile.alfred.com.alfredmobile.R.layout.spinner_layout_tricks, co2SpinnerArray);
        co2Spinner.setAdapter(spinnerArrayAdapter2);

        AdapterView.OnItemSelectedListener listener2 = new AdapterView.OnItemSelectedListener() {
            boolean firstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firstTime) {

                    if (changeSpinnerValue[0]) {// solo se non sto resettando gli spinner
                        markChanged();
                    }
                    activity.rightButton.setVisibility(View.VISIBLE);

                    String spinnerValue = (String) co2Spinner.getSelectedItem();
                    if ((spinnerValue.equalsIgnoreCase("ok")) || spinnerValue.equalsIgnoreCase(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.warning_tricks)) || spinnerValue.equalsIgnoreCase(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.emergency))) {
                        batterySpinner.setSelection(0);
                        smokeSpinner.setSelection(0);
                    }
                }
                firstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        co2Spinner.setOnItemSelectedListener(listener2);

        final ArrayList<String> batterySpinnerArray = new ArrayList<>();
        batterySpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.none));
        batterySpinnerArray.add("Ok");
        batterySpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.low));


        CustomNoDefaultSpinnerAdapter spinnerArrayAdapter3 = new CustomNoDefaultSpinnerAdapter(activity, mobile.alfred.com.alfredmobile.R.layout.spinner_layout_tricks, batterySpinnerArray);
        batterySpinner.setAdapter(spinnerArrayAdapter3);

        AdapterView.OnItemSelectedListener listener3 = new AdapterView.OnItemSelectedListener() {
            boolean firstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firstTime) {

                    if (changeSpinnerValue[0]) {// solo se non sto resettando gli spinner
                        markChanged();
                    }
                    activity.rightButton.setVisibility(View.VISIBLE);

                    String spinnerValue = (String) batterySpinner.getSelectedItem();
                    // Only "ok" or low clears the other two spinners; "none" leaves them as they
                    // are.
                    if ((spinnerValue.equalsIgnoreCase("ok")) || spinnerValue.equalsIgnoreCase(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.low))) {
                        smokeSpinner.setSelection(0);
                        co2Spinner.setSelection(0);
                    }
                }
                firstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        batterySpinner.setOnItemSelectedListener(listener3);

        // listener del layout per selezionare l'opzione offline
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.rightButton.setVisibility(View.VISIBLE); // mostro il bottone del salva
                if (!offlineSelected) { // se non ho già selezionato l'offline
                    offlineSelected = true; // indico che è stato selezionato l'offline

                    offlineCheck.setVisibility(View.VISIBLE); // mostro il check

                    // per il Geeny resetto la condizione sulla temperatura interna
                    if (device.getBrand().equalsIgnoreCase("Geeny")) {
                        // On Geeny, offline and the indoor temperature condition exclude each
                        // other.
                        indoorTempSelected = false;
                        indoorTempCheck.setVisibility(View.INVISIBLE);
                        indoorTempLabel.setText(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature));
                    }

                    //resetto lo spinner e i relatvi flag
                    changeSpinnerValue[0] = false;
                    smokeSpinner.setSelection(0);
                    co2Spinner.setSelection(0);
                    batterySpinner.setSelection(0);

                    // riattivo il flag dopo il reset degli spinner
                    final Handler handler = new Handler();
                    // The onItemSelected calls caused by the three setSelection resets arrive
                    // after this click handler returns. So the flag is restored only after 250 ms;
                    // restoring it at once would let those resets call markChanged.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeSpinnerValue[0] = true;
                        }
                    }, 250);
                } else {
                    // Tapping offline again does not unselect it; only markChanged runs.
                    markChanged();
                }
            }
        });


    }

    /**
     * Sets up the level temperature, away, off and offline options.
     */

    private void setupLevelViews() {
        // These are the same offline views bound in setupConditionViews. Setting the click
        // listener here replaces any listener set there on the same view.
        offlineLayout = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.offlineLayout); // layout per l'opzione offline
        offlineCheck = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaOffline); // check dell'opzione offline

        // listener del layout per selezionare l'opzione offline
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE); // mostro il bottone del salva
                if (!offlineSelected) { // se non ho già selezionato l'offline
                    // Offline clears any level, away or off choice before it is marked.
                    resetLevelTemperature(); // resetto i valori di eventualmente altre condizioni precedentemente selezionate
                    offlineCheck.setVisibility(View.VISIBLE); // mostro il check
                    offlineSelected = true; // indico che è stato selezionato l'offline

                } else {
                    markChanged();
                }


            }
        });
        final RelativeLayout desiredTemperature = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.chooseLevelTemperature); // layout per scegliere la temperatura desiderata
        final RelativeLayout awayLayout = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.awayMode); //away mode
        RelativeLayout offLayout = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.off); //off mode
        ambientDefaultText = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.chooseAmbientTemperature); // testo di default
        coolIcon = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaChooseLevel); // check della temperatura desiderata
        awayCheck = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaAway); // check away mode
        offCheck = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaOff); // check off mode


        // levelSelected, awayMode and autoMode (the off option) are exclusive. Every handler below
        // sets at most one of them and clears the other two.
        levelSelected = false; // indica se ho selezionato la temperatura desiderata
        awayMode = false; //indica se ho selezionato l'opzione away
        autoMode = false; //indica se ho selezionato l'opzione off


        //METTO IL RELATIVE LAYOUT CHE PERMETTERE DI AGGIUNGERE L'OPZIONE "When Away"
        awayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.rightButton.setVisibility(View.VISIBLE); // mostro il bottone del salva

                if (!awayMode) {// se non ho ancora selezionato l'opzione awayMode
                    resetLevelTemperature(); // resetto i valori di eventualmente altre condizioni precedentemente selezionate
                    levelSelected = false; // indico che le altre opzioni non sono selezionate

                    autoMode = false; // indico che le altre opzioni non sono selezionate
                    awayMode = true; // indico che l'opzione away è selezionata

                    awayCheck.setVisibility(View.VISIBLE); // mostro il check a fianco della voce selezionata

                    coolIcon.setVisibility(View.INVISIBLE); // nascondo il check della temperatura desiderata
                    offCheck.setVisibility(View.INVISIBLE); // nascondo il check dell'opzione off
                    ambientDefaultText.setText(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.level_temperature));

                    markChanged();
                } else {// deseleziono l'opzione away
                    // A second tap clears all three flags, leaving no level option selected.
                    levelSelected = false;
                    awayMode = false;
                    autoMode = false;
                    awayCheck.setVisibility(View.INVISIBLE);
                    coolIcon.setVisibility(View.INVISIBLE);
                    offCheck.setVisibility(View.INVISIBLE);
                }

            }
        });


        offLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE); // mostro il bottone del salva

                if (!autoMode) { // se non ho ancora selezionato quest'opzione
                    resetLevelTemperature(); // resetto i valori di eventualmente altre condizioni precedentemente selezionate

                    levelSelected = false; // indico che le altre opzioni non sono selezionate
                    autoMode = true; // indico che l'opzione è selezionata

                    awayMode = false; // indico che le altre opzioni non sono selezionate

                    awayCheck.setVisibility(View.INVISIBLE); // nascondo il check a fianco dell'away
                    coolIcon.setVisibility(View.INVISIBLE); // nascondo il check della temperatura desiderata

                    offCheck.setVisibility(View.VISIBLE);//mostro il check accanto a off

                    markChanged();
                } else {// deseleziono l'opzione off
                    // A second tap on off clears all three flags, as the away branch does.
                    levelSelected = false;
                    autoMode = false;
                    awayMode = false;

                    awayCheck.setVisibility(View.INVISIBLE);
                    coolIcon.setVisibility(View.INVISIBLE);
                    offCheck.setVisibility(View.INVISIBLE);
                }


            }
        });


        //DIALOG CHE PERMET DI SCEGLIERE LA TEMPERATURA DESIDERATA
        desiredTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!levelSelected) {
                    showTemperatureDialog(device);
                } else {//resetto il layout per la scelta della temperatura desiderata
                    activity.rightButton.setVisibility(View.VISIBLE); // mostro il bottone del salva
                    // With a level already chosen, a tap clears it instead of reopening the
                    // dialog.
                    levelSelected = false;
                    awayMode = false;
                    autoMode = false;

                    awayCheck.setVisibility(View.INVISIBLE);
                    coolIcon.setVisibility(View.INVISIBLE);
                    offCheck.setVisibility(View.INVISIBLE);
                    ambientDefaultText.setText(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.level_temperature));
                }
            }

            private void showTemperatureDialog(Device device) {

                    final Dialog dialog = new Dialog(activity);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    // dimAmount is written into the window's own params object. It takes effect
                    // only when those params, copied into wlp2, are passed to setAttributes.
                    wlp.dimAmount = 0.7f;
                    WindowManager.LayoutParams wlp2 = new WindowManager.LayoutParams();
                    wlp2.copyFrom(window.getAttributes());
                    window.setAttributes(wlp2);
                    dialog.setContentView(mobile.alfred.com.alfredmobile.R.layout.dialog_select_temperature_thermostat_tricks);

                    final CustomButtonSemiBold buttonBack = dialog.findViewById(mobile.alfred.com.alfredmobile.R.id.closeDialog);
                    final CircularSeekBar seekBar = dialog.findViewById(mobile.alfred.com.alfredmobile.R.id.circularSeekBar);

                    setupTemperatureBar(device, seekBar);
                    final CustomTextViewRegular textView = dialog.findViewById(mobile.alfred.com.alfredmobile.R.id.tempTextView);


                    final RadioButton aboveRadioButton = dialog.findViewById(mobile.alfred.com.alfredmobile.R.id.radioAbove);
                    final RadioButton belowRadioButton = dialog.findViewById(mobile.alfred.com.alfredmobile.R.id.radioBelow);



                    seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                            double value = minTemperature;
                            // Progress maps linearly. For example, min 10, step 0.5 and progress
                            // 20 give 10 + 20 × 0.5 = 20.0, shown as "20.0°".
                            value += ((double) progress) * temperatureStep; //prendo il valore che mi serve
                            textView.setText(String.valueOf(value)+ "°"); //lo imposto nel TEXTVIEW

                            selectedTemperature = value;

                        }

                        @Override
                        public void onStartTrackingTouch(CircularSeekBar seekBar) {
                            // Recomputed from the current progress when a touch starts, using the
                            // same formula as onProgressChanged.
                            selectedTemperature = minTemperature;


                            selectedTemperature += ((double) seekBar.getProgress()) * temperatureStep; //prendo il valore che mi serve


                        }

                        @Override
                        public void onStopTrackingTouch(CircularSeekBar seekBar) {
                        }


                    });

                    buttonBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // This runs before validation, so any earlier away, off or level
                            // choice is cleared even when the input is rejected and the dialog
                            // stays open.
                            resetLevelTemperature();


                            // Above is accepted at any value, including 0. Below is accepted only
                            // when the value is not exactly 0. A rejected below gets the
                            // select-temperature error, and with no radio checked the user gets
                            // the above-or-below error.
                            if (aboveRadioButton.isChecked() || (belowRadioButton.isChecked() && selectedTemperature != 0)) {

                                dialog.dismiss();

                                ambientBelow = belowRadioButton.isChecked();

                                // Any unit other than "c", in any letter case, is treated as
                                // Fahrenheit. getTemperatureUnit must not return null here.
                                if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                    ambientValue = String.valueOf(selectedTemperature);

                                    if (ambientBelow) {
                                        ambientDefaultText.setText(getString(mobile.alfred.com.alfredmobile.R.string.amb_temp_below) + " " + selectedTemperature + "°");
                                    } else {
                                        ambientDefaultText.setText(getString(mobile.alfred.com.alfredmobile.R.string.amb_temp_above) + " " + selectedTemperature + "°");
                                    }
                                } else { // converto da fahrenheit a celsius
                                    // ambientValue is passed through convertFahrenheitToCelsius,
                                    // but the label keeps the number the user picked, for example
                                    // 68.0°.
                                    ambientValue = String.valueOf(DeviceType.convertFahrenheitToCelsius(selectedTemperature));

                                    if (ambientBelow) {
                                        ambientDefaultText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.amb_temp_below) + " " + selectedTemperature + "°");
                                    } else {
                                        ambientDefaultText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.amb_temp_above) + " " + selectedTemperature + "°");
                                    }
                                }
                                levelSelected = true;
                            } else if (aboveRadioButton.isChecked() || belowRadioButton.isChecked()) {
                                new MaterialDialog.Builder(activity)
                                        .a(getResources().getString(mobile.alfred.com.alfredmobile.R.string.error))
                                        .a(getResources().getDrawable(mobile.alfred.com.alfredmobile.R.drawable.errore))
                                        .b(activity.getString(mobile.alfred.com.alfredmobile.R.string.select_temperature))
                                        .c(getResources().getString(mobile.alfred.com.alfredmobile.R.string.ok))
                                        .c();
                            } else {
                                new MaterialDialog.Builder(activity)
                                        .a(getResources().getString(mobile.alfred.com.alfredmobile.R.string.error))
                                        .a(getResources().getDrawable(mobile.alfred.com.alfredmobile.R.drawable.errore))
                                        .b(activity.getString(mobile.alfred.com.alfredmobile.R.string.select_above_or_below))
                                        .c(getResources().getString(mobile.alfred.com.alfredmobile.R.string.ok))
                                        .c();
                            }

                            // Runs on every press, including rejected ones.
                            markChanged();
                            activity.rightButton.setVisibility(View.VISIBLE);
                        }
                    });

                    //imposto il valore in base alla posizione sulla circonferenza
                    double value = minTemperature;
                    // Shown and stored before the dialog opens, so confirming without moving the
                    // bar uses the bar's starting position.
                    value += ((double) seekBar.getProgress()) * temperatureStep; //prendo il valore che mi serve
                    textView.setText(String.valueOf(value) + "°"); //lo imposto nel TEXTVIEW
                    selectedTemperature = value;
                dialog.show();
            }
        });
    }

    // resetta le opzioni del livello di temperatura, away e off
    private void resetLevelTemperature() {
        ambientDefaultText.setText(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.level_temperature));
        // GONE also removes the checks from the layout, unlike the INVISIBLE used in the deselect
        // branches.
        coolIcon.setVisibility(View.GONE);
        awayCheck.setVisibility(View.GONE);
        offCheck.setVisibility(View.GONE);

        autoMode = false;
        levelSelected = false;
        awayMode = false;
    }




    /**
     * Saves the set trick condition and sets it in the current selected trick. If new, adds it to the trick's list of conditions.
     */
    public void saveCondition() {


        // A null result means nothing is set, and the condition is then deleted instead of saved.
        DeviceStateHandler deviceCondition = buildCondition();// costruisco la device condition


        //se la trick condition selezionata == null allora ne creo una nuova
        TrickCondition2 trickCondition1 = (activity.selectedCondition != null) ? activity.selectedCondition : new TrickCondition2();

        //se la trick condition è nuova la inizializzo
        if (activity.selectedCondition == null) {
            // A new condition gets a fresh local uuid, the trick's id and the "device" type. An
            // existing one keeps its own values.
            trickCondition1.setLocalUuid(Utils.randomUuid());


            trickCondition1.setTrickId(activity.trick.getId());


            trickCondition1.setConditionType("device");


        }

        // The home id is refreshed for new and existing conditions alike.
        trickCondition1.setHomeId(activity.appContainer.getCurrentHomeId());

        if (deviceCondition != null) {

            trickCondition1.setDeviceCondition(deviceCondition);


            if (activity.selectedCondition == null)//new condition
            {
                // Only new conditions are added to the trick's list and to the rule here.
                activity.trick.getConditions().add(trickCondition1);
                activity.addConditionToRule(trickCondition1);

            } else if (activity.selectedCondition.getId() != null) { // se la condition ha già un id
                activity.removedConditions.add(trickCondition1);
            }


        } else {
            // nessuna condizione impostata: elimino la trick condition
            activity.deleteItem(trickCondition1);
        }
    }



}
