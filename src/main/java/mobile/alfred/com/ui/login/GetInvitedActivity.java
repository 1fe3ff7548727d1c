/*
 * Shows the signed-in user's name and email with a list of home invitations for that user, or an
 * empty message when there are none. onCreate builds a private thread pool and starts a
 * GuestNotificationLoadTask with this activity and the user's email, and a pull-to-refresh gesture
 * starts another one on the same pool. onInvitationsLoaded takes a list of HomeMember records,
 * keeps those addressed to the user that are not accepted, and switches between the list and the
 * empty message. The invitations list is the one given to the adapter, so it is refilled in place
 * and the adapter is notified after every change.
 */
package mobile.alfred.com.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.IncomingNotificationAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import unnamed.GuestNotificationLoadTask;
import unnamed.HomeMember;
import unnamed.User;

public class GetInvitedActivity extends AppCompatActivity {
    private ListView invitationsList;
    private CustomTextViewRegular noInvitationText;
    private IncomingNotificationAdapter adapter;
    /**
     * The same list object passed to the adapter in onCreate; onInvitationsLoaded clears and
     * refills it rather than replacing it.
     */
    private LinkedList<HomeMember> invitations;
    private ThreadPoolExecutor executor;
    private ProgressDialog progressDialog;
    private GetInvitedActivity activity;
    private Container container;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * user info
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_get_invited);
        BlockingQueue<Runnable> b = new LinkedBlockingQueue<Runnable>(80);
        // With 60 core threads, the first 60 concurrent tasks each get a thread, the next 80 wait
        // in the bounded queue, and only when that queue is full does the pool add threads up to
        // 80. So at most 160 tasks fit, 80 running and 80 queued, and the 161st is rejected with
        // RejectedExecutionException.
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, b);
        // Lets even the core threads end after 10 idle seconds, so an idle screen keeps no pool
        // threads alive.
        executor.allowCoreThreadTimeOut(true);
        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();
        CustomTextViewRegular email = (CustomTextViewRegular) findViewById(R.id.emailUser);
        CustomTextViewBold name = (CustomTextViewBold) findViewById(R.id.userName);
        invitationsList = (ListView) findViewById(R.id.invitations);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        noInvitationText = (CustomTextViewRegular) findViewById(R.id.noInvitationFound);
        // Concatenating with an empty string turns a null first name or email into the visible
        // text "null".
        name.setText(user.getFirstName() + "");
        email.setText(user.getEmail() + "");
        invitations = new LinkedList<>();
        adapter = new IncomingNotificationAdapter(this, android.R.layout.simple_list_item_1, invitations);
        invitationsList.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts a new load without the progress dialog; the swipe layout's own
                // spinner is the only indicator until hideLoading stops it.
                new GuestNotificationLoadTask(activity, user.getEmail()).executeOnExecutor(executor);
            }
        });
        // Only the first load shows the blocking dialog; hideLoading closes it.
        showProgressDialog(getString(R.string.wait_a_moment));
        new GuestNotificationLoadTask(this, user.getEmail()).executeOnExecutor(executor);
    }

    /**
     * Stops both indicators whichever one started the load, so it serves the first load and a
     * refresh alike.
     */
    public void hideLoading() {
        swipeRefreshLayout.setRefreshing(false);
        dismissProgressDialog();
    }

    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        // A tap outside closes the dialog; the load itself is not cancelled here.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(
                Color.RED, 10));
        progressDialog.show();
    }

    public void onInvitationsLoaded(List<HomeMember> users) {
        // A null list counts as no result: the else branch shows the empty message and hides the
        // list, but leaves the previous rows in the list untouched.
        if (users != null) {
            Log.d("getAllGuestInvitationCompleted", "" + users);
            swipeRefreshLayout.setRefreshing(false);
            hideLoading();
            invitations.clear();
            // Both tests ignore case: an entry with the user's email in capitals and state
            // "pending" is kept, while state "Accepted" or a different email drops it.
            for (HomeMember hm : users) {
                // keep only pending invitations addressed to the current user
                if (hm.getUserEmail().equalsIgnoreCase(user.getEmail()) && !hm.getState().equalsIgnoreCase("accepted"))
                    invitations.add(hm);

            }
            if (invitations.size() > 0) {
                noInvitationText.setVisibility(View.GONE);
                invitationsList.setVisibility(View.VISIBLE);
            } else {
                noInvitationText.setVisibility(View.VISIBLE);
                invitationsList.setVisibility(View.GONE);
            }
            // Needed after every refill because the adapter reads from the same list that was just
            // changed.
            adapter.notifyDataSetChanged();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            hideLoading();
            noInvitationText.setVisibility(View.VISIBLE);
            invitationsList.setVisibility(View.GONE);
        }

    }

    /**
     * id is an adapter position, but getChildAt counts only the rows on screen, so the first
     * visible position is subtracted. With rows 3 onward visible, id 5 maps to child 2. A row
     * scrolled off screen gives null and nothing changes.
     */
    public void updateRowDeclined(int id) {
        View view = invitationsList.getChildAt(id -
                invitationsList.getFirstVisiblePosition());

        if (view != null) {
            ImageView declineButton = (ImageView) view.findViewById(R.id.decline);
            ImageView acceptButton = (ImageView) view.findViewById(R.id.accept);
            CustomTextViewRegular statusText = (CustomTextViewRegular) view.findViewById(R.id.view29);

            // Only the on-screen row is changed: both buttons are hidden and the status text is
            // shown, while the invitations list keeps its entries.
            declineButton.setVisibility(View.GONE);
            acceptButton.setVisibility(View.GONE);

            statusText.setVisibility(View.VISIBLE);
        }
    }


    public void goToHome() {
        hideLoading();
        Intent intent = new Intent(this, PagerHomeTabActivity.class);
        // CLEAR_TOP closes any activities above an existing home screen in the task, and finish()
        // below also removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Reads the container again from the application before clearing its update flag.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        container.setContainerToUpdate(false);
        startActivity(intent);
        finish();
    }

    private void dismissProgressDialog() {
        try {
            // progressDialog stays null until showProgressDialog first runs; any exception from
            // dismiss is ignored.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("deprecation")
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar mActionBar = getSupportActionBar();
        CustomTextViewSemiBold mTitleTextView = (CustomTextViewSemiBold) mActionBar
                .getCustomView().findViewById(
                        R.id.title);
        mTitleTextView.setText(R.string.get_in_a_home);
        CustomTextViewItalic t = (CustomTextViewItalic) mActionBar
                .getCustomView().findViewById(R.id.textRight);
        // INVISIBLE keeps the right-hand text's space in the bar while hiding it.
        t.setVisibility(View.INVISIBLE);
        ImageView img = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);

        mActionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.blu_gideon_drawable));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PREMUTO", "GO BACK");
                // The custom back image replaces the disabled home button and runs the normal back
                // handling.
                onBackPressed();
            }
        });
    }
}
