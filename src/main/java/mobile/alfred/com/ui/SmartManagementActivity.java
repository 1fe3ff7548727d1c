/*
 * Lists the kinds of device the current home can hand to smart management and opens the inner
 * screen for the tapped kind. onCreate wires the list to groups, fills it with loadGroups, and
 * then may ask the user to enable data collection. If the user agrees, EnableDataWrapperTask runs
 * and later calls onDataCollectionEnabled, which reloads the rows. loadGroups also works out
 * canControlFibaroRemotely, which both filters the rows and is passed to the inner screen.
 */
package mobile.alfred.com.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.SmartManagementGroupAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;

import unnamed.DeviceGroup;
import unnamed.EnableDataWrapperTask;
import unnamed.Home;
import unnamed.SmartDevice;

/**
 * Smart management ("brain" mode): one row per kind of device Gideon can manage (lights, plugs,
 * switches, thermostats) that the current home has. A row opens InsideSmartManagementActivity for
 * that type. Belkin devices are never listed and Fibaro ones only when the hub can be reached
 * remotely, as on the inner screen. When the home has not enabled the data collection yet, the
 * user is asked first and EnableDataWrapperTask turns it on.
 */
public class SmartManagementActivity extends AppCompatActivity {

    /**
     * Row order. Matching is case-insensitive, e.g. a device type "light" falls in the "Light"
     * row; the entry itself becomes the row's type and name.
     */
    private static final String[] MANAGED_TYPES = {"Light", "Plug", "Switch", "Thermostat"};

    private SmartManagementActivity activity;
    private Container container;
    private ArrayList<DeviceGroup> groups;
    private SmartManagementGroupAdapter adapter;
    private ProgressDialog progressDialog;
    private boolean canControlFibaroRemotely;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_automated_management);
        activity = this;
        container = ((GideonApplication) getApplication()).getContainer();
        setupActionBar();

        groups = new ArrayList<>();
        // The adapter shows this same list object, so loadGroups changes it in place.
        adapter = new SmartManagementGroupAdapter(activity, android.R.layout.simple_list_item_1, groups);
        ListView listView = (ListView) findViewById(R.id.devices_listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, InsideSmartManagementActivity.class);
                // position indexes groups directly, since the adapter's rows are that list.
                intent.putExtra("type", groups.get(position).getType());
                intent.putExtra("canControlFibaroRemotely", canControlFibaroRemotely);
                startActivity(intent);
                // This screen leaves the back stack, so Back from the inner screen does not come
                // back to this list.
                finish();
            }
        });

        // Loaded before the dialog, so the rows are already behind it.
        loadGroups();

        Home home = container.getCurrentHome();
        // A missing value or "false" in any case means not enabled; any other string counts as
        // enabled. With no current home, no dialog is shown.
        if (home != null && (home.getDataWrapper() == null || home.getDataWrapper().equalsIgnoreCase("false"))) {
            askToEnable(home);
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_smart_management);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        CustomTextViewSemiBold titleView = (CustomTextViewSemiBold) bar.getCustomView().findViewById(android.support.v4.R.id.title);
        titleView.setText("Smart management");
        ImageView backView = (ImageView) bar.getCustomView().findViewById(R.id.back);
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Rebuilds the rows from the container's devices, in the fixed order of MANAGED_TYPES.
     */
    private void loadGroups() {
        // A null list is treated as empty, which gives no rows.
        ArrayList<SmartDevice> devices = container.getDevices();
        if (devices == null) {
            devices = new ArrayList<>();
        }
        Home home = container.getCurrentHome();
        // False when there is no home or no accounts list; devices of the remotely controlled
        // hub's brand are then skipped.
        canControlFibaroRemotely = home != null && home.getAccounts() != null
                && DeviceType.canControlFibaroRemotely(activity, devices, home.getAccounts(), false);

        // Cleared so that a reload from onDataCollectionEnabled does not add every row twice.
        groups.clear();
        for (String type : MANAGED_TYPES) {
            ArrayList<SmartDevice> ofType = new ArrayList<>();
            for (SmartDevice device : devices) {
                // Devices without a brand or type are skipped before the equalsIgnoreCase calls
                // that need them.
                if (device.getBrand() == null || device.getType() == null) {
                    continue;
                }
                // One brand is always left out, the other only while canControlFibaroRemotely is
                // false. Each check is redone for every type.
                if (device.getBrand().equalsIgnoreCase("Belkin")
                        || (device.getBrand().equalsIgnoreCase("Fibaro") && !canControlFibaroRemotely)) {
                    continue;
                }
                if (device.getType().equalsIgnoreCase(type)) {
                    ofType.add(device);
                }
            }
            // Types with no devices get no row, e.g. a home with only plugs shows a single "Plug"
            // row.
            if (!ofType.isEmpty()) {
                DeviceGroup group = new DeviceGroup();
                group.setType(type);
                group.setName(type);
                group.setDevices(ofType);
                groups.add(group);
            }
        }
        // Needed because the list was changed in place rather than replaced.
        adapter.notifyDataSetChanged();
    }

    private void askToEnable(final Home home) {
        // Not cancelable, so the user must choose: OK starts enabling, Cancel closes the whole
        // screen.
        new MaterialDialog.Builder(activity)
                .title("Smart management")
                .content(getString(R.string.brain_message) + "\n\n" + getString(R.string.brain_message_2))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancel))
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        showProgress(getString(R.string.enabling_smart_management));
                        // The home is handed to the task, which calls onDataCollectionEnabled when
                        // it succeeds.
                        new EnableDataWrapperTask(activity, container.getUser().getId(), home).execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        finish();
                    }
                })
                .show();
    }

    private void showProgress(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        // the task leaves the dialog open on failure, so the user can close it
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Called by EnableDataWrapperTask once the home's data collection is on: the progress goes
     * away and the rows are read again from the updated container.
     */
    public void onDataCollectionEnabled() {
        try {
            // Guarded because the progress may not have been shown. Exceptions from dismiss are
            // swallowed so that the reload below still runs.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        // Reads the devices and accounts again from the container, which the task may have
        // updated.
        loadGroups();
    }
}
