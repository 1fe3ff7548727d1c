/*
 * Lets the user pick one local music player of the brand given in the "brand" extra, and hands it
 * to the calling screen through the shared Container. onCreate builds the list and starts a
 * DeviceDiscoveryTask, which is given the activity itself, on a private thread pool. The public
 * methods onDevicesDiscovered, addDevice, updateDevice, setDeviceMap and updateTutorialVisibility
 * all change the one devices list that backs the adapter. Refresh empties that list and starts a
 * new task on the next port. Tapping a row stores that device as the only one to install and
 * finishes with RESULT_OK, while back and the no-player dialog finish with RESULT_CANCELED.
 */
package mobile.alfred.com.ui.installation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.SonosListAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.SmartDevice;
import unnamed.DeviceDiscoveryTask;

public class LocalMediaInstallActivity extends AppCompatActivity
{
    private ThreadPoolExecutor executor;
    /**
     * Starts at 9901 and rises by one on every refresh, so each new discovery task is given a port
     * no earlier task used.
     */
    private int discoveryPort;
    /**
     * Self reference so the anonymous listeners can reach the activity without
     * LocalMediaInstallActivity.this.
     */
    private LocalMediaInstallActivity activity;
    /**
     * The adapter holds this exact list, so every update changes it in place (clear, add, addAll)
     * instead of assigning a new list.
     */
    private ArrayList<SmartDevice> devices;
    private ArrayList<SmartDevice> devicesToInstall;
    private SonosListAdapter adapter;
    private DeviceDiscoveryTask discoveryTask;
    private ListView listView;
    private Button refreshButton;
    private String brand;
    private View progressBar;

    private LinearLayout tutorialLayout;
    private Map<String,SmartDevice>deviceMap=new HashMap<>();
    private Container container;
    private String homeId;

    private ArrayList<SmartDevice> knownDevices;

    private SmartDevice selectedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read before setupActionBar because the title text uses it; it also picks the discovery
        // task and the branch taken on a row tap.
        brand = getIntent().getStringExtra("brand");
        setupActionBar();
        setContentView(R.layout.activity_local_media_install);

        // The pool keeps 60 core threads. It creates threads beyond 60, up to 80, only once the
        // 80-slot queue is full, and drops any thread after 10 s idle. Work past 80
        // running plus 80 queued is rejected.
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(60,
                80,
                10,
                TimeUnit.SECONDS,
                blockingQueue);
        executor.allowCoreThreadTimeOut(true);

        refreshButton = (Button) findViewById(R.id.refresh_button);
        progressBar = findViewById(R.id.progress_bar);
        tutorialLayout = (LinearLayout) findViewById(R.id.tutorial);
        listView = (ListView) findViewById(R.id.listView);
        devices = new ArrayList<>();
        // The adapter holds the devices list, which is still empty here; rows appear once the
        // methods below fill it and call notifyDataSetChanged.
        adapter = new SonosListAdapter(LocalMediaInstallActivity.this, android.R.layout.simple_list_item_1, devices);

        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();
        knownDevices=container.getDevices();
        homeId = container.getCurrentHomeId();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A new list on each tap, so the stored install list holds only the tapped device.
                devicesToInstall = new ArrayList<SmartDevice>();
                selectedDevice = devices.get(i);
                // These three fields are set for every brand before the switch, including brands
                // that the switch then ignores.
                selectedDevice.setBrainMode("off");
                selectedDevice.setType("Music Player");
                selectedDevice.setHomeId(container.getCurrentHomeId());
                Intent result = new Intent();
                // Only "Sonos" and "Musaic" store the device and finish; for any other brand the
                // tap changes the device object but nothing is stored and the screen stays open.
                switch(brand)
                {
                    case "Sonos":
                        // Sonos devices also get product and brand set here; Musaic devices keep
                        // whatever discovery put in those fields.
                        selectedDevice.setProduct("SonosPlayer");
                        selectedDevice.setBrand("Sonos");
                        devicesToInstall.add(selectedDevice);
                        container.setDevicesToInstall(devicesToInstall);
                        activity.setResult(Activity.RESULT_OK,result);
                        activity.finish();
                        break;
                    case "Musaic":
                        devicesToInstall.add(selectedDevice);
                        container.setDevicesToInstall(devicesToInstall);
                        activity.setResult(Activity.RESULT_OK,result);
                        activity.finish();
                        break;
                        default:
                            break;
                }
            }
        });

        listView.setAdapter(adapter);
        discoveryPort = 9901;
        discoveryTask = new DeviceDiscoveryTask(LocalMediaInstallActivity.this, discoveryPort, brand);
        // Runs discovery on this activity's own pool; only this first task is kept in
        // discoveryTask for onDestroy to cancel.
        discoveryTask.executeOnExecutor(executor, new Void[0]);
    }

    private void refresh()
    {
        devices.clear();
        // Notifies at once so the old rows vanish while the new search runs.
        adapter.notifyDataSetChanged();
        deviceMap.clear();
        progressBar.setVisibility(View.VISIBLE);
        tutorialLayout.setVisibility(View.GONE);
        // Stays disabled until setDeviceMap turns it back on.
        refreshButton.setEnabled(false);
        // Drops tasks still waiting in the queue; a task that is already running keeps going and
        // can still call back into this activity.
        executor.getQueue().clear();
        // Example: the first task used 9901, the first refresh uses 9902 and the second 9903.
        discoveryPort++;
        new DeviceDiscoveryTask(activity,discoveryPort,brand)
                .executeOnExecutor(executor,new Void[0]);
    }

    private void setupActionBar()
    {
        // Runs before setContentView in onCreate; it only touches the action bar's custom view,
        // not the content layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        TextView textTitle = (CustomTextViewSemiBold) actionBar.getCustomView()
                .findViewById(R.id.title);
        TextView textRight = (CustomTextViewItalic) actionBar.getCustomView()
                .findViewById(R.id.textRight);
        textRight.setVisibility(View.INVISIBLE);
        ImageView back = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        String title = getResources().getString(R.string.discover);
        // The title is the upper-cased discover string, a space, then the brand exactly as passed
        // in the extra.
        textTitle.setText(title.toUpperCase() + " " + brand);
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        // The "back" extra marks a cancel made by the user; the no-player dialog cancels without
        // it, so the two can be told apart.
        intent.putExtra("back", true);
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
            // Called right after finish, with zero animations, so the screen closes with no
            // transition.
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Replaces the shown list with the discovered devices, or tells the user that none were found
    public void onDevicesDiscovered(LinkedList<SmartDevice> devices)
    {
        // An empty result keeps whatever rows are already shown and only opens the dialog.
        if (devices.size() > 0)
        {
            this.devices.clear();
            this.devices.addAll(devices);
            removeDuplicateDevices(this.devices);
            adapter.notifyDataSetChanged();
        }
        else
        {
            showNoPlayerDialog();
        }
    }

    /**
     * Keeps one device per proprietary id, in first-seen order. LinkedHashMap keeps a key's first
     * position when it is put again, so [A(id1), B(id2), C(id1)] becomes [C, B]: C replaces A in
     * A's place. Devices with a null id fold into a single entry.
     */
    private void removeDuplicateDevices(ArrayList<SmartDevice> devices) {
        if (devices.size() > 0) {
            Map<String, SmartDevice> uniqueMap = new LinkedHashMap<>();
            for (SmartDevice device : devices)
                uniqueMap.put(device.getProprietaryId(), device);

            // Always rewrites this.devices whatever list is passed; every caller passes
            // this.devices.
            this.devices.clear();
            this.devices.addAll(uniqueMap.values());
        }
    }

    private void showNoPlayerDialog()
    {
        try
        {
            new MaterialDialog.Builder(this)
                    .title(getResources().getString(R.string.error))
                    .content(getResources().getString(R.string.no_player_found))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(android.R.string.ok)
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .callback(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onPositive(MaterialDialog materialDialog)
                        {
                            super.onPositive(materialDialog);
                            // Cancels without the "back" extra that onBackPressed adds.
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    })
                    .show();
        }
        catch (Exception e)
        {
            // If building or showing the dialog throws, the message is logged and the screen stays
            // open; appending "" turns a null message into "null".
            Log.e("LocalMediaInstall", e.getMessage() + "");
        }
    }

    public void addDevice(SmartDevice device)
    {
        // A device whose proprietary id is already listed replaces that entry in its old position
        // instead of adding a row.
        devices.add(device);
        removeDuplicateDevices(devices);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(discoveryTask!=null)discoveryTask.cancel(true);
        // Stops the pool and interrupts any discovery still running, including ones from refresh.
        executor.shutdownNow();
    }

    public void updateDevice(SmartDevice device)
    {
        // Every device passed in gets the home id that was current when the activity was created.
        device.setHomeId(homeId);
        if (devices.size()==0)devices.add(device);
        else
        {
            ArrayList<SmartDevice> newList=new ArrayList<>();
            for(SmartDevice s:devices)
            {
                // Rows with the same IP, compared ignoring case, are dropped and the new device
                // goes at the end. With [A at .5, B at .6] and D at .5, the list becomes [B, D].
                if (!device.getIp().equalsIgnoreCase(s.getIp()))
                {
                    newList.add(s);
                }
            }
            newList.add(device);
            devices.clear();
            devices.addAll(newList);
        }
        removeDuplicateDevices(devices);
        adapter.notifyDataSetChanged();
    }

    public void setDeviceMap(HashMap<String, SmartDevice> deviceMap)
    {
        this.deviceMap = deviceMap;
        // Re-enables refresh and hides the progress bar. The tutorial is shown when nothing was
        // found but is not hidden here when devices exist.
        refreshButton.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        if (devices.size()==0)
        {

            tutorialLayout.setVisibility(View.VISIBLE);
        }

    }

    public void updateTutorialVisibility()
    {
        // Posts to the UI thread, so this method can be called from a worker thread; the other
        // update methods change views directly and must be called on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (devices.size()==0)
                {

                    tutorialLayout.setVisibility(View.VISIBLE);
                }
                else tutorialLayout.setVisibility(View.GONE);
            }
        });

    }
}
