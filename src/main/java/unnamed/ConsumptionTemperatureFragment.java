/*
 * Shows one day of thermostat readings from the host ConsumptionTemperatureActivity as a filled
 * MPAndroidChart line chart, plus a panel with the selected hour, indoor temperature, target
 * setting and heat/cool state. onCreateView must run first: it stores the activity, settings and
 * views and attaches the empty chartData to the chart. loadDay then copies the selected month,
 * day, thermostat id and month data from the activity, writes the day header and calls
 * loadChartData. loadChartData fills slots and xLabels, splits the day into colored filled data
 * sets wherever the target value changes, and shows the first slot. Tapping a point calls
 * showSelection through onValueSelected, which reads the same slots and xLabels to fill the panel.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.alfredmobile.util.formatter.TemperatureValueFormatter;
import mobile.alfred.com.ui.consumptions.ConsumptionTemperatureActivity;

/**
 * The host must be a ConsumptionTemperatureActivity (cast in onCreateView) and must also implement
 * OnFragmentInteractionListener (cast in onAttach); otherwise a ClassCastException is thrown.
 */
public class ConsumptionTemperatureFragment extends Fragment implements OnChartValueSelectedListener {

    /**
     * Holds the day whose number builds both the date header and the slot lookup key; loadDay
     * fills it from activity.getHeatingData().
     */
    private TemperatureDayItem selectedDay;
    /**
     * Prefix of the month series key in monthData; loadDay fills it from
     * activity.getSelectedDay().
     */
    private String thermostatId;
    private String temperatureUnit;
    /**
     * Localized month name; monthToNumber and monthToIndex map it back to a number by matching
     * string resources.
     */
    private String selectedMonth;
    /**
     * Month series keyed by thermostatId + "#month:" + two-digit month; loadDay replaces it with
     * the activity's map.
     */
    private TreeMap<String, MeasureSeries> monthData = new TreeMap<>();
    private ConsumptionTemperatureActivity activity;
    /**
     * Points of the shown day, in plotted order; set by loadChartData and read by showSelection to
     * find the target setting of a tapped hour.
     */
    private ArrayList<MeasurePoint> slots;
    private LineChart chart;
    /**
     * Created once and attached to the chart in setupChart; loadChartData clears and refills it in
     * place, then asks the chart to redraw.
     */
    private LineData chartData;
    /**
     * Time label of each slot, one per x index; each chart Entry's x index points into this list.
     */
    private ArrayList<String> xLabels;
    private CustomTextViewRegular hourView, dayView, indoorTempView, targetTempView;
    private ImageView fireImage;
    private CustomTextViewBold heatTextView, coolTextView;
    /**
     * Application container; read here only for the temperature unit.
     */
    private Container settings;


    private OnFragmentInteractionListener listener;
    private String argument1;
    private String argument2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumption_temp_detail, container, false);
        // The cast fails with ClassCastException unless the host is a
        // ConsumptionTemperatureActivity; loadDay and addDataSet later read through this
        // reference.
        this.activity = (ConsumptionTemperatureActivity) getActivity();
        settings = ((GideonApplication)activity.getApplication()).getContainer();
        // Read once per view creation; any value other than "c", in any case, makes showSelection
        // convert readings with DeviceType.convertCelsiusToFahrenheit before display.
        temperatureUnit = settings.getTemperatureUnit();
        Log.d("tempUnit", ""+temperatureUnit);
        this.hourView = (CustomTextViewRegular) view.findViewById(R.id.hourTextView);
        this.indoorTempView = (CustomTextViewRegular) view.findViewById(R.id.indoorTempView);
        this.targetTempView = (CustomTextViewRegular) view.findViewById(R.id.targetTempView);
        this.heatTextView = (CustomTextViewBold) view.findViewById(R.id.heatTextView);
        this.coolTextView = (CustomTextViewBold) view.findViewById(R.id.coolTextView);
        this.fireImage = (ImageView) view.findViewById(R.id.fireImage);
        this.dayView = (CustomTextViewRegular) view.findViewById(R.id.dayView);

        // Must follow the unit read above, since setupChart passes temperatureUnit to the axis
        // formatter.
        setupChart(view);

        return view;
    }

    private void setupChart(View v) {
        this.chart = (LineChart) v.findViewById(R.id.chart1);
        // This empty data is attached below before any values exist; loadChartData later mutates
        // this same object.
        this.chartData = new LineData();
        chart.setOnChartValueSelectedListener(this);
        chart.setHardwareAccelerationEnabled(false);

        chart.setDescription("");

        chart.setMaxVisibleValueCount(60);

        chart.setPinchZoom(true);

        chart.setDragDecelerationEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.setDrawGridBackground(true);


        // set an alternative background color
        chart.setData(chartData);
        chart.setBackgroundColor(activity.getResources().getColor(R.color.blu_gideon));
        chart.setOnChartValueSelectedListener(this);
        chart.setAlpha(1);

        Typeface tf = TypeFaces.getTypeFace(getActivity(), "opensans-regular.ttf");

        // The x axis is hidden; its labels still live in chartData as xLabels and reach the user
        // through hourView on selection.
        XAxis xl = chart.getXAxis();
        xl.setEnabled(false);
        xl.setTextColor(getResources().getColor(R.color.white));

        // Formats left-axis values with a degree sign and the current unit.
        TemperatureValueFormatter tv = new TemperatureValueFormatter("°", temperatureUnit);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.white));
        leftAxis.setTypeface(tf);
        leftAxis.setDrawTopYLabelEntry(false);
        // Lets the axis range follow the data rather than start at 0; setSpaceBottom then adds 20
        // percent of the range as room below the lowest value.
        leftAxis.setStartAtZero(false);
        leftAxis.setTextSize(15.0f);
        leftAxis.setValueFormatter(tv);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setSpaceBottom(20.0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setAxisLineColor(activity.getResources().getColor(R.color.grey_gideon));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setEnabled(false);

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        // Data sets carry empty labels and the form size is 0, so the legend shows neither forms
        // nor text.
        l.setFormSize(0f);


    }

    /**
     * Throws ClassCastException with a readable message if the host does not implement
     * OnFragmentInteractionListener; onDetach clears listener again.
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
     * e.getVal() is the plotted value, already rounded up to a half degree in loadChartData, and
     * e.getXIndex() indexes xLabels. Because of the run-closing entries, one x index can appear in
     * two data sets, and both carry the same value and hour.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        Log.d("SELECTED", e.getVal()+" "+xLabels.get(e.getXIndex()));
        showSelection(e.getXIndex(), e.getVal());
    }

    /**
     * Requires loadChartData to have filled xLabels and slots, and i to be in range. The label's
     * first four characters are read as HHMM: "1430" becomes "14:30 PM" and "0915" becomes "09:15
     * AM"; the hour stays in 24-hour form and only the suffix switches at 12.
     */
    private void showSelection(int i, float val) {
        String label = xLabels.get(i);
        label = label.substring(0,2)+":"+label.substring(2,4);
        if(Integer.parseInt(label.substring(0,2)) >= 12) {
            label += " PM";
        } else {
            label += " AM";
        }
        this.hourView.setText(label);

        // Values are taken as Celsius; for any other unit they are converted and then cut to one
        // decimal by setTempTextWithUnit.
        if(!temperatureUnit.equalsIgnoreCase("c")) {
            setTempTextWithUnit(this.indoorTempView, ""+DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(""+val)));
        } else {
            setTempTextWithUnit(this.indoorTempView, ""+val);
        }


        // xLabels is built from the getUnit() of these same slots, so a match exists; if several
        // slots share the label, the last one wins.
        MeasurePoint target = null;
        for(MeasurePoint mp : slots) {
            if(mp.getUnit().equalsIgnoreCase(xLabels.get(i)))
                target = mp;
        }

        // getValue() is the target setting, either "O" or "A" in any case, or otherwise a number
        // parsed below; a getLabel() of "C" selects the cool styling, anything else the heat
        // styling.
        String measure = target.getValue();
        if(measure.equalsIgnoreCase("O")) {
            Log.d("TARGET","1");
            measure = "OFF";
            fireImage.setVisibility(View.INVISIBLE);
            targetTempView.setTextColor(Color.parseColor("#9B9B9B"));
            coolTextView.setTextColor(getResources().getColor(R.color.grey_gideon_70));
            heatTextView.setTextColor(getResources().getColor(R.color.grey_gideon_70));
        } else if (measure.equalsIgnoreCase("A")) {
            Log.d("TARGET","2");
            measure = "AWAY";
            fireImage.setVisibility(View.INVISIBLE);
            targetTempView.setTextColor(Color.parseColor("#9B9B9B"));
            coolTextView.setTextColor(getResources().getColor(R.color.grey_gideon_70));
            heatTextView.setTextColor(getResources().getColor(R.color.grey_gideon_70));
        } else {
            Log.d("TARGET","3");
            // The thresholds match loadChartData. Cool targets below 20 and heat targets above 22
            // get the same RGB as their chart runs (#D4F0FF is 212,240,255 and #D52A3E is
            // 213,42,62); all other numeric targets get #62A11A, which is 98,161,26.
            double tempVal = Double.parseDouble(measure);
            if(target.getLabel().equalsIgnoreCase("C")) {
                coolTextView.setTextColor(getResources().getColor(R.color.grey_gideon));
                heatTextView.setTextColor(getResources().getColor(R.color.grey_gideon_70));
                if(tempVal < 20) {
                    fireImage.setBackgroundResource(R.drawable.ice);
                    fireImage.setVisibility(View.VISIBLE);
                    targetTempView.setTextColor(Color.parseColor("#D4F0FF"));
                } else {
                    fireImage.setVisibility(View.VISIBLE);
                    fireImage.setBackgroundResource(R.drawable.piantina);
                    targetTempView.setTextColor(Color.parseColor("#62A11A"));
                }
            } else {
                coolTextView.setTextColor(getResources().getColor(R.color.grey_gideon_70));
                heatTextView.setTextColor(getResources().getColor(R.color.grey_gideon));
                if(tempVal > 22) {
                    fireImage.setBackgroundResource(R.drawable.fiammella);
                    fireImage.setVisibility(View.VISIBLE);
                    targetTempView.setTextColor(Color.parseColor("#D52A3E"));
                } else {
                    fireImage.setVisibility(View.VISIBLE);
                    fireImage.setBackgroundResource(R.drawable.piantina);
                    targetTempView.setTextColor(Color.parseColor("#62A11A"));
                }
            }
            Log.d("TARGET","4");
            // Rounds up to the next half degree and prints the result as a double: 21.3 gives
            // ceil(42.6)/2 = 21.5 and "21.5", while 21.0 stays "21.0".
            measure = ""+(double)(float)(Math.ceil(tempVal * 2)/2);
        }

        Log.d("TARGET", "finale "+measure);
        
        // For non-Celsius units, "OFF" and "AWAY" make parseDouble throw, so the catch writes the
        // word unchanged; numbers are converted and then cut to one decimal.
        try {
            if(!temperatureUnit.equalsIgnoreCase("c")) {
                setTempTextWithUnit(this.targetTempView, ""+DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(""+measure)));
            } else {
                setTempTextWithUnit(this.targetTempView, measure);
            }
        } catch (Exception e) {
            setTempTextWithUnit(this.targetTempView, measure);
        }
    }

    /**
     * Cuts, not rounds, to one digit after the dot and adds a degree sign: "70.16" gives "70.1°".
     * When the dot is last, as in "70.", the substring end passes the length, and the catch drops
     * the dot to give "70°"; text with no dot is shown whole.
     */
    private void setTempText(CustomTextViewRegular tv, String text) {
        if(text.contains(".")) {
            try {
                tv.setText(text.substring(0,text.indexOf(".")+2)+"°");
            } catch (Exception e){
                tv.setText(text.substring(0,text.indexOf("."))+"°");
            }
        } else {
            tv.setText(text+"°");
        }
    }

    /**
     * Only non-Celsius text is trimmed through setTempText; Celsius text, such as the half-degree
     * strings from showSelection, is shown whole with the degree sign.
     */
    private void setTempTextWithUnit(CustomTextViewRegular tv, String text) {
        if(!temperatureUnit.equalsIgnoreCase("c")) {
            setTempText(tv, text);

        } else {
            tv.setText(text+"°");
        }
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Must run after onCreateView, since it writes to dayView and reads through activity.
     * weekdayName receives the full weekday name in the default locale. It stays empty if the date
     * cannot be parsed.
     */
    public void loadDay() {
        // These four reads replace all per-day state, so the loadChartData call at the end sees
        // only the activity's current selection.
        this.selectedMonth = this.activity.getSelectedMonth();
        this.selectedDay = this.activity.getHeatingData();
        this.thermostatId = this.activity.getSelectedDay();
        this.monthData = this.activity.getThermostatData();

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Builds year-month-day from the current year, monthToIndex and the day string; the "d"
        // field accepts zero-padded days, so "05" parses as 5.
        String dateString = year+"-"+monthToIndex(selectedMonth)+"-"+selectedDay.getNumberDay();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        String weekdayName = "";
        try {
            Date d = sdf.parse(dateString);
            // Formats the parsed date with the device locale, so the weekday name follows the UI
            // language.
            sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
            weekdayName = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }



        String labelDay = "";
        // Italian shows the bare day number. Other languages get an English suffix chosen by the
        // exact day string.
        if(Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString()))
            labelDay = ""+selectedDay.getNumberDay();
        else {
                // Days 1 to 3 match only the zero-padded strings "01" to "03"; "11", "12" and "13"
                // fall to default and get "th", as do all days not listed, such as "15" giving
                // "15th".
                switch (selectedDay.getNumberDay()) {
                    case "01" :
                        labelDay = "1st";
                        break;
                    case "02" :
                        labelDay = "2nd";
                        break;
                    case "03" :
                        labelDay = "3rd";
                        break;
                    case "21" :
                    case "31" :
                        labelDay = selectedDay.getNumberDay()+"st";
                        break;
                    case "22" :
                        labelDay = "22nd";
                        break;
                    case "23" :
                        labelDay = "23rd";
                        break;
                    default:
                        labelDay = selectedDay.getNumberDay()+"th";
                        break;
                }
            }

        // Joins weekday, day label and month with spaces; if parsing failed, weekdayName is empty
        // and the text starts with a space.
        this.dayView.setText(weekdayName+" "+labelDay+" "+selectedMonth);



        // Runs last, once selectedMonth, selectedDay, thermostatId and monthData hold the new day.
        loadChartData();
    }

    /**
     * Looks up the month series by thermostatId + "#month:" + two-digit month. Within it, the day key
     * is day number, month and current four-digit year concatenated with no separators. A missing
     * series or key throws. slots must be non-empty, because xLabels.get(0) is read at the end.
     */
    private void loadChartData() {
        String month = monthToNumber(selectedMonth);
        // For example, thermostatId "t1" and month "03" give "t1#month:03".
        String parentId = thermostatId+"#month:"+month;

        HashMap<String, ArrayList<MeasurePoint>> monthDataPoints = this.monthData.get(parentId).getPointsByKey();
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        // Day "05" in month "03" gives "0503" followed by the current year.
        String key = selectedDay.getNumberDay()+month+currentYear;
        slots = monthDataPoints.get(key);

        xLabels = new ArrayList<>();
        ArrayList<Entry> dataEntries = new ArrayList<>();
        for (MeasurePoint mp : slots
                ) {
            xLabels.add(mp.getUnit());
        }

        // Replaces the x labels in place in the list chartData returns, so the chart, which holds
        // chartData, sees the new day's hours.
        this.chartData.getXVals().clear();
        this.chartData.getXVals().addAll(xLabels);

        String mode = "";
        int color[];
        String previous = "";


        // Removes the previous day's data sets before the new ones are added.
        this.chartData.clearValues();

        // Flipped at each change of target value and once more after the loop; only the final
        // run's color reads them, and an "A" or "O" run resets both to false.
        boolean warmspot = false, coldspot = false;

        // Splits the day into runs of equal getValue(), each drawn as its own filled data set.
        // Example with values 21, 21, O, O under label "C": points 0 and 1 form a run; at point 2
        // that run gets point 2 as a closing entry and is added as 98,161,26, since 21 >= 20.
        // Points 2 and 3 then form the last run, colored 179,190,203 after the loop.
        for(MeasurePoint mp : slots) {
            Log.d("ENTRy", Float.parseFloat(mp.getTimestamp())+" "+mp.getValue());

            // previous starts empty, so the first point only opens a run and adds no data set.
            if(!mp.getValue().equalsIgnoreCase(previous)) {
               Log.d("PASS1","item diverso da previous");
                if(!previous.equalsIgnoreCase("")) {
                    Log.d("PASS1", "previous non vuoto");
                    warmspot =! warmspot;
                    coldspot =! coldspot;

                    // mode is taken from the point that starts the new run, while the thresholds
                    // below test the value of the run being closed.
                    mode = mp.getLabel();

                    if(mode.equalsIgnoreCase("C")) {
                        color = new int[] {212,240,255};
                    }
                    else {
                        color = new int[] {213,42,62};
                    }

                    // Any value containing "A" or "O" takes a fixed color and skips parseDouble,
                    // which would throw on it.
                    if(previous.contains("A")) {
                        color = new int[] {78,78,78};
                        coldspot = false;
                        warmspot = false;
                    } else if(previous.contains("O")){
                        color = new int[] {179,190,203};
                        coldspot = false;
                        warmspot = false;
                    } else {
                        if(mode.equalsIgnoreCase("C")) {
                            if(Double.parseDouble(previous) >= 20) {
                                color = new int[] { 98, 161, 26 };
                            }
                        }
                        else {
                            if(Double.parseDouble(previous) <= 22) {
                                color = new int[] { 98, 161, 26 };
                            }
                        }
                    }

                    Log.d("PASS1","metto dataset "+dataEntries);


                    // The new run's first point is also added to the closing run, so adjacent
                    // filled areas meet at the same x index. Y values round up to a half: 20.2
                    // gives ceil(40.4)/2 = 20.5.
                    Float floatVal = (float)(Math.ceil(Float.parseFloat(mp.getTimestamp()) * 2)/2);
                    // indexOf returns the first index holding this label, so a repeated label maps
                    // to its first slot.
                    dataEntries.add(new Entry(floatVal, xLabels.indexOf(mp.getUnit())));

                    addDataSet(dataEntries, color);
                }

                previous = mp.getValue();
                mode = mp.getLabel();
                Log.d("PASS1","nuovo previous "+previous);

                // Starts the new run; the current point is added to it just below.
                dataEntries = new ArrayList<>();
           }

            Float floatVal = (float)(Math.ceil(Float.parseFloat(mp.getTimestamp()) * 2)/2);
            Entry addedEntry = new Entry(floatVal, xLabels.indexOf(mp.getUnit()));
            Log.d("PASS1","aggiungo entry "+addedEntry);
            dataEntries.add(addedEntry);
        }

        // The final run is colored after the loop: mode picks one of two cool or two heat RGB
        // values by the flipped flags, and then "A", "O" or the numeric thresholds override that
        // choice.
        warmspot = !warmspot;
        coldspot = !coldspot;
        if(mode.equalsIgnoreCase("C")) {
            if(coldspot) {
                color = new int[] {246,252,255};
            }
            else {
                color = new int[] {212,240,255};
            }
        }
        else {
            if(warmspot) {
                color = new int[] {140,33,44};
            }
            else {
                color = new int[] {213,42,62};
            }
        }

        if(previous.contains("A")) {
         color = new int[] {78,78,78};
        }
        if(previous.contains("O")) {
            color = new int[] {179,190,203};
        }

        // For "A" or "O" runs, parseDouble throws and is caught, so their fixed color stays;
        // numeric runs get 98,161,26 under the same thresholds as inside the loop.
        try {
            if(mode.equalsIgnoreCase("C")) {
                if (Double.parseDouble(previous) >= 20)
                    color = new int[]{98, 161, 26};
            }
            else {
                if(Double.parseDouble(previous) <= 22)
                    color = new int[] { 98, 161, 26 };
            }
        } catch(Exception e) {
            Log.e("ConsumptionTemp", e.getMessage());
        }

        Log.d("PASS1","dataset finale "+dataEntries);
        // The last run has no later change to close it, so it is added here with only its own
        // points.
        addDataSet(dataEntries, color);
        // chartData was changed in place, so the chart must recompute and redraw.
        this.chart.notifyDataSetChanged();
        this.chart.invalidate();

        // SPUNTO PER LA SELEZIONE ORA
        String hour = xLabels.get(0);
        // Preselects the first hour. Here val is read from the unrounded getTimestamp() of the
        // matching slot, unlike a tapped value, which comes rounded from the chart.
        float val = 0f;
        if(hour != null) {
            for(MeasurePoint mp : slots) {
                if(mp.getUnit().equalsIgnoreCase(hour)) {
                    val = Float.parseFloat(mp.getTimestamp());
                }
            }
            this.showSelection(0,val);
        }
    }

    /**
     * color is read as three RGB components and must have at least three elements. With a line
     * width and circle size of 0 the fill is all that is drawn of a run, so it is opaque; the
     * highlight line is drawn in white.
     */
    private void addDataSet(ArrayList<Entry> values, int[] color) {
        LineDataSet set = new LineDataSet(values, "");
        set.setColor(Color.rgb(color[0], color[1], color[2]));
        set.setLineWidth(0f);
        set.setCircleSize(0f);
        set.setDrawCubic(false);
        set.setDrawFilled(true);
        set.setFillColor(Color.rgb(color[0], color[1], color[2]));
        set.setFillAlpha(0xFF);
        // A value text size of 0 hides per-point labels; only a vertical highlight line, 2 wide,
        // is drawn on selection.
        set.setValueTextSize(0f);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighlightLineWidth(2f);

        set.setHighLightColor(activity.getResources().getColor(R.color.white));



        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Adds the set to the chartData attached in setupChart; loadChartData calls
        // notifyDataSetChanged afterwards.
        chartData.addDataSet(set);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * Matches month case-insensitively against the localized month string resources and returns a
     * two-digit string, "01" to "12"; a name that matches none gives "0". It calls getContext(),
     * so the fragment must be attached.
     */
    public String monthToNumber(String month) {
        String number = "0";
        if (month.equalsIgnoreCase(getContext().getString(R.string.january)))
        {
            number = "01";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.february)))
        {
            number = "02";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.march)))
        {
            number = "03";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.april)))
        {
            number = "04";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.mayy)))
        {
            number = "05";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.june)))
        {
            number = "06";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.july)))
        {
            number = "07";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.august)))
        {
            number = "08";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.september)))
        {
            number = "09";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.october)))
        {
            number = "10";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.november)))
        {
            number = "11";
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.december)))
        {
            number = "12";
        }
        return  number;
    }
    /**
     * Uses the same matching as monthToNumber but returns 1 to 12 unpadded, for the "M" pattern in
     * loadDay; a name that matches none gives 0.
     */
    public int monthToIndex(String month) {
        int number = 0;

        if (month.equalsIgnoreCase(getContext().getString(R.string.january)))
        {
            number = 1;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.february)))
        {
            number = 2;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.march)))
        {
            number = 3;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.april)))
        {
            number = 4;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.mayy)))
        {
            number = 5;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.june)))
        {
            number = 6;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.july)))
        {
            number = 7;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.august)))
        {
            number = 8;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.september)))
        {
            number = 9;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.october)))
        {
            number = 10;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.november)))
        {
            number = 11;
        }
        else if (month.equalsIgnoreCase(getContext().getString(R.string.december)))
        {
            number = 12;
        }
        return  number;
    }


}
