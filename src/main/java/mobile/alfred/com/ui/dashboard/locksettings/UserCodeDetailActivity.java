/*
 * Lets the user edit an existing lock user's name, email and access code, or create a new one, and
 * sends the change to a lock as a command. onCreate reads an optional serialized LockStateUser
 * extra. With it, the fields are filled and the screen is in edit mode. Without it, the screen is
 * in create mode. findLock picks the target device from the application container, using room and
 * device ids kept in the "preferencesLock" shared preferences. The save button checks the input,
 * shows a progress dialog and calls CommandSender with "update_user" or "create_user".
 * handleLockResponse then either shows an error and keeps the screen open, or dismisses the
 * progress and finishes.
 */
package mobile.alfred.com.ui.dashboard.locksettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.entity.gideon.LockStateUser;
import mobile.alfred.com.entity.gideon.devicestatus.LockStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.DeviceGroup;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class UserCodeDetailActivity extends AppCompatActivity {
    private UserCodeDetailActivity activity;
    private ProgressDialog progressDialog;
    /**
     * Built in onCreate with a bounded queue of 80, 60 core threads and at most 80 threads.
     */
    private ThreadPoolExecutor executor;
    private Container container;
    private CustomTextViewSemiBold titleView;
    private CustomEditTextRegular userNameEdit, accessCodeEdit, userEmailEdit;
    /**
     * Null means create mode. Otherwise its id is sent as lock_user_id so that the existing lock
     * user is updated.
     */
    private LockStateUser lockStateUser;
    private SmartDevice lock;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_user_code);
        activity = this;
        // findLock reads its rooms from this container, so this must stay before that call.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();
        //BlockingQueue a maximum capacity,for threads execution
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(80);
        //creation of the pool with a maximum of 80 simultaneous threads
        int corePoolSize = 60;
        int maximumPoolSize = 80;
        int keepAliveTime = 10;
        // With a bounded queue, the pool first grows to 60 threads, then queues up to 80 tasks,
        // and only then grows toward 80 threads. A task that arrives when all 80 threads are busy
        // and the queue is full is rejected by the default handler with
        // RejectedExecutionException.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, blockingQueue);
        // Core threads also end after 10 idle seconds, so an idle pool shrinks to zero threads.
        executor.allowCoreThreadTimeOut(true);

        userNameEdit = (CustomEditTextRegular) findViewById(R.id.userName);
        accessCodeEdit = (CustomEditTextRegular) findViewById(R.id.accessCode);
        userEmailEdit = (CustomEditTextRegular) findViewById(R.id.userEmail);
        CustomButtonSemiBold saveSettings = (CustomButtonSemiBold) findViewById(R.id.saveSettings);

        // The extra is absent when the screen is opened to create a user, and getSerializableExtra
        // then returns null.
        lockStateUser = ((LockStateUser) getIntent().getSerializableExtra("lockStateUser"));


        // setupActionBar assigns titleView, so it must run before populateFields and the
        // create-mode setText; called later, both would hit a null titleView.
        setupActionBar();
        if (lockStateUser != null) {
            populateFields();

        } else
            titleView.setText(R.string.create_new_user);

        // lock stays null when the saved room or device id matches nothing.
        findLock();

        saveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Name and code must both be non-empty as typed, while email may be left empty.
               // Example: a code of "   " passes this check, trims to length 0 in the next one,
               // and shows the access-code dialog instead of the fill-all-fields one.
               if (!userNameEdit.getText().toString().equals("") && !accessCodeEdit.getText().toString().equals("")) {
                    // The 4 to 10 character range, inclusive, is checked on the trimmed text,
                    // the same pin that is sent below.
                    if (accessCodeEdit.getText().toString().trim().length() >= 4 && accessCodeEdit.getText().toString().trim().length() <= 10) {
                        // The mode fixed in onCreate chooses the command: update when a
                        // LockStateUser was passed in, create otherwise.
                        if (lockStateUser != null) {
                            showProgress(getString(R.string.updating_user));

                            JSONObject parameters = new JSONObject();
                            try {
                                // Name and email are sent exactly as typed; only the pin is
                                // trimmed.
                                parameters.put("name", userNameEdit.getText().toString());
                                parameters.put("email", userEmailEdit.getText().toString());
                                parameters.put("pin", accessCodeEdit.getText().toString().trim());

                                parameters.put("lock_user_id", lockStateUser.getId());
                                // The progress dialog shown above stays up until dismissProgress
                                // or dismissAndClose runs, for example from handleLockResponse on
                                // success.
                                CommandSender.sendCommand(activity, lock, "update_user", user.getId(),parameters.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showProgress(getString(R.string.creating_new_user));

                            JSONObject parameters = new JSONObject();
                            try {
                                parameters.put("name", userNameEdit.getText().toString());
                                parameters.put("email", userEmailEdit.getText().toString());
                                parameters.put("pin", accessCodeEdit.getText().toString().trim());

                                CommandSender.sendCommand(activity, lock, "create_user", user.getId(),parameters.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                        new MaterialDialog.Builder(activity)
                                .content(R.string.access_code_wrong)
                                .title(R.string.oops)
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon))
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .positiveText(getResources().getString(R.string.ok).toUpperCase())
                                .show();

                } else
                    new MaterialDialog.Builder(activity)
                            .content(getResources().getString(R.string.fill_all_fields))
                            .title(R.string.oops)
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .positiveText(getResources().getString(R.string.ok).toUpperCase())
                            .show();
            }
        });
    }


    /**
     * Each call creates a new dialog and replaces the field, so dismissProgress only reaches the
     * most recent one. Unlike the other progress dialogs in this document, it can be cancelled
     * with back.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }

    private void populateFields() {

        Log.d("lockStateUser", "" + lockStateUser);

        userNameEdit.setText(lockStateUser.getAttributes().getName());
        // The stored email may be null or the literal text "null". Both leave the field empty
        // rather than showing "null".
        if (lockStateUser.getAttributes().getEmail() != null && !lockStateUser.getAttributes().getEmail().equals("null"))
            userEmailEdit.setText(lockStateUser.getAttributes().getEmail());
        // The saved pin is shown as is, so saving without changes resends the same code, trimmed.
        accessCodeEdit.setText(lockStateUser.getAttributes().getPin());
        titleView.setText(R.string.edit_user);
    }

    /**
     * Replaces the action bar with a custom layout whose back image finishes the screen. It also
     * stores the layout's title view, which onCreate and populateFields later retitle.
     */
    private void setupActionBar() {

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        ImageView back = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Starts with a generic title, which is replaced right after by the edit or create title.
        titleView = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        titleView.setText(R.string.guest_access_codes);
    }

    /**
     * Scans the container's rooms for the first whose id equals the saved room id, then scans that
     * room's devices for the first whose id equals the saved device id. A missing preference key
     * reads as "", and a null room list leaves lock untouched.
     */
    private void findLock() {
        // find the saved room and the lock inside it

        SharedPreferences preferencesLock = getSharedPreferences("preferencesLock", Context.MODE_PRIVATE);

        String roomId = preferencesLock.getString("device_room_id", "");
        String roomDeviceId = preferencesLock.getString("device_id", "");

        List<DeviceGroup> rooms = container.getRooms();
        if (rooms != null) {
            DeviceGroup room = null;
            for (DeviceGroup memoRoom : rooms) {
                if (memoRoom.getId().equals(roomId)) {
                    room = memoRoom;
                    break;
                }
            }

            if (room != null) {
                // The device list is iterated directly, so a room must return a non-null list
                // here.
                List<SmartDevice> lockList = room.getDevices();
                for (SmartDevice memoLock : lockList) {
                    if (memoLock.getId().equals(roomDeviceId)) {
                        lock = memoLock;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation goes to the parent task without a transition animation and then
            // finishes this screen.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(0, 0);
                closeActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {

        finish();
    }

    /**
     * Called on a successful response: hides the progress dialog, then finishes.
     */
    public void dismissAndClose() {
        dismissProgress();
        closeActivity();
    }


    /**
     * Any exception from dismiss, for example when the window is already gone, is ignored, so it
     * can be called at any time.
     */
    public void dismissProgress() {
        // hide progress dialog
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {}
    }


    /**
     * Converts the wrapper's output object to JSON, parses it with MyParser into a LockStatus, and
     * then reads that status's raw json_response. Example: a json_response of {"errors":[...]}
     * shows an error and keeps the screen open. One of {"id":"..."} makes getJSONArray throw,
     * which is caught, so the screen closes as a success.
     */
    public void handleLockResponse(ResponseWrapper responseGideonMessage){

        try {
            // If the output cannot be parsed, an error is shown and the screen stays open.
            JSONObject responseLockStatus = new JSONObject(responseGideonMessage.getOutputObject().toString());

            LockStatus lockStatus = new MyParser().getLockStatusFromJsonObject(responseLockStatus);

            // Set only when an "errors" array was actually read, so any failure in the inner block
            // counts as success.
            boolean error = false;
            try {
                // an "errors" array in the response means the request failed
                JSONObject resp = new JSONObject(lockStatus.getJson_response());
                Log.d("errors", resp.getJSONArray("errors")+"");
                showError(getResources().getString(R.string.there_was_an_error));
                error = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!error) {
                dismissAndClose();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError(getResources().getString(R.string.there_was_an_error));
        }


    }

    /**
     * Builds the dialog on the stored activity reference, with the same styling as the other error
     * dialogs on this screen.
     */
    public void showError(String errorMessage) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.error))
                .content(errorMessage)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(android.R.string.ok)
                .show();
    }

}
