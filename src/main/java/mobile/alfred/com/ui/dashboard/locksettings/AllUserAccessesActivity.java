/*
 * Shows which Lockstate locks one lock user can open and lets the user grant access to the
 * remaining ones. The user arrives in the intent as "lockstate_user", and the device comes from
 * the "preferencesLock" preferences matched against the rooms held by the application's Container.
 * Each onResume or refreshAccesses shows a blocking progress dialog and runs a
 * DeviceDataWithParamTask on a private thread pool. handleAccessesResponse turns a response
 * wrapper into JSON for populateAccesses, which rebuilds the list, recomputes the locks without
 * access, hides the dialog and swaps in the empty-state text when nothing matched.
 */
package mobile.alfred.com.ui.dashboard.locksettings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.shamanland.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.PersonAccessesAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.comparators.UserAccessesComparator;
import mobile.alfred.com.entity.gideon.LockStateUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AttributesPersonAccess;
import unnamed.DeviceDataWithParamTask;
import unnamed.DeviceGroup;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.MediaInfo;
import unnamed.User;

public class AllUserAccessesActivity extends AppCompatActivity {

    /**
     * Backing list owned by the adapter; populateAccesses clears and refills this same instance so
     * notifyDataSetChanged shows the new rows.
     */
    private ArrayList<MediaInfo> accessItems;
    private PersonAccessesAdapter accessesAdapter;

    /**
     * Lockstate locks in the container that none of the returned accesses point at; it stays null
     * until the first populateAccesses call, and the button hands over whatever it holds at that
     * moment.
     */
    private ArrayList<SmartDevice> availableLocks;
    private AllUserAccessesActivity activity;
    private ListView accessesListView;
    private ProgressDialog progressDialog;
    private ThreadPoolExecutor taskExecutor;
    /**
     * Stays null when the saved room or device id is not found, and is then passed as is to the
     * request task.
     */
    private SmartDevice device;
    private LockStateUser lockUser;
    private User currentUser;
    private Container container;
    private CustomTextViewRegular noCodesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_user_accesses);

        // Must be read before setupActionBar, which dereferences it to build the title.
        lockUser = (LockStateUser) getIntent().getSerializableExtra("lockstate_user");

        setupActionBar();

        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();
        currentUser = container.getUser();

        // With a bounded LinkedBlockingQueue, threads beyond the 60 core ones start only once 80
        // tasks are already waiting, so up to 160 tasks fit before the executor rejects one.
        int CORE_POOL_SIZE = 60;
        int MAX_POOL_SIZE = 80;
        int SECONDS_TO_LIVE = 10;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(MAX_POOL_SIZE);

        taskExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, SECONDS_TO_LIVE, TimeUnit.SECONDS, workQueue);
        // Lets even core threads exit after 10 idle seconds, so the pool does not keep 60 threads
        // alive between requests.
        taskExecutor.allowCoreThreadTimeOut(true);
        noCodesText = (CustomTextViewRegular)findViewById(R.id.noCodes);

        // Needs the container fetched above, since the room lookup reads it.
        selectCurrentDevice();

        accessesListView = (ListView) this.findViewById(R.id.accesses);
        accessItems = new ArrayList<>();
        accessesAdapter = new PersonAccessesAdapter(activity, android.R.layout.simple_list_item_1, accessItems, lockUser);
        accessesListView.setAdapter(accessesAdapter);

        FloatingActionButton grantAccessFAB = (FloatingActionButton) findViewById(R.id.grantAccessPersonAccess);
        grantAccessFAB.setColor(getResources().getColor(R.color.green_gideon));
        grantAccessFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentAddNewCode = new Intent(activity,AddNewAccessPersonActivity.class);
                // Set at click time rather than in onCreate, so the next screen gets the list from
                // the latest populateAccesses run.
                container.setAvailableLocks(availableLocks);
                intentAddNewCode.putExtra("lockstate_user",lockUser);
                startActivity(intentAddNewCode);
            }
        });

        CustomTextViewRegular tvUserAccesses = (CustomTextViewRegular)findViewById(R.id.userAccesses);
        tvUserAccesses.setText(getString(R.string.accesses_of)+" "+lockUser.getAttributes().getName());
    }

    public void hideProgressDialog() {
        // Dismiss errors, for example when the window has already gone, are swallowed on purpose.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void showProgressDialog(String message) {
        // A new dialog is built on every call and replaces the reference, so hideProgressDialog
        // can dismiss only the most recent one.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));

        progressDialog.show();
    }

    /**
     * Setup the action bar and it style
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar actionBar = getSupportActionBar();

        Drawable actionBarBackground = getResources().getDrawable(R.drawable.blu_gideon_drawable);
        actionBar.setBackgroundDrawable(actionBarBackground);

        ImageView backButton =  (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The title view is looked up inside the custom bar layout by the support library's title
        // id.
        CustomTextViewSemiBold tvTitle = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        tvTitle.setText(getString(R.string.accesses_of)+" "+lockUser.getAttributes().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for instance after AddNewAccessPersonActivity
        // closes, so newly granted accesses appear without a manual refresh.
        showProgressDialog(getString(R.string.wait_a_moment));
        requestUserAccesses();
    }

    private void requestUserAccesses() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is a single field, e.g. {"lock_user_id": <id>}, sent to the task
            // together with the selected device, the current user's id and the "access" argument.
            jsonObject.put("lock_user_id",lockUser.getId());
            DeviceDataWithParamTask task = new DeviceDataWithParamTask(activity,device,jsonObject.toString(),currentUser.getId(),"access");
            // Runs on this activity's pool rather than the default serial AsyncTask executor.
            task.executeOnExecutor(taskExecutor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selectCurrentDevice() {
        // Mode 0 is MODE_PRIVATE; both ids default to an empty string when never saved.
        SharedPreferences sp = getSharedPreferences("preferencesLock", 0);
        String device_room_id = sp.getString("device_room_id", "");
        String device_id = sp.getString("device_id", "");

        List<DeviceGroup> deviceGroups = container.getRooms();
        if (deviceGroups == null) {
            return;
        }

        // Two-step lookup: first the room whose id equals the saved room id, then the device
        // inside it; the first match wins in each loop.
        DeviceGroup roomSelected = null;
        for (DeviceGroup deviceGroup : deviceGroups) {
            if (deviceGroup.getId().equals(device_room_id)) {
                roomSelected = deviceGroup;
                break;
            }
        }

        if (roomSelected == null) {
            return;
        }

        for (SmartDevice device : roomSelected.getDevices()) {
            if (device.getId().equals(device_id)) {
                this.device = device;
                break;
            }
        }
    }

    /**
     * Expects {"data":[{"type","id","attributes":{...}}]}; any missing key throws JSONException to
     * the caller after accessItems has been cleared. Example: container locks A (proprietary id
     * "p1") and B ("p2"), one entry with accessible_id "P1"; the case-insensitive match picks A,
     * so the list shows one row named after A and availableLocks ends as [B].
     */
    public void populateAccesses(String result) throws JSONException {
        Log.d("Result setData", result);
        accessItems.clear();

        JSONObject jsonObject = new JSONObject(result);
        JSONArray dataArray = jsonObject.getJSONArray("data");
        ArrayList<SmartDevice> myLocks = new ArrayList<SmartDevice>();
        availableLocks = new ArrayList<SmartDevice>();
        // Only devices whose brand equals "Lockstate", ignoring case, count as locks here.
        for(SmartDevice d: container.getDevices()) {
            if (d.getBrand().equalsIgnoreCase("Lockstate")) {
                myLocks.add(d);
            }
        }
        availableLocks.addAll(myLocks);
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject attributes = dataArray.getJSONObject(i).getJSONObject("attributes");
            // MediaInfo serves as a generic row holder: name holds the access type, shortName the
            // access id, thumbnailUrl the lock's name and url the lock's id.
            MediaInfo mediaAccess = new MediaInfo();

            mediaAccess.setName(dataArray.getJSONObject(i).getString("type"));
            mediaAccess.setShortName(dataArray.getJSONObject(i).getString("id"));

            AttributesPersonAccess attributesPersonAccess = new AttributesPersonAccess();
            attributesPersonAccess.setCreatedAt(attributes.getString("created_at"));
            attributesPersonAccess.setUpdatedAt(attributes.getString("updated_at"));
            attributesPersonAccess.setAccessPersonId(attributes.getString("access_person_id"));
            attributesPersonAccess.setAccessPersonType(attributes.getString("access_person_type"));
            attributesPersonAccess.setAccessibleId(attributes.getString("accessible_id"));
            attributesPersonAccess.setAccessibleType(attributes.getString("accessible_type"));

            // An access whose accessible_id matches no lock is dropped; if two locks share that
            // proprietary id, the same row object is added once per lock.
            for(SmartDevice d: myLocks) {
                if (d.getBrand().equalsIgnoreCase("Lockstate")) {
                    if (d.getProprietaryId().equalsIgnoreCase(attributes.getString("accessible_id"))) {
                        mediaAccess.setThumbnailUrl(d.getName());
                        mediaAccess.setUrl(d.getId());
                        availableLocks.remove(d);
                        accessItems.add(mediaAccess);
                    }
                }
            }
        }

        // Sorting happens before the adapter is notified, so the list is redrawn once, already in
        // order.
        Collections.sort(accessItems, new UserAccessesComparator());

        accessesAdapter.notifyDataSetChanged();
        hideProgressDialog();

        // An empty result hides the list and shows the no-codes text instead; otherwise the
        // reverse.
        if (accessItems.size() == 0) {
            noCodesText.setVisibility(View.VISIBLE);
            accessesListView.setVisibility(View.GONE);
        } else {
            noCodesText.setVisibility(View.GONE);
            accessesListView.setVisibility(ListView.VISIBLE);
        }
    }

    /**
     * Same reload path as onResume, callable from outside the lifecycle.
     */
    public void refreshAccesses() {
        showProgressDialog(getString(R.string.wait_a_moment));
        requestUserAccesses();
    }

    public void handleAccessesResponse(ResponseWrapper response) {
        try {
            // The wrapper's output object is reparsed from its string form, and the parser pulls
            // out the json_response text that populateAccesses expects.
            JSONObject jsonResult = new JSONObject(response.getOutputObject().toString());
            MyParser parser = new MyParser();
            populateAccesses(parser.getLockStatusFromJsonObject(jsonResult).getJson_response());
        } catch (JSONException e) {
            e.printStackTrace();
            // Notifying here makes the adapter reflect whatever populateAccesses left in the list,
            // possibly an emptied one, before the error dialog appears.
            accessesAdapter.notifyDataSetChanged();
            showErrorDialog(AllUserAccessesActivity.this.getResources().getString(R.string.error_retriveing_devices_information));
        }
    }

    /**
     * Only an OK button is set, with no callback, so the dialog just closes and the screen stays
     * as it was.
     */
    public void showErrorDialog(String errorMessage) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.error))
                .content(errorMessage)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(android.R.string.ok);

        builder.show();
    }
}
