/*
 * Lets the user choose a single device or a device group as the quick action for one numbered slot
 * of the home being edited, and saves it in that home's preferences JSON. onCreate reads the slot
 * number, gets the home and the user from the shared Container, builds two tabs in a ViewPager,
 * and parses the home's stored preferences into homePreferences. The fragments call back into
 * onQuickActionPicked and saveWidgetAction. saveWidgetAction writes the slot entry into
 * homePreferences and starts UpdateHomePrefsTask. updateHomePreferences then copies the saved
 * string into the container's home objects and closes the screen.
 */
package mobile.alfred.com.ui.settings;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.SlidingTabLayout;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceGroup;
import unnamed.DevicesWidgetFragment;
import unnamed.Home;
import unnamed.QuickActionsPagerAdapter;
import unnamed.SmartDevice;
import unnamed.UpdateHomePrefsTask;
import unnamed.User;
import unnamed.WidgetConfigFragment;

/**
 * Implementing both fragment listener interfaces lets the two tab fragments report picks and
 * finished configurations back to this activity.
 */
public class ChooseQuickActionsActivity extends AppCompatActivity implements WidgetConfigFragment.FragmentInteractionListener, DevicesWidgetFragment.OnFragmentInteractionListener {

    private ChooseQuickActionsActivity activity;
    private ProgressDialog progressDialog;
    private ThreadPoolExecutor executor;
    private User user;
    private Home homeForSettings;
    /**
     * Starts as an empty object, so a home with no stored preferences, or preferences that fail to
     * parse, still gets something to write into; every save changes it in place.
     */
    private JSONObject homePreferences = new JSONObject();
    private QuickActionsPagerAdapter pagerAdapter;
    private Container container;
    /**
     * Key of the slot under quick_action_device; it defaults to 1 when the intent has no
     * "deviceNumber" extra.
     */
    private int deviceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_quick_actions);
        setupActionBar();
        activity = this;
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        executor.allowCoreThreadTimeOut(true);

        deviceNumber = getIntent().getIntExtra("deviceNumber", 1);

        container = ((GideonApplication) activity.getApplication()).getContainer();
        homeForSettings = container.getHomeForHomeSetting();
        user = container.getUser();

        // Initialize the ViewPager and set an adapter
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Tab 0 is single device and tab 1 is group of devices; the pager adapter receives the
        // titles in this order.
        final String[] tabTitle = new String[]{getString(R.string.single_device), getString(R.string.group_of_devices)};
        pagerAdapter = new QuickActionsPagerAdapter(getSupportFragmentManager(), tabTitle);
        pager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both tab fragments alive while the user switches
        // tabs.
        pager.setOffscreenPageLimit(2);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabs.setDividerColors(0);
        tabs.setTitleColor(Color.BLACK);
        tabs.setBackgroundResource(R.drawable.blushadow);
        tabs.setFittingChildren(true);
        tabs.setTabType(SlidingTabLayout.TabType.TEXT);
        tabs.setCustomTabView(R.layout.slider_tab, R.id.tabtext, 0);
        tabs.setViewPager(pager);
        tabs.setBoldness(0);

        // If parsing throws, the assignment never happens and homePreferences stays the empty
        // object.
        try {
            if (homeForSettings.getHomePreferences() != null) {
                homePreferences = new JSONObject(homeForSettings.getHomePreferences());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar abs = getSupportActionBar();
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) abs.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(R.string.choose_actions);

        ImageView backIcon = (ImageView) abs.getCustomView().findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Passes the picked device to the devices tab's fragment, which shows the control dialog for
     * it.
     */
    public void onQuickActionPicked(SmartDevice device) {
        pagerAdapter.getDevicesFragment().showControlDialog(device);
    }

    public void saveWidgetAction(String type, String action, String valueIntent, String idDevice, String nameDevice, DeviceGroup roomSelected) {

        Log.d("finishWidgetCreation", "TYPE: " + type + "\nACTION: " + action + "\nVALUE_INTENT: " + valueIntent + "\nID_DEVICE: " + idDevice
                + "\nNAME_DEVICE: " + nameDevice + "\nROOM_SELECTED: " + roomSelected);


        JSONObject devices = new JSONObject();

        // The existing slot map is reused so that other slots survive. If the stored value is not
        // a JSON object, getJSONObject throws, devices stays empty, and only the new slot is
        // written.
        if (homePreferences != null && homePreferences.has("quick_action_device") && !homePreferences.isNull("quick_action_device")) {
            try {
                devices = homePreferences.getJSONObject("quick_action_device");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject fixedDevice = new JSONObject();

        try {
            fixedDevice.put("device_id", idDevice);
            fixedDevice.put("action", action);
            fixedDevice.put("value", valueIntent);
            // room_id is written only when a room was picked; otherwise the key is left out.
            if (null != roomSelected)
                fixedDevice.put("room_id", roomSelected.getId());
            fixedDevice.put("name_device", nameDevice);
            fixedDevice.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The entry is stored as its string form, not as a nested object, so readers must
            // parse it a second time. Example: deviceNumber 2 with an existing slot "1" gives
            // {"1":"...","2":"{\"device_id\":...}"}.
            devices.put("" + deviceNumber, fixedDevice.toString());

            homePreferences.put("quick_action_device", devices);
            Log.d("userHomePreferencesJsonObject", "" + homePreferences);

            // This progress dialog cannot be cancelled, so it stays until dismissProgress is
            // called.
            showProgress(getResources().getString(R.string.saving_your_preferences));

            // The whole preferences document is sent, not just the changed slot.
            new UpdateHomePrefsTask(activity, user.getId(), homeForSettings.getId(), homePreferences.toString()).executeOnExecutor(executor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public QuickActionsPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Public so it can be called from outside this class; the dialog can be closed neither by the
     * back key nor by an outside touch.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    /**
     * Unlike the admin-role screen, exceptions from dismiss are not caught here.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A generic error dialog with a single OK button.
     */
    public void showErrorDialog() {
        new MaterialDialog.Builder(activity).title(activity.getString(R.string.oops)).content(getResources().getString(R.string.error)).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).icon(activity.getResources().getDrawable(R.drawable.errore)).positiveText(activity.getString(R.string.ok)).show();
    }

    /**
     * Takes the saved preferences string; the parameter shadows the homePreferences field, which
     * is not updated here.
     */
    public void updateHomePreferences(String homePreferences) {

        // The toast is shown, and a pending notification with that fixed id is cancelled, only
        // when the edited home is the one currently open.
        if (homeForSettings.getId().equalsIgnoreCase(container.getCurrentHomeId())){
            //notifica nella barra di notifiche in basso
            Toast.makeText(activity, R.string.go_back_homepage_refresh, Toast.LENGTH_SHORT).show();
            NotificationManager notifyManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            if (notifyManager != null) {
                notifyManager.cancel(432432);
            }

        }

        // This local variable shadows the field; it fetches the container's instance again and
        // writes it back after the change.
        Home homeForSettings = container.getHomeForHomeSetting();
        homeForSettings.setHomePreferences(homePreferences);
        container.setHomeForHomeSetting(homeForSettings);

        Home home = container.getCurrentHome();

        // The current home, the user's home list and the user's own preferences change only when
        // the edited home is the current home.
        if (home.getId().equalsIgnoreCase(homeForSettings.getId())) {
            home.setHomePreferences(homePreferences);

            List<Home> homes = container.getUser().getHomes();
            // Stops at the first home whose id matches, ignoring case.
            for (Home h : homes) {
                if (h.getId().equalsIgnoreCase(homeForSettings.getId())) {
                    h.setHomePreferences(homePreferences);
                    break;
                }
            }
            user.setHomes(homes);
            user.setHomePreferences(homePreferences);
            container.setUser(user);
        }

        // The screen closes in both branches.
        finish();
    }
}
