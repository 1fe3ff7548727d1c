/*
 * Picks the screen shown after launch from the user cached in the application's container.
 * onCreate builds a thread pool, logs analytics, subscribes to push topics, asks for the push
 * token and restarts services for a known user, then starts NeedToUpdateAppTask.
 * handleVersionCheck takes the version-check outcome and routes to the intro, login, home
 * creation, home choice or home loading. loadHome runs HomeDataUpdateTask on the pool, and
 * onAuthResult then opens the tabbed home screen or offers a retry dialog. The user field is read
 * once in onCreate and reused by every later callback, so its null checks decide most branches.
 */
package mobile.alfred.com.ui.intro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.GideonUtils;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.login.ChooseHomeActivity;
import mobile.alfred.com.ui.login.GetInvitedOrCreateHome;
import mobile.alfred.com.ui.login.LoginActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import unnamed.Home;
import unnamed.User;
import unnamed.ActivityTracker;
import unnamed.HomeDataUpdateTask;
import unnamed.NeedToUpdateAppTask;
import unnamed.UpdateUserInfoTask;
import unnamed.UpdateUserLastAccessTask;
import unnamed.Preferences;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;

/**
 * Splash screen. This class checks if the user is logged in or not and opens the matching screen.
 */

public class SplashActivity extends AppCompatActivity {


    private String logTag = SplashActivity.class.getSimpleName();
    private SplashActivity activity;
    private User user;
    private ProgressBar progressBar;
    /**
     * Pool used only by loadHome; other tasks here are started with plain execute().
     */
    private ThreadPoolExecutor executor;
    private ProgressDialog progressDialog;
    /**
     * Application-wide holder of the cached user, devices and default home; the same object is
     * read again in sendTokenToServer.
     */
    private Container container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide the action bar on top
        getSupportActionBar().hide();

        activity = this;
        // With these values the first 60 tasks each get a new thread, further tasks wait in the
        // queue of up to 80, extra threads up to 80 are added only when that queue is full, and
        // anything beyond is rejected by the default policy.
        int corePoolSize = 60;
        int maximumPoolSize = 80;
        int keepAliveTime = 10;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
                workQueue);
        // Lets even core threads end after 10 idle seconds, so the pool can drop to zero threads
        // while the screen waits.
        executor.allowCoreThreadTimeOut(true);

        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        container = ((GideonApplication) activity.getApplication()).getContainer();

        // Null when nobody is logged in; every later use of the field either checks for null or
        // runs only on a path reached with a user.
        user = container.getUser();

        // Must follow the read of user, because setupAnalytics picks its branch from it.
        initialize();

        FirebaseMessaging.getInstance().subscribeToTopic("ads_android");
        FirebaseMessaging.getInstance().subscribeToTopic("mytopic");
        fetchInstanceId();

        // Only a cached user gets services: all are stopped first, then started for the
        // container's devices.
        if(user != null){
            ServicesUtil su = new ServicesUtil();
            su.stopAllServices(this);
            su.startAllServices(this, container.getDevices());
        }

        // onCreate opens no next screen itself; the next screen is chosen later in
        // handleVersionCheck or onAuthResult.
        NeedToUpdateAppTask t = new NeedToUpdateAppTask(this);
        t.execute();
    }

    /**
     * The token arrives asynchronously; binding the listener to this activity lets the Tasks
     * library drop it when the activity stops, and a failed lookup has no listener, so nothing is
     * sent.
     */
    private void fetchInstanceId() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(
                this,
                new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.e("newToken", newToken);
                        sendTokenToServer(newToken);
                    }
                }
        );
    }

    /**
     * Passes a new notification token on together with the device id when a user is logged in.
     */
    private void sendTokenToServer(String newToken) {
        // Reads the user from the container at the moment the token arrives rather than using the
        // field captured in onCreate.
        User user = ((GideonApplication) getApplication()).getContainer().getUser();
        if (user != null) {
            String notificationID = newToken;
            Log.e(logTag, "NEW_notificationID " + notificationID);
            // The device's ANDROID_ID is sent together with the token so the token can be tied to
            // this device.
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            UpdateUserInfoTask t = new UpdateUserInfoTask(this, user, notificationID, android_id);
            t.execute();
        }
    }


    private void setupLayout() {
    }

    private void setupBindings() {
    }

    private void setupPreferences() {
    }


    private void initialize() {

        setupPreferences();
        setupBindings();
        setupAnalytics();
        setupLayout();
    }

    /**
     * Logs exactly one event per launch: with user id, first name and email when a user is cached,
     * otherwise with no attributes. Each Preferences value is written only when it is non-null.
     */
    private void setupAnalytics(){
        if (user != null) {
            Analytics.getInstance()
                    .logEvent(
                            new AnalyticsEvent()
                                    .putAttribute("userID", (user.getId()))
                                    .putAttribute("username", (user.getFirstName()))
                                    .putAttribute("email", (user.getEmail()))
                    );

            if (user.getId() != null)
                Preferences.setUserId(user.getId());

            if (user.getEmail() != null)
                Preferences.setUserEmail(user.getEmail());

            if (user.getFirstName() != null)
                Preferences.setUserName(user.getFirstName());

        } else {
            Analytics.getInstance().logEvent(new AnalyticsEvent());
        }
    }

    /**
     * isUpdateNeeded must be non-null, since the negation unboxes it. A user counts as logged in
     * only if both the user and its email are non-null; otherwise the intro opens.
     */
    public void handleVersionCheck(Boolean isUpdateNeeded) {
        if (!isUpdateNeeded) {
            String user_email = null;
            if (user != null)
                user_email = user.getEmail();

            if (user_email != null) {
                UpdateUserLastAccessTask lut = new UpdateUserLastAccessTask(this, user.getId());
                lut.execute();

                ActivityTracker.refreshForeground((GideonApplication) this.getApplication());

                long curTime = System.currentTimeMillis();

                // exp stays 0 when the expiry is missing or empty, and parseLong throws on a
                // non-numeric value; the value is compared with currentTimeMillis, so it is read
                // as epoch milliseconds.
                long exp = 0;
                if (user.getExpires() != null && !user.getExpires().equalsIgnoreCase(""))
                    exp = Long.parseLong(user.getExpires());

                // Only an inactive user whose expiry has passed is sent to the intro. Because exp
                // defaults to 0, an inactive user with no expiry always lands there, while an
                // active user continues whatever the expiry.
                if (!user.getActive() && curTime > exp) {

                    Log.d(logTag, "devi loggarti");
                    Intent intro_intent = new Intent(activity, PagerIntro.class);
                    startActivity(intro_intent);
                    finish();
                } else {

                    Log.d(logTag, "sei gia loggato USER: " + user);
                    // Home list routing: null opens login, 0 homes opens create-or-invite, 1 home
                    // is loaded directly, and 2 or more load the container's default home or,
                    // without one, open the chooser.
                    List<Home> homes = user.getHomes();
                    if (homes != null) {
                        if (homes.size() == 0) {
                            Intent intent = new Intent(activity, GetInvitedOrCreateHome.class);
                            intent.putExtra("source", true);
                            startActivity(intent);
                            finish();
                        } else if (homes.size() == 1) {
                            Home home = homes.get(0);
                            loadHome(home);
                        } else {
                            if (container.getDefaultHome() != null) {
                                Home defaultHome = container.getDefaultHome();
                                loadHome(defaultHome);
                            }
                            else{
                                //User has more than 1 home so show them activity for choosing default home
                                Intent intent = new Intent(activity, ChooseHomeActivity.class);
                                intent.putExtra("source", true);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {

                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("source", true);
                        startActivity(intent);
                        finish();
                    }
                }

            } else {

                Intent intent = new Intent(activity, PagerIntro.class);
                startActivity(intent);
                finish();
            }
        } else {

            // When an update is needed no screen is started and this activity stays open behind
            // the popup.
            GideonUtils s = new GideonUtils();
            s.showNeedToUpdatePopup(activity, false);

        }
    }

    /**
     * Exceptions from dismiss, such as a window already gone, are swallowed so a late call cannot
     * crash the screen.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the progress bar that loadHome shows. Success opens the tabbed home screen with the
     * update_notification flag and closes the splash.
     */
    public void onAuthResult(boolean success, String message) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            Intent i = new Intent(this, PagerHomeTabActivity.class);
            i.putExtra("update_notification", true);
            startActivity(i);
            finish();
        } else {
            new MaterialDialog.Builder(activity)
                    .title(getString(R.string.oops))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .content(message)
                    .positiveText(getString(R.string.retry))
                    .negativeText(getString(R.string.close))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Retry repeats the home choice, but here zero homes fall through to
                            // the default-home or chooser branch; user and its home list must be
                            // non-null on this path.
                            if(user.getHomes().size() == 1){
                                    Home home = user.getHomes().get(0);
                                    loadHome(home);
                                }
                                else if (container.getDefaultHome() != null) {
                                    Home defaultHome = container.getDefaultHome();
                                    loadHome(defaultHome);
                                }
                                else{
                                    //No default home set, so show the activity for choosing one
                                    Intent intent = new Intent(activity, ChooseHomeActivity.class);
                                    intent.putExtra("source", true);
                                    startActivity(intent);
                                    finish();
                                }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Shows the progress bar and runs the data load on the pool; onAuthResult is the method in
     * this class that hides the bar again.
     */
    private void loadHome(Home home) {
        progressBar.setVisibility(View.VISIBLE);
        HomeDataUpdateTask t = new HomeDataUpdateTask(activity, home.getId(), user.getId());
        t.executeOnExecutor(executor);
    }

    /**
     * The dialog cannot be dismissed by touch or back, so the user must either retry, which starts
     * a fresh version check, or close the screen.
     */
    public void showUpdateDialog(){
        new MaterialDialog.Builder(activity)
                .title(getString(R.string.oops))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .content(getResources().getString(R.string.error_need_to_update))
                .positiveText(getString(R.string.retry))
                .negativeText(getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        NeedToUpdateAppTask t = new NeedToUpdateAppTask(activity);
                        t.execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                    }
                })
                .show();
    }
}
