/*
 * Shows, for a chosen thermostat and month, how many hours the thermostat was on each day, and
 * passes a tapped day to the hosting ConsumptionTemperatureActivity. onCreateView collects the
 * thermostats from the application's device container and builds a twelve-entry month spinner and
 * a thermostat spinner. It then turns the activity's history data into MeasureSeries objects
 * stored in monthDataMap through parseThermostatData. A selection in either spinner calls
 * populateDays, which reads the series for the key "<proprietaryId>#month:<MM>", fills dayItems
 * with recorded days plus "nousage" placeholder days, sorts them and refreshes the shared adapter,
 * or else calls showEmptyState. The month listener is attached through a posted Runnable, so it
 * only reacts to selections made after onCreateView has returned.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.SpinnerConsumptionAdapterThermostat;
import mobile.alfred.com.alfredmobile.adapter.SpinnerTemperatureMonthAdapter;
import mobile.alfred.com.alfredmobile.adapter.TemperatureDaysAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.consumptions.ConsumptionTemperatureActivity;

public class ThermostatUsageFragment extends Fragment {
    /**
     * Bundle keys read in onCreate; the values land in firstArgument and secondArgument, which
     * stay null when the fragment has no arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    /**
     * Set in onAttach from the hosting activity and cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;
    private Spinner thermostatSpinner;
    private Spinner monthSpinner;
    /**
     * Looked up with the same id as tempDaysListView, so both fields refer to the same ListView in
     * the inflated layout.
     */
    private ListView dayListView;
    private CustomTextViewRegular noDataText;
    private ImageView noDataImage;
    private ConsumptionTemperatureActivity consumptionActivity;
    private ListView tempDaysListView;
    private TemperatureDaysAdapter dayAdapter;
    /**
     * Backing list of dayAdapter: populateDays clears and refills it in place and then calls
     * notifyDataSetChanged, so the list object itself must never be replaced.
     */
    private ArrayList<TemperatureDayItem> dayItems;
    /**
     * Keyed by the history-data keys that contain "#month", such as "<proprietaryId>#month:<MM>",
     * which is the form populateDays looks up; the whole map is also handed to the activity.
     */
    private TreeMap<String, MeasureSeries> monthDataMap = new TreeMap<String,MeasureSeries>();
    /**
     * Shared by reference with the thermostat spinner adapter, so a spinner position is also an
     * index into this list.
     */
    private ArrayList<SmartDevice> thermostats = new ArrayList<SmartDevice>();

    public ThermostatUsageFragment() {}

    /**
     * Copies the two optional string arguments out of the fragment's Bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_consumptione_temp_usage, container, false);
        // The fragment expects to be hosted by ConsumptionTemperatureActivity; any other host
        // fails this cast with a ClassCastException.
        consumptionActivity = (ConsumptionTemperatureActivity)getActivity();
        dayListView = (ListView)fragment.findViewById(R.id.tempDaysListView);


        noDataText = (CustomTextViewRegular)fragment.findViewById(R.id.noDataMonth);
        noDataImage = (ImageView) fragment.findViewById(R.id.imageNoData);

        LayoutInflater inflaterer = LayoutInflater.from(consumptionActivity);
        inflaterer.inflate(R.layout.padding, dayListView, false);

        dayItems = new ArrayList<TemperatureDayItem>();
        // The adapter wraps dayItems itself, so changes to that list show after
        // notifyDataSetChanged.
        dayAdapter = new TemperatureDaysAdapter(consumptionActivity,android.R.layout.simple_list_item_1,dayItems);

        tempDaysListView = (ListView) fragment.findViewById(R.id.tempDaysListView);
        tempDaysListView.setAdapter(dayAdapter);
        // A tap opens the detail page only for days that have data: placeholder rows carry
        // "nousage" and days with no active readings carry "0.0".
        tempDaysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                TemperatureDayItem item = dayItems.get(position);
                if(!item.getHours().contains("nousage") && !item.getHours().equalsIgnoreCase("0.0")){

                    // Month labels read "<month> <year>", so the first word is the month name; the
                    // activity receives the name, not its number.
                    String selectedMonth = (String)monthSpinner.getSelectedItem();
                    selectedMonth = selectedMonth.split(" ")[0];

                    SmartDevice thermostat = (SmartDevice) thermostatSpinner.getSelectedItem();
                    String thermostatId = thermostat.getProprietaryId();
                    Log.d("THEMOID","" + thermostatId);

                    // The activity gets the month, the thermostat's proprietary id, the tapped
                    // item and the whole monthDataMap before its heating fragment refreshes and
                    // the pager moves to page 1.
                    consumptionActivity.setSelectedMonth(selectedMonth);
                    consumptionActivity.setSelectedDay(thermostatId);
                    consumptionActivity.setHeatingData(item);
                    consumptionActivity.setThermostatData(monthDataMap);

                    consumptionActivity.refreshHeatingFragment();
                    consumptionActivity.getPager().setCurrentItem(1);
                }
            }
        });


        // Build spinner for thermostats
        thermostats.clear();

        // Only devices whose type equals "Thermostat", ignoring case, are kept; all other device
        // types are left out of the spinner.
        for(SmartDevice d: ((GideonApplication)consumptionActivity.getApplication()).getContainer().getDevices() ){
            // keep only thermostats
            if(d.getType().equalsIgnoreCase("Thermostat")){
                thermostats.add(d);
            }
        }

        // Always twelve labels, January first, so spinner position i is Calendar month i.
        final ArrayList<String> months = buildMonthLabels();

        //SPINNER MESI
        monthSpinner = (Spinner) fragment.findViewById(R.id.spinnerMonth);
        // The spinner background is copied through its ConstantState and tinted white with
        // SRC_ATOP before being set back.
        Drawable drawable = monthSpinner.getBackground().getConstantState().newDrawable();
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        monthSpinner.setBackground(drawable);
        final SpinnerTemperatureMonthAdapter monthSelectAdapter = new SpinnerTemperatureMonthAdapter(consumptionActivity,R.layout.thermostat_consumption_item,months);
        monthSpinner.setAdapter(monthSelectAdapter);
        //imposto il mese di default
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based and the label list starts at January, so this index selects
        // the current month's label.
        final int thisMonthIndex = cal.get(Calendar.MONTH);
        monthSpinner.setSelection(thisMonthIndex);
        final ArrayList<String> finalMonths = months;
        // The month listener is attached inside a Runnable posted to the spinner, so it runs after
        // this method returns rather than during view creation.
        monthSpinner.post(new Runnable() {
            @Override
            public void run() {
                setupMonthSelection(finalMonths);
            }
        });


        //SPINNER TERMOSTATO SCELTO
        thermostatSpinner = (Spinner) fragment.findViewById(R.id.spinnerThermo);
        // The same Drawable instance, tinted white again, also becomes the thermostat spinner's
        // background.
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        thermostatSpinner.setBackground(drawable);
        SpinnerConsumptionAdapterThermostat thermoAdapter = new SpinnerConsumptionAdapterThermostat(consumptionActivity, R.layout.thermostat_consumption_item,thermostats);
        thermostatSpinner.setAdapter(thermoAdapter);
        // Picking a thermostat rebuilds the day list for the month currently shown in the month
        // spinner.
        thermostatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // populateDays clears dayItems again when a series is found; this clear also
                // covers the path where no series exists.
                dayItems.clear();
                //populate dayItems basing on spinners
                SmartDevice selectedThermostat = thermostats.get(position);
                // The month label is cut to its first word so populateDays can turn it into a
                // two-digit month number.
                String selectedMonth = (String)monthSpinner.getSelectedItem();
                selectedMonth = selectedMonth.split(" ")[0];

                populateDays(selectedThermostat, selectedMonth);

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        //FILL MEASURE STRUCTURE
        if(consumptionActivity.getHistoryData() != null){
            parseThermostatData(consumptionActivity.getHistoryData());
        }


        return fragment;
    }

    /**
     * Builds the twelve month labels as "<month name> <year>", where months up to and including
     * the current one get the current year and later months get the previous year. For example,
     * when the current month is April (index 3), January to April carry this year and May to
     * December carry last year. Each branch below writes out that split for one value of
     * Calendar.MONTH.
     */
    @NonNull
    private ArrayList<String> buildMonthLabels() {
        ArrayList<String> months = new ArrayList<String>();

        //SPINNER MESI
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        int prevYear = thisYear - 1;
        // Calendar.MONTH is zero-based, so 0 is January and only January itself is labelled with
        // the current year.
        if(thisMonth == 0){
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + prevYear);
            months.add(getString(R.string.march) + " " + prevYear);
            months.add(getString(R.string.april) + " " + prevYear);
            months.add(getString(R.string.mayy) + " " + prevYear);
            months.add(getString(R.string.june) + " " + prevYear);
            months.add(getString(R.string.july) + " " + prevYear);
            months.add(getString(R.string.august) + " " +  prevYear);
            months.add(getString(R.string.september) + " " +  prevYear);
            months.add(getString(R.string.october) + " " +  prevYear);
            months.add(getString(R.string.november) + " " +  prevYear);
            months.add(getString(R.string.december) + " " +  prevYear);

        }
        else if( thisMonth == 1 ){
            months.add(getString(R.string.january) + " " +  thisYear);
            months.add(getString(R.string.february) + " " +  thisYear);
            months.add(getString(R.string.march) + " " + prevYear);
            months.add(getString(R.string.april) + " " + prevYear);
            months.add(getString(R.string.mayy) + " " + prevYear);
            months.add(getString(R.string.june) + " " + prevYear);
            months.add(getString(R.string.july) + " " + prevYear);
            months.add(getString(R.string.august) + " " + prevYear);
            months.add(getString(R.string.september) + " " + prevYear);
            months.add(getString(R.string.october) + " " + prevYear);
            months.add(getString(R.string.november) + " " + prevYear);
            months.add(getString(R.string.december) + " " + prevYear);
        }
        else if (thisMonth == 2) {
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + thisYear);
            months.add(getString(R.string.march) + " " + thisYear);
            months.add(getString(R.string.april) + " " + prevYear);
            months.add(getString(R.string.mayy) + " " + prevYear);
            months.add(getString(R.string.june) + " " + prevYear);
            months.add(getString(R.string.july) + " " + prevYear);
            months.add(getString(R.string.august) + " " +  prevYear);
            months.add(getString(R.string.september) + " " +  prevYear);
            months.add(getString(R.string.october) + " " +  prevYear);
            months.add(getString(R.string.november) + " " +  prevYear);
            months.add(getString(R.string.december) + " " +  prevYear);
        }
        else if (thisMonth == 3) {
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + thisYear);
            months.add(getString(R.string.march) + " " + thisYear);
            months.add(getString(R.string.april) + " " + thisYear);
            months.add(getString(R.string.mayy) + " " + prevYear);
            months.add(getString(R.string.june) + " " + prevYear);
            months.add(getString(R.string.july) + " " + prevYear);
            months.add(getString(R.string.august) + " " +  prevYear);
            months.add(getString(R.string.september) + " " +  prevYear);
            months.add(getString(R.string.october) + " " +  prevYear);
            months.add(getString(R.string.november) + " " +  prevYear);
            months.add(getString(R.string.december) + " " +  prevYear);
        }
        else if (thisMonth == 4) {
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + thisYear);
            months.add(getString(R.string.march) + " " + thisYear);
            months.add(getString(R.string.april) + " " + thisYear);
            months.add(getString(R.string.mayy) + " " + thisYear);
            months.add(getString(R.string.june) + " " + prevYear);
            months.add(getString(R.string.july) + " " + prevYear);
            months.add(getString(R.string.august) + " " +  prevYear);
            months.add(getString(R.string.september) + " " +  prevYear);
            months.add(getString(R.string.october) + " " +  prevYear);
            months.add(getString(R.string.november) + " " +  prevYear);
            months.add(getString(R.string.december) + " " +  prevYear);
        }

        else if (thisMonth == 5) {
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + thisYear);
            months.add(getString(R.string.march) + " " + thisYear);
            months.add(getString(R.string.april) + " " + thisYear);
            months.add(getString(R.string.mayy) + " " + thisYear);
            months.add(getString(R.string.june) + " " + thisYear);
            months.add(getString(R.string.july) + " " + prevYear);
            months.add(getString(R.string.august) + " " +  prevYear);
            months.add(getString(R.string.september) + " " +  prevYear);
            months.add(getString(R.string.october) + " " +  prevYear);
            months.add(getString(R.string.november) + " " +  prevYear);
            months.add(getString(R.string.december) + " " +  prevYear);
        }
        else if (thisMonth == 6) {
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + thisYear);
            months.add(getString(R.string.march) + " " + thisYear);
            months.add(getString(R.string.april) + " " + thisYear);
            months.add(getString(R.string.mayy) + " " + thisYear);
            months.add(getString(R.string.june) + " " + thisYear);
            months.add(getString(R.string.july) + " " + thisYear);
            months.add(getString(R.string.august) + " " +  prevYear);
            months.add(getString(R.string.september) + " " +  prevYear);
            months.add(getString(R.string.october) + " " +  prevYear);
            months.add(getString(R.string.november) + " " +  prevYear);
            months.add(getString(R.string.december) + " " +  prevYear);
        }
        else if (thisMonth == 7) {
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + thisYear);
            months.add(getString(R.string.march) + " " + thisYear);
            months.add(getString(R.string.april) + " " + thisYear);
            months.add(getString(R.string.mayy) + " " + thisYear);
            months.add(getString(R.string.june) + " " + thisYear);
            months.add(getString(R.string.july) + " " + thisYear);
            months.add(getString(R.string.august) + " " +  thisYear);
            months.add(getString(R.string.september) + " " +  prevYear);
            months.add(getString(R.string.october) + " " +  prevYear);
            months.add(getString(R.string.november) + " " +  prevYear);
            months.add(getString(R.string.december) + " " +  prevYear);
        }
        else if (thisMonth == 8) {
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + thisYear);
            months.add(getString(R.string.march) + " " + thisYear);
            months.add(getString(R.string.april) + " " + thisYear);
            months.add(getString(R.string.mayy) + " " + thisYear);
            months.add(getString(R.string.june) + " " + thisYear);
            months.add(getString(R.string.july) + " " + thisYear);
            months.add(getString(R.string.august) + " " +  thisYear);
            months.add(getString(R.string.september) + " " +  thisYear);
            months.add(getString(R.string.october) + " " +  prevYear);
            months.add(getString(R.string.november) + " " +  prevYear);
            months.add(getString(R.string.december) + " " +  prevYear);
        }
        else if (thisMonth == 9) {
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + thisYear);
            months.add(getString(R.string.march) + " " + thisYear);
            months.add(getString(R.string.april) + " " + thisYear);
            months.add(getString(R.string.mayy) + " " + thisYear);
            months.add(getString(R.string.june) + " " + thisYear);
            months.add(getString(R.string.july) + " " + thisYear);
            months.add(getString(R.string.august) + " " +  thisYear);
            months.add(getString(R.string.september) + " " +  thisYear);
            months.add(getString(R.string.october) + " " +  thisYear);
            months.add(getString(R.string.november) + " " +  prevYear);
            months.add(getString(R.string.december) + " " +  prevYear);
        }

        else if (thisMonth == 10) {
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + thisYear);
            months.add(getString(R.string.march) + " " + thisYear);
            months.add(getString(R.string.april) + " " + thisYear);
            months.add(getString(R.string.mayy) + " " + thisYear);
            months.add(getString(R.string.june) + " " + thisYear);
            months.add(getString(R.string.july) + " " + thisYear);
            months.add(getString(R.string.august) + " " +  thisYear);
            months.add(getString(R.string.september) + " " +  thisYear);
            months.add(getString(R.string.october) + " " +  thisYear);
            months.add(getString(R.string.november) + " " +  thisYear);
            months.add(getString(R.string.december) + " " + prevYear);
        }
        else if (thisMonth == 11) {
            months.add(getString(R.string.january) + " " + thisYear);
            months.add(getString(R.string.february) + " " + thisYear);
            months.add(getString(R.string.march) + " " + thisYear);
            months.add(getString(R.string.april) + " " + thisYear);
            months.add(getString(R.string.mayy) + " " + thisYear);
            months.add(getString(R.string.june) + " " + thisYear);
            months.add(getString(R.string.july) + " " + thisYear);
            months.add(getString(R.string.august) + " " +  thisYear);
            months.add(getString(R.string.september) + " " +  thisYear);
            months.add(getString(R.string.october) + " " +  thisYear);
            months.add(getString(R.string.november) + " " +  thisYear);
            months.add(getString(R.string.december) + " " +  thisYear);
        }
        return months;
    }

    /**
     * Attaches the month listener, which rebuilds the day list for the selected month and the
     * selected thermostat; the months list must be the one given to the spinner adapter so
     * positions match.
     */
    private void setupMonthSelection(final ArrayList<String> months) {

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                dayItems.clear();
                // The thermostat comes from the spinner selection rather than from a position, so
                // an empty thermostat list makes this null.
                SmartDevice selectedThermostat = (SmartDevice) thermostatSpinner.getSelectedItem();
                //populate dayItems basing on spinners
                // labels are "<month> <year>": keep only the month name
                String selectedMonth = months.get(position).split(" ")[0];



                Calendar cal = Calendar.getInstance();
                int thisYear = cal.get(Calendar.YEAR);
                int thisMonth = cal.get(Calendar.MONTH);

                // The name is turned into a two-digit number such as "04"; an unmatched name gives
                // "0".
                String selectedMonthNumber = monthNameToNumber(selectedMonth);

                Log.d("#########","YEAR " + thisYear + " MONTH " +thisMonth + "1 SELECTED MONTH " + Integer.parseInt((selectedMonthNumber)));
                // Months later in the year than the current month are not shown. For example, with
                // thisMonth = 2 (March), selecting April gives 4 - 1 = 3 > 2, so the empty views
                // are shown; March gives 2 <= 2 and its days load. An unmatched name gives 0 - 1 =
                // -1 and still goes to populateDays.
                if(Integer.parseInt(selectedMonthNumber) - 1 <= thisMonth) {
                    populateDays(selectedThermostat, selectedMonth);
                }else{

                    // This branch changes only visibility, so noDataText keeps whatever text it
                    // last had.
                    tempDaysListView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    noDataImage.setVisibility(View.VISIBLE);

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Fills dayItems for one thermostat and month from monthDataMap and switches between the list
     * and the empty-state views. Each totals key starts with "ddMMyyyy", and each value is a
     * number of minutes that is shown as hours. For past months, days from the first recorded day
     * to the end of the month that have no data become "nousage" rows; for the current month, gaps
     * are filled only up to the last recorded day.
     */
    private void populateDays(SmartDevice selectedThermostat, String selectedMonth) {

        Log.d("TERMOSTATO","" + selectedThermostat.getProprietaryId());
        Log.d("SELECTED MONTH","" + selectedMonth);

        // From here on selectedMonth holds the two-digit number, used both for the map key and for
        // the date strings below.
        selectedMonth = monthNameToNumber(selectedMonth);

        Log.d("thermomaps",selectedThermostat.getProprietaryId() + "#" + selectedMonth);

        // Must match the keys written by parseThermostatData, for example "<id>#month:03".
        String sensorIdKey = selectedThermostat.getProprietaryId() + "#month:" + selectedMonth;
        MeasureSeries mSeries = monthDataMap.get(sensorIdKey);

        if(mSeries != null){
            Log.d("tmi","" + mSeries.toString());

            // Totals are keyed by day string and hold minutes on, as computed in
            // parseThermostatData.
            HashMap<String, Double> totalCons = mSeries.getTotalsByKey();
            dayItems.clear();

            if(totalCons != null) {
                //HANDLE THE POPULATING OF THE LIST
                ArrayList<Integer> numericDays = new ArrayList<>();
                // Sorting the keys as strings puts them in day order because each key starts with
                // a two-digit day; firstDayItem relies on this.
                ArrayList<String> myKeys = new ArrayList<String>(totalCons.keySet());
                Collections.sort(myKeys);

                // firstDayItem and lastDayItem bound the range checked for missing days; year
                // keeps the year of the last key processed and is reused for the placeholder
                // dates.
                int firstDayItem = 0;
                int lastDayItem = 0;
                String year="";

                if(monthSpinner.getSelectedItem() != null) {

                    if (myKeys.size() > 0) {

                        // The first two characters of the smallest key give the first recorded
                        // day, for example "05032..." gives 5.
                        firstDayItem = Integer.parseInt(myKeys.get(0).substring(0, 2));

                        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                        int intYear = -1;
                        //INFLATE DayListItem of the adapter
                        for (String key : myKeys) {
                            // Key layout: characters 0-1 are the day, 2-3 the month and everything
                            // from 4 on the year.
                            String day = key.substring(0, 2);
                            String m = key.substring(2, 4);
                            year = key.substring(4);

                            // For Nest thermostats only keys from the current calendar year become
                            // rows; any other year triggers showEmptyState, but the loop still
                            // goes on and later rows can make the list visible again.
                            if(selectedThermostat.getBrand().equalsIgnoreCase("Nest")){
                                intYear = Integer.parseInt(year);
                                if(!(intYear == currentYear)){
                                    //TROVATO ANNO DIVERSO
                                    showEmptyState(selectedThermostat);
                                }else{
                                    numericDays.add(Integer.parseInt(day));
                                    Log.d("daymonthyear", "" + day + " " + m + " " + year);
                                    // Parsing "dd/MM/yyyy" gives the Date used to name the
                                    // weekday; if parsing fails, date stays at the current time
                                    // and the weekday is today's.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                    Date date = new Date();
                                    try {
                                        date = dateFormat.parse(day + "/" + m + "/" + year);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    TemperatureDayItem item = new TemperatureDayItem();
                                    item.setNumberDay("" + day);
                                    // "EE" gives the short weekday name in the device's default
                                    // locale.
                                    SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.getDefault());
                                    String dayOfWeek = dayFormat.format(date);
                                    item.setDay(dayOfWeek);
                                    // Minutes divided by 60 gives hours as a double string, for
                                    // example 150 minutes gives "2.5" and 0 gives "0.0", which the
                                    // click handler ignores.
                                    String averageHour = "" + totalCons.get(key)/60;

                                    item.setHours(averageHour);
                                    Log.d("AGGIUNGO TEMP_DAY_ITEM", "" + date + " hours: " + averageHour + " " + item.getNumberDay());

                                    dayItems.add(item);
                                    lastDayItem = Integer.parseInt(day);
                                }
                            }else {
                                // Non-Nest thermostats accept every key whatever its year; the
                                // rest matches the Nest branch above.
                                numericDays.add(Integer.parseInt(day));


                                Log.d("daymonthyear", "" + day + " " + m + " " + year);
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                Date date = new Date();
                                try {
                                    date = dateFormat.parse(day + "/" + m + "/" + year);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                TemperatureDayItem item = new TemperatureDayItem();
                                item.setNumberDay("" + day);
                                SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.getDefault());
                                String dayOfWeek = dayFormat.format(date);
                                item.setDay(dayOfWeek);
                                String averageHour = "" + totalCons.get(key)/60;

                                item.setHours(averageHour);
                                Log.d("AGGIUNGO TEMP_DAY_ITEM", "" + date + " hours: " + averageHour + " " + item.getNumberDay());

                                dayItems.add(item);
                                lastDayItem = Integer.parseInt(day);
                            }
                        }

                        //AGGIUNGO I GIORNI MANCANTI
                        if (dayItems.size() > 0) {


                            // Calendar.MONTH is zero-based, so it is incremented and padded to
                            // match the two-digit selectedMonth; for example March gives 2, then
                            // 3, then "03".
                            Calendar today = Calendar.getInstance();
                            int todayNumber = today.get(Calendar.MONTH);
                            Log.d("_____now_month 1", "" + todayNumber);
                            todayNumber++;
                            Log.d("_____now_month 2", "" + todayNumber);
                            String strMonth =  "" + todayNumber;
                            if(strMonth.length() == 1){
                                strMonth = "0" + strMonth;
                            }
                            Log.d("_____monthNumer", "" + selectedMonth);
                            Log.d("_____!equals",selectedMonth + " con " + strMonth);

                            // For a month other than the current one, the range is stretched to
                            // the last day of that month, for example day 30 for a 30-day month,
                            // so trailing days without data also appear.
                            if (!selectedMonth.equalsIgnoreCase(String.valueOf(strMonth))) {
                                //se arrivo alla fine di un mese mancano dei giorni da aggiungere
                                lastDayItem = getDaysInMonth(selectedMonth);
                            }
                            // Only days between the first recorded day and lastDayItem are
                            // checked, so days before the first key never get placeholders. For
                            // example, recorded days 3 and 5 in a past 30-day month add rows for 4
                            // and 6 to 30.
                            for (int i = firstDayItem; i <= lastDayItem; i++) {

                                if (!numericDays.contains(i)) {

                                    TemperatureDayItem item = new TemperatureDayItem();
                                    String tmpDay ="" + i;
                                    String tmpMonth = "" + selectedMonth;
                                    if (tmpMonth.length() < 2) {
                                        tmpMonth = "0" + tmpMonth;
                                    }
                                    if (tmpDay.length() < 2) {
                                        tmpDay = "0" + tmpDay;
                                    }

                                    item.setNumberDay(tmpDay);

                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                    Date date = new Date();
                                    try {
                                        // The placeholder date uses the year of the last key
                                        // processed, so the weekday matches that year.
                                        date = dateFormat.parse(tmpDay + "/" + tmpMonth + "/" + year);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // "nousage" marks the row as having no data; the click handler
                                    // skips such rows.
                                    item.setHours("nousage");

                                    SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.getDefault());
                                    String dayOfWeek = dayFormat.format(date);
                                    item.setDay(dayOfWeek);

                                    dayItems.add(item);
                                }
                            }

                            // Placeholders are added after the real rows, so the list is sorted
                            // again by numeric day, ascending; the day strings must parse as
                            // integers.
                            Collections.sort(dayItems, new Comparator() {
                                @Override
                                public int compare(Object object1, Object object2) {
                                    TemperatureDayItem p1 = (TemperatureDayItem) object1;
                                    TemperatureDayItem p2 = (TemperatureDayItem) object2;

                                    //ascending order by day number
                                    int d1= Integer.parseInt(p1.getNumberDay());
                                    int d2 = Integer.parseInt(p2.getNumberDay());

                                    if(d2>d1) {
                                        return -1;
                                    } else if(d1 == d2) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                }
                            });

                            // Reached only when dayItems has at least one row, and it overrides
                            // any showEmptyState call made inside the loop.
                            tempDaysListView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                            noDataImage.setVisibility(View.GONE);

                        } else {
                            // No row passed the filter, for example a Nest series whose keys are
                            // all from another year.
                            showEmptyState(selectedThermostat);

                        }
                    }else{
                        // The series exists but holds no day keys.
                        showEmptyState(selectedThermostat);
                    }
                }else{
                    // No month is selected in the spinner.
                    showEmptyState(selectedThermostat);
                }


                } else {

                // The series has no totals map.
                showEmptyState(selectedThermostat);

            }

        }else{

            // No series is stored for this thermostat and month.
            showEmptyState(selectedThermostat);
        }


        // Runs on every path, so the adapter also shows the list after it has been cleared.
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the empty-state message by brand: Nest thermostats get the ten-days message and all
     * other brands the general no-consumption message. It then hides the list and shows the
     * message and image.
     */
    private void showEmptyState(SmartDevice selectedThermostat) {

        if(selectedThermostat.getBrand().equalsIgnoreCase("Nest")){
            String nest_msg = getResources().getString(R.string.ten_days_consumptions_nest);
            noDataText.setText(nest_msg);
        }else{
            String nest_msg = getResources().getString(R.string.no_consumption);
            noDataText.setText(nest_msg);
        }

        tempDaysListView.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        noDataImage.setVisibility(View.VISIBLE);
    }



    /**
     * Turns the history map into one MeasureSeries per key that contains "#month". Each inner key
     * (a day) maps to a list of "unit:timestamp#value[#...]" strings; each reading whose value is
     * not zero counts as 15 minutes on. The results go into monthDataMap and to the activity, and
     * the current month is then reselected.
     */
    private void parseThermostatData(HashMap<String, HashMap<String, ArrayList<String>>> historyData) {
        Log.d("TAGPRINT", "RESULT THERMOSTAT " + historyData );

        for(String key: historyData.keySet())
        {
            Log.d("TAGPRINT","keys " + key);
            // Keys without "#month" are skipped and never reach monthDataMap.
            if(key.contains("#month")){
                HashMap<String,ArrayList<String>> temp = historyData.get(key);
                Log.d("TAGPRINT","temp " + temp);
                Set<String> timestamps = temp.keySet();
                // Both maps use the same inner day keys: one holds minutes on per day, the other
                // the parsed points for that day.
                HashMap<String, Double> mapTotalTimes = new HashMap<String, Double>();
                HashMap<String, ArrayList<MeasurePoint>> mapMeasurePoints = new HashMap<String, ArrayList<MeasurePoint>>();
                for(String data: timestamps){
                    Log.d("TAGPRINT","data " + data);
                    Log.d("temp.get(key)", " " + temp.get(data));
                    ArrayList<String> hours = temp.get(data);
                    // A day whose list is null gets neither points nor a total.
                    if (hours != null) {
                        Log.d("TAGPRINT", "hours " + hours.toString());
                        int accesoCounter = 0;
                        ArrayList<MeasurePoint> day = new ArrayList<MeasurePoint>();

                        for (int i = 0; i < hours.size(); i++) {
                            String currentValue = hours.get(i);
                            Log.d("TAGPRINT", "currentValue " + currentValue);
                            // Entries containing "none" or lacking a colon are skipped; any other
                            // entry must have a '#' after the colon, because index 1 of the '#'
                            // split is read below.
                            if (!currentValue.contains("none") && currentValue.contains(":")) { //NEL CASO DI NONE NON FACCIO NULLA
                                String[] splitted = currentValue.split(":");
                                MeasurePoint mPoint = new MeasurePoint();

                                // Only the parts before and after the first colon are used: the
                                // part before is the unit, and the part after splits on '#' into
                                // timestamp and value.
                                String timestamp = splitted[1];
                                String[] splittedTimestamp = timestamp.split("#");
                                mPoint.setTimestamp(splittedTimestamp[0]);
                                // A value of "0.0" is stored as "O".
                                if(splittedTimestamp[1].equalsIgnoreCase("0.0")){
                                    splittedTimestamp[1] = "O";
                                }
                                mPoint.setValue(splittedTimestamp[1]);
                                // A third '#' field sets the label to "C"; with exactly two fields
                                // it is "H".
                                if(splittedTimestamp.length > 2){
                                    mPoint.setLabel("C");
                                }else{
                                    mPoint.setLabel("H");
                                }
                                mPoint.setUnit(splitted[0]);

                                // Readings whose value part contains "#O" or "#0.0" do not count
                                // as on. For example, "u:100#21.5" counts and "u:100#0.0" does
                                // not.
                                if(!splitted[1].contains("#O") && !splitted[1].contains("#0.0") ){
                                    accesoCounter++;
                                }

                                String unit = currentValue.split(":")[0];

                                day.add(mPoint);
                                Log.d("TAGPRINT", "AGGIUNGO: " + unit + " ---- " + mPoint.toString());
                            }
                        }

                        mapMeasurePoints.put(data, day);

                        //cambio mappa
                        double ammontare = accesoCounter*15;
                        Log.d("MINUTI", "" + ammontare);
                        // Each counted reading adds 15 minutes, so 10 counted readings store 150.0
                        // for that day, which populateDays shows as 2.5 hours.
                        mapTotalTimes.put(data, ammontare);
                        Log.d("TAGPRINT", "CAMBIO MAPPA.........................");
                    }
                }

                // A key seen again replaces its earlier series in monthDataMap.
                MeasureSeries newSeries = new MeasureSeries();
                newSeries.setTotalsByKey(mapTotalTimes);
                newSeries.setPointsByKey(mapMeasurePoints);
                monthDataMap.put(key,newSeries);

            }
        }

        // The activity gets the same map instance that this fragment keeps filling.
        consumptionActivity.setThermostatData(monthDataMap); //SALVO VALORE
        int currentMonthNumber = Calendar.getInstance().get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, which matches the January-first month labels; this runs
        // during onCreateView, before the posted month listener is attached.
        monthSpinner.setSelection(currentMonthNumber);
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attach fails with
     * a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Compares the name, ignoring case, with the localized month strings and returns a two-digit
     * number from "01" to "12", or "0" when nothing matches. The caller must pass a name taken
     * from the same string resources used by buildMonthLabels.
     */
    public String monthNameToNumber(String monthName){
        String monthNumber = "0";

        if (monthName.equalsIgnoreCase(getString(R.string.january))){
            monthNumber = "01";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.february))) {
            monthNumber = "02";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.march))) {
            monthNumber = "03";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.april))) {
            monthNumber = "04";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.mayy))) {
            monthNumber = "05";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.june))) {
            monthNumber = "06";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.july))) {
            monthNumber = "07";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.august))) {
            monthNumber = "08";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.september))) {
            monthNumber = "09";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.october))) {
            monthNumber = "10";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.november))) {
            monthNumber = "11";
        }
        else if (monthName.equalsIgnoreCase(getString(R.string.december))) {
            monthNumber = "12";
        }
        return monthNumber;
    }

    /**
     * Returns the number of days in the given month of the current calendar year, padding
     * one-digit months. For example, "2" becomes "02" and parses as the first of February, so the
     * result is 28, or 29 in a leap year.
     */
    public int getDaysInMonth(String month) {
        Log.d("_____month", "" + month);


        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);


        int year = cal.get(Calendar.YEAR);
        if(month.length()<2){
            month = "0" + month;
        }

        // Built as "ddMMyyyy" to match sdf, for example "01" + "04" + the year.
        String strdate = "01" + month + year ;

        // If the string does not parse, 31 is returned.
        int daysInMonth = 31;
        try {
            cal.setTime(sdf.parse(strdate));
            daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            Log.d("_____daysInMonth", "" + daysInMonth);
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return daysInMonth;

    }

    /**
     * Has no methods; onAttach only checks that the host activity implements it.
     */
    public interface OnFragmentInteractionListener {
    }
}
