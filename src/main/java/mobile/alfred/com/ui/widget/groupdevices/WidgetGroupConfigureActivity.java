/*
 * Configuration screen the widget host opens when a group-devices widget is placed. onCreate marks
 * the result as cancelled and checks that the shared Container has a user and a current home. It
 * then builds a two-tab pager (single device, group of devices) and reads the widget id from the
 * launching intent, finishing early if any check fails. The tab fragments call back through the
 * listener interfaces: onDeviceSelected forwards a device to the single-device fragment.
 * finishWidgetCreation draws the widget through WidgetGroupControl.updateWidget, returns RESULT_OK
 * with the widget id and closes. removeGroupPreference clears a widget's stored group from private
 * preferences.
 */
package mobile.alfred.com.ui.widget.groupdevices;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.SlidingTabLayout;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.DeviceGroup;
import unnamed.DevicesWidgetFragment;
import unnamed.QuickActionsPagerAdapter;
import unnamed.SmartDevice;
import unnamed.WidgetConfigFragment;

public class WidgetGroupConfigureActivity extends AppCompatActivity implements WidgetConfigFragment.FragmentInteractionListener, DevicesWidgetFragment.OnFragmentInteractionListener {

    /**
     * Holds this activity so methods can use it as a Context and for its fragment manager.
     */
    private WidgetGroupConfigureActivity activity;

    /**
     * Stays INVALID_APPWIDGET_ID until read from the intent extras. onCreate finishes if it is
     * still invalid afterwards.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private QuickActionsPagerAdapter pagerAdapter;
    private Container container;

    // Remove the stored group of this widget from the SharedPreferences
    static void removeGroupPreference(Context context, int appWidgetId) {
        // The key is per widget: id 42 maps to "appwidget_group_42" in the "widget_group_config"
        // file, and apply writes it asynchronously.
        SharedPreferences.Editor prefs = context.getSharedPreferences("widget_group_config", Context.MODE_PRIVATE).edit();
        prefs.remove("appwidget_group_" + appWidgetId);
        prefs.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // This is set first so every early exit reports cancellation to the widget host, including
        // a missing user, a missing home, an invalid id or the user backing out. Only
        // finishWidgetCreation replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        setupActionBar();
        setContentView(R.layout.widget_groups_configure);

        container = ((GideonApplication) activity.getApplication()).getContainer();

        if (container.getUser() == null) {
            Toast.makeText(this, getResources().getString(R.string.add_widget_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (container.getCurrentHome() == null) {
            Toast.makeText(this, R.string.enter_in_a_home_before, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        String[] Titles = new String[]{getString(R.string.single_device), getString(R.string.group_of_devices)};
        pagerAdapter = new QuickActionsPagerAdapter(activity.getSupportFragmentManager(), Titles);

        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both tab fragments alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        setupTabs(viewPager);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        }

        // The pager is already built at this point, but with no valid id there is no widget to
        // configure, so the screen closes.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }



    }

    private void setupTabs(ViewPager vp) {

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setDividerColors(Color.TRANSPARENT);
        slidingTabLayout.setTitleColor(Color.BLACK);
        slidingTabLayout.setBackgroundResource(R.drawable.blushadow);
        slidingTabLayout.setFittingChildren(true);
        slidingTabLayout.setTabType(SlidingTabLayout.TabType.TEXT);
        slidingTabLayout.setCustomTabView(R.layout.slider_tab, R.id.tabtext, 0);
        slidingTabLayout.setViewPager(vp);
        slidingTabLayout.setBoldness(0);

    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_onlyitle);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        View customNav = bar.getCustomView();
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) customNav.findViewById(android.support.v4.R.id.title);
        title.setText(R.string.setup_your_widget);
    }

    /**
     * Returns null if onCreate returned early because the user or the current home was missing.
     */
    public QuickActionsPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public void finishWidgetCreation(String group, String name, String groupType, String colour, String status, DeviceGroup roomSelected) {

        Log.d("finishWidgetCreation", "roomselected " + roomSelected);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);

        Intent resultValue = new Intent();
        // The result intent carries the same widget id the host passed in, so the host can match
        // this configuration to its widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The home id comes from the Container's current home, which onCreate required to be
        // present.
        String homeId = container.getCurrentHomeId();
        String roomId = null;
        // With no room selected, roomId stays null and is passed to updateWidget as null.
        if (roomSelected != null) {
            roomId = roomSelected.getId();
        }
        WidgetGroupControl.updateWidget(activity, appWidgetManager, appWidgetId, group, name, groupType, colour, status, homeId, true, 1, roomId);
        setResult(RESULT_OK, resultValue);
        finish();


    }

    /**
     * Hands the picked device to the single-device tab, which shows its control dialog.
     */
    public void onDeviceSelected(SmartDevice device) {
        pagerAdapter.getDevicesFragment().showControlDialog(device);
    }


}
