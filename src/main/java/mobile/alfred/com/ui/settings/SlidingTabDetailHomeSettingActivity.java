/*
 * Shows the settings of one home in two swipeable tabs, users first and home details second, and
 * is the callback target for both tab fragments. The home comes from the container's
 * home-for-settings slot in onCreate and must be set before setupActionBar, which puts its name in
 * the title. The action bar's right-hand text shows a progress dialog and runs UpdateHomeTask on a
 * private pool. The saved, save-error, error, oops, home-left and user-updated callbacks each
 * first hide the keyboard and dismiss that dialog. Back, from the arrow or the system key, always
 * starts HomeSettingsActivity.
 */
package mobile.alfred.com.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.PagerDetailHomeAdapter;
import mobile.alfred.com.alfredmobile.adapter.SlidingTabLayout;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.login.ChooseHomeActivity;
import mobile.alfred.com.ui.login.GetInvitedOrCreateHome;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.HomeDetailFragment;
import unnamed.AcceptedUsersFragment;
import unnamed.Home;
import unnamed.User;
import unnamed.UpdateHomeTask;

public class SlidingTabDetailHomeSettingActivity extends AppCompatActivity implements HomeDetailFragment.HomeDetailListener, AcceptedUsersFragment.OnFragmentInteractionListener{


    private Home home;
    private CustomTextViewSemiBold titleText;
    private CustomTextViewItalic rightText;
    private SlidingTabDetailHomeSettingActivity activity;
    private Container container;
    private User user;
    /**
     * Set only by onUserUpdated and read only by onBackPressed; it is never cleared while the
     * activity lives.
     */
    private boolean homeEdited = false;
    private ProgressDialog progressDialog;
    /**
     * Used only for UpdateHomeTask and shut down in onDestroy.
     */
    private ThreadPoolExecutor executor;

    private PagerDetailHomeAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guests);

        activity= this;
        container = ((GideonApplication) this.getApplication()).getContainer();
        user = container.getUser();


        // 60 core threads, at most 80, a queue of 80 and a 10 second idle timeout that also
        // applies to core threads.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);


        Log.d("homes by HomeSetting", "" + container.getHomeForHomeSetting());
        // The home must be non-null here, because setupActionBar dereferences it at once.
        this.home = container.getHomeForHomeSetting();

        Log.d("selectedHome", "" + home);

        setupActionBar();

        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        // The title order fixes the tab order: index 0 is the users tab, index 1 the home tab.
        String Titles[] = new String[]{this.getResources().getString(R.string.users).toUpperCase(), this.getResources().getString(R.string.home).toUpperCase()};

        pagerAdapter = new PagerDetailHomeAdapter(
                this.getSupportFragmentManager(), Titles);
        pager.setAdapter(pagerAdapter);

        SlidingTabLayout tabs  = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabs.setDividerColors(Color.TRANSPARENT);
        tabs.setTitleColor(Color.BLACK);

        tabs.setBackgroundResource(R.drawable.blushadow);

        tabs.setFittingChildren(true);
        tabs.setTabType(SlidingTabLayout.TabType.TEXT);
        tabs.setCustomTabView(R.layout.slider_tab_homesettings, R.id.tabtext, 0);
        tabs.setViewPager(pager);
        tabs.setBoldness(0);


        // The "provenienza" extra picks the opening tab: "drawer" in any case opens the home tab
        // at index 1; a missing or different value leaves the users tab.
        String provenienza = getIntent().getStringExtra("provenienza");

        if (provenienza!=null) {
            if (provenienza.equalsIgnoreCase("drawer")){
                pager.setCurrentItem(1);
            }
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_key_sharing);
        // Home and up are disabled because the custom layout supplies its own back arrow.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        titleText = (CustomTextViewSemiBold)bar.getCustomView().findViewById(R.id.title);
        rightText = (CustomTextViewItalic)bar.getCustomView().findViewById(R.id.textRight);
        titleText.setText(this.home.getName());

        ImageView back = (ImageView) bar.getCustomView().findViewById(R.id.back);

        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                // The arrow goes through onBackPressed so it behaves exactly like the system back
                // key.
                onBackPressed();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown before the task is queued, and the save callbacks close it
                // through hideKeyboardAndDismiss.
                SlidingTabDetailHomeSettingActivity.this.showProgressDialog(getResources().getString(R.string.wait_a_moment));
                // The task gets this activity and the same Home instance that getHome hands to the
                // fragments.
                new UpdateHomeTask(activity, home).executeOnExecutor(executor);
            }
        });

    }



    @Override
    public void showProgressDialog(String text) {
        // The previous dialog is not dismissed here, so after a second call the field points only
        // at the newest dialog.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        // Back cancels only the dialog; it neither finishes the activity nor stops the task, and
        // touches outside are ignored.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }
    @Override
    public void dismissProgressDialog() {
        // Exceptions from isShowing or dismiss are swallowed, so callers may dismiss even when no
        // dialog is showing.
        try {
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void hideKeyboardAndDismiss() {
        Utils.hideKeyboard(activity);
        dismissProgressDialog();
    }

    @Override
    public Home getHome() {
        return home;
    }

    @Override
    public CustomTextViewItalic getRightText() {
        // Handed out as is; onHomeSaved hides it again with INVISIBLE, which keeps its space in
        // the bar.
        return rightText;
    }


    @Override
    public void onHomeSaved() {
        hideKeyboardAndDismiss();
        Toast.makeText(activity, getResources().getString(R.string.home_saved), Toast.LENGTH_LONG).show();
        // The title is read from the home again so a saved name change shows at once.
        titleText.setText(home.getName());
        rightText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHomeSaveError() {
        hideKeyboardAndDismiss();
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.error))
                .content(getResources().getString(R.string.error_saving_home))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok).toUpperCase())
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .show();
    }

    @Override
    public void showErrorDialog(String description) {
        hideKeyboardAndDismiss();
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.error))
                .content(description)
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok).toUpperCase())
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .show();
    }

    @Override
    public void showOopsDialog(String description) {
        hideKeyboardAndDismiss();
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.oops))
                .content(description)
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok).toUpperCase())
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .show();
    }

    @Override
    public void onHomeLeft(String name) {
        hideKeyboardAndDismiss();
        // The user is reloaded from the container so the homes list reflects its current state.
        user = container.getUser();
        List<Home> homes = user.getHomes();
        if (homes!=null){
            // The argument is compared with the current home id. On a match the default home is
            // cleared, and the user goes to ChooseHomeActivity if any home remains or to
            // GetInvitedOrCreateHome if none does; otherwise HomeSettingsActivity opens. A null
            // homes list leaves the screen where it is, and each start uses
            // FLAG_ACTIVITY_CLEAR_TOP.
            if (container.getCurrentHomeId().equals(name)) {
                container.setDefaultHome(null);
                if (homes.size() >0){

                    Intent intent = new Intent(activity, ChooseHomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else {

                    Intent intent = new Intent(activity, GetInvitedOrCreateHome.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {

                Intent intent = new Intent(activity, HomeSettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void removeUser(String userId){
        // Unlike the other callbacks this leaves the dialog and keyboard alone and only updates
        // the users tab.
        pagerAdapter.getUsersInHomeFragment().removeUser(userId);
    }

    @Override
    public void onUserUpdated(String userId, String role) {
        hideKeyboardAndDismiss();
        // The new role goes to the users tab, then the edited flag is set for onBackPressed.
        pagerAdapter.getUsersInHomeFragment().setUserRole(userId, role);
        homeEdited = true;
    }

    /**
     * super is not called, so back never finishes this screen by itself; it starts
     * HomeSettingsActivity, after setting RESULT_CANCELED if a user role was changed.
     */
    public void onBackPressed(){
        if (homeEdited) {
            setResult(Activity.RESULT_CANCELED);
        }

        Intent intent = new Intent(SlidingTabDetailHomeSettingActivity.this, HomeSettingsActivity.class);
        startActivity(intent);
    }

    public void refreshFragments() {
        // Both fragments are fetched from the pager adapter, so both must already exist when this
        // runs.
        pagerAdapter.getUsersInHomeFragment().showAddGuestButton();
        pagerAdapter.getDetailHomeFragment().enableEditing();
    }

    /**
     * The View parameter fits the android:onClick layout form; the id is turned into a string by
     * concatenation, so an id of 42 is sent as "42" under "home_id".
     */
    public void generalSettings (View v) {

        Intent intent = new Intent (activity, GeneralSettingsActivity.class);
        intent.putExtra("home_id", ""+getHome().getId());

        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_general_settings")
                .setLabel("general_settings").build());

        startActivity(intent);

    }

    /**
     * Same pattern as generalSettings, opening NotificationSettingsActivity with its own analytics
     * event.
     */
    public void notificationSettings (View v) {

        Intent intent = new Intent (activity, NotificationSettingsActivity.class);
        intent.putExtra("home_id", ""+getHome().getId());

        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_notification_settings")
                .setLabel("notification_settings").build());

        startActivity(intent);
    }

    /**
     * Same pattern again, opening QuickActionsActivity with its own analytics event.
     */
    public void quickActionsSettings (View v) {

        Intent intent = new Intent (activity, QuickActionsActivity.class);
        intent.putExtra("home_id", ""+getHome().getId());

        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_quick_actions_settings")
                .setLabel("quick_actions").build());

        startActivity(intent);

    }


}
