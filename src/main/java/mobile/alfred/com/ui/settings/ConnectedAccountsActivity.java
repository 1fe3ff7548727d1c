/*
 * Lists the current home's linked accounts, sorted with AccountComparator and with every account
 * whose brand is "ifttt" dropped, and swaps to an empty-state layout when none remain. The list
 * given to the adapter is built once in onCreate. After that, reloadAccounts clears and refills it
 * from the application container, and each caller then notifies the adapter. Removing an account,
 * or coming back from GeenyAuthActivity with a token, shows a non-cancelable progress dialog. It
 * then runs a RemoveAccountTask or AddAccountTask, each given this activity, on a pool that this
 * screen owns and shuts down in onDestroy. Back always leads to SettingsActivity.
 */
package mobile.alfred.com.ui.settings;

import android.app.ProgressDialog;
import java.util.Map;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import mobile.alfred.com.alfredmobile.adapter.SettingsDevicesAccountsListViewAdapter;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.AccountComparator;
import mobile.alfred.com.ui.installation.GeenyAuthActivity;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.AddAccountTask;
import unnamed.LinkedAccount;
import unnamed.RemoveAccountTask;

public class ConnectedAccountsActivity extends AppCompatActivity {

    /**
     * The same list object handed to the adapter in onCreate; it is cleared and refilled, never
     * replaced, so the adapter keeps the instance it was built with.
     */
    private List<LinkedAccount> accounts;
    /**
     * Holds only the most recent dialog, because showProgressDialog builds a new one on each call;
     * dismissal reaches only that latest one.
     */
    private ProgressDialog progressDialog;
    private SettingsDevicesAccountsListViewAdapter adapter;
    private RelativeLayout noAccountsLayout;
    private LinearLayout accountsLayout;
    private Container container;
    /**
     * Runs this screen's add and remove tasks; onDestroy shuts it down.
     */
    private ThreadPoolExecutor executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_devices_accounts);
        setupActionBar();

        accountsLayout = (LinearLayout) findViewById(R.id.layoutAccounts);
        noAccountsLayout = (RelativeLayout) findViewById(R.id.noAcconuts);

        // The queue holds at most 80 tasks. The pool keeps 60 core threads and grows toward 80
        // only once that queue is full. Any thread idles out after 10 seconds. With 80 running
        // and 80 queued, the next submission is rejected with RejectedExecutionException.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);

        container = ((GideonApplication) getApplication()).getContainer();

        // The role must be non-null here; a case-insensitive "guest" match yields true, and the
        // flag is passed on to the adapter.
        boolean user_is_guest = container.getUser().getRole().equalsIgnoreCase("guest");

        List<LinkedAccount> accountsList = container.getCurrentHome().getAccounts();
        accounts = new ArrayList<LinkedAccount>();
        // A null account list from the current home leaves the list empty, so the no-accounts
        // layout is shown below.
        if (accountsList != null) {
            accounts.addAll(accountsList);
        }

        // Sorting before the filter is fine because removeAll keeps the relative order of the
        // remaining accounts.
        Collections.sort(accounts, new AccountComparator());

        //Removing all services from "ifttt" brand
        List<LinkedAccount> removeAccounts = new ArrayList<LinkedAccount>();
        // Matches are gathered first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        for (LinkedAccount acc : accounts) {
            if (acc.getBrand().equalsIgnoreCase("ifttt")) {
                removeAccounts.add(acc);
            }
        }
        accounts.removeAll(removeAccounts);

        // Visibility follows the count after the "ifttt" filter, as in reloadAccounts.
        if (accounts.size() == 0) {
            accountsLayout.setVisibility(View.GONE);
            noAccountsLayout.setVisibility(View.VISIBLE);
        } else {
            accountsLayout.setVisibility(View.VISIBLE);
            noAccountsLayout.setVisibility(View.GONE);
        }

        // The adapter receives the base context for its views, this activity, and the guest flag.
        adapter = new SettingsDevicesAccountsListViewAdapter(getBaseContext(), android.R.layout.simple_list_item_1, accounts, this, user_is_guest);

        ((ListView)findViewById(R.id.setting_accounts_listView)).setAdapter(adapter);
    }

    private void setupActionBar() {
        // Shows a custom action bar layout in place of the standard home/up button; its back image
        // is wired below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_connected_account);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ImageView back = (ImageView) this.getSupportActionBar().getCustomView().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the default back handling (finishing this activity) never runs;
        // SettingsActivity is started instead.
        openSettings();
    }

    public void dismissProgressDialog() {
        // Any exception thrown while dismissing is ignored, so callers can always call this after
        // a task ends.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    public void openSettings() {
        Intent i = new Intent(ConnectedAccountsActivity.this, SettingsActivity.class);
        // Adds NO_HISTORY and NEW_TASK to whatever flags the intent already has; with NO_HISTORY,
        // SettingsActivity is not kept on the back stack once the user leaves it.
        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }


    /**
     * Order matters: the dialog closes first, then the list is refilled in place, and only then is
     * the adapter told the data changed.
     */
    public void refresh() {
        dismissProgressDialog();
        reloadAccounts();
        adapter.notifyDataSetChanged();
    }

    public void deleteAccount(String account_id, String linked_email) {
        // The dialog is shown before the task starts and cannot be cancelled, so the user waits
        // until something dismisses it.
        showProgressDialog(getResources().getString(R.string.wait_a_moment));
        RemoveAccountTask task = new RemoveAccountTask(this, account_id, linked_email);
        task.executeOnExecutor(executor);

        //google analytics
        Map<String, String> myEvent = (new HitBuilders.EventBuilder())
                .setCategory("settings")
                .setAction("click_delete_account")
                .setLabel("delete_account")
                .build();
        ((GideonApplication) getApplication()).getTracker().send(myEvent);


    }

    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(ConnectedAccountsActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));

        progressDialog.show();
    }

    public void openChangeUser() {
        reloadAccounts();
        adapter.notifyDataSetChanged();
        dismissProgressDialog();
        Intent i = new Intent(this, GeenyAuthActivity.class);
        // The static mode is written before the activity starts so GeenyAuthActivity can read it;
        // request code 1 is the one onActivityResult handles.
        GeenyAuthActivity.mode = "change_user";
        startActivityForResult(i, 1);
    }

    private void reloadAccounts() {
        // Re-reads the container from the application rather than relying on the field set in
        // onCreate.
        container = ((GideonApplication) getApplication()).getContainer();
        accounts.clear();
        accounts.addAll(container.getCurrentHome().getAccounts());

        List<LinkedAccount> removeAccounts = new ArrayList<LinkedAccount>();
        for (LinkedAccount acc : accounts) {
            if (acc.getBrand().equalsIgnoreCase("ifttt"))
                removeAccounts.add(acc);
        }

        accounts.removeAll(removeAccounts);

        // Here the filter runs before the sort, which gives the same result as onCreate's
        // sort-then-filter.
        Collections.sort(accounts, new AccountComparator());

        if (accounts.size() == 0) {
            accountsLayout.setVisibility(View.GONE);
            noAccountsLayout.setVisibility(View.VISIBLE);
        } else {
            accountsLayout.setVisibility(View.VISIBLE);
            noAccountsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "requestCode " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // A true "backpressed" extra means the user left the auth screen without
                    // finishing, so no account is added and no dialog is shown.
                    if (!data.getBooleanExtra("backpressed", false)) {
                        String userToken = data.getStringExtra("token");
                        // The "expires" long (default 0) is passed as the third argument to
                        // LinkedAccount.geeny, together with the current home id and the token.
                        long userId = data.getLongExtra("expires", 0);
                        showProgressDialog(getResources().getString(R.string.wait_a_moment));
                        new AddAccountTask(this, LinkedAccount.geeny(container.getCurrentHomeId(), userToken, userId)).executeOnExecutor(executor);
                    }

                } else {
                    // Any result other than RESULT_OK for request 1 shows the generic error
                    // message.
                    ErrorManager.showMessage(ConnectedAccountsActivity.this, getResources().getString(R.string.oops), getResources().getString(R.string.error));
                }

                break;

            default:
                break;
        }
    }

    public void onAccountUpdated() {
        // Same order as refresh, plus a snackbar confirming the update.
        this.dismissProgressDialog();
        Utils.showSnackbar(this, getResources().getString(R.string.account_updated));
        reloadAccounts();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown still runs tasks already submitted but rejects new ones.
        executor.shutdown();
    }


}
