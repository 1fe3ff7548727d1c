/*
 * Lets a signed-in user pick one of their homes from a horizontally paged list, or start setting
 * up a new home. onCreate reads the user from the application container, builds a thread pool,
 * shows a progress dialog and starts ChooseHomeLoadTask with this activity. setHomes refills the
 * shared homes list, sorts it and refreshes HomePagerAdapter, which reads that same list for its
 * page count and page contents. Tapping a page runs HomeDataUpdateTask on the same pool, and
 * chooseHome stores a home as default and opens the tab screen. Back navigation leaves normally
 * only when opened from the drawer; otherwise it logs out and returns to login.
 */
package mobile.alfred.com.ui.login;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.PagerContainer;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.GideonUtils;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.HomeComparator;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;

import unnamed.ChooseHomeLoadTask;
import unnamed.Home;
import unnamed.HomeDataUpdateTask;
import unnamed.User;

public class ChooseHomeActivity extends AppCompatActivity {

    /**
     * Shared by the initial load, the retry in the error dialog and every page tap, so all
     * background tasks of this screen run on this pool.
     */
    private ThreadPoolExecutor executor;

    private ProgressDialog progressDialog;
    /**
     * Backing list for HomePagerAdapter; setHomes replaces its contents in place, so the adapter
     * always reads this same instance.
     */
    private ArrayList<Home> homes;
    private FloatingActionButton addHomeButton;
    private ChooseHomeActivity activity;
    private Container container;

    private ViewPager pager;

    private HomePagerAdapter adapter;

    private User user;

    /**
     * True only when the launching intent's "provenienza" extra equals "drawer", ignoring case; it
     * decides what onBackPressed does.
     */
    private boolean fromDrawer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        setContentView(R.layout.activity_choose_home);

        activity = this;

        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();

        // With 60 core threads, a task submitted while 60 are busy goes to the queue, and extra
        // threads up to 80 start only once the queue is full.
        int corePoolSize = 60;
        int maximumPoolSize = 80;
        // All threads, the 60 core ones included, time out after 10 idle seconds.
        int keepAliveTime = 10;
        // The queue holds at most 80 tasks; once 80 threads are busy and 80 tasks wait, the
        // executor's default policy rejects further submissions with RejectedExecutionException.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);

        // With no user, finish is requested and the rest of setup is skipped, so homes, adapter
        // and pager stay null.
        if(user==null) {
            finish();
        }
        else{
        // Created before the load task starts, because setHomes clears and fills this list and the
        // adapter reads it.
        homes = new ArrayList<Home>();

        // If the user cancels this dialog with back, its cancel listener calls onBackPressed.
        showProgress(getString(R.string.wait_a_moment));

        new ChooseHomeLoadTask(activity, user.getId()).executeOnExecutor(executor);
        // Reset to false on every creation, then set to true only for the drawer entry point
        // checked just below.
        container.setUserInChooseHomeFromMainPage(false);
            if(getIntent()!=null && getIntent().getStringExtra("provenienza")!=null && getIntent().getStringExtra("provenienza").equalsIgnoreCase("drawer")) {
                container.setUserInChooseHomeFromMainPage(true);
                fromDrawer = true;
            }

        addHomeButton = (FloatingActionButton) findViewById(R.id.addHome);

        addHomeButton.setColor(getResources().getColor(R.color.green_gideon));

        addHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity, PagerSetUpHomeActivity.class);
                i.putExtra("provenienza", "flowApp");
                startActivity(i);

            }
        });

        // Builds the adapter that setHomes later notifies.
        setupPager();

            // Removes any notification this app posted with id 432432, if the service is
            // available.
            NotificationManager nMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if(nMgr!=null) {
                nMgr.cancel(432432);
            }

    }
    }

    /**
     * Hides the progress dialog, replaces the list with homesArray sorted by HomeComparator and
     * tells the pager to rebuild; an empty list gives zero pages, and a null argument makes addAll
     * throw.
     */
    public void setHomes(List<Home> homesArray){
        hideProgress();
        homes.clear();
        homes.addAll(homesArray);
        Collections.sort(homes, new HomeComparator());
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a load error with two buttons; retry shows progress again and reruns
     * ChooseHomeLoadTask for the same user on the shared pool, while exit or cancelling the dialog
     * goes through onBackPressed.
     */
    public void showErrorDialog(String error, String errorTitle){
        new MaterialDialog.Builder(this)
                .content(error)
                .icon(getResources().getDrawable(R.drawable.errore))
                .title(errorTitle)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onBackPressed();
                    }
                })
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getResources().getString(R.string.retry))
                .negativeText(getResources().getString(R.string.exit))
                .callback(new MaterialDialog.ButtonCallback() {
                    // Retries loading the homes.
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        showProgress(getString(R.string.wait_a_moment));

                        new ChooseHomeLoadTask(activity, user.getId()).executeOnExecutor(executor);
                    }

                    // Leaves the screen.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        onBackPressed();
                    }
                })
                .show();
    }

    /**
     * Setting clipChildren to false lets pages outside the pager's own bounds stay drawn, and the
     * offscreen limit keeps up to 15 pages on each side alive, so instantiateItem is not called
     * again for those when swiping back.
     */
    private void setupPager(){
        pager = ((PagerContainer)findViewById(R.id.pager_container)).getViewPager();
        adapter = new HomePagerAdapter();
        pager.setAdapter(adapter);

        pager.setClipChildren(false);
        pager.setOffscreenPageLimit(15);
        pager.setPageMargin(30);

    }

    /**
     * Also reached when the progress dialog or the error dialog is cancelled, so those paths log
     * out too unless the screen came from the drawer.
     */
    @Override
    public void onBackPressed() {
        Log.d("provenienzaDrawer", "" + fromDrawer);
        if(fromDrawer)
            super.onBackPressed();
        else {
            logout();
            goToLogin();
        }
    }

    public void logout() {
        new GideonUtils().logout(activity);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above LoginActivity if it is already in the
     * task; this screen then finishes.
     */
    private void goToLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        intent.putExtra("to_start_facebook", false);
        finish();
    }

    /**
     * Each page is the inflated view itself, so isViewFromObject compares by identity and
     * destroyItem removes that same view.
     */
    class HomePagerAdapter extends PagerAdapter{

        private HomePagerAdapter() {}

        @Override
        public int getCount() {
            return homes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = LayoutInflater.from(activity).inflate(R.layout.home_item, container, false);

            // Captured only to fill this page's name and address labels.
            final Home h = homes.get(position);

            CustomTextViewRegular name = (CustomTextViewRegular) v.findViewById(R.id.nameHome);
            CustomTextViewRegular address = (CustomTextViewRegular) v.findViewById(R.id.addressHome);

            RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.mainLayout);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog is shown before the task starts; showProgress does
                    // nothing if a dialog is already showing.
                    showProgress(getResources().getString(R.string.choose_home_click));
                    Home h = homes.get(pager.getCurrentItem());
                    Log.d("getUserHomeData", "home_id " + h.getId() + " user_id " + user.getId());
                    // Passes this activity, the home's id, the user's id and the home itself to
                    // the update task, which runs on the shared pool.
                    new HomeDataUpdateTask(activity, h.getId(), user.getId(), h).executeOnExecutor(executor);
                }
            });

            name.setText(h.getName());
            address.setText(h.getAddress());

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Creates and shows a new dialog only when none is showing; if one is already up, it stays as
     * it is and msg is not applied to it.
     */
    public void showProgress(String msg){
        boolean isShowing = (progressDialog!=null) && progressDialog.isShowing();
        if(!isShowing) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back on the dialog cancels it, which leads to onBackPressed.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });
            progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0f));
            progressDialog.show();
        }
    }

    /**
     * Any exception thrown while dismissing is caught and ignored.
     */
    public void hideProgress(){
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }catch(Exception e){

        }
    }

    /**
     * Stores h as the default home in the shared container and opens PagerHomeTabActivity with
     * currentPage set to 1 and the "update_notification" extra; this activity is not finished
     * here.
     */
    public void chooseHome(Home h){

        container.setDefaultHome(h);
        Intent i = new Intent(this, PagerHomeTabActivity.class);
        PagerHomeTabActivity.currentPage = 1;
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("update_notification", true);
        startActivity(i);

    }

    /**
     * Runs before setContentView in onCreate; it swaps in a custom action bar layout and sets its
     * title view to the choose-home string.
     */
    private void setupActionBar() {

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.abs_layout_onlyitle);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        CustomTextViewSemiBold title = (CustomTextViewSemiBold) getSupportActionBar().getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(R.string.choose_home);
    }

}
