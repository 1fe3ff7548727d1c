/*
 * Shows the signed-in user's pending home invitations in two pager tabs: invitations the user
 * received and invitations the user sent. Entries stored in the application Container are shown
 * 250 ms after creation. fetchNotifications sends the user's email to a GuestNotificationLoadTask
 * that runs on this activity's own thread pool. showNotifications sorts the members it is given
 * into the two tabs. Both the action-bar arrow and the system back key open ShareTheKeysActivity
 * and close this screen.
 */
package mobile.alfred.com.ui.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.shamanland.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.PagerNotificationsSentAndReceived;
import mobile.alfred.com.alfredmobile.adapter.SlidingTabLayout;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.locksettings.AddNewGuestActivity;

import unnamed.GuestNotificationLoadTask;
import unnamed.HomeMember;
import unnamed.IncomingNotificationsFragment;
import unnamed.OutgoingInvitationsFragment;
import unnamed.User;

public class InvitationsActivity extends AppCompatActivity implements IncomingNotificationsFragment.IncomingNotificationsListener, OutgoingInvitationsFragment.OnFragmentInteractionListener {

    private ViewPager viewPager;
    private PagerNotificationsSentAndReceived pagerAdapter;
    private SlidingTabLayout slidingTabs;
    private Container container;
    private String userId;
    private String userEmail;
    private User user;
    /**
     * Points to this activity, so the anonymous listeners and the Runnable can reach it where
     * `this` would mean the inner object.
     */
    private InvitationsActivity self;
    private FloatingActionButton addGuestButton;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate and shut down in onDestroy, so fetchNotifications works only between
     * those two calls.
     */
    private ThreadPoolExecutor executor;
    /**
     * Both lists are kept for the whole life of the activity; showNotifications empties and
     * refills them on each call instead of building new ones.
     */
    private ArrayList<HomeMember> outgoingNotifications;
    private ArrayList<HomeMember> incomingNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitations);

        setupActionBar();

        // Core pool of 60 threads, at most 80. Any thread stops after 10 s idle. Tasks
        // queue only once 60 threads exist, up to 80 queued. With 80 threads busy and 80 queued, a
        // further task is rejected by the default policy, which throws.
        final int maxThreads = 60;
        final int maxQueue = 80;
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maxQueue);
        executor = new ThreadPoolExecutor(maxThreads, maxQueue, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        // Initializing the ViewPager
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The tab order fixes the indexes: 0 is incoming and 1 is outgoing, and showNotifications
        // relies on index 1 to jump to the sent tab.
        String[] tabTitles = new String[]{getString(R.string.incoming), getString(R.string.outgoing)};
        pagerAdapter = new PagerNotificationsSentAndReceived(getSupportFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);

        // Assiging the Sliding Tab Layout View
        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setDividerColors(Color.TRANSPARENT);
        slidingTabs.setTitleColor(Color.BLACK);
        slidingTabs.setBackgroundResource(R.drawable.blushadow);
        slidingTabs.setFittingChildren(true);
        slidingTabs.setTabType(SlidingTabLayout.TabType.TEXT);
        slidingTabs.setCustomTabView(R.layout.slider_tab_homesettings, R.id.tabtext, 0);
        slidingTabs.setViewPager(viewPager);
        slidingTabs.setBoldness(0);

        self = this;

        // Assumes the Container already holds a logged-in user; if getUser returns null, the getId
        // call below throws.
        container = ((GideonApplication) self.getApplication()).getContainer();

        user = container.getUser();

        userId = user.getId();

        // The email is read once here, and every later showNotifications call compares members
        // against this value.
        userEmail = user.getEmail();

        outgoingNotifications = new ArrayList<>();
        incomingNotifications = new ArrayList<>();

        addGuestButton = (FloatingActionButton) findViewById(R.id.addGuest);
        addGuestButton.setColor(getResources().getColor(R.color.green_gideon));
        addGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, AddNewGuestActivity.class);
                intent.putExtra("provenienza", "invitationsActivity");
                self.startActivity(intent);
            }
        });

        // Show the stored notifications after a short delay
        Handler viewHandler = new Handler();
        viewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing false leaves the pager on the incoming tab.
                showNotifications(container.getUserNotifications(), false);
            }
        }, 250);

    }

    /**
     * Both branches build the same task and differ only in the boolean, which is the value of
     * check. Once onDestroy has shut the pool down, the executor rejects any new task with an
     * exception.
     */
    public void fetchNotifications(boolean check) {
        if (check)
            new GuestNotificationLoadTask(self, user.getEmail(), true).executeOnExecutor(executor);
        else
            new GuestNotificationLoadTask(self, user.getEmail(), false).executeOnExecutor(executor);
    }

    /**
     * Replaces the default title with a custom layout. The title text and the back arrow are
     * looked up inside that custom view, so the layout must contain views with the ids title and
     * back.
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
        CustomTextViewSemiBold title = ((CustomTextViewSemiBold) bar.getCustomView().findViewById(R.id.title));
        title.setText(R.string.notifications);

        ImageView backButton = (ImageView) bar.getCustomView().findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToShareTheKeys();
            }
        });
    }

    /**
     * Every call builds a new dialog and overwrites the field, so hideProgressDialog can only
     * dismiss the most recent one. The back key can cancel it, but a touch outside cannot.
     */
    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(self);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0F));
        progressDialog.show();

    }

    @Override
    public void onBackPressed() {
        goBackToShareTheKeys();
    }

    /**
     * The null check covers a hide that comes before any show, and any exception thrown by dismiss
     * is swallowed.
     */
    public void hideProgressDialog() {
        try {
            if ((progressDialog != null) && (progressDialog.isShowing()))
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the pull-to-refresh spinner on both tabs; both fragments and their refresh layouts
     * must already exist, or this throws.
     */
    public void stopRefreshing() {

        pagerAdapter.getIncomingNotificationsFragment().getSwipeRefreshLayout().setRefreshing(false);
        pagerAdapter.getOutgoingNotificationsFragment().getRefreshLayout().setRefreshing(false);
    }

    public void showNotifications(List<HomeMember> tempInvitations, boolean showSent) {

        // Without clearing, every reload would add duplicate entries to lists left over from the
        // previous call.
        outgoingNotifications.clear();
        incomingNotifications.clear();
        for (HomeMember member : tempInvitations) {
            if (member.getAdminEmail().equalsIgnoreCase(userEmail)) {
                if (!member.getState().equalsIgnoreCase("accepted"))
                    outgoingNotifications.add(member);
            } else {
                if (member.getUserEmail().equalsIgnoreCase(userEmail)) {
                    if (!member.getState().equalsIgnoreCase("accepted"))
                        incomingNotifications.add(member);
                }
            }
        }

        Log.d("incomingNotifications", "" + incomingNotifications);
        Log.d("outgoingNotifications", "" + outgoingNotifications);


        pagerAdapter.getOutgoingNotificationsFragment().setInvitations(outgoingNotifications);
        pagerAdapter.getIncomingNotificationsFragment().showNotifications(incomingNotifications);

        // Index 1 is the outgoing tab; true makes the pager scroll there smoothly.
        if (showSent)
            viewPager.setCurrentItem(1, true);
    }

    /**
     * position indexes the incoming fragment's list; only the displayed state of that row changes
     * here.
     */
    public void declineNotification(int position) {
        pagerAdapter.getIncomingNotificationsFragment().showDeclinedState(position);
    }

    public void acceptNotification(int position) {
        pagerAdapter.getIncomingNotificationsFragment().showAcceptedState(position);
    }

    @Override
    protected void onDestroy() {
        // shutdown lets queued loads finish but refuses new ones.
        executor.shutdown();
        super.onDestroy();
    }

    private void goBackToShareTheKeys() {
        Intent intent = new Intent(this, ShareTheKeysActivity.class);
        // Keeps any flags the intent already has and adds NO_HISTORY, so ShareTheKeysActivity is
        // not left on the back stack once the user leaves it; finish then removes this screen too.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }
}
