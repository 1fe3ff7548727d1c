/*
 * Lets the user pick one of the available locks and grant it to a lock user passed in the intent.
 * onCreate sets up the action bar and a thread pool, reads the current user and the lock list from
 * the application container or from the instance kept across a configuration change, and shows
 * either the list or a no-locks message. Tapping a lock opens a confirmation dialog. Confirming
 * shows a non-cancelable progress dialog and sends an "add_access" command for that lock carrying
 * the lock user's id. dismissProgress, which is public, closes that progress dialog.
 */
package mobile.alfred.com.ui.dashboard.locksettings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterLocks;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.entity.gideon.LockStateUser;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.SmartDevice;
import unnamed.User;

public class AddNewAccessPersonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_access_person);
        // Stored before any other step, since the application lookup below and the dialogs use it
        // as their context.
        activity = this;
        setupActionBar();

        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        // Starts 60 core threads and up to 80 in total, with the queue capped at 80. Every thread
        // stops after 10 s idle. With 80 threads busy and 80 tasks queued, a further
        // task is rejected.
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);

        GideonApplication application = (GideonApplication) activity.getApplication();
        Container container = application.getContainer();
        // The current user's id is sent as an argument of the add_access command.
        user = container.getUser();

        // The container hands the list over once: it is read here and the slot is cleared below.
        // On recreation the list kept by onRetainCustomNonConfigurationInstance is used instead.
        Object retained = getLastCustomNonConfigurationInstance();
        // The retained object is cast without a check; it is the list this activity returned from
        // onRetainCustomNonConfigurationInstance.
        ArrayList<SmartDevice> available = retained != null ? (ArrayList<SmartDevice>) retained : container.getAvailableLocks();
        // A null list from the container becomes an empty list, so the adapter, the size check and
        // onRetainCustomNonConfigurationInstance never see null.
        final ArrayList<SmartDevice> locks = available != null ? available : new ArrayList<SmartDevice>();
        retainedLocks = locks;
        Log.d("locks", ""+locks);
        container.setAvailableLocks(null);

        // The person being granted access; their id goes into the command data and their name into
        // the confirmation text.
        lockUser = (LockStateUser)getIntent().getSerializableExtra("lockstate_user");

        ListView listView = (ListView) findViewById(R.id.locks);
        listView.setAdapter(new AdapterLocks(activity, android.R.layout.simple_list_item_1, locks));

        CustomTextViewRegular textViewRegular = (CustomTextViewRegular)findViewById(R.id.noLocks);

        // With no locks, only the message is visible; otherwise only the list is.
        if (locks.size() == 0){
            textViewRegular.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            textViewRegular.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so it maps straight
                // to the tapped lock.
                final SmartDevice device = locks.get(position);
                showConfirmDialog(device);
            }
        });
    }

    private LockStateUser lockUser;
    private User user;
    /**
     * The same list the screen shows, handed back to the framework on a configuration change.
     */
    private ArrayList<SmartDevice> retainedLocks;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return retainedLocks;
    }

    private void showConfirmDialog(final SmartDevice device){
        // The dialog text joins the allow text, the lock user's name, the to-use text and the lock
        // name, and ends in a quote and a question mark.
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.confirm))
                .content(getString(R.string.allow_confirm) + " " + lockUser.getAttributes().getName() + " " + getString(R.string.to_use) + " "  +  device.getName() +"\"?")
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getString(R.string.allow))
                .negativeText(activity.getResources().getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The progress dialog is shown before the command is sent and is not
                        // closed here; it stays until dismissProgress is called.
                        showProgress(activity.getString(R.string.wait_a_moment));
                        JSONObject data = new JSONObject();
                        try {
                            // The command data is a JSON object with a single lock_user_id entry,
                            // sent in its string form together with the current user's id.
                            data.put("lock_user_id", lockUser.getId());
                            CommandSender.sendDeviceThreeArgCommand(activity, device, "add_access", user.getId(), data.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    private AddNewAccessPersonActivity activity;
    private ProgressDialog progressDialog;

    public void dismissProgress() {
        try {
            // Only a dialog that exists and is showing gets dismissed, and any exception from
            // dismiss is swallowed, so extra calls do nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void showProgress(String text){
        // Each call builds a new dialog and overwrites the reference, so dismissProgress closes
        // only the most recent one.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        // Neither the back key nor a touch outside closes it, so it stays up until dismissProgress
        // is called.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The spinner is drawn in opaque red (ARGB 0xffff0000).
        CircularProgressDrawable drawable = new CircularProgressDrawable(0xffff0000, 10.0f);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();
    }

    private ThreadPoolExecutor executor;

    /**
     * Set custom actionbar
     */
    private void setupActionBar(){

        // The standard title area is replaced by the custom layout set next, which holds the back
        // arrow and the title view used below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        ImageView backButton = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow just finishes the activity without sending anything.
                finish();
            }
        });
        // The title view is found in the custom layout by the support library's title id and shows
        // the grant-access text.
        CustomTextViewSemiBold titleView =  (CustomTextViewSemiBold) mActionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        titleView.setText(R.string.grant_an_access);
    }

}
