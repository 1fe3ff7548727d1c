/*
 * Shows the access codes of the users of one lock device and refreshes them each time the screen
 * returns to the front. onCreate reads the room and device ids from the "preferencesLock"
 * preferences, finds the SmartDevice in the application Container, and binds the users list to a
 * UserCodesAdapter. onResume opens a progress dialog and runs a DeviceDataTask, with the "user"
 * kind, on the activity's executor. handleLockStatusResponse parses a ResponseWrapper and passes
 * the payload to populateUserCodes, which rebuilds and sorts the list, hides the dialog and
 * toggles the empty-state text. Unlike the guest screen, no entry is filtered by date.
 */
package mobile.alfred.com.ui.dashboard.locksettings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.shamanland.fab.FloatingActionButton;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.UserCodesAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.comparators.UserAccessCodesComparator;
import mobile.alfred.com.entity.gideon.AttributesLockStateUser;
import mobile.alfred.com.entity.gideon.LockStateUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceDataTask;
import unnamed.DeviceGroup;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class LockStateUsersActivity extends AppCompatActivity{

    /**
     * Held so the anonymous listeners and dialogs can use the activity as their Context.
     */
    private LockStateUsersActivity activity;
    private String roomId;
    private String deviceId;
    private ListView userCodesList;
    private CustomTextViewRegular noCodesText;
    private Container container;
    /**
     * Stays null when loadDevice finds no match, and is then passed as null to both the adapter
     * and DeviceDataTask.
     */
    private SmartDevice device;
    /**
     * Each onResume submits one DeviceDataTask to this pool.
     */
    private ThreadPoolExecutor executor;
    /**
     * Only the dialog from the latest showProgress call is kept, so hideProgress can dismiss only
     * that one.
     */
    private ProgressDialog progressDialog;
    /**
     * Cleared and refilled by populateUserCodes and pruned by removeUser; the click handler
     * indexes it by list position.
     */
    private LinkedList<LockStateUser> users;
    private UserCodesAdapter adapter;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_settings_usercodes);


        activity = this;
        container = ((GideonApplication)activity.getApplication()).getContainer();

        // onResume calls getId on this user, so it must be set before the activity resumes.
        user = container.getUser();

        setupActionBar();

        // Both ids are read before loadDevice runs, because loadDevice matches against them.
        SharedPreferences preferences = getSharedPreferences(
                "preferencesLock", MODE_PRIVATE);
        roomId = preferences.getString("device_room_id", "");

        deviceId = preferences.getString("device_id", "");

        noCodesText = (CustomTextViewRegular) findViewById(R.id.noCodes);

        //Executor
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(
                80);
        // This pool has 60 core threads, at most 80 threads, a 10-second idle timeout for every
        // thread, and an 80-slot queue. Threads beyond 60 start only when the queue is
        // full; once 80 are running and 80 are waiting, a further submit throws
        // RejectedExecutionException.
        executor = new ThreadPoolExecutor(60,
                80,
                10L,
                TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);


        // Runs before the adapter is created, because the adapter receives the device found here.
        loadDevice();

        users = new LinkedList<LockStateUser>();
        // The users list is handed to the adapter, and later changes are made to that same list
        // followed by notifyDataSetChanged.
        adapter = new UserCodesAdapter(activity, android.R.layout.simple_list_item_1,users,device);
        userCodesList = (ListView)findViewById(R.id.user_codes);
        userCodesList.setAdapter(adapter);

        // Opens AllUserAccessesActivity for the tapped user; position indexes users, and the entry
        // is sent as a Serializable extra under "lockstate_user".
        userCodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Intent intent = new Intent(activity, AllUserAccessesActivity.class);
                intent.putExtra("lockstate_user", (Serializable) users.get(position));
                startActivity(intent);
            }

        });



        FloatingActionButton btnAdd = (FloatingActionButton) findViewById(R.id.addUserAccessCode);
        btnAdd.setColor(getResources().getColor(R.color.green_gideon));
        // Starts UserCodeDetailActivity in create mode through the "createNewCode" extra.
        // Returning from it triggers onResume, which fetches the users again.
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserCodeDetailActivity.class);
                intent.putExtra("createNewCode", "createNewCode");
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on first start and on every return, so the users are fetched again each time. The
     * dialog opened here is closed by hideProgress from populateUserCodes or removeUser.
     */
    @Override
    public void onResume() {
        super.onResume();

        showProgress(getResources().getString(R.string.wait_a_moment));
        new DeviceDataTask(activity,
                device, user.getId(), "user").executeOnExecutor(executor);
    }


    /**
     * Installs a custom action bar layout whose back arrow finishes the activity and whose title
     * shows the users string.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        ImageView imageBack = (ImageView)bar.getCustomView().findViewById(R.id.back);

        CustomTextViewSemiBold titleABS = (CustomTextViewSemiBold)bar.getCustomView().findViewById(android.support.v4.R.id.title);
        titleABS.setText(getResources().getString(R.string.users));

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates a new cancelable, indeterminate dialog on every call and replaces the reference held
     * in progressDialog.
     */
    public void showProgress(String message){
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED,10));

        progressDialog.show();
    }

    /**
     * For the Up item, navigates to the parent activity with no transition animation and then
     * finishes this one; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(0, 0);
                closeActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity(){
        finish();
    }

    /**
     * Both loops stop at their first match: first the room whose id equals roomId, then its first
     * device whose id equals deviceId. If rooms is null or nothing matches, device keeps its
     * previous value, which is null on the first run.
     */
    private void loadDevice(){
        List<DeviceGroup> rooms = container.getRooms();

        if(rooms != null){
            DeviceGroup temp_room = null;
            for(DeviceGroup room : rooms){
                if(room.getId().equals(roomId)){
                    temp_room = room;
                    break;
                }
            }

            if(temp_room != null){
                List<SmartDevice> devices = temp_room.getDevices();
                for(SmartDevice deviceTmp : devices){
                    if(deviceTmp.getId().equals(deviceId)){
                        device = deviceTmp;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds users from a body shaped as
     * {"data":[{"id","type","attributes":{"name","email","created_at","updated_at","pin"}}]}. Each
     * of these keys is required. A missing one throws JSONException to the caller after the list
     * was already cleared, leaving only the entries parsed before the failure.
     */
    public void populateUserCodes(String string) throws JSONException {

        // The response carries access PINs, so its body is not logged
        Log.d("Result_getAllLockUserCodeCompleted", "response received");
        users.clear();

        JSONObject root = new JSONObject(string);
        JSONArray dataObj = root.getJSONArray("data");

        for(int i=0; i< dataObj.length(); i++){
            final JSONObject attributes = dataObj.getJSONObject(i).getJSONObject("attributes");

            LockStateUser lockStateUser = new LockStateUser();
            AttributesLockStateUser attributesLockStateUser = new AttributesLockStateUser();

            lockStateUser.setId(dataObj.getJSONObject(i).getString("id"));
            lockStateUser.setType(dataObj.getJSONObject(i).getString("type"));
            attributesLockStateUser.setName(attributes.getString("name"));
            attributesLockStateUser.setEmail(attributes.getString("email"));
            attributesLockStateUser.setCreatedAt(attributes.getString("created_at"));
            attributesLockStateUser.setUpdatedAt(attributes.getString("updated_at"));
            attributesLockStateUser.setPin(attributes.getString("pin"));

            lockStateUser.setAttributes(attributesLockStateUser);


            // Every parsed entry is kept; this screen reads no start or end time and checks none.
            users.add(lockStateUser);
        }


        // The displayed order comes from UserAccessCodesComparator, not from the response.
        Collections.sort(users, new UserAccessCodesComparator());

        adapter.notifyDataSetChanged();
        // Reached only after every entry parsed; on a JSONException the dialog is not dismissed
        // here.
        hideProgress();

        // An empty "data" array swaps the list for the noCodes text; otherwise the list is shown.
        if(users.size() == 0){
            noCodesText.setVisibility(View.VISIBLE);
            userCodesList.setVisibility(View.GONE);
        }else {
            noCodesText.setVisibility(View.GONE);
            userCodesList.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing when no dialog exists or it is already hidden; any exception from dismiss is
     * ignored.
     */
    public void hideProgress(){
        try {
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Finishes directly instead of calling the superclass handler.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Removes every user whose id equals id. Matches are collected first because removing inside
     * the for-each loop would throw ConcurrentModificationException. Only the empty case changes
     * visibility: when the last user is removed, the noCodes text replaces the list; otherwise the
     * current views stay as they are.
     */
    public void removeUser(String id) {
        hideProgress();
        LinkedList<LockStateUser> removeList = new LinkedList<>();
        // The loop variable user hides the user field inside this loop.
        for(LockStateUser user : users){
            if(user.getId().equals(id))
                removeList.add(user);
        }

        users.removeAll(removeList);
        Collections.sort(users, new UserAccessCodesComparator());

        adapter.notifyDataSetChanged();
        if(users.size() == 0){
            noCodesText.setVisibility(View.VISIBLE);
            userCodesList.setVisibility(View.GONE);
        }
    }


    /**
     * Converts the wrapped output to JSON, extracts the lock status with MyParser and passes its
     * json_response string to populateUserCodes. A JSONException from any step reaches the catch,
     * which refreshes the adapter with whatever users holds at that point and then shows an error
     * dialog.
     */
    public void handleLockStatusResponse(ResponseWrapper output){
        try {

            JSONObject jsonObject = new JSONObject(output.getOutputObject().toString());

            populateUserCodes(new MyParser().getLockStatusFromJsonObject(jsonObject).getJson_response());


        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            showError(getResources().getString(R.string.error_retriveing_devices_information));
        }

    }

    /**
     * Shows a titled error dialog with an OK button; it changes no state.
     */
    public void showError(String message){
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.error))
                .content(message)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(android.R.string.ok)
                .show();
    }
}
