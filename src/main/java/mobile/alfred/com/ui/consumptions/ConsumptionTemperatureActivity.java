/*
 * Heating history screen. A two-page pager with swiping turned off holds a usage page and a
 * history page, while a ConsumptionDataTask loads the history for every thermostat of the home.
 * The activity keeps the shared state for the pages: selected day and month, the day item, the
 * thermostat series and the history map. onHistoryLoaded closes the progress dialog and, on
 * success, stores the history and installs a fresh adapter so both pages are built again. Back,
 * the action-bar arrow and cancelling the progress dialog all go through goBack.
 */
package mobile.alfred.com.ui.consumptions;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomViewPager;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import unnamed.ConsumptionDataTask;
import unnamed.ConsumptionTemperatureFragment;
import unnamed.SmartDevice;
import java.util.HashMap;
import unnamed.MeasureSeries;
import unnamed.TemperatureDayItem;
import unnamed.ThermostatUsageFragment;

public class ConsumptionTemperatureActivity extends AppCompatActivity implements ConsumptionTemperatureFragment.OnFragmentInteractionListener,ThermostatUsageFragment.OnFragmentInteractionListener{

    private CustomViewPager pager;

    private ConsumptionTemperatureFragment heatingHistoryFragment;

    private ProgressDialog progressDialog;

    private TemperatureDayItem heatingData;

    private ThermostatUsageFragment heatingScheduleFragment;

    private String selectedDay;

    private String selectedMonth;

    /**
     * Starts empty rather than null, so it can be read before any setter runs.
     */
    private TreeMap<String, MeasureSeries> thermostatData = new TreeMap<>();

    /**
     * Null until onHistoryLoaded receives a non-null map.
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> historyData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_consumption_temperature_activity);

        BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, poolWorkQueue);

        pager = (CustomViewPager) findViewById(R.id.pager);
        // Swiping is off; page changes come only from code, such as goBack or callers of getPager.
        pager.setPagingEnabled(false);

        HeatingPagerAdapter pagerAdapter = new HeatingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Stays up until onHistoryLoaded runs; cancelling it calls goBack.
        showProgress(getString(R.string.wait_a_moment));
        // The heating history of every thermostat of the home.
        Container container = ((GideonApplication) getApplication()).getContainer();
        ArrayList<SmartDevice> thermostats = new ArrayList<>();
        for (SmartDevice device : container.getDevices()) {
            if (device.getType().equalsIgnoreCase("Thermostat")) {
                thermostats.add(device);
            }
        }
        new ConsumptionDataTask(this, thermostats, container.getUser().getId()).executeOnExecutor(executor);
        // shutdown lets the submitted task run but accepts no more, so the pool ends once the load
        // finishes.
        executor.shutdown();



    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();

        CustomTextViewSemiBold mTitleTextView = (CustomTextViewSemiBold) bar.getCustomView().findViewById(
                R.id.title);
        ImageView back = (ImageView) bar.getCustomView().findViewById(R.id.back);
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsumptionTemperatureActivity.this.onBackPressed();
            }
        });
        mTitleTextView.setText(R.string.heating_history);
        CustomTextViewItalic done = (CustomTextViewItalic) bar.getCustomView().findViewById(R.id.textRight);
        done.setVisibility(View.INVISIBLE);

    }

    /**
     * Page 0 is the usage page and page 1 the history page. Each getItem stores the new fragment
     * in the activity's field, so those fields always point at the latest instances.
     */
    class HeatingPagerAdapter extends FragmentStatePagerAdapter {
        public HeatingPagerAdapter(FragmentManager fm) {
            super(fm);

        }
        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:
                    heatingScheduleFragment = new ThermostatUsageFragment();
                    return heatingScheduleFragment;
                case 1:
                    heatingHistoryFragment = new ConsumptionTemperatureFragment();
                    return heatingHistoryFragment;

            }

            // Reached only for a position other than 0 or 1, which getCount rules out.
            return null;
        }
        @Override
        public int getCount() {
            return 2;
        }
    }

    public CustomViewPager getPager() {
        return pager;
    }

    public void refreshHeatingFragment(){
        // Page 1 must have been built already, since only getItem(1) sets this field.
        heatingHistoryFragment.loadDay();
    }

    private void showProgress(String message) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                goBack();
            }
        });
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED,
                10));
        progressDialog.show();
    }

    public TemperatureDayItem getHeatingData() {
        return heatingData;
    }

    public void setHeatingData(TemperatureDayItem heatingData) {
        this.heatingData = heatingData;
    }


    public String getSelectedDay() {
        return selectedDay;
    }

    public void setSelectedDay(String selectedDay) {
        this.selectedDay = selectedDay;
    }

    public String getSelectedMonth() {
        return selectedMonth;
    }

    public void setSelectedMonth(String selectedMonth) {
        this.selectedMonth = selectedMonth;
    }

    public TreeMap<String, MeasureSeries> getThermostatData() {
        return thermostatData;
    }

    public void setThermostatData(TreeMap<String, MeasureSeries> thermostatData) {
        this.thermostatData = thermostatData;
    }

    private void goBack(){
        // On page 1 the pager steps back to page 0. From page 0 a new ConsumptionActivity is
        // started, then this one finishes.
        if(pager.getCurrentItem() == 1){
            pager.setCurrentItem(0);
        }else{
            Intent intent = new Intent(ConsumptionTemperatureActivity.this,
                    ConsumptionActivity.class);

            startActivity(intent);
            finish();
        }
    }

    public HashMap<String, HashMap<String, ArrayList<String>>> getHistoryData() {
        return historyData;
    }

    /**
     * With the history (null when it could not be loaded) the pages are made again, so the usage
     * page reads it.
     */
    public void onHistoryLoaded(HashMap<String, HashMap<String, ArrayList<String>>> history) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (history == null) {
            // On failure the error is shown, the pager keeps its current adapter and historyData
            // stays null.
            ErrorManager.showMessage(this, getString(R.string.error), getString(R.string.error_retriveing_devices_information));
            return;
        }
        // Stored first, so the history is in place before the new adapter builds the pages again.
        historyData = history;
        pager.setAdapter(new HeatingPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onBackPressed() {
        // Routed through goBack, so from the history page back first returns to page 0.
        goBack();
    }
}
