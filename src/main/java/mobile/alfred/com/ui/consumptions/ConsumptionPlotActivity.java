/*
 * Detail screen for one day's consumption, built entirely from intent extras: title, day, month,
 * weekday name and a numeric total. The total is rounded to two decimals, shown in kWh and
 * mirrored on a progress bar. A bar chart is styled with white labels on a blue background. A
 * progress dialog opens at the start of onCreate and is dismissed at its end; cancelling it
 * finishes the screen.
 */
package mobile.alfred.com.ui.consumptions;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.formatter.MyValueFormatter;

public class ConsumptionPlotActivity extends AppCompatActivity {

    protected BarChart chart;
    private ProgressDialog progressDialog;
    private CustomTextViewRegular nameView;
    /**
     * Created before setupChart so that its highlight flag can be turned off there.
     */
    private BarData barData;
    private ConsumptionPlotActivity activity;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumption_plot);

        BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, poolWorkQueue);
        executor.allowCoreThreadTimeOut(true);

        nameView = (CustomTextViewRegular) findViewById(R.id.name_view);

        activity = this;
        Container currentContainer = ((GideonApplication) activity.getApplication()).getContainer();
        String currentHomeID = currentContainer.getCurrentHome().getId();
        barData = new BarData();

        Intent intent = getIntent();
        // Defaults to 1 when the extra is missing; only type 2 triggers the key mapping below.
        int type = intent.getIntExtra("type", 1);
        String month = intent.getStringExtra("month");
        String key = intent.getStringExtra("key");
        final String day = intent.getStringExtra("day");
        String nameDay = intent.getStringExtra("nameday");
        String name = intent.getStringExtra("title");

        setupActionBar(day, month);

        // A missing title hides the name view instead of showing empty text.
        if(name!=null)
            nameView.setText(name);
        else
            nameView.setVisibility(View.GONE);
        String sum = intent.getStringExtra("sum");

        showProgress(getString(R.string.wait_a_moment));

        setupChart();

        // For type 2, the plural keys "lights" and "plugs" (in any case) become the device type
        // names "Light" and "Plug". The "key" extra must then be present, since a null key throws
        // here.
        if(type == 2) {
            Container container = ((GideonApplication) activity.getApplication()).getContainer();

            if (key.equalsIgnoreCase("lights")) {
                key = "Light";
            }
            if (key.equalsIgnoreCase("plugs")) {
                key = "Plug";
            }

        }

        CustomTextViewRegular dayTextView = (CustomTextViewRegular) findViewById(R.id.textDayView);
        CustomTextViewBold numberDay = (CustomTextViewBold) findViewById(R.id.numberDayView);
        CustomTextViewRegular consumption = (CustomTextViewRegular) findViewById(R.id.sumUsageView);


        dayTextView.setText(nameDay);
        numberDay.setText(day);
        final ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar);

        // The "sum" extra must be present and numeric: null throws NullPointerException and bad
        // text throws NumberFormatException.
        double finalConsumption = Double.parseDouble(sum);
        finalConsumption = roundTo(finalConsumption,2);

        consumption.setText(finalConsumption + " kwh");

        // progress bar is capped at 50 (5 kwh); any non-zero usage shows at least 1
        double progress = finalConsumption*10;
        // For example, 0.37 kwh gives 3.7, set as 3; 0.04 gives 0.4, raised to 1; 7.2 gives 72,
        // held at 50; exactly 0 leaves the bar empty.
        if(progress>50)
            progress = 50;
        if(progress>=1)
            pb.setProgress((int)progress);
        else if(progress>0)
            pb.setProgress(1);
            else
                pb.setProgress(0);
        // The day's figures come with the intent, so nothing is left to wait for.
        progressDialog.dismiss();



    }

    private void setupActionBar(String day, String month) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        CustomTextViewSemiBold mTitleTextView = (CustomTextViewSemiBold) bar.getCustomView().findViewById(
                R.id.title);
        // Reads the detail label followed by day/month, for example " 12/3" for day "12" and month
        // "3".
        mTitleTextView.setText(getString(R.string.consumption_detail)+" "+day+"/"+month);
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        ImageView back = (ImageView) bar.getCustomView().findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }



    private void setupChart() {

        chart = (BarChart) findViewById(R.id.chart1);
        chart.setHardwareAccelerationEnabled(false);
        chart.setDrawBarShadow(false);
        chart.setDescription("");
        chart.setMaxVisibleValueCount(60);
        chart.setDrawGridBackground(false);
        chart.setNoDataText(null);

        // Highlighting is off on the data and for both tap and drag, and zooming is off too, so
        // touch cannot change the chart.
        barData.setHighlightEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);


        this.chart.setPinchZoom(false);
        this.chart.setDoubleTapToZoomEnabled(false);

        Typeface tf = TypeFaces.getTypeFace(this, "opensans-regular.ttf");
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setSpaceBetweenLabels(1);
        MyValueFormatter custom;
        xAxis.setTextColor(getResources().getColor(R.color.white));


         // Left-axis labels get the kwh unit from this formatter.
         custom = new MyValueFormatter("kwh");
         chart.setBackgroundColor(activity.getResources().getColor(R.color.blu_gideon));



        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setDrawGridLines(false);
        leftAxis.setTextColor(getResources().getColor(R.color.white));
        // Eight labels, forced to even spacing from the axis minimum to the maximum; 20 percent
        // headroom is kept above the highest bar.
        leftAxis.setLabelCount(8, true);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(20f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        // A form size of zero hides the legend's colour squares.
        l.setFormSize(0f);

    }


    private void showProgress(String message) {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        // Cancelling with back finishes the screen rather than leaving it without its figures.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED,
                10));
        progressDialog.show();
    }

    /**
     * Rounds the exact binary value through BigDecimal with HALF_UP, so 1.236 becomes 1.24 and
     * 1.234 becomes 1.23. A negative place count throws IllegalArgumentException, and NaN or
     * infinity throw NumberFormatException from the BigDecimal constructor.
     */
    public static double roundTo(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
