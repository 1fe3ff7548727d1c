/*
 * Lists the users of the container's current home in a sorted ListView. It also shows a badge
 * counting pending invitations addressed to the signed-in user, and a floating button that opens
 * the guest-invite screen for admins only. onCreate caches the user and home from the application
 * container, builds the adapter over the users list and wires the action bar, which must be done
 * before onResume touches the badge views. Each onResume shows a progress dialog, clears both
 * loaded flags and starts two loading tasks on a private thread pool. setNotifications and
 * showUsers each mark their half done, and the pool is shut down in onDestroy.
 */
package mobile.alfred.com.ui.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import mobile.alfred.com.alfredmobile.adapter.UsersInHomeAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.UserComparator;
import mobile.alfred.com.ui.DrawerOnTopActivity;
import mobile.alfred.com.ui.dashboard.locksettings.AddNewGuestActivity;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.GuestNotificationLoadTask;
import unnamed.Home;
import unnamed.HomeMember;
import unnamed.HomeUsersRefreshTask;
import unnamed.User;

/**
 * Holds all screen state in fields, because the click listeners, dialogs and public callbacks
 * below all read the same user, home and views.
 */
public class ShareTheKeysActivity extends DrawerOnTopActivity{

    /**
     * Set to this in onCreate so anonymous listeners and dialog builders can reach the activity
     * directly.
     */
    private ShareTheKeysActivity activity;
    private GuestNotificationLoadTask notificationsTask;
    private HomeUsersRefreshTask usersTask;
    private RelativeLayout notificationsLayout;

    private FloatingActionButton addGuestButton;
    private CustomTextViewRegular notificationCount;
    private ListView listView;
    /**
     * Invitations sent to the current user by another admin that are neither accepted nor
     * declined; its size is the number shown on the badge.
     */
    private ArrayList<HomeMember> incomingNotifications;
    /**
     * Invitations the current user sent as admin that are not yet accepted; setNotifications
     * rebuilds it, but this class only logs it.
     */
    private ArrayList<HomeMember> outgoingNotifications;
    private ArrayList<User> users;

    private UsersInHomeAdapter adapter;
    private Container container;
    private User user;
    private Home home;
    private ProgressDialog progressDialog;
    /**
     * Set by showUsers; together with notificationsLoaded it decides which of the two callbacks
     * closes the progress dialog, and onResume resets both.
     */
    private boolean usersLoaded = false;
    private boolean notificationsLoaded = false;
    /**
     * Created once in onCreate and shared by every onResume round of loading tasks until onDestroy
     * shuts it down.
     */
    private ThreadPoolExecutor executor;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_the_key);

        setCurrentScreen("share the keys");

        setupActionBar();

        // With 60 core threads, each new task starts a new thread until 60 exist. Threads beyond
        // 60 are only added once 80 tasks are queued, and execute throws
        // RejectedExecutionException past 80 running plus 80 queued. Idle threads, core ones
        // included, end after 10 seconds.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        activity=this;
        // The user and home are read once here; the header, adapter, invite extras and task
        // arguments all use this cached home, while showUsers reads the container's current home
        // again.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();
        home = container.getCurrentHome();

        CustomTextViewRegular nameHome = (CustomTextViewRegular)findViewById(R.id.nameHome);
        // The header is the users_in string, a space, then the home name.
        nameHome.setText(getString(R.string.users_in) + " " + home.getName());

        incomingNotifications = new ArrayList<HomeMember>();
        outgoingNotifications = new ArrayList<HomeMember>();

        users = new ArrayList<User>();
        listView = (ListView) findViewById(R.id.list);

        Collections.sort(users, new UserComparator());
        // The adapter keeps this exact list instance. showUsers refills it in place, so
        // users must never be reassigned.
        adapter=new UsersInHomeAdapter(activity, android.R.layout.simple_list_item_1, users, user, home.getId(), home.getAdminId());
        listView.setAdapter(adapter);

        addGuestButton = (FloatingActionButton) findViewById(R.id.addGuest);
        addGuestButton.setColor(getResources().getColor(R.color.green_gideon));
        addGuestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("role",user.getRole());

                // The role is compared ignoring case, so "Admin" and "ADMIN" also pass; any other
                // role, including an empty one, gets the explanatory dialog instead.
                if (user.getRole().equalsIgnoreCase("admin")) {

                    Intent intent = new Intent(activity, AddNewGuestActivity.class);
                    // AddNewGuestActivity receives the home's id, name and admin id under these
                    // three keys.
                    intent.putExtra("selectedHomeID", home.getId());
                    intent.putExtra("selectedHomeName", home.getName());
                    intent.putExtra("selectedHomeAdminId",home.getAdminId());

                    ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("share_the_keys")
                            .setAction("click_plus_button")
                            .setLabel("add_guest").build());

                    activity.startActivity(intent);

                } else {

                    // A non-admin only sees a one-button dialog; nothing else changes on this
                    // screen.
                    new MaterialDialog.Builder(activity)
                            .content(getResources().getString(R.string.admin_can_invite_guest))
                            .title(getResources().getString(R.string.oops))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .positiveText(getResources().getString(R.string.ok).toUpperCase())
                            .show();
                }
            }
        });
    }

    /**
     * Each call dismisses any dialog still showing, then builds a new one and replaces the field.
     * Touching outside does not cancel it, but cancelling with back finishes the
     * activity.
     */
    public void showProgressDialog(String text) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        progressDialog.show();
    }

    private void setupActionBar() {
        // The custom view set here is what the later bar.getCustomView() lookups search, so these
        // calls must come before them.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_share_the_key);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        // Tapping the notification area logs an analytics event, then opens InvitationsActivity.
        RelativeLayout notificationButton = (RelativeLayout) bar.getCustomView().findViewById(R.id.notificationRL);

        notificationButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (activity, InvitationsActivity.class);

                ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("share_the_keys")
                        .setAction("click_notifications_button")
                        .setLabel("view_notifications").build());

                startActivity(intent);
            }
        });

        // Kept in fields because setNotifications and onResume change the badge; these lookups
        // must succeed in onCreate, before onResume runs.
        notificationsLayout = (RelativeLayout) bar.getCustomView().findViewById(R.id.notifications);
        notificationCount = (CustomTextViewRegular) bar.getCustomView().findViewById(R.id.numberNotifications);
    }

    public void dismissProgressDialog(){
        // Any exception from isShowing or dismiss is swallowed, so callers may dismiss at any
        // time, even when no dialog was ever shown.
        try {
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * This and showUsers each set their own flag. Whichever runs second dismisses the
     * progress dialog.
     */
    public void setNotifications(List<HomeMember> notifications){

        notificationsLoaded = true;

        if (usersLoaded){
            dismissProgressDialog();
        }

        // Both lists are cleared first so a repeated call rebuilds them instead of appending
        // duplicates.
        outgoingNotifications.clear();
        incomingNotifications.clear();

        for(HomeMember notification: notifications){
            if(notification.getAdminEmail().equalsIgnoreCase(user.getEmail())){
                if (!notification.getState().equalsIgnoreCase("accepted")){
                    outgoingNotifications.add(notification);
                }
            } else {
                if (notification.getUserEmail().equalsIgnoreCase(user.getEmail())){
                    if (!notification.getState().equalsIgnoreCase("accepted")) {
                        incomingNotifications.add(notification);
                    }
                }
            }
        }

        Log.d ("incomingNotifications", "" + incomingNotifications) ;
        Log.d ("outgoingNotifications", "" + outgoingNotifications) ;

        // The container receives the full, unfiltered list, not the two filtered ones.
        container.setUserNotifications(notifications);

        ArrayList<HomeMember> toRemove = new ArrayList<HomeMember>();
        for (HomeMember h : incomingNotifications){
            // This check is case-sensitive, unlike the accepted check above, so only the exact
            // state "declined" is removed from the badge count.
            if (h.getState().equals("declined")){
                toRemove.add(h);
            }

        }

        // Removal happens after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        incomingNotifications.removeAll(toRemove);

        // With three remaining invitations the badge shows "3"; with none the badge layout is
        // hidden and its old text is left in place.
        if (incomingNotifications.size()>0) {
            notificationsLayout.setVisibility(View.VISIBLE);
            notificationCount.setText("" + incomingNotifications.size());
        } else {
            notificationsLayout.setVisibility(View.GONE);
        }

    }

    public void showUsers() {
        usersLoaded = true;

        if (notificationsLoaded){
            dismissProgressDialog();
        }

        // The list is refilled in place because the adapter holds this same instance;
        // notifyDataSetChanged then redraws the rows.
        users.clear();
        // Reads the container's current home again rather than the home cached in onCreate, so
        // whatever users the container holds at this moment are shown.
        users.addAll(container.getCurrentHome().getUsers());
        Collections.sort(users, new UserComparator());

        adapter.notifyDataSetChanged();
    }

    public void showError(String msg){

        // A null message falls back to the generic error title and text; any other message, even
        // an empty one, is shown under the oops title.
        if(msg!=null){
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.oops))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .content(msg)
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.ok).toUpperCase())
                    .show();
        }else{
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.error))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .content(getResources().getString(R.string.there_was_an_error))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.ok).toUpperCase())
                    .show();

        }
    }

    public void onResume(){

        super.onResume();

        // The badge is hidden and cleared at the start of each round so a count from an earlier
        // visit is not shown while loading.
        notificationsLayout.setVisibility(View.GONE);
        notificationCount.setText("");

        // showProgressDialog first dismisses any dialog left from an earlier round before showing
        // a new one.
        showProgressDialog(activity.getString(R.string.wait_a_moment));

        // Both flags go back to false so this round needs both callbacks again before the dialog
        // closes.
        usersLoaded = false;
        notificationsLoaded = false;

        notificationsTask = new GuestNotificationLoadTask(activity, user.getEmail());
        // Both tasks share the pool, which has free core threads, so they can run at the same
        // time.
        notificationsTask.executeOnExecutor(executor);

        usersTask = new HomeUsersRefreshTask(activity, home.getId());
        usersTask.executeOnExecutor(executor);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new submissions but lets queued and running tasks finish.
        executor.shutdown();
    }


}
