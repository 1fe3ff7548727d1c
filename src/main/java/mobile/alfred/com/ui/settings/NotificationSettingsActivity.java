/*
 * Lets the user turn notifications on or off for the home stored in the Container as the home
 * being configured. onCreate sets the switch from the home's string flag. Any toggle makes the
 * Save text in the action bar visible, and that visibility also acts as the unsaved-changes flag
 * checked on back. Save shows a progress dialog and runs UpdateNotificationPrefsTask with the user
 * id, the switch state and the home id on this activity's pool. applyNotificationSetting writes
 * the new flag into the Container, restarts all services with the Container's devices and closes
 * the screen.
 */
package mobile.alfred.com.ui.settings;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;

import unnamed.Home;
import unnamed.UpdateNotificationPrefsTask;
import unnamed.User;

public class NotificationSettingsActivity extends AppCompatActivity {
    /**
     * Refers to this activity so the anonymous dialog callback can finish it.
     */
    private NotificationSettingsActivity self;
    private Container container;
    private User user;
    private ProgressDialog progressDialog;
    private ThreadPoolExecutor executor;
    private SwitchCompat notificationsSwitch;
    private CustomTextViewItalic saveText;
    private Home home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        // Must run first, because it assigns saveText, which onCreate uses further down.
        setupActionBar();

        final int maxThreads = 60;
        final int maxQueue = 80;
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maxQueue);
        executor = new ThreadPoolExecutor(maxThreads, maxQueue, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        self = this;

        container = ((GideonApplication) self.getApplication()).getContainer();

        user = container.getUser();

        notificationsSwitch = (SwitchCompat) findViewById(R.id.switchNotifications);

        // The home must be non-null; the log line below already calls a method on it.
        home = container.getHomeForHomeSetting();

        Log.d("GeneralSettingsActivity", "selectedHome_preferences " + home.getNotificationEnabled());

        // A null flag counts as enabled. Otherwise only the string true, in any letter case,
        // checks the switch, and any other string unchecks it.
        if (home.getNotificationEnabled() != null) {
            if (home.getNotificationEnabled().equalsIgnoreCase("true"))
                notificationsSwitch.setChecked(true);
            else
                notificationsSwitch.setChecked(false);
        } else
            notificationsSwitch.setChecked(true);


        // The listener is attached only after setChecked above, so setting the initial state does
        // not reveal the Save text.
        saveText.setVisibility(View.INVISIBLE);
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle shows the Save text, even one that returns the switch to its starting
                // value.
                saveText.setVisibility(View.VISIBLE);
            }
        });


    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();

        CustomTextViewSemiBold title = ((CustomTextViewSemiBold) bar.getCustomView().findViewById(R.id.title));
        title.setText(R.string.notification_settings);

        saveText = (CustomTextViewItalic) bar.getCustomView().findViewById(R.id.textRight);
        ImageView back = (ImageView) bar.getCustomView().findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Visible Save text means unsaved changes. Only the negative button's callback finishes
        // the activity and discards the change; the positive button has no callback here.
        if (saveText.getVisibility() == View.VISIBLE)
            new MaterialDialog.Builder(this)
                    .content(getResources().getString(R.string.you_have_unsaved_changes))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .title(getResources().getString(R.string.warning))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .positiveText(getResources().getString(R.string.close_message))
                    .negativeText(getResources().getString(R.string.go_back))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            self.finish();
                        }
                    })
                    .show();
        else
            super.onBackPressed();
    }


    /**
     * The switch is read when Save is tapped, so the value sent is whatever is showing at that
     * moment.
     */
    private void saveSettings() {

        showProgressDialog(getResources().getString(R.string.saving_your_preferences));
        new UpdateNotificationPrefsTask(this, user.getId(), notificationsSwitch.isChecked(), home.getId()).executeOnExecutor(executor);

    }

    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch can dismiss this dialog, so it stays on screen
        // until hideProgressDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0F));
        progressDialog.show();

    }

    public void hideProgressDialog() {
        if ((progressDialog != null) && (progressDialog.isShowing()))
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // The null check lets onDestroy run even if onCreate did not get as far as creating the
        // pool.
        if (executor != null)
            executor.shutdown();
        super.onDestroy();
    }

    /**
     * Stores the flag as the string true or false, the same form onCreate reads back. It re-reads
     * the home from the Container instead of using the field, then writes it back. All services
     * are stopped and started again with the Container's device list before the screen closes.
     */
    public void applyNotificationSetting(boolean notificationBoolean) {

        Home selectedHome = container.getHomeForHomeSetting();

        if (notificationBoolean)
            selectedHome.setNotificationEnabled("true");
        else
            selectedHome.setNotificationEnabled("false");

        container.setHomeForHomeSetting(selectedHome);

        ServicesUtil servicesUtil = new ServicesUtil();
        servicesUtil.stopAllServices(this);
        servicesUtil.startAllServices(this, container.getDevices());

        finish();
    }

    /**
     * Shows a generic error dialog whose only button closes it.
     */
    public void showErrorDialog() {

        new MaterialDialog.Builder(self)
                .title(self.getString(R.string.oops))
                .content(getResources().getString(R.string.error))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(self.getResources().getDrawable(R.drawable.errore))
                .positiveText(self.getString(R.string.ok))
                .show();
    }

    /**
     * Has the public void (View) signature that a layout onClick attribute needs. performClick
     * toggles the switch and fires its listener, so the Save text appears just as it would after a
     * direct tap.
     */
    public void notificationClick(View view) {
        notificationsSwitch.performClick();
    }

}
