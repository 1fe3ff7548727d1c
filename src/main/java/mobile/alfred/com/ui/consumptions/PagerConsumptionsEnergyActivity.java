/*
 * Shows one month of energy consumption history in three swipeable tabs (home, devices, groups),
 * loading figures for the lights and plugs held in the application container. onCreate builds the
 * pager and tabs, then requests the current month through loadConsumptions, which starts a
 * ConsumptionDataTask. onConsumptionsLoaded takes the results, stores them and re-attaches the
 * adapter so the pages are rebuilt; the figures are exposed through getConsumptions. A progress
 * dialog covers each load, and cancelling it, the back key or the action-bar arrow all open
 * ConsumptionActivity and finish this one. askedMonth stops the same month from being requested
 * twice in a row.
 */
package mobile.alfred.com.ui.consumptions;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.PagerConsumptionEnergyAdapter;
import mobile.alfred.com.alfredmobile.adapter.SlidingTabLayout;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import java.util.ArrayList;
import java.util.HashMap;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import unnamed.ConsumptionDataTask;
import unnamed.EnergyConsumptionFragment;
import unnamed.SmartDevice;

public class PagerConsumptionsEnergyActivity extends AppCompatActivity implements EnergyConsumptionFragment.ConsumptionListener{

    private PagerConsumptionEnergyAdapter adapter;
    private String month;
    /**
     * Last successfully loaded figures, kept as a map of maps; null until the first load succeeds.
     */
    private HashMap<String, HashMap<String, BigDecimal>> consumptions;
    /**
     * Self-reference used where an inner class would otherwise shadow this, as in the Intent built
     * by returnToConsumption.
     */
    private PagerConsumptionsEnergyActivity activity;
    /**
     * At most one dialog at a time, because showProgress only builds a new one when none is
     * showing.
     */
    private ProgressDialog progressDialog;
    private int page = 0;
    /**
     * Month of the last request, cleared when a load fails so the same month can be asked for
     * again.
     */
    private String askedMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pager_consumptions);

        setupActionBar();

        activity = this;

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Tab titles in page order; the adapter is built with these three titles.
        String[] titles =new String[]{getString(R.string.home), getString(R.string.devices), getString(R.string.groups)};
        adapter = new PagerConsumptionEnergyAdapter(getSupportFragmentManager(), titles);
        viewPager.setAdapter(adapter);

        // Assign the SlidingTabLayout View from the layout
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // Set Tab divider color
        slidingTabLayout.setDividerColors(Color.TRANSPARENT);
        // Set text color
        slidingTabLayout.setTitleColor(Color.BLACK);
        // Set background resource
        slidingTabLayout.setBackgroundResource(R.drawable.blushadow);
        // Set equal width for all tabs
        slidingTabLayout.setFittingChildren(true);
        // Set Tab type
        slidingTabLayout.setTabType(SlidingTabLayout.TabType.TEXT);
        // Keep the other pages loaded
        viewPager.setOffscreenPageLimit(3);
        // Set customized tab view
        slidingTabLayout.setCustomTabView(R.layout.slider_tab_homesettings, R.id.tabtext,0);

        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setBoldness(0);

        final BlockingQueue<Runnable> mBlockingDeque = new LinkedBlockingQueue<>(80);
        new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, mBlockingDeque);

        // Calendar.MONTH is zero-based, so January gives 0.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        String strMonth = currentMonth + "";
        if(strMonth.length() < 2){
            strMonth = "0" + strMonth;
        }

        activity.setMonth(strMonth + "");

        // One is added to get the month counted from 1, e.g. March gives MONTH 2, so month becomes
        // "3" and then "03".
        month = currentMonth + 1 + "";

        if(month.length() < 2){
            month = "0" + month;
        }

        // loadConsumptions calls showProgress too, but that second call adds no dialog because
        // this one is already showing.
        activity.showProgress(getString(R.string.wait_a_moment));
        loadConsumptions(month);
    }

    /**
     * Loads one month ("MM", counted from 1) of the lights' and plugs' consumptions. A month after
     * the current one is last year's, as its label says.
     */
    @Override
    public void loadConsumptions(String month) {
        // The month is stored before the duplicate check, so getMonth reflects the latest
        // selection even when nothing is fetched again.
        this.month = month;
        // The month lists report their selection each time the tabs are drawn: a month already
        // asked for is not asked again.
        if (month.equals(askedMonth)) {
            // The dialog is closed here only when figures already exist; while a load is still
            // running, the dialog stays until onConsumptionsLoaded.
            if (consumptions != null && progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        askedMonth = month;
        showProgress(getString(R.string.wait_a_moment));
        Calendar now = Calendar.getInstance();
        // A month later than the current one belongs to last year: in June (MONTH 5), "09" gives 8
        // > 5, so year minus one, while "06" gives 5 > 5, false, so the current year. A
        // non-numeric month makes parseInt throw.
        int year = now.get(Calendar.YEAR) - (Integer.parseInt(month) - 1 > now.get(Calendar.MONTH) ? 1 : 0);
        Container container = ((GideonApplication) getApplication()).getContainer();
        ArrayList<SmartDevice> meters = new ArrayList<>();
        for (SmartDevice device : container.getDevices()) {
            // Only Light and Plug devices, matched regardless of case, are sent to the task.
            if (device.getType().equalsIgnoreCase("Light") || device.getType().equalsIgnoreCase("Plug")) {
                meters.add(device);
            }
        }
        // The year is passed as text, next to the month in "MM" form.
        new ConsumptionDataTask(this, meters, container.getUser().getId(), month, "" + year).execute();
    }

    /**
     * With the month's figures (null when they could not be loaded) the tabs are attached again,
     * so each one draws them.
     */
    public void onConsumptionsLoaded(HashMap<String, HashMap<String, BigDecimal>> loaded) {
        // The dialog is closed before either outcome, so an error message is never hidden behind
        // it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (loaded == null) {
            // Forgetting the month lets choosing it again start a new request instead of being
            // skipped.
            askedMonth = null;
            ErrorManager.showMessage(this, getString(R.string.error), getString(R.string.error_retriveing_devices_information));
            return;
        }
        // The figures are stored before the adapter is attached again, so the rebuilt pages find
        // the new map through getConsumptions.
        consumptions = loaded;
        ((ViewPager) findViewById(R.id.pager)).setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this screen; it goes through the same path as the arrow and a
        // cancelled dialog.
        returnToConsumption();
    }

    private void setupActionBar(){

        // The bar shows the custom layout, whose title, back arrow and right text are looked up
        // below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar mActionBar = getSupportActionBar();
        CustomTextViewSemiBold mTitleTextView = (CustomTextViewSemiBold) mActionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        ImageView mArrowBack = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);
        mActionBar.setBackgroundDrawable (getResources().getDrawable(R.drawable.blu_gideon_drawable));
        mArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToConsumption();
            }
        });
        mTitleTextView.setText(R.string.energy_history);
        CustomTextViewItalic mTitleRight = (CustomTextViewItalic) mActionBar.getCustomView().findViewById(R.id.textRight);
        // INVISIBLE keeps the right text's space in the layout, so the title does not shift.
        mTitleRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public HashMap<String,HashMap<String,BigDecimal>> getConsumptions() {
        return consumptions;
    }

    public void showProgress(String message) {

        // A request made while a dialog is showing reuses it, and its message is not replaced.
        if(progressDialog == null || !progressDialog.isShowing()){

            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            // Cancelling the dialog with the back key leaves the page instead of showing an empty
            // screen.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    returnToConsumption();
                }
            });
            progressDialog.setMessage(message);
            // Touches outside the dialog do not cancel it; only the back key does.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
            progressDialog.show();
        }
    }

    private void returnToConsumption(){
        Intent intent = new Intent(activity,ConsumptionActivity.class);
        // With FLAG_ACTIVITY_NO_HISTORY, the started ConsumptionActivity is not kept in the back
        // stack once the user leaves it, and finish removes this screen too.
        intent.setFlags(intent.getFlags()| Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
